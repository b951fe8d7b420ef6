/*
 * Attaches PivotViewHolder's flow layout and styled title from the row view. Each view is required
 * and checked against its field type, and unbind nulls both fields.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.NewFlowLayout;
import com.ralvenia.spotlight.jalise.ui.widget.StyledTextViewWithSpans;

/**
 * Both target fields are package-private in the holder, so this binder relies on sharing its
 * package.
 */
public class SubjectMatterResultsAdapter$PivotViewHolder$$ViewBinder<T extends com.ralvenia.spotlight.jalise.adapter.SubjectMatterResultsAdapter.PivotViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.flPivots, "field 'flPivots'");
    target.flPivots = (NewFlowLayout) finder.castView(view, R.id.flPivots, "field 'flPivots'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (StyledTextViewWithSpans) finder.castView(view, R.id.title, "field 'title'");
  }

  /**
   * After this, title and flPivots are null, and touching them throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.flPivots = null;
    target.title = null;
  }
}
