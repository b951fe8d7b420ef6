/*
 * Shows one row per review category of a subject matter. Each bind reads the cursor row into an
 * AggReviewsCat, shows its title and hands its rating count, star rating and histogram to a
 * HistogramView. Tapping a row opens ListOfReviewsActivity with that category and with the
 * SubjectMatter given to the constructor, which all rows share.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.ListOfReviewsActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.AggReviewsCat;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.HistogramView;

public class SubjectMatterCategoryViewAdapter extends StrippedDownCursorRecyclerAdapter<SubjectMatterCategoryViewAdapter.ViewHolder> {

    Activity parent;
    /**
     * Attached unchanged to every row's intent.
     */
    SubjectMatter subjectMatter;

    public SubjectMatterCategoryViewAdapter(Activity ctx, Cursor cursor, SubjectMatter subjectMatter) {
        super(cursor);
        this.parent = ctx;
        this.subjectMatter = subjectMatter;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        final AggReviewsCat tag = AggReviewsCat.fromCursor(cursor);
        viewHolder.grid_text.setText(tag.getTitle());
        viewHolder.reviews_statistics_panel.bind(tag.getRatingCount(), tag.getStarRating(), tag.getRatingHistogram());

        // Replaced on every bind; the listener captures this row's category and starts the
        // activity from the tapped view's context.
        viewHolder.review_aggregation_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ListOfReviewsActivity.class);
                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedCategoryReview", tag);
                i.putExtra("com.ralvenia.spotlight.jalise.intent.subjectMatter", (java.io.Serializable) subjectMatter);
                v.getContext().startActivity(i);

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(com.ralvenia.spotlight.jalise.R.layout.unsub_tag_item_row, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Whatever argument is passed, stable ids are switched on, so RecyclerView relies on getItemId
     * returning a fixed id for each row.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Looks up the title, histogram and clickable container once per row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView grid_text;
        HistogramView reviews_statistics_panel;
        View review_aggregation_container;

        public ViewHolder(View convertView) {
            super(convertView);
            grid_text = (TextView) convertView.findViewById(R.id.grid_text);
            reviews_statistics_panel = (HistogramView) convertView.findViewById(R.id.reviews_statistics_panel);
            review_aggregation_container = convertView.findViewById(R.id.review_aggregation_container);

        }
    }
}
