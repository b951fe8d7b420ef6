/*
 * Shows plain-text suggestions in a list, each row rendering its text in bold next to the same
 * recent-search label string.
 */
package com.ralvenia.spotlight.jalise.search;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;

public class TextSearchSuggestionAdapter extends GenericSuggestionAdapter<CharSequence> {

    class ViewHolder {

        @Bind(R.id.term)
        TextView termView;

        @Bind(R.id.type)
        TextView typeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        // A row is inflated and its ViewHolder stored as the view's tag only when no recycled view
        // is given; recycled views reuse the tag instead of looking up their views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.panel_suggestion_view, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        CharSequence item = getItem(position);
        // Bold is set on every call, not only at inflation, so recycled rows are styled the same
        // as new ones.
        vh.termView.setTypeface(null, Typeface.BOLD);
        vh.termView.setText(item);
        vh.typeView.setText(parent.getContext().getResources().getString(R.string.recent_search));


        return convertView;
    }


}
