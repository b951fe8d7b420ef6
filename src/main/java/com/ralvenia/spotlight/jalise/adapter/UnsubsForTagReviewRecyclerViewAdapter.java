/*
 * Lists the subject matters tied to a tag, one row each, with name, time since last update, phone
 * numbers and a rating histogram. Each row has two tap targets: the histogram opens the reviews
 * list for that summary, and the row container opens the subject matter screen. Rows are inflated
 * in onCreateViewHolder, their views cached in UnsubsForTagReviewViewHolder, and refilled from the
 * list in onBindViewHolder. The list is held by reference and never copied, so getItemCount
 * follows its current size.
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
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.ui.widget.HistogramView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.List;

public class UnsubsForTagReviewRecyclerViewAdapter extends RecyclerView.Adapter<UnsubsForTagReviewRecyclerViewAdapter.UnsubsForTagReviewViewHolder> {

    private final List<SubjectMatterCategoryReviewSummary> mDataset;

    public UnsubsForTagReviewRecyclerViewAdapter(List<SubjectMatterCategoryReviewSummary> dataset) {
        this.mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UnsubsForTagReviewViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_unsub_row_item, parent, false);
        return new UnsubsForTagReviewViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(UnsubsForTagReviewViewHolder viewHolder, int position) {

        final SubjectMatterCategoryReviewSummary tag = mDataset.get(position);
        viewHolder.unsub_header_title.setText(tag.getSubjectmattername());
        // CommonStuff.getTimeString turns the summary's last update date into the text shown as
        // time since the post.
        viewHolder.unsub_time_since_post.setText(CommonStuff.getTimeString(tag.getLastUpdateDate()));
        viewHolder.unsub_header_subtitle.setText(tag.getPhonenumbers());

        viewHolder.reviews_statistics_panel.bind(tag.getRatingCount(), tag.getStarRating(), tag.getRatingHistogram());

        // Listeners are reassigned on every bind so that they capture the summary at this position
        // rather than the one from the row the holder showed before.
        viewHolder.reviews_statistics_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ListOfReviewsActivity.class);
                // Only the summary is sent here, under a key distinct from the one the category
                // adapter uses.
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedUnsubCategoryReview", tag);
                view.getContext().startActivity(intent);
            }
        });

        viewHolder.unsub_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(view.getContext(), SubjectMatterActivity.class);
                // A fresh SubjectMatter is built from just the name and unique id in the summary,
                // so every other field stays as its no-argument constructor leaves it.
                final SubjectMatter sm = new SubjectMatter();
                sm.setSubjectmattername(tag.getSubjectmattername());
                sm.setUniqueID(tag.getSubject_matter_uniqueid());
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) sm);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does no view searches.
     */
    public static class UnsubsForTagReviewViewHolder extends RecyclerView.ViewHolder {
        TextView unsub_header_title;
        TextView unsub_time_since_post;
        TextView unsub_header_subtitle;
        HistogramView reviews_statistics_panel;
        View unsub_container;

        public UnsubsForTagReviewViewHolder(View convertView) {
            super(convertView);
            unsub_header_title = (TextView)convertView.findViewById(R.id.unsub_header_title);
            unsub_time_since_post = (TextView)convertView.findViewById(R.id.unsub_time_since_post);
            unsub_header_subtitle = (TextView)convertView.findViewById(R.id.unsub_header_subtitle);
            reviews_statistics_panel = (HistogramView)convertView.findViewById(R.id.reviews_statistics_panel);
            unsub_container = convertView.findViewById(R.id.unsub_container);
        }
    }
}
