/*
 * Shows one review handed over in the launching intent: its rating, text, categories,
 * subject-matter header, poster header, optional photo, and counts of comments and likes. onCreate
 * reads the Review extra, fills the views, and wires taps to the subject matter, the poster's
 * profile, comment writing and a delayed like sent through TaskIntentService. It then tells the
 * sync service the review was viewed and starts two cursor loaders that share counterLoader.
 * Loader 0 queries comments and also rebuilds the comment list through loadComments,
 * createCommentsView and fillView; the other loader counts likes. The isPortrait flag is shared by
 * onCreate, onConfigurationChanged and setImageScaleType.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.CommentAdapter;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.ui.widget.AnimatedLikeActionImageView;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;

import java.io.Serializable;

/**
 * Nearly every view field is bound in onCreate; the listeners, sync requests and loaders exist
 * only when the intent carried a Review.
 */
public class ReviewActivity extends SubBaseActivity {

    /**
     * Both counters start hidden at zero and are shown only when their loader reports at least one
     * row.
     */
    private TextView like_count;
    private TextView comment_count;
    /**
     * Holds the review text, while rating_title holds the categories text.
     */
    private TextView rating_subtext;
    private TextView rating_title;

    //Unsub
    private TextView unsub_header_title;
    private TextView unsub_time_since_post;
    private TextView unsub_header_subtitle;
    /**
     * Tapping this container opens SubjectMatterActivity for the review's subject matter.
     */
    private View unsub_container;

    //header
    private TextView poster_header_title;
    private ReviewerImageView poster_header_photo;
    /**
     * Bound to R.id.review_container; it gets its click listener only after the poster's user
     * record is found.
     */
    private View reviewer_parent;

    private AnimatedLikeActionImageView sft1_like_button_v3_a1;
    private Button sft1_comment_edit_button_v3_a1;
    /**
     * Set once from the intent; the loader callbacks, the like runnable and the comment button all
     * read it, so they must only run after a non-null review was read.
     */
    private Review review;
    private StarRatingBar ratingbar;
    private ViewGroup comments_container;

    //Picture area
    public ImageView pt1Image;
    public TextView pt1ViewTitle;
    public TextView pt1ViewSubTitle;
    public View pt1ImageGradientOverlay;
    /**
     * The picture area may be absent from the layout; when it is null its child views stay null
     * too.
     */
    public ViewGroup pt1Container;
    public boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // Any orientation other than portrait counts as landscape when the photo's scale type is
        // chosen.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        like_count = (TextView) findViewById(R.id.like_count);
        comment_count = (TextView) findViewById(R.id.comment_count);

        rating_subtext = (TextView) findViewById(R.id.rating_subtext);
        rating_title = (TextView) findViewById(R.id.rating_title);

        unsub_header_title = (TextView) findViewById(R.id.unsub_header_title);
        unsub_time_since_post = (TextView) findViewById(R.id.unsub_time_since_post);
        unsub_header_subtitle = (TextView) findViewById(R.id.unsub_header_subtitle);

        poster_header_title = (TextView) findViewById(R.id.poster_header_title);
        poster_header_photo = (ReviewerImageView) findViewById(R.id.poster_header_photo);

        this.unsub_container = findViewById(R.id.unsub_container);
        this.reviewer_parent = findViewById(R.id.review_container);
        this.sft1_like_button_v3_a1 = (AnimatedLikeActionImageView) findViewById(R.id.sft1_like_button_v3_a1);
        this.sft1_comment_edit_button_v3_a1 = (Button) findViewById(R.id.sft1_comment_edit_button_v3_a1);
        this.ratingbar = (StarRatingBar) findViewById(R.id.rating_bar);
        this.comments_container = (ViewGroup) findViewById(R.id.comments_container);

        //picture area
        this.pt1Container = (ViewGroup) findViewById(R.id.pt1_container);
        // The picture child views are looked up only inside the container, so a layout without it
        // leaves them null.
        if (this.pt1Container != null) {
            this.pt1ViewTitle = (TextView) pt1Container.findViewById(R.id.article_author);
            this.pt1ViewSubTitle = (TextView) pt1Container.findViewById(R.id.article_title);
            this.pt1Image = (ImageView) pt1Container.findViewById(R.id.pt1_picture);
            this.pt1ImageGradientOverlay = pt1Container.findViewById(R.id.pt1_img_gradient_overlay);
        }

        // The counters stay hidden until onLoadFinished reports a nonzero count.
        like_count.setVisibility(View.GONE);
        like_count.setText(String.format("%s", 0));

        comment_count.setVisibility(View.GONE);
        comment_count.setText(String.format("%s", 0));


        Intent args = getIntent();
        if (args != null) {
            // A missing extra yields null and skips all the setup below, leaving the layout's
            // defaults on screen; an extra of another type makes the cast throw.
            this.review = (Review) args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedReview");
            if (review != null) {

                // loadPicture itself starts with hideAll, so both branches first reset the picture
                // area.
                if(review.getHasImage()) {
                    loadPicture();
                }
                else {
                    hideAll();
                }

                rating_title.setText(this.review.getCategoriesText());
                this.ratingbar.setRating(this.review.getStars());
                // The listener fills the poster header only for a non-null user; otherwise the
                // header keeps its layout defaults and the poster area gets no click listener.
                PCUserManager.getInstance().getBuddyCache(this.review.getCreated_by_user_id(), new PCUserManager.OnUserFoundListener() {
                    @Override
                    public void onUserFound(final User user) {
                        if (user != null) {
                            poster_header_title.setText(user.getName());
                            new ContactImageDownloader(poster_header_photo).execute(user.avatarURL);
                            poster_header_photo.setText(user.getDistance_to_current_user());
                            reviewer_parent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(view.getContext(), ReviewerProfileActivity.class);
                                    // The found User is passed to ReviewerProfileActivity as a
                                    // Serializable extra.
                                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                                    view.getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                });

                // Held in a final local so the click listener can capture it; the review must
                // carry a subject matter, since the next lines dereference it.
                final SubjectMatter subjectMatter = this.review.getSubjectMatter();

                unsub_header_title.setText(subjectMatter.getSubjectmattername());
                // The time label comes from the review's updated date through
                // CommonStuff.getTimeString.
                unsub_time_since_post.setText(CommonStuff.getTimeString(this.review.getUpdatedDate()));
                unsub_header_subtitle.setText(subjectMatter.getPhoneNumbers());
                rating_subtext.setText(this.review.getReviewtext());

                unsub_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), SubjectMatterActivity.class);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subjectMatter);
                        view.getContext().startActivity(intent);
                    }
                });

                sft1_like_button_v3_a1.setLikeImageResource(R.drawable.icon_like_selector_a1); // Drawable for the button
                sft1_like_button_v3_a1.setLikeAnimationImageResource(R.drawable.icon_like_blue_a1); // Drawable for the background image when the button is clicked
                // The animation is reset and clicks are enabled before the listener is set, so the
                // button starts in its idle state.
                sft1_like_button_v3_a1.endBackgroundAnimation();
                sft1_like_button_v3_a1.setClickable(true);
                sft1_like_button_v3_a1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((AnimatedLikeActionImageView) view).startBackgroundAnimation();
                        // The like is sent only once the one-second animation has run. Clicks are
                        // turned off at once so the delay is scheduled only once, and nothing
                        // in this class turns them back on.
                        view.setClickable(false);
                        // After 1000 ms the runnable ends the animation and asks the sync service
                        // for a like.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(false);
                                ((AnimatedLikeActionImageView) view).endBackgroundAnimation();
                                Bundle bundle = new Bundle();
                                bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
                                // Sync type 1 marks a like; the bundle carries the long key that
                                // PCCCommonCache.put returns for the review, not the Review object
                                // itself.
                                bundle.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", PCCCommonCache.put(review));
                                TaskIntentService.requestSync(ReviewActivity.this, bundle);

                            }
                        }, 1000);
                    }
                });

                sft1_comment_edit_button_v3_a1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent
                                = new Intent(ReviewActivity.this , AddCommentActivity.class);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", review);
                        // Request code 7777 starts AddCommentActivity; onActivityResult does
                        // nothing with the result.
                        startActivityForResult(intent, 7777);
                    }
                });

                //Tell the sync service that this review was viewed
                Bundle bundle = new Bundle();
                // Sync type 34 marks a view and uses the VIEWED_REVIEW key, unlike the like
                // request's LIKED_REVIEW key.
                bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 34);
                bundle.putLong("com.ralvenia.spotlight.jalise.intent.VIEWED_REVIEW", PCCCommonCache.put(review));
                TaskIntentService.requestSync(this, bundle);

                //start the loaders for the comments and the likes
                getSupportLoaderManager().initLoader(0, null, counterLoader);
                getSupportLoaderManager().initLoader(1, null, counterLoader);
            }
        }

    }

    /**
     * Shows the photo area and loads the review's photo into it; it dereferences pt1Container and
     * its children, so it needs the layout that has the picture area.
     */
    private void loadPicture(){
        hideAll();

        pt1Container.setVisibility(View.VISIBLE);
        setImageScaleType(pt1Image);

        // The photo address is the secure web base from HTTPCode followed by /api/reviews/photo/
        // and the review's unique id; for an id r42 it ends in /api/reviews/photo/r42.
        TemplateFiller.setImageIfNonEmpty(HTTPCode.getWebSecure() + "/api/reviews/photo/" + review.getUniqueID(), pt1Image, ReviewActivity.this, false);

        // INVISIBLE keeps the overlay's space in the layout, while hideAll uses GONE and removes
        // it.
        pt1ImageGradientOverlay.setVisibility(View.INVISIBLE);
        TemplateFiller.setTextIfNonEmpty("", pt1ViewTitle);
        TemplateFiller.setTextIfNonEmpty("", pt1ViewSubTitle);
        pt1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole review is handed to the image viewer.
                CommonStuff.openImageViewer(ReviewActivity.this, review);
            }
        });

    }

    /**
     * The image is scaled differently depending on the layout orientation:
     * center-crop in landscape, fit-center in portrait.
     */
    public void setImageScaleType(ImageView image) {
        // A null image is ignored, so callers may pass a view that the layout lacks.
        if(image != null) {
            // isPortrait is set from the current orientation in onCreate and updated by
            // onConfigurationChanged.
            if(! isPortrait) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * Use this function to hide the Picture area
     */
    public void hideAll(){
        // Without the picture area there is nothing to hide, so the call does nothing.
        if(pt1Container != null) {
            pt1Container.setVisibility(View.GONE);
            pt1Image.setVisibility(View.GONE);
            pt1ImageGradientOverlay.setVisibility(View.GONE);

            TemplateFiller.setTextIfNonEmpty("", pt1ViewTitle);
            TemplateFiller.setTextIfNonEmpty("", pt1ViewSubTitle);
        }
    }

    /**
     * Builds and consumes both loaders; the branch taken depends only on the loader id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> counterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader;
            Uri count_uri;
            // Comments come newest first by commentDate; likes have no sort order because only
            // their count is used.
            switch (id) {
                case 0:
                    String sortOrder = "commentDate DESC";
                    // The URI is COMMENTS_URI with a search path segment and a review_id query
                    // parameter, filtering rows to this review.
                    count_uri = PCCDataContentProvider.COMMENTS_URI.buildUpon()
                            .appendPath("search")
                            .appendQueryParameter("review_id", review.getUniqueID())
                            .build();
                    // The application context is used, so the loader holds no reference to this
                    // activity.
                    cursorLoader = new CursorLoader(PCCApplication.getAppContext(), count_uri, null, null, null, sortOrder);
                    break;
                default:
                    count_uri = PCCDataContentProvider.LIKES_URI.buildUpon()
                            .appendPath("search")
                            .appendQueryParameter("review_id", review.getUniqueID())
                            .build();
                    cursorLoader = new CursorLoader(PCCApplication.getAppContext(), count_uri, null, null, null, null);
                    break;

            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor returns before any view is touched, so the counters and the
            // comment list keep whatever they last showed.
            if (data == null) {
                return;
            }
            switch (loader.getId()) {
                case 0:
                    loadComments(data);
                    // A cursor with 3 rows shows the text 3; with 0 rows the counter is hidden
                    // instead of showing 0.
                    int csize = data.getCount();
                    if (csize == 0) {
                        comment_count.setVisibility(View.GONE);
                    } else {
                        comment_count.setVisibility(View.VISIBLE);
                        comment_count.setText(String.format("%s", csize));
                    }
                    break;
                default:
                    // The like count is the number of rows in the likes query for this review.
                    int lsize = data.getCount();
                    if (lsize == 0) {
                        like_count.setVisibility(View.GONE);
                    } else {
                        like_count.setVisibility(View.VISIBLE);
                        like_count.setText(String.format("%s", lsize));
                    }

                    break;
            }
            data.moveToNext();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };

    /**
     * Clears the container, then adds one row per cursor row with a divider before every row after
     * the first, so 3 comments give 3 rows and 2 dividers, 5 child views in all.
     */
    private void loadComments(Cursor commentscursor){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        comments_container.removeAllViews();
        boolean divider = false;

        // An empty cursor fails moveToFirst, leaving the container empty after removeAllViews.
        if (commentscursor.moveToFirst()) {
            do {
                Comment comment = Comment.fromCursor(commentscursor);

                //Every comment after the first is preceded by a divider
                if (!divider) {
                    divider = true;
                } else {
                    // The divider is inflated with no parent and added straight to the container.
                    comments_container.addView(inflater.inflate(R.layout.cell_divide_line_v2, null));
                }

                // A fresh row is inflated for each comment; rows are not reused between
                // deliveries.
                View view = createCommentsView(inflater, comments_container);
                // Rows whose layout gives no background get the link background.
                if (view.getBackground() == null) {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.link_background));
                }
                view.setVisibility(View.VISIBLE);
                // The tag was set to a CommentViewHolder by createCommentsView, so this cast holds
                // for rows made there.
                fillView((CommentAdapter.CommentViewHolder) view.getTag(), comment);

                //Ready for load
                comments_container.addView(view);
            } while (commentscursor.moveToNext());
        }
    }

    /**
     * Inflates without attaching, so loadComments can fill the row before adding it, and makes
     * sure the row's tag holds a CommentViewHolder.
     */
    private View createCommentsView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(
                R.layout.comments_row,
                parent, false);
        CommentAdapter.CommentViewHolder holder = (CommentAdapter.CommentViewHolder) view.getTag();
        if (holder == null) {
            holder = new CommentAdapter.CommentViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * The name, text, time and avatar are set only when the commenter's user record is found;
     * otherwise the row keeps its layout defaults, including an empty message.
     */
    private void fillView(final CommentAdapter.CommentViewHolder viewHolder, final Comment comment) {
        PCUserManager.getInstance().getBuddyCache(comment.getCreated_by_user_id(), new PCUserManager.OnUserFoundListener() {
            @Override
            public void onUserFound(User commentedBy) {
                if(commentedBy != null) {
                    viewHolder.name.setText(commentedBy.getName());
                    viewHolder.message.setText(comment.getCommentText());
                    viewHolder.timestamp.setText(CommonStuff.getTimeString(comment.getUpdatedDate()));
                    // The avatar is downloaded into the holder's picture view from the commenter's
                    // avatar URL.
                    new ContactImageDownloader(viewHolder.picture).execute(commentedBy.avatarURL);
                    viewHolder.picture.setText(commentedBy.getDistance_to_current_user());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Items other than settings go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only portrait and landscape change the flag; any other orientation value leaves it as it
        // was.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Only the flag changes here; the photo keeps its current scale type until
            // setImageScaleType runs again.
            isPortrait = true;
        }
    }

    @Override
    public String getContentName() {
        // A constant name for this screen, returned through the base class's getContentName.
        return "Expanded Review Screen";
    }

    @Override
    public String getContentID() {
        // A constant id for this screen, returned through the base class's getContentID.
        return "activity_12";
    }
}
