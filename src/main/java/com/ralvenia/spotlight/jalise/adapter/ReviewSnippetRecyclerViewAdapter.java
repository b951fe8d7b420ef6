/*
 * Fills the rows of a RecyclerView list of reviews from a cursor. onCreateViewHolder inflates the
 * row layout, and ViewHolder caches its child views once. onBindViewHolder then turns the cursor
 * row into a ReviewSnippet and fills in the counts, texts, rating, avatars, up to two comment
 * previews and an optional photo. Each bind replaces every click listener with new ones that
 * capture that bind's snippet, so a recycled row acts on the review it now shows. The clicks open
 * activities on the host Activity, look up full objects through the manager singletons, or hand a
 * like to TaskIntentService.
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
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.ralvenia.spotlight.jalise.ui.widget.AnimatedLikeActionImageView;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;

import java.io.Serializable;

/**
 * The row type is this class's own ViewHolder, and binding receives a Cursor rather than a
 * position.
 */
public class ReviewSnippetRecyclerViewAdapter extends StrippedDownCursorRecyclerAdapter<ReviewSnippetRecyclerViewAdapter.ViewHolder>  {

    /**
     * The host Activity. It is used to inflate rows, build text spans, read the display size and
     * start every activity this adapter opens.
     */
    Activity parent;
    /**
     * Supplies the typefaces for the two text styles that buildCommentString applies to comment
     * previews.
     */
    TypeFaceFactory typeFaceFactory;

    /**
     * Caches one row's child views, so each view is looked up only once per inflated row rather
     * than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView like_count;
        public TextView comment_count;
        public TextView rating_subtext;
        public TextView rating_title;
        public TextView unsub_header_title;
        public TextView unsub_time_since_post;
        public TextView unsub_header_subtitle;
        public TextView poster_header_title;
        public ReviewerImageView poster_header_photo;
        public StarRatingBar ratingbar;

        // The comment containers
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
        public AnimatedLikeActionImageView sft1_like_button_v3_a1;
        public Button sft1_comment_edit_button_v3_a1;
        public View reviewer_parent;
        public View unsub_container;

        public PictureSectionViewHolder pictureSection;

        public ViewHolder(View convertView) {
            super(convertView);

            like_count = (TextView) convertView.findViewById(R.id.like_count);
            comment_count = (TextView) convertView.findViewById(R.id.comment_count);

            rating_subtext =(TextView) convertView.findViewById(R.id.rating_subtext);
            rating_title = (TextView) convertView.findViewById(R.id.rating_title);

            unsub_header_title = (TextView) convertView.findViewById(R.id.unsub_header_title);
            unsub_time_since_post = (TextView) convertView.findViewById(R.id.unsub_time_since_post);
            unsub_header_subtitle = (TextView) convertView.findViewById(R.id.unsub_header_subtitle);
            poster_header_title = (TextView) convertView.findViewById(R.id.poster_header_title);
            poster_header_photo = (ReviewerImageView) convertView.findViewById(R.id.poster_header_photo);

            ratingbar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);

            comment1 = convertView.findViewById(R.id.comment1);
            comment1_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment1_highlight_picture);
            comment1_highlight_text =  (EllipsizeTextView) convertView.findViewById(R.id.comment1_highlight_text);

            comment2 = convertView.findViewById(R.id.comment2);
            comment2_highlight_picture = (CircularImageView) convertView.findViewById(R.id.comment2_highlight_picture);
            comment2_highlight_text =  (EllipsizeTextView) convertView.findViewById(R.id.comment2_highlight_text);

            comments_more = convertView.findViewById(R.id.comments_more);

            // Now filling in the stuff
            st_divider_line2 = convertView.findViewById(R.id.st_divider_line2);
            review_social_section = convertView.findViewById(R.id.review_social_section);
            review_comments_highlight = convertView.findViewById(R.id.review_comments_highlight);
            review_text_section = convertView.findViewById(R.id.review_text_section);
            sft1_like_button_v3_a1 = (AnimatedLikeActionImageView) convertView.findViewById(R.id.sft1_like_button_v3_a1);
            sft1_comment_edit_button_v3_a1 = (Button) convertView.findViewById(R.id.sft1_comment_edit_button_v3_a1);
            reviewer_parent = convertView.findViewById(R.id.review_container);
            // The reviewer block and the subject-matter header are made clickable here, once per
            // row, because onBindViewHolder gives both of them click listeners.
            reviewer_parent.setClickable(true);
            unsub_container = convertView.findViewById(R.id.unsub_container);
            unsub_container.setClickable(true);

            // The picture section is built from the same row view, so it looks up the photo views
            // inside this row.
            pictureSection = new PictureSectionViewHolder(convertView);
        }
    }

    public ReviewSnippetRecyclerViewAdapter(Activity ctx, Cursor cursor) {
        super(cursor);
        parent =ctx;
        // The typeface factory is obtained with the application instance, not with the Activity
        // passed in.
        typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {

        // The snippet is declared final because every listener created below captures it. Each
        // bind makes a new snippet, so listeners from an earlier bind never see a later row.
        final ReviewSnippet review = ReviewSnippet.fromCursor(cursor);

        int lsize = review.likecount;
        int csize = review.commentcount;

        // A count of zero hides its label entirely instead of showing "0". For example, 12 likes
        // shows "12".
        if (lsize == 0) {
            holder.like_count.setVisibility(View.GONE);
        } else {
            holder.like_count.setVisibility(View.VISIBLE);
            holder.like_count.setText(String.format("%s", lsize));
        }

        if (csize == 0) {
            holder.comment_count.setVisibility(View.GONE);
        } else {
            holder.comment_count.setVisibility(View.VISIBLE);
            holder.comment_count.setText(String.format("%s", csize));
        }


        holder.rating_subtext.setText(review.reviewtext);
        holder.rating_title.setText(review.reviewCategoriesNames);
        holder.unsub_header_subtitle.setText(review.subject_matter_numbers);
        holder.unsub_header_title.setText(review.subject_matter_name);
        holder.unsub_time_since_post.setText(CommonStuff.getTimeString(review.creationDate));
        holder.ratingbar.setRating(review.stars);

        // The reviewer photo view also carries text, which is set to the distance from the current
        // user before the avatar image loads.
        holder.poster_header_photo.setText(review.distance_to_current_user);
        holder.poster_header_title.setText(review.created_by_user_name);
        // A new ContactImageDownloader is started on every bind, for the poster avatar here and
        // for each comment avatar shown below.
        new ContactImageDownloader(holder.poster_header_photo).execute(review.created_by_user_avatar);

        // Both comment previews are hidden first, so a recycled row that showed two comments does
        // not keep them when the new review has fewer.
        holder.comment2.setVisibility(View.GONE);
        holder.comment1.setVisibility(View.GONE);

        //Handle Comments
        if (csize > 0) {
            holder.comment1.setVisibility(View.VISIBLE);

            holder.comment1_highlight_text.setVisibility(View.VISIBLE);
            holder.comment1_highlight_text.setText(buildCommentString(review.comment1UserName,review.comment1Text));
            new ContactImageDownloader(holder.comment1_highlight_picture).execute(review.comment1Avatar);
        }
        // The second preview needs at least two comments. For example, csize 1 shows only
        // comment1, and csize 3 shows both previews.
        if (csize > 1) {
            holder.comment2.setVisibility(View.VISIBLE);

            holder.comment2_highlight_text.setVisibility(View.VISIBLE);
            holder.comment2_highlight_text.setText(buildCommentString(review.comment2UserName,review.comment2Text));
            new ContactImageDownloader(holder.comment2_highlight_picture).execute(review.comment2Avatar);

        }
        // At most two previews fit in the row, so the "more" view appears only when the count is 3
        // or above.
        if (csize> 2) {
            holder.comments_more.setVisibility(View.VISIBLE);
        } else {
            holder.comments_more.setVisibility(View.GONE);
        }

        if (csize > 2) {
            holder.comments_more.setVisibility(View.VISIBLE);
        } else {
            holder.comments_more.setVisibility(View.GONE);
        }



        // Tapping the review text opens ReviewActivity. The full Review is fetched from
        // ReviewManager's cache by uniqueID, since the snippet holds only the fields this row
        // needs.
        holder.review_text_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(parent, ReviewActivity.class);
                Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);
                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);
                parent.startActivity(i);
            }
        });



        // The like button's images are reset, its animation is ended and it is made clickable
        // again on every bind. This undoes the state that a tap left on a recycled row.
        holder.sft1_like_button_v3_a1.setLikeImageResource(R.drawable.icon_like_selector_a1);
        holder.sft1_like_button_v3_a1.setLikeAnimationImageResource(R.drawable.icon_like_blue_a1);
        holder.sft1_like_button_v3_a1.endBackgroundAnimation();
        holder.sft1_like_button_v3_a1.setClickable(true);
        holder.sft1_like_button_v3_a1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setClickable(false);
                ((AnimatedLikeActionImageView) view).startBackgroundAnimation();
                // The like is sent 1000 ms after the tap so the background animation can play. The
                // view is made non-clickable at the tap, so it cannot send a second like until the
                // row is bound again.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The like is sent through TaskIntentService.requestSync. SYNC_TYPE
                        // selects the kind of sync.
                        view.setClickable(false);
                        ((AnimatedLikeActionImageView) view).endBackgroundAnimation();
                        // we call a function here to dispatch a like event
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
                        // The snippet is stored through PCCCommonCache.put, and only the long it
                        // returns travels in the bundle.
                        bundle.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", PCCCommonCache.put(review));
                        TaskIntentService.requestSync(parent, bundle);

                    }
                }, 1000);

            }
        });

        // Opens AddCommentActivity with the cached full Review. Any result comes back to the host
        // Activity under request code 7777.
        holder.sft1_comment_edit_button_v3_a1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(parent, AddCommentActivity.class);
                Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);
                i.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);
                parent.startActivityForResult(i, 7777);

            }
        });



        holder.reviewer_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getBuddyCache reports the user through a listener. The profile activity is
                // opened only when onUserFound is called, with the user passed as a Serializable
                // extra.
                PCUserManager.getInstance().getBuddyCache(review.created_by_user_id, new PCUserManager.OnUserFoundListener() {
                    @Override
                    public void onUserFound(User user) {
                        Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.user",(Serializable)user);
                        parent.startActivity(intent);
                    }
                });
            }
        });

        // Tapping the subject-matter header loads the SubjectMatter by the snippet's
        // subject_matter_id, again through a listener.
        holder.unsub_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SubjectMatterManager.getInstance().getFromCache(review.subject_matter_id, new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                    @Override
                    public void onSubjectMattersLoaded(SubjectMatter subject_matter) {
                        // A lookup that finds nothing ends here, so the tap opens no screen.
                        if (subject_matter == null) {
                            return;
                        }
                        Intent intent = new Intent(parent, SubjectMatterActivity.class);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter);
                        parent.startActivity(intent);
                    }
                });

            }
        });


        // Rows without an image call hideAll, so a recycled row cannot keep the previous review's
        // photo.
        if (review.hasImage) {
            fillImageView(parent, holder, review);
        } else {
            holder.pictureSection.hideAll();
        }

    }

    /**
     * Builds one preview line: the user name in one style, followed by a space and the message in
     * another. For example, "user" and "hi" give a name span over 0 to 4 and a message span over 4
     * to 7.
     */
    private Spannable buildCommentString(String username, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // New span objects are created for every call, since one span instance cannot mark two
        // ranges.
        TypefaceTextAppearanceSpan namespan = new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style, typeFaceFactory.getDefault(15.0F));
        TypefaceTextAppearanceSpan msgspan = new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style, typeFaceFactory.getSemiLight());

        // At this point the builder holds only the name, so builder.length() is where the name
        // span ends.
        builder.append(username)
                .setSpan(namespan,0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The message span covers everything appended after the user name
        int messageStart = builder.length();
        builder.append(" ")
                .append(message)
                .setSpan(msgspan, messageStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Shows the review's photo in the first picture slot. Tapping the photo opens the image viewer
     * with the full Review from ReviewManager's cache.
     */
    private void fillImageView(final Activity context, final ViewHolder holder, final ReviewSnippet update) {

        // Every picture view is hidden first, and only pt1Container is shown again.
        holder.pictureSection.hideAll();
        holder.pictureSection.pt1Container.setVisibility(View.VISIBLE);

        holder.pictureSection.pt1Image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The photo URL is built from HTTPCode.getWebSecure(), "/api/reviews/photo/" and the
        // review's uniqueID.
        TemplateFiller.setImageIfNonEmpty(HTTPCode.getWebSecure() + "/api/reviews/photo/"+ update.uniqueID,holder.pictureSection.pt1Image,context,false);
        holder.pictureSection.pt1ImageGradientOverlay.setVisibility(View.INVISIBLE);
        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewTitle);
        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewSubTitle);

        // The listener captures update, so the viewer always opens the review this bind displayed.
        holder.pictureSection.pt1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Review rev = ReviewManager.getInstance().getFromCache(update.uniqueID);

                CommonStuff.openImageViewer(context, rev);
            }
        });
    }

    /**
     * Compares the default display's width and height. A square display counts as not portrait.
     */
    protected boolean isPortrait() {

        Display display = parent.getWindowManager().getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        // For example, 1080 by 1920 gives true, and 1920 by 1080 gives false.
        return  (size.x < size.y);
    }

    /**
     * A null view is ignored. Otherwise, landscape or square displays get CENTER_CROP and portrait
     * displays get FIT_CENTER.
     */
    @JsonIgnore
    public void setImageScaleType(ImageView imageView) {
        if(imageView == null)return;

        if(!isPortrait()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        // Inflates with the RecyclerView as the parent for layout parameters but does not attach
        // the view, because the RecyclerView adds rows itself.
        View v = (View) LayoutInflater.from(parent).inflate(R.layout.review_item_row, parentView, false);
        return new ViewHolder(v);
    }

    /**
     * The argument is ignored: stable IDs are always turned on, whatever a caller passes.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }
}
