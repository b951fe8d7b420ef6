/*
 * Connects the eight view fields of a FeaturedViewHolder to views in a source object, looked up by
 * resource id through ButterKnife's Finder, and later clears them. bind finds each id as a
 * required view and casts it to the field's declared type, using the quoted field name in error
 * messages. unbind sets the same eight fields back to null so the holder stops referencing its
 * views.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.SquircleImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StyledTextViewWithSpans;

public class HomePageAdapter$FeaturedViewHolder$$ViewBinder<T extends HomePageAdapter.FeaturedViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with an error naming the field if the id is not in the layout, so
    // every id here must exist in the inflated item.
    view = finder.findRequiredView(source, R.id.tvGuideTitle, "field 'venueName'");
    target.venueName = finder.castView(view, R.id.tvGuideTitle, "field 'venueName'");
    view = finder.findRequiredView(source, R.id.tvTopPickVenueCategory, "field 'venueCategory'");
    target.venueCategory = finder.castView(view, R.id.tvTopPickVenueCategory, "field 'venueCategory'");
    // The field getVenueDistance is bound to tvVenuePrice, and HomePageAdapter writes the travel
    // distance and duration text into it.
    view = finder.findRequiredView(source, R.id.tvVenuePrice, "field 'getVenueDistance'");
    target.getVenueDistance = finder.castView(view, R.id.tvVenuePrice, "field 'getVenueDistance'");
    view = finder.findRequiredView(source, R.id.tvTopPickVenueNeighborhood, "field 'venueLocation'");
    target.venueLocation = finder.castView(view, R.id.tvTopPickVenueNeighborhood, "field 'venueLocation'");
    view = finder.findRequiredView(source, R.id.ivTopPickVenueRating, "field 'rating'");
    target.rating = finder.castView(view, R.id.ivTopPickVenueRating, "field 'rating'");
    view = finder.findRequiredView(source, R.id.ivGuideImage, "field 'venueImage'");
    target.venueImage = finder.castView(view, R.id.ivGuideImage, "field 'venueImage'");
    view = finder.findRequiredView(source, R.id.tvJustification, "field 'venueJustification'");
    target.venueJustification = finder.castView(view, R.id.tvJustification, "field 'venueJustification'");
    // venueDistance is bound to tvGuideNumPlaces and receives the kilometre distance text.
    view = finder.findRequiredView(source, R.id.tvGuideNumPlaces, "field 'venueDistance'");
    target.venueDistance = finder.castView(view, R.id.tvGuideNumPlaces, "field 'venueDistance'");
  }

  /**
   * Nulls exactly the fields bind assigned, in the same set, so every bound reference is released.
   */
  @Override public void unbind(T target) {
    target.venueName = null;
    target.venueCategory = null;
    target.getVenueDistance = null;
    target.venueLocation = null;
    target.rating = null;
    target.venueImage = null;
    target.venueJustification = null;
    target.venueDistance = null;
  }
}
