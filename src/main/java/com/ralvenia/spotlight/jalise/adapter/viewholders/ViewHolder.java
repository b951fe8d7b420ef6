/*
 * Caches the views of one review row, found once by id in the row view, so later code can fill in
 * the header, star rating, two highlighted comments, the like and comment controls and the picture
 * sections without repeated searches. Casts fix each id to a widget type; a mismatch throws
 * ClassCastException. Missing ids leave their field null, apart from review_container and
 * unsub_container, which are made clickable immediately and so must exist. Picture sections go
 * through a nested PictureSectionViewHolder built from the same view.
 */
package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.views.CircularImageView;
import com.ralvenia.spotlight.jalise.ui.widget.AnimatedLikeActionImageView;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;

public class ViewHolder {
    public TextView like_count;
    public TextView comment_count;
    public TextView rating_subtext;
    public TextView rating_title;
    public TextView unsub_header_title;
    public TextView unsub_time_since_post;
    public TextView unsub_header_subtitle;
    public TextView poster_header_title;
    /**
     * Typed as ReviewerImageView, so the poster_header_photo view in layouts used with this holder
     * must be that widget or a subclass.
     */
    public ReviewerImageView poster_header_photo;
    public StarRatingBar ratingbar;
    public View comment1;
    public CircularImageView comment1_highlight_picture;
    public EllipsizeTextView comment1_highlight_text;
    public View comment2;
    public CircularImageView comment2_highlight_picture;
    public EllipsizeTextView comment2_highlight_text;
    public View comments_more;
    /**
     * Divider and block views kept without a typed cast; any View found under these ids is
     * accepted, and a missing id leaves the field null.
     */
    public View st_divider_line2;
    public View review_comments_highlight;
    public View review_text_section;
    public AnimatedLikeActionImageView sft1_like_button_v3_a1;
    public Button sft1_comment_edit_button_v3_a1;
    public View reviewer_parent;
    public View review_social_section;
    public View unsub_container;

    public PictureSectionViewHolder pictureSection;

    public ViewHolder(View convertView) {
        like_count = (TextView) convertView.findViewById(R.id.like_count);
        comment_count = (TextView) convertView.findViewById(R.id.comment_count);
        rating_subtext = (TextView) convertView.findViewById(R.id.rating_subtext);
        rating_title = (TextView) convertView.findViewById(R.id.rating_title);
        unsub_header_title = (TextView) convertView.findViewById(R.id.unsub_header_title);
        unsub_time_since_post = (TextView) convertView.findViewById(R.id.unsub_time_since_post);
        unsub_header_subtitle = (TextView) convertView.findViewById(R.id.unsub_header_subtitle);
        poster_header_title = (TextView) convertView.findViewById(R.id.poster_header_title);
        poster_header_photo = (ReviewerImageView) convertView.findViewById(R.id.poster_header_photo);
        ratingbar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);
        comment1 = convertView.findViewById(R.id.comment1);
        comment1_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment1_highlight_picture);
        comment1_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment1_highlight_text);
        comment2 = convertView.findViewById(R.id.comment2);
        comment2_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment2_highlight_picture);
        comment2_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment2_highlight_text);
        comments_more = convertView.findViewById(R.id.comments_more);
        st_divider_line2 = convertView.findViewById(R.id.st_divider_line2);
        review_comments_highlight = convertView.findViewById(R.id.review_comments_highlight);
        review_text_section = convertView.findViewById(R.id.review_text_section);
        sft1_like_button_v3_a1 = (AnimatedLikeActionImageView) convertView.findViewById(R.id.sft1_like_button_v3_a1);
        sft1_comment_edit_button_v3_a1 = (Button) convertView.findViewById(R.id.sft1_comment_edit_button_v3_a1);
        // Read from review_container despite the field name; setClickable dereferences the result,
        // so a layout without this id fails here with NullPointerException.
        reviewer_parent = convertView.findViewById(R.id.review_container);
        // Clickable views consume touches, so taps on this area stop here rather than reaching the
        // parent row.
        reviewer_parent.setClickable(true);
        review_social_section = convertView.findViewById(R.id.review_social_section);
        unsub_container = convertView.findViewById(R.id.unsub_container);
        // Same requirement for unsub_container: it must exist in the layout.
        unsub_container.setClickable(true);

        // Constructed last from the whole row view; section fields inside it stay null when the
        // layout has no matching container.
        pictureSection = new PictureSectionViewHolder(convertView);
    }
}
