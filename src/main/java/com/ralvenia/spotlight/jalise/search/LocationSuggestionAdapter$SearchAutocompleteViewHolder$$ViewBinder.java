/*
 * Binds the three TextViews of SearchAutocompleteViewHolder for ButterKnife. bind looks up each id
 * in the source, requires that it exists and casts it into the holder's field. unbind clears those
 * fields so the holder no longer refers to the views.
 */
package com.ralvenia.spotlight.jalise.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;

public class LocationSuggestionAdapter$SearchAutocompleteViewHolder$$ViewBinder<T extends LocationSuggestionAdapter.SearchAutocompleteViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.txt_description, "field 'description'");
    target.description = finder.castView(view, R.id.txt_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.txt_tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.txt_tag, "field 'tag'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'title'");
    target.title = finder.castView(view, R.id.txt_title, "field 'title'");
  }

  @Override public void unbind(final T target) {
    target.description = null;
    target.tag = null;
    target.title = null;
  }
}
