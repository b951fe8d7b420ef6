/*
 * Connects a suggestion row's views to its ViewHolder: bind looks up the required term and type
 * views in the source and casts them into the holder's fields, and unbind clears both fields.
 */
package com.ralvenia.spotlight.jalise.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;

public class TextSearchSuggestionAdapter$ViewHolder$$ViewBinder<T extends TextSearchSuggestionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.term, "field 'a'");
		target.termView = finder.castView(view, R.id.term, "field 'a'");
		view = finder.findRequiredView(source, R.id.type, "field 'b'");
		target.typeView = finder.castView(view, R.id.type, "field 'b'");
	}

	@Override public void unbind(T target) {
		target.termView = null;
		target.typeView = null;
	}
}
