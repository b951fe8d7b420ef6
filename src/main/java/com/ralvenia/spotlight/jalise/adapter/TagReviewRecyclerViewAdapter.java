/*
 * Shows one row per category review summary for a single subject matter, binding the title and a
 * rating histogram and opening the reviews list when a row is tapped. The layout manager calls
 * onCreateViewHolder to inflate a row and cache its views in TagReviewViewHolder, then
 * onBindViewHolder to fill them from the summary at a position. The list is kept by reference and
 * never copied, so the adapter sees later changes to it but sends no change notifications of its
 * own.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.ListOfReviewsActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.ui.widget.HistogramView;

import java.util.List;

public class TagReviewRecyclerViewAdapter extends RecyclerView.Adapter<TagReviewRecyclerViewAdapter.TagReviewViewHolder> {

    private final List<SubjectMatterCategoryReviewSummary> mDataset;
    private final SubjectMatter subjectMatter;

    public TagReviewRecyclerViewAdapter(SubjectMatter subjectMatter, List<SubjectMatterCategoryReviewSummary> dataset) {
        this.mDataset = dataset;
        this.subjectMatter = subjectMatter;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TagReviewViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unsub_tag_item_row, parent, false);
        return new TagReviewViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TagReviewViewHolder viewHolder, int position) {

        final SubjectMatterCategoryReviewSummary tag = mDataset.get(position);

        viewHolder.grid_text.setText(tag.getTitle());

        // Count, star rating and histogram values go to the widget in one bind call, so a recycled
        // row replaces all three together.
        viewHolder.reviews_statistics_panel.bind(tag.getRatingCount(), tag.getStarRating(), tag.getRatingHistogram());

        // A new listener is set on every bind so that it captures this position's summary; without
        // this, a recycled holder would open the category of the row it showed before.
        viewHolder.review_aggregation_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ListOfReviewsActivity.class);
                // Both the tapped summary and the subject matter shared by every row are passed as
                // extras, keyed by these strings.
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedCategoryReview", tag);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.subjectMatter", (java.io.Serializable) subjectMatter);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class TagReviewViewHolder extends RecyclerView.ViewHolder {
        TextView grid_text;
        HistogramView reviews_statistics_panel;
        View review_aggregation_container;

        public TagReviewViewHolder(View convertView) {
            super(convertView);
            grid_text = (TextView)convertView.findViewById(R.id.grid_text);
            reviews_statistics_panel = (HistogramView)convertView.findViewById(R.id.reviews_statistics_panel);
            review_aggregation_container = convertView.findViewById(R.id.review_aggregation_container);
        }
    }
}
