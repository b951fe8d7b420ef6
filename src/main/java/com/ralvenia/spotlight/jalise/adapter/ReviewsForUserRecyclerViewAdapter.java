/*
 * Lists one user's reviews in condensed rows. Each bind reads the cursor's current row into a
 * ReviewSnippet and shows the subject matter name, time since update, star rating, category names
 * and the like and comment counts. Tapping the subject matter area opens ReviewActivity with the
 * full Review taken from ReviewManager's cache. The click path and the inflater take their context
 * from views, not from the Activity field, so either constructor works for them.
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

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class ReviewsForUserRecyclerViewAdapter extends CursorRecyclerAdapter<ReviewsForUserRecyclerViewAdapter.TagReviewViewHolder> {

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    Activity parent;

    public ReviewsForUserRecyclerViewAdapter(Cursor c) {
        super(c);
    }

    @Override
    public void onBindViewHolderCursor(final TagReviewViewHolder viewHolder, Cursor cursor) {

        final ReviewSnippet review = ReviewSnippet.fromCursor(cursor);
        int currentLikes = review.likecount;

        // Counts above zero are shown and any other value hides the view; both branches set
        // visibility because rows are recycled.
        if(currentLikes > 0) {
            viewHolder.like_count.setText(String.format("%s",currentLikes));
            viewHolder.like_count.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.like_count.setVisibility(View.GONE);
        }

        int currentComments = review.commentcount;

        if(currentComments > 0) {
            viewHolder.comment_count.setText(String.format("%s",currentComments));
            viewHolder.comment_count.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.comment_count.setVisibility(View.GONE);
        }

        viewHolder.unsub_header_title.setText(review.subject_matter_name);
        // Uses updateDate, so the label shows time since the last update, not since creation.
        viewHolder.unsub_time_since_post.setText(CommonStuff.getTimeString(review.updateDate));
        viewHolder.ratingbar.setRating(review.stars);
        viewHolder.topic_header_title.setText(review.reviewCategoriesNames);

        // Replaced on every bind so the listener captures the snippet of the row now shown.
        viewHolder.unsub_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //clicking the subject matter container opens the individual review

                Intent i = new Intent(v.getContext(), ReviewActivity.class);

                Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);

                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);

                v.getContext().startActivity(i);
            }
        });

    }

    public ReviewsForUserRecyclerViewAdapter(Activity activity, Cursor c) {
        super(c);

        this.parent = activity;
    }

    @Override
    public ReviewsForUserRecyclerViewAdapter.TagReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.condensed_review_item_row, parent, false);
        return new ReviewsForUserRecyclerViewAdapter.TagReviewViewHolder(convertView);
    }

    /**
     * Views are looked up once per row so that binds only set values.
     */
    public static class TagReviewViewHolder extends RecyclerView.ViewHolder {
        TextView unsub_header_title;
        TextView unsub_time_since_post;
        TextView like_count;
        TextView comment_count;
        TextView topic_header_title;
        StarRatingBar ratingbar;
        View unsub_container;
        public TagReviewViewHolder(View convertView) {
            super(convertView);
            unsub_header_title = (TextView) convertView.findViewById(R.id.unsub_header_title);
            unsub_time_since_post = (TextView) convertView.findViewById(R.id.unsub_time_since_post);
            like_count = (TextView) convertView.findViewById(R.id.like_count);
            comment_count = (TextView) convertView.findViewById(R.id.comment_count);
            topic_header_title = (TextView) convertView.findViewById(R.id.topic_header_title);
            ratingbar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);

            unsub_container = convertView.findViewById(R.id.unsub_container);
        }
    }
}
