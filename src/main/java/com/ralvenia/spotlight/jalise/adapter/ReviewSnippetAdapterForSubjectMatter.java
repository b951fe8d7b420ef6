/*
 * Turns database cursor rows into ReviewSnippet objects and binds each one to a recycled list row.
 * The list can be replaced or extended from a new cursor, and each change then refreshes the list
 * view. Binding shows or hides the like and comment counters, the social section and up to two
 * comment highlights, and starts image downloads. It also sets click handlers that open the full
 * review, the add-comment screen or the reviewer profile, or queue a like sync. The review picture
 * appears only when the snippet has one, scaled according to the screen orientation.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvenia.spotlight.jalise.AddCommentActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.ReviewerProfileActivity;
import com.ralvenia.spotlight.jalise.adapter.viewholders.ViewHolder2;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReviewSnippetAdapterForSubjectMatter extends BaseAdapter {

    /**
     * Reviews list
     *
     */
    private List<ReviewSnippet> reviews;
    /**
     * Must be an Activity rather than a plain Context, because rows call startActivityForResult
     * and isPortrait reads the window manager.
     */
    private Activity context;

    public ReviewSnippetAdapterForSubjectMatter(Activity c, Cursor reviewscursor)
    {
        // fromCursor returns a list in every case, possibly empty, so reviews is non-null from
        // construction on.
        reviews = fromCursor(reviewscursor);
        context = c;
    }

    public void appendReviewsItems(Cursor newCursor){
        // New rows go after the existing ones, so earlier positions stay unchanged; duplicate
        // snippets are not filtered out.
        reviews.addAll(fromCursor(newCursor));
        notifyDataSetChanged();
    }

    public void replaceWithReviewItems(Cursor newCursor){
        // Swaps in a new list object instead of clearing the old one, so nothing from earlier
        // cursors survives.
        reviews = fromCursor(newCursor);
        notifyDataSetChanged();
    }

    /**
     * Builds one snippet per row. A null cursor or a cursor with no rows (moveToFirst false)
     * yields an empty list. The cursor is not closed here and is left past its last row.
     */
    private List<ReviewSnippet> fromCursor(Cursor source) {
        List<ReviewSnippet> reviews = new ArrayList<ReviewSnippet>();

        if (source != null && source.moveToFirst()) {
            do{
                // ReviewSnippet.fromCursor reads whatever row the cursor is currently on, which is
                // why the loop advances it with moveToNext.
                ReviewSnippet review = ReviewSnippet.fromCursor(source);
                reviews.add(review);
            } while (source.moveToNext());
        }
        return reviews;
    }
    /**
     * Returns the size of the list or 0 if the list is null.
     *
     * @return
     */
    @Override
    public int getCount() {
        return reviews != null ? reviews.size(): 0;
    }

    /**
     * Returns a review at the given position in the list or null if the list is null
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return reviews != null ? reviews.get(position) : null;
    }

    /**
     * Returns the position as the item id
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so an id names a different review after
        // replaceWithReviewItems.
        return position;
    }

    /**
     * Binds a view for with a review for a given position.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (reviews != null){
            ViewHolder2 holder2 = null;
            View v = null;
            //REUSE VIEW !!!
            final ReviewSnippet review = this.reviews.get(position);


            // A fresh row is inflated with attachToRoot false so the list view can attach it
            // itself. Its holder is stored as the tag so the row can be reused later.
            if (convertView == null)
            {
                    v = LayoutInflater.from(context).inflate(R.layout.review_item_row_2, parent, false);
                    holder2 = new ViewHolder2(v);

                    v.setTag(holder2);

            }
            else
            {
                // Any recycled view is assumed to come from this adapter and to carry a
                // ViewHolder2 tag.
                holder2 = (ViewHolder2)convertView.getTag();
                v = convertView;
            }

            // With a null snippet the row keeps whatever content it was last bound with.
            if ( review!= null )
            {
                int lsize = review.likecount;
                int csize = review.commentcount;
                // A zero count hides its badge, and any other count shows as plain text, e.g.
                // likecount 3 shows "3".
                if (lsize == 0)
                    holder2.like_count.setVisibility(View.GONE);
                else {
                    holder2.like_count.setVisibility(View.VISIBLE);
                    holder2.like_count.setText(String.format("%s", review.likecount));
                }

                if ( csize == 0 )
                    holder2.comment_count.setVisibility(View.GONE);
                else {
                    holder2.comment_count.setVisibility(View.VISIBLE);
                    holder2.comment_count.setText(String.format("%s", review.commentcount));
                }
                // The "more" indicator appears only above two comments, because at most two are
                // highlighted below: commentcount 5 shows it, commentcount 2 hides it.
                if ( csize > 2)
                {
                    holder2.comments_more.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder2.comments_more.setVisibility(View.GONE);
                }
                // The social section and divider are hidden only when both counts are zero.
                if ( csize == 0 && lsize == 0 )
                {
                    //NO SOCIAL ELEMENT : REVIEW - COMMENT - LIKE - INFLUENCE track
                    holder2.review_social_section.setVisibility(View.GONE);
                    holder2.st_divider_line2.setVisibility(View.GONE);
                    holder2.review_comments_highlight.setVisibility(View.GONE);
                }
                else
                {
                    //YES SOCIAL ELEMENT : REVIEW - COMMENT - LIKE - INFLUENCE track
                    holder2.review_social_section.setVisibility(View.VISIBLE);
                    holder2.st_divider_line2.setVisibility(View.VISIBLE);
                    holder2.review_comments_highlight.setVisibility(View.VISIBLE);
                }
                // This replaces the highlight visibility set just above, so the highlight depends
                // on comments alone: 4 likes and 0 comments keeps the section visible but hides
                // the highlight.
                if ( csize > 0 )
                    holder2.review_comments_highlight.setVisibility(View.VISIBLE);
                else
                    holder2.review_comments_highlight.setVisibility(View.GONE);

                holder2.reviewer_header_title.setText(review.created_by_user_name);
                // The distance string is set as this view's text, and the same view is then the
                // download target for the avatar.
                holder2.reviewer_header_photo.setText(review.distance_to_current_user);
                // A new downloader is started on every bind, including for recycled rows.
                ContactImageDownloader imageDownloader = new ContactImageDownloader(holder2.reviewer_header_photo);
                imageDownloader.execute(review.created_by_user_avatar);
                holder2.reviewer_header_time_since_post.setText(CommonStuff.getTimeString(review.creationDate));
                holder2.reviewer_header_subtitle.setText(review.reviewCategoriesNames);
                holder2.ratingbar.setRating(review.stars);
                holder2.rating_subtext.setText(review.reviewtext);

                // Both comment rows are reset to hidden first, because a recycled row may still
                // show comments from a review that had more.
                holder2.comment2.setVisibility(View.GONE);
                holder2.comment1.setVisibility(View.GONE);

                // commentcount 1 shows only the first highlight; 2 or more shows both.
                if ( review.commentcount > 0 )
                {
                    holder2.comment1.setVisibility(View.VISIBLE);
                    holder2.comment1_highlight_text.setVisibility(View.VISIBLE);
                    holder2.comment1_highlight_text.setText(review.comment1Text);
                    ContactImageDownloader imageDownloader1 = new ContactImageDownloader(holder2.comment1_highlight_picture);
                    imageDownloader1.execute(review.comment1Avatar);
                }

                if ( review.commentcount > 1 )
                {
                    holder2.comment2.setVisibility(View.VISIBLE);
                    holder2.comment2_highlight_text.setVisibility(View.VISIBLE);
                    holder2.comment2_highlight_text.setText(review.comment2Text);
                    ContactImageDownloader imageDownloader1 = new ContactImageDownloader(holder2.comment2_highlight_picture);
                    imageDownloader1.execute(review.comment2Avatar);

                }



                // Listeners are set again on every bind so each captures this position's review
                // and not the one the recycled row showed before.
                holder2.rating_subtext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,ReviewActivity.class);
                        // The full Review is looked up by uniqueID in the ReviewManager cache; the
                        // snippet itself is not passed on.
                        Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview",full_review);
                        context.startActivity(intent);
                }
                });

                holder2.sft1_like_button_v3_a1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Bundle settingsBundle = new Bundle();
                        // The snippet is put in PCCCommonCache and only the returned long key goes
                        // into the bundle, together with sync type 1, for TaskIntentService to
                        // process.
                        settingsBundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
                        long review_key = PCCCommonCache.put(review);
                        settingsBundle.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", review_key);

                        TaskIntentService.requestSync(context,settingsBundle);

                    }
                });

                holder2.sft1_comment_edit_button_v3_a1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        //ADD COMMENT
                        Intent intent = new Intent(context, AddCommentActivity.class);
                        Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);

                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview",full_review);
                        // Request code 7777 identifies this result in the hosting activity's
                        // onActivityResult.
                        context.startActivityForResult(intent, 7777);

                    }
                });


                holder2.reviewer_parent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The profile screen opens only if getBuddyCache calls back with a user.
                        // The User is cast to Serializable to fit the extra.
                        PCUserManager.getInstance().getBuddyCache(review.created_by_user_id, new PCUserManager.OnUserFoundListener() {
                            @Override
                            public void onUserFound(User user) {
                                Intent intent = new Intent(context, ReviewerProfileActivity.class);
                                intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

                // PICTURES BINDING
                if (review.hasImage  ) {
                    // Rows without an image hide the whole picture section, so a recycled row
                    // never keeps an earlier picture.
                    fillImageView(context,holder2,review);
                } else {
                    holder2.pictureSection.hideAll();
                }

            }
            return v;

        }
        // Reached only when reviews is null; convertView is returned as is and may be null.
        return convertView;
    }

    /**
     * Compares the display's width with its height: 1080 x 1920 is portrait, while a square
     * display counts as landscape.
     */
    protected boolean isPortrait() {
        boolean portrait = false;
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int currentWidth = size.x;
        int currentHeight = size.y;

        if(currentWidth<currentHeight){
            portrait = true;
        }
        return portrait;
    }


    /**
     * Hides every picture slot and then shows only the first. It loads that slot's image from the
     * web-secure base address plus /api/reviews/photo/ and the review's uniqueID.
     */
    private void fillImageView(Activity context, ViewHolder2 holder, ReviewSnippet update)
    {
        holder.pictureSection.hideAll();
        holder.pictureSection.pt1Container.setVisibility(View.VISIBLE);


        setImageScaleType(holder.pictureSection.pt1Image);
        TemplateFiller.setImageIfNonEmpty(HTTPCode.getWebSecure()+"/api/reviews/photo/"+update.uniqueID,holder.pictureSection.pt1Image,context,false);
        // The gradient overlay stays INVISIBLE, so it keeps its space in the layout but is not
        // drawn.
        holder.pictureSection.pt1ImageGradientOverlay.setVisibility(View.INVISIBLE);

        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewTitle);
        TemplateFiller.setTextIfNonEmpty("", holder.pictureSection.pt1ViewSubTitle);

        holder.pictureSection.pt1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the picture loads the full review from cache at click time and hands it
                // to the image viewer.
                Review rev = ReviewManager.getInstance().getFromCache(update.uniqueID);
                CommonStuff.openImageViewer(context, rev);
            }
        });

    }
    @JsonIgnore
    public void setImageScaleType(ImageView imageView) {
        // A null image view is ignored.
        if (imageView!=null) {
            // Landscape uses CENTER_CROP to fill the slot and crop the overflow; portrait uses
            // FIT_CENTER.
            if(!isPortrait() ) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                //use fit center to show the full image
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        }
    }


}
