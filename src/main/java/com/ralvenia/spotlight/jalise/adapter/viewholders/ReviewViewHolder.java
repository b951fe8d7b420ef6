/*
 * Holds direct references to the views of one review row, looked up by id once from the row view
 * so later binding can set text, ratings, comment highlights and the like and comment buttons
 * without searching again. Each lookup casts to a specific widget type, so an id bound to a
 * different widget throws ClassCastException here. Ids missing from the layout leave their field
 * null, except review_container and unsub_container, which are dereferenced at once. The row's
 * picture sections are resolved by a nested PictureSectionViewHolder over the same view.
 */
package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.views.CircularImageView;
import com.ralvenia.spotlight.jalise.ui.widget.AnimatedLikeActionImageView;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;

public class ReviewViewHolder {
    public TextView like_count;
    public TextView comment_count;
    public TextView rating_subtext;
    public TextView rating_title;
    public TextView unsub_header_title;
    public TextView unsub_time_since_post;
    public TextView unsub_header_subtitle;
    public TextView poster_header_title;
    public CircularImageView poster_header_photo;
    public StarRatingBar ratingbar;
    public View comment1;
    public CircularImageView comment1_highlight_picture;
    public EllipsizeTextView comment1_highlight_text;
    public View comment2;
    public CircularImageView comment2_highlight_picture;
    public EllipsizeTextView comment2_highlight_text;
    public View comments_more;
    public View review_text_section;
    public AnimatedLikeActionImageView sft1_like_button_v3_a1;
    public Button sft1_comment_edit_button_v3_a1;
    public View reviewer_parent;
    public View unsub_container;

    /**
     * Covers the pt1, pt2 and pt5 picture areas of the same row; its fields may be null when the
     * layout lacks a section.
     */
    public PictureSectionViewHolder pictureSection;

    public ReviewViewHolder(View convertView) {
        like_count = (TextView) convertView.findViewById(R.id.like_count);
        comment_count = (TextView) convertView.findViewById(R.id.comment_count);
        rating_subtext = (TextView) convertView.findViewById(R.id.rating_subtext);
        rating_title = (TextView) convertView.findViewById(R.id.rating_title);
        unsub_header_title = (TextView) convertView.findViewById(R.id.unsub_header_title);
        unsub_time_since_post = (TextView) convertView.findViewById(R.id.unsub_time_since_post);
        unsub_header_subtitle = (TextView) convertView.findViewById(R.id.unsub_header_subtitle);
        poster_header_title = (TextView) convertView.findViewById(R.id.poster_header_title);
        poster_header_photo = (CircularImageView) convertView.findViewById(R.id.poster_header_photo);
        ratingbar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);
        comment1 = convertView.findViewById(R.id.comment1);
        comment1_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment1_highlight_picture);
        comment1_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment1_highlight_text);
        comment2 = convertView.findViewById(R.id.comment2);
        comment2_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment2_highlight_picture);
        comment2_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment2_highlight_text);
        comments_more = convertView.findViewById(R.id.comments_more);
        review_text_section = convertView.findViewById(R.id.review_text_section);
        sft1_like_button_v3_a1 = (AnimatedLikeActionImageView) convertView.findViewById(R.id.sft1_like_button_v3_a1);
        sft1_comment_edit_button_v3_a1 = (Button) convertView.findViewById(R.id.sft1_comment_edit_button_v3_a1);
        // The field name differs from the id: this reads review_container. Both this and
        // unsub_container have setClickable called right away, so the layout must contain them or
        // the constructor throws NullPointerException.
        reviewer_parent = convertView.findViewById(R.id.review_container);
        // A clickable view consumes touch events itself, even before any listener is set, so
        // presses on this area are not passed up to the row's parent.
        reviewer_parent.setClickable(true);
        unsub_container = convertView.findViewById(R.id.unsub_container);
        unsub_container.setClickable(true);

        // Built last from the same row view, so its lookups search the whole row.
        pictureSection = new PictureSectionViewHolder(convertView);
    }
}
