/*
 * Binds each row of a review feed from a database cursor. Every bind turns the cursor's current
 * row into a ReviewSnippet and fills a recycled ViewHolder with counts, review text, rating,
 * poster details, up to two comment previews and an optional photo. Taps on a row open the full
 * review, the comment screen, the reviewer profile, the subject matter screen or an image viewer.
 * The full Review, the user and the subject matter are fetched from manager caches inside the
 * listeners, at tap time rather than at bind time. A like tap updates the row at once and passes
 * the work to TaskIntentService as a queued sync. The Activity given to the constructor is shared
 * by all rows: it is the context for starting screens, building text styles and inflating layouts.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvenia.spotlight.jalise.AddCommentActivity;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.ReviewerProfileActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.adapter.viewholders.PictureSectionViewHolder;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypefaceTextAppearanceSpan;
import com.ralvenia.spotlight.jalise.ui.views.CircularImageView;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.LikeButton;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;

import java.io.Serializable;

/**
 * StrippedDownCursorRecyclerAdapter hands the Cursor to onBindViewHolder for each bind; the
 * adapter reads it through ReviewSnippet.fromCursor and keeps only the Activity and the font
 * factory as its own state.
 */
public class ReviewSnippetRecyclerViewAdapter2 extends StrippedDownCursorRecyclerAdapter<ReviewSnippetRecyclerViewAdapter2.ViewHolder> {

    /**
     * Launches every screen opened from a row and serves as context for spans and inflation, so it
     * must stay valid while the adapter is attached.
     */
    Activity parent;
    /**
     * Built once in the constructor and reused by every buildCommentString call for the comment
     * preview fonts.
     */
    TypeFaceFactory typeFaceFactory;

    public ReviewSnippetRecyclerViewAdapter2(Activity ctx, Cursor cursor) {
        super(cursor);

        this.parent = ctx;
        this.typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance());
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {

        // Each bind decodes the row afresh. The snippet is final so the listeners below can
        // capture it, and each listener acts on the review this row held when it was bound.
        final ReviewSnippet review = ReviewSnippet.fromCursor(cursor);

        // Final because the like listener reuses it to show lsize + 1.
        final int lsize = review.likecount;
        int csize = review.commentcount;


        // Both branches set visibility because views are recycled: a row with 0 likes reused after
        // a row with 3 would otherwise keep showing 3.
        if(lsize == 0) {
            viewHolder.like_count.setVisibility(View.GONE);
        }
        else {
            viewHolder.like_count.setVisibility(View.VISIBLE);
            viewHolder.like_count.setText(String.format("%s",lsize));
        }

        if(csize == 0) {
            viewHolder.comment_count.setVisibility(View.GONE);
        }
        else {
            viewHolder.comment_count.setVisibility(View.VISIBLE);
            viewHolder.comment_count.setText(String.format("%s",csize));
        }


        viewHolder.rating_subtext.setText(review.reviewtext);
        viewHolder.rating_title.setText(review.reviewCategoriesNames);
        viewHolder.unsub_header_subtitle.setText(review.subject_matter_numbers);
        viewHolder.unsub_header_title.setText(review.subject_matter_name);
        // Computed from creationDate at bind time, so the label only changes when the row is bound
        // again.
        viewHolder.unsub_time_since_post.setText(CommonStuff.getTimeString(review.creationDate));
        viewHolder.ratingbar.setRating(review.stars);

        viewHolder.poster_header_photo.setText(review.distance_to_current_user);
        viewHolder.poster_header_title.setText(review.created_by_user_name);

        new ContactImageDownloader(viewHolder.poster_header_photo).execute(review.created_by_user_avatar);

        //all comments will be hidden at first and then selectively made visible
        viewHolder.comment2.setVisibility(View.GONE);
        viewHolder.comment1.setVisibility(View.GONE);
        // Set from the snippet on every bind, so a recycled row does not keep the previous
        // review's like state.
        viewHolder.feed_component_social_bar_like_button.setLikeState(review.hasBeenLikedByCurrentUser);

        // Previews follow commentcount: 0 shows none, 1 shows comment1, and 2 or more show both.
        // For example, a count of 5 shows two previews plus the show-all link.
        if(csize > 0) {

            viewHolder.comment1.setVisibility(View.VISIBLE);

            viewHolder.comment1_highlight_text.setVisibility(View.VISIBLE);
            viewHolder.comment1_highlight_text.setText(buildCommentString(review.comment1UserName, review.comment1Text));

            new ContactImageDownloader(viewHolder.comment1_highlight_picture).execute(review.comment1Avatar);

        }

        if(csize > 1) {

            viewHolder.comment2.setVisibility(View.VISIBLE);

            viewHolder.comment2_highlight_text.setVisibility(View.VISIBLE);
            viewHolder.comment2_highlight_text.setText(buildCommentString(review.comment2UserName, review.comment2Text));

            new ContactImageDownloader(viewHolder.comment2_highlight_picture).execute(review.comment2Avatar);

        }

        // The link appears only when there are more comments than the two previews, such as a
        // count of 3; with 2 or fewer it is hidden.
        if (csize > 2) {
            //add a show all comments link
            viewHolder.comments_more.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.comments_more.setVisibility(View.GONE);
        }

        if(csize > 2) {
            viewHolder.comments_more.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.comments_more.setVisibility(View.GONE);
        }

        // Passes the full Review from ReviewManager's cache, looked up by the snippet's uniqueID
        // when tapped, rather than the snippet itself.
        viewHolder.review_text_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(parent, ReviewActivity.class);

                Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);

                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);

                parent.startActivity(i);
            }
        });

        // Acts only while the button reports not liked; taps on an already liked button do nothing
        // here, and there is no unlike path.
        viewHolder.feed_component_social_bar_like_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!viewHolder.feed_component_social_bar_like_button.isLiked()) {
                    viewHolder.feed_component_social_bar_like_button.setLikeState(true);

                    viewHolder.like_count.setVisibility(View.VISIBLE);
                    // Optimistic count built from the value captured at bind time: a review bound
                    // with 4 likes shows 5 before any sync has run.
                    viewHolder.like_count.setText(String.format("%s",lsize+1));

                    /*Add to queue for like*/

                    Bundle extras = new Bundle();
                    // The Bundle carries sync type 1 and the long key returned by
                    // PCCCommonCache.put, not the review object itself.
                    extras.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
                    extras.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", PCCCommonCache.put(review));

                    TaskIntentService.requestSync(parent, extras);
                }
            }
        });

        viewHolder.feed_component_social_bar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(parent, AddCommentActivity.class);

                Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);

                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);

                // Request code 7777 lets the hosting Activity recognise this result in its
                // onActivityResult.
                parent.startActivityForResult(i, 7777);
            }
        });

        viewHolder.reviewer_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lookup finishes through a callback, so the profile screen opens only when
                // onUserFound runs; the User travels as a Serializable extra.
                PCUserManager.getInstance().getBuddyCache(review.created_by_user_id, new PCUserManager.OnUserFoundListener() {
                    @Override
                    public void onUserFound(User user) {
                        Intent i = new Intent(parent, ReviewerProfileActivity.class);
                        i.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                        parent.startActivity(i);
                    }
                });
            }
        });

        viewHolder.unsub_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same callback pattern; when the subject matter comes back null, the tap opens
                // nothing.
                SubjectMatterManager.getInstance().getFromCache(review.subject_matter_id, new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                    @Override
                    public void onSubjectMattersLoaded(SubjectMatter subject_matter) {

                        if(subject_matter != null) {
                            Intent i = new Intent(parent, SubjectMatterActivity.class);
                            i.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter);
                            parent.startActivity(i);
                        }

                    }
                });


            }
        });

        // Rows without an image still call hideAll, so a recycled row that showed a photo does not
        // keep it.
        if(review.hasImage) {

            fillImageView(parent, viewHolder, review);

        }else {
            viewHolder.pictureSection.hideAll();
        }
    }

    /**
     * Builds "username message" with two styles: the name uses comment_username_text_style with
     * the face from getDefault(15f), and the space plus message use comment_msg_text_style with
     * the semi-light face. For name "ann" and message "hi", the name span covers 0 to 3 and the
     * message span covers 3 to 6. EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary
     * outside the span.
     */
    private Spannable buildCommentString(String username, String message) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        TypefaceTextAppearanceSpan namespan = new TypefaceTextAppearanceSpan(parent, com.ralvenia.spotlight.jalise.R.style.comment_username_text_style, typeFaceFactory.getDefault(15f));
        TypefaceTextAppearanceSpan msgspan = new TypefaceTextAppearanceSpan(parent, com.ralvenia.spotlight.jalise.R.style.comment_msg_text_style, typeFaceFactory.getSemiLight());

        spannableStringBuilder.append(username).setSpan(namespan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // the message span starts where the user name ends
        int messageStart = spannableStringBuilder.length();
        spannableStringBuilder.append(" ").append(message).setSpan(msgspan, messageStart, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Uses only the first picture slot: every slot is hidden first, then pt1 is shown, set to
     * center-crop and loaded from HTTPCode.getWebSecure() + "/api/reviews/photo/" + the review's
     * uniqueID.
     */
    private void fillImageView(Activity context, ViewHolder holder, ReviewSnippet update) {
        holder.pictureSection.hideAll();

        holder.pictureSection.pt1Container.setVisibility(View.VISIBLE);
        holder.pictureSection.pt1Image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TemplateFiller.setImageIfNonEmpty(HTTPCode.getWebSecure() + "/api/reviews/photo/" + update.uniqueID, holder.pictureSection.pt1Image, context, false);

        // INVISIBLE rather than GONE, so the overlay still takes up its place in the layout.
        holder.pictureSection.pt1ImageGradientOverlay.setVisibility(View.INVISIBLE);

        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewTitle);
        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewSubTitle);

        // The full Review is looked up in ReviewManager's cache when tapped and handed to
        // CommonStuff.openImageViewer with the row's Activity.
        holder.pictureSection.pt1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Review rev = ReviewManager.getInstance().getFromCache(update.uniqueID);
                CommonStuff.openImageViewer(context, rev);
            }
        });

    }

    /**
     * Compares the default display's width and height in pixels: 1080 x 1920 counts as portrait,
     * while a square display (x equal to y) counts as not portrait.
     */
    protected boolean isPortrait() {
        Display display = parent.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.x < size.y;
    }

    /**
     * Landscape crops to fill the view and portrait fits the whole image; a null view is ignored.
     */
    @JsonIgnore
    public void setImageScaleType(final ImageView imageView)
    {
        if (imageView != null) {
            if (!isPortrait()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * The parameter named parent shadows the Activity field, hence this.parent for the inflater.
     * The ViewGroup is passed only for layout params, with attachToRoot false because RecyclerView
     * adds the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout.
        View itemView = LayoutInflater.from(this.parent).inflate(com.ralvenia.spotlight.jalise.R.layout.review_item_row_new, parent, false);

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
     * Holds every view a row needs, looked up once when the row is created so that each bind only
     * sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView like_count; //hidden when zero
        public TextView comment_count; //hidden when zero
        public TextView rating_subtext;
        public TextView rating_title;
        public TextView unsub_header_title;
        public TextView unsub_time_since_post;
        public TextView unsub_header_subtitle;
        public TextView poster_header_title;
        public ReviewerImageView poster_header_photo;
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
        public View review_text_section;

        public LikeButton feed_component_social_bar_like_button;
        public View feed_component_social_bar_comment;
        public View feed_component_social_bar_like_container;

        public View reviewer_parent;
        public View unsub_container;

        public PictureSectionViewHolder pictureSection;

        public ViewHolder(View convertView) {
            super(convertView);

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

            review_social_section = convertView.findViewById(R.id.review_social_section);
            review_comments_highlight = convertView.findViewById(R.id.review_comments_highlight);
            review_text_section = convertView.findViewById(R.id.review_text_section);

            feed_component_social_bar_like_button = (LikeButton) convertView.findViewById(R.id.feed_component_social_bar_like_button);
            feed_component_social_bar_comment = convertView.findViewById(R.id.feed_component_social_bar_comment);
            feed_component_social_bar_like_container = convertView.findViewById(R.id.feed_component_social_bar_like_container);


            // reviewer_parent is bound to the review_container view; it and unsub_container are
            // made clickable explicitly to carry the listeners set in onBindViewHolder.
            reviewer_parent = convertView.findViewById(R.id.review_container);
            reviewer_parent.setClickable(true);

            unsub_container = convertView.findViewById(R.id.unsub_container);
            unsub_container.setClickable(true);

            // Collects the picture slot views from the same row view; fillImageView and hideAll
            // act through it.
            pictureSection = new PictureSectionViewHolder(convertView);
        }
    }
}
