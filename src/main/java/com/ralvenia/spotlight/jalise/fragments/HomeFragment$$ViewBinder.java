/*
 * Looks up each view field of a HomeFragment in the given source by resource id and casts it to
 * the field's type. It then reads two dimension resources from the source's context as whole
 * pixels. The view lookups must succeed before the fragment uses those fields, and unbind later
 * clears only the view references.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.views.AutofitRecyclerView;
import com.ralvenia.spotlight.jalise.ui.widget.HomepageIntentBar;

// Generated code from Butter Knife. Do not modify!
public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field gets the same two calls: a required lookup of the id, then a cast checked against
   * the field's declared type. The quoted field name only labels failure messages, so it must
   * match the target's field for those messages to be useful.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hibIntentBar, "field 'hibIntentBar'");
    target.hibIntentBar = (HomepageIntentBar) finder.castView(view, R.id.hibIntentBar, "field 'hibIntentBar'");
    view = finder.findRequiredView(source, R.id.btnError, "field 'btnError'");
    target.btnError = (Button) finder.castView(view, R.id.btnError, "field 'btnError'");
    view = finder.findRequiredView(source, R.id.gvExploreQuickSearch, "field 'gvExploreQuickSearch'");
    target.gvExploreQuickSearch = (GridView) finder.castView(view, R.id.gvExploreQuickSearch, "field 'gvExploreQuickSearch'");
    view = finder.findRequiredView(source, R.id.rvTopPicksLoading, "field 'rvTopPicksLoading'");
    target.rvTopPicksLoading = (AutofitRecyclerView) finder.castView(view, R.id.rvTopPicksLoading, "field 'rvTopPicksLoading'");
    view = finder.findRequiredView(source, R.id.rvBrowseSuggestions, "field 'rvBrowseSuggestions'");
    target.rvBrowseSuggestions = (AutofitRecyclerView) finder.castView(view, R.id.rvBrowseSuggestions, "field 'rvBrowseSuggestions'");
    view = finder.findRequiredView(source, R.id.srlBrowseSuggestion, "field 'srlBrowseSuggestion'");
    target.srlBrowseSuggestion = (SwipeRefreshLayout) finder.castView(view, R.id.srlBrowseSuggestion, "field 'srlBrowseSuggestion'");
    view = finder.findRequiredView(source, R.id.tvError, "field 'tvError'");
    target.tvError = (TextView) finder.castView(view, R.id.tvError, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.view_animator, "field 'viewAnimator'");
    target.viewAnimator = (ViewAnimator) finder.castView(view, R.id.view_animator, "field 'viewAnimator'");
    view = finder.findRequiredView(source, R.id.top_picks_error_view, "field 'vwError'");
    target.vwError = (RelativeLayout) finder.castView(view, R.id.top_picks_error_view, "field 'vwError'");
    view = finder.findRequiredView(source, R.id.top_picks_loading_view, "field 'llLoading'");
    target.llLoading = (LinearLayout) finder.castView(view, R.id.top_picks_loading_view, "field 'llLoading'");
    // The resources come from the source's own context, so the dimensions resolve against that
    // context's configuration.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension to an integer pixel count; setIntentBarParams
    // and the scroll listener use these values directly as heights, paddings and translations.
    target.intentBarLabelledHeight = res.getDimensionPixelSize(R.dimen.homepage_intent_bar_height_labelled);
    target.topPicksPaddingTopLabelled = res.getDimensionPixelSize(R.dimen.homepage_top_picks_padding_top_labelled);
  }

  /**
   * Only the view fields are nulled; the two pixel-size ints keep their values after unbind.
   */
  @Override public void unbind(T target) {
    target.hibIntentBar = null;
    target.btnError = null;
    target.gvExploreQuickSearch = null;
    target.rvTopPicksLoading = null;
    target.rvBrowseSuggestions = null;
    target.srlBrowseSuggestion = null;
    target.tvError = null;
    target.viewAnimator = null;
    target.vwError = null;
    target.llLoading = null;
  }
}
