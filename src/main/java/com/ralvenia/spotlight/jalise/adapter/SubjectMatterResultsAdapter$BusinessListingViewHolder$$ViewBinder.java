/*
 * Fills the eight view fields of BusinessListingViewHolder from its row view and clears them
 * again. bind takes each id in turn: findRequiredView looks it up in source, and castView then
 * checks the view against the field's type. The quoted description names the field in the error
 * raised when an id is absent or the type does not match, so one missing view fails the whole
 * bind. unbind is the reverse step, meant for after the holder's views are no longer in use.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;

/**
 * T is bounded by BusinessListingViewHolder so bind can assign the holder's fields directly, which
 * is why those fields are public.
 */
public class SubjectMatterResultsAdapter$BusinessListingViewHolder$$ViewBinder<T extends com.ralvenia.spotlight.jalise.adapter.SubjectMatterResultsAdapter.BusinessListingViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup. Each field is set before the next id is searched,
   * so a failure part way leaves the earlier fields already set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_category_textview, "field 'search_category_textview'");
    target.search_category_textview = (TextView) finder.castView(view, R.id.search_category_textview, "field 'search_category_textview'");
    view = (View) finder.findRequiredView(source, R.id.search_address1_textview, "field 'search_address1_textview'");
    target.search_address1_textview = (TextView) finder.castView(view, R.id.search_address1_textview, "field 'search_address1_textview'");
    view = (View) finder.findRequiredView(source, R.id.review_total, "field 'review_total'");
    target.review_total = (TextView) finder.castView(view, R.id.review_total, "field 'review_total'");
    view = (View) finder.findRequiredView(source, R.id.rating_stars, "field 'rating_stars'");
    target.rating_stars = (StarRatingBar) finder.castView(view, R.id.rating_stars, "field 'rating_stars'");
    view = (View) finder.findRequiredView(source, R.id.search_alternate_names, "field 'search_alternate_names'");
    target.search_alternate_names = (TextView) finder.castView(view, R.id.search_alternate_names, "field 'search_alternate_names'");
    view = (View) finder.findRequiredView(source, R.id.search_title_textview, "field 'search_title_textview'");
    target.search_title_textview = (TextView) finder.castView(view, R.id.search_title_textview, "field 'search_title_textview'");
    view = (View) finder.findRequiredView(source, R.id.search_distance_textview, "field 'search_distance_textview'");
    target.search_distance_textview = (TextView) finder.castView(view, R.id.search_distance_textview, "field 'search_distance_textview'");
    view = (View) finder.findRequiredView(source, R.id.search_image, "field 'search_image'");
    target.search_image = (RoundedImageView) finder.castView(view, R.id.search_image, "field 'search_image'");
  }

  /**
   * Nulls exactly the fields bind set, so the holder keeps no reference to the old views. Reading
   * a field after this gives null.
   */
  @Override public void unbind(T target) {
    target.search_category_textview = null;
    target.search_address1_textview = null;
    target.review_total = null;
    target.rating_stars = null;
    target.search_alternate_names = null;
    target.search_title_textview = null;
    target.search_distance_textview = null;
    target.search_image = null;
  }
}
