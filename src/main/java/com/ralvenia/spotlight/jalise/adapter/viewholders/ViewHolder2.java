/*
 * Caches the views of a review row whose header uses reviewer_header ids rather than unsub and
 * poster ids, finding each once by id in the row view for later binding. Each cast ties an id to a
 * widget type, and a mismatch throws ClassCastException. Only reviewer_container is dereferenced
 * during construction; every other missing id simply leaves its field null. The picture sections
 * are resolved through a nested PictureSectionViewHolder on the same view.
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

public class ViewHolder2 {
    public TextView like_count;
    public TextView comment_count;
    public TextView rating_subtext;
    public TextView reviewer_header_time_since_post;
    public TextView reviewer_header_subtitle;
    public TextView reviewer_header_title;
    /**
     * Must be a ReviewerImageView in the layout, or the cast fails when the holder is built.
     */
    public ReviewerImageView reviewer_header_photo;
    public StarRatingBar ratingbar;
    public View comment1;
    public CircularImageView comment1_highlight_picture;
    public EllipsizeTextView comment1_highlight_text;
    public View comment2;
    public CircularImageView comment2_highlight_picture;
    public EllipsizeTextView comment2_highlight_text;
    public View comments_more;
    public View st_divider_line2;
    public View review_social_section;
    public View review_comments_highlight;
    public AnimatedLikeActionImageView sft1_like_button_v3_a1;
    public Button sft1_comment_edit_button_v3_a1;
    public View reviewer_parent;
    /**
     * Its section fields are null for any of pt1, pt2 or pt5 whose container is absent from the
     * row.
     */
    public PictureSectionViewHolder pictureSection;

    public ViewHolder2(View convertView) {
        like_count = (TextView) convertView.findViewById(R.id.like_count);
        comment_count = (TextView) convertView.findViewById(R.id.comment_count);
        rating_subtext = (TextView) convertView.findViewById(R.id.rating_subtext);
        reviewer_header_time_since_post = (TextView) convertView.findViewById(R.id.reviewer_header_time_since_post);
        reviewer_header_subtitle = (TextView) convertView.findViewById(R.id.reviewer_header_subtitle);
        reviewer_header_title = (TextView) convertView.findViewById(R.id.reviewer_header_title);
        reviewer_header_photo = (ReviewerImageView) convertView.findViewById(R.id.reviewer_header_photo);
        ratingbar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);
        comment1 = convertView.findViewById(R.id.comment1);
        comment1_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment1_highlight_picture);
        comment1_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment1_highlight_text);
        comment2 = convertView.findViewById(R.id.comment2);
        comment2_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment2_highlight_picture);
        comment2_highlight_text = (EllipsizeTextView) convertView.findViewById(R.id.comment2_highlight_text);
        comments_more = convertView.findViewById(R.id.comments_more);
        st_divider_line2 = convertView.findViewById(R.id.st_divider_line2);
        review_social_section = convertView.findViewById(R.id.review_social_section);
        review_comments_highlight = convertView.findViewById(R.id.review_comments_highlight);
        sft1_like_button_v3_a1 = (AnimatedLikeActionImageView) convertView.findViewById(R.id.sft1_like_button_v3_a1);
        sft1_comment_edit_button_v3_a1 = (Button) convertView.findViewById(R.id.sft1_comment_edit_button_v3_a1);
        // Uses reviewer_container, not review_container; setClickable runs immediately, so this id
        // must be present or construction throws NullPointerException.
        reviewer_parent = convertView.findViewById(R.id.reviewer_container);
        // Making it clickable lets this area consume touch events instead of letting them reach
        // the enclosing row.
        reviewer_parent.setClickable(true);

        // Built after the direct lookups from the same root view, so its searches span the whole
        // row.
        pictureSection = new PictureSectionViewHolder(convertView);
    }
}
