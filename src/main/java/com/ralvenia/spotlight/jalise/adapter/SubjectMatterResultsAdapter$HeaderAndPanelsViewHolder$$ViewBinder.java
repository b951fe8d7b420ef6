/*
 * Attaches the header row's panel list and title to HeaderAndPanelsViewHolder, failing on a
 * missing or mistyped view. It also reads the large spacing dimension for it, and unbind clears
 * only the view fields.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;

public class SubjectMatterResultsAdapter$HeaderAndPanelsViewHolder$$ViewBinder<T extends com.ralvenia.spotlight.jalise.adapter.SubjectMatterResultsAdapter.HeaderAndPanelsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvPanels, "field 'rvPanels'");
    target.rvPanels = (RecyclerView) finder.castView(view, R.id.rvPanels, "field 'rvPanels'");
    view = (View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    // The spacing comes from the dimension resource through the source's context, converted to
    // whole pixels, rather than from a view lookup.
    target.horizontalSpace = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.space_large);
  }

  /**
   * horizontalSpace is a plain int, so it keeps its value after unbind.
   */
  @Override public void unbind(T target) {
    target.rvPanels = null;
    target.tvTitle = null;
  }
}
