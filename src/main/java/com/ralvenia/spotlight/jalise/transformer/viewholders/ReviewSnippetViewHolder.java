/*
 * Caches the views of one review row in two groups: fields prefixed unsub (header title, time
 * since posting, a subtitle and rating subtext), and reviewer fields (photo, title, subtitle, star
 * rating bar, like and comment counts). It also keeps the container view of each group. CREATOR
 * pairs the review row layout with a factory that wraps a view of it, so a single layout must
 * carry the ids of both groups.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;

public class ReviewSnippetViewHolder extends BaseViewHolder {

    public TextView unsub_header_title;
    public TextView unsub_time_since_post;
    /**
     * Looked up by the unsub header subtitle id.
     */
    public TextView unsub_phonenumber;
    public TextView rating_subtext;

    /**
     * The custom widget types here, ReviewerImageView and StarRatingBar, make their casts throw if
     * the layout uses another view type.
     */
    public ReviewerImageView reviewer_header_photo;
    public TextView reviewer_header_title;
    public TextView reviewer_header_subtitle;
    public StarRatingBar rating_bar;
    public TextView like_count;
    public TextView comment_count;

    /**
     * Both containers are kept as plain View, so only View methods such as setting visibility are
     * open on them without a cast.
     */
    public View unsub_container;
    public View reviewer_parent;

    public ReviewSnippetViewHolder(View itemView) {
        super(itemView);
        unsub_header_title = (TextView)itemView.findViewById(R.id.unsub_header_title);
        unsub_time_since_post = (TextView)itemView.findViewById(R.id.unsub_time_since_post);
        unsub_phonenumber = (TextView)itemView.findViewById(R.id.unsub_header_subtitle);
        rating_subtext = (TextView)itemView.findViewById(R.id.rating_subtext);

        reviewer_header_photo = (ReviewerImageView)itemView.findViewById(R.id.reviewer_header_photo);
        reviewer_header_title = (TextView)itemView.findViewById(R.id.reviewer_header_title);
        reviewer_header_subtitle = (TextView)itemView.findViewById(R.id.reviewer_header_subtitle);
        rating_bar = (StarRatingBar)itemView.findViewById(R.id.rating_bar);
        like_count = (TextView)itemView.findViewById(R.id.like_count);
        comment_count = (TextView)itemView.findViewById(R.id.comment_count);


        unsub_container = itemView.findViewById(R.id.unsub_container);
        // Stored as reviewer_parent but looked up by the reviewer container id.
        reviewer_parent = itemView.findViewById(R.id.reviewer_container);
    }

    public static final ViewHolderCreator<ReviewSnippetViewHolder> CREATOR = new ViewHolderCreator<ReviewSnippetViewHolder>()
    {
        @Override
        public ReviewSnippetViewHolder createViewHolder(View view)
        {
            return new ReviewSnippetViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.search_review_row;
        }
    };
}
