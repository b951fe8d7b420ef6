/*
 * Provides a bottom footer bar for a single Review with a like button and a comment button. The
 * constructors only set full-width, bottom-gravity layout params and inflate nav_footer_bar; the
 * buttons are looked up and wired in configure, which has to run before anything touches them. A
 * like tap stores the review in PCCCommonCache and asks TaskIntentService for a sync carrying the
 * cache id, while a comment tap opens AddCommentActivity for a result.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AddCommentActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewObserver;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;

public class NavFooterWidget extends LinearLayout
        implements ReviewObserver {

    /**
     * The review bound by configure; while it is null, onPause and onResume do nothing.
     */
    private Review mUpdate;
    private TextView mCommentButton;
    private ImageView mLikeButton;
    private ImageView mCommentShareDivider;
    /**
     * Set after onResume has run onUpdateChanged and cleared by onPause or configure, so repeated
     * onResume calls refresh only once per pause.
     */
    private boolean mUpdateRegistered;
    private boolean mIsLiked;
    private Activity mScreen;

    private Review updateWithSocialFooter = null;

    public NavFooterWidget(Context context) {
        super(context);
        init(context);
    }

    public NavFooterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavFooterWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // Set on every constructor path, before the view has a parent, replacing any layout params
        // from XML.
        LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        param.gravity = Gravity.BOTTOM;
        setLayoutParams(param);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // The layout is attached to this view, so the findViewById calls in initViews search
            // its children.
            inflater.inflate(R.layout.nav_footer_bar, this);
        }
    }

    private void initViews(Context context) {
        ViewGroup buttonPanel1 = (ViewGroup) findViewById(R.id.nav_bottom_bar_inner_container_1);
        ViewGroup buttonPanel2 = (ViewGroup) findViewById(R.id.nav_bottom_bar_inner_container_2);
        LayoutInflater inflarer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        buttonPanel1.setVisibility(View.VISIBLE);
        buttonPanel2.setVisibility(View.GONE);

		// Draw background for footer
        BitmapDrawable bgTexture = (BitmapDrawable) getResources().getDrawable(R.drawable.nav_texture_bottom);
        // Repeating on both axes tiles the texture across the whole bar instead of stretching it.
        bgTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        setBackgroundDrawable(bgTexture);

        mLikeButton = (ImageView) findViewById(R.id.likeButton);
        mCommentButton = (TextView) findViewById(R.id.commentButton);
    }

    private void setDividerColor(int colorRes){
    }

    private void setWidgetStyle(int backgroundRes,
                                int buttonColorRes,
                                int buttonTextColorRes,
                                int dividerRes,
                                int likeRes,
                                int shareRes) {
        setBackgroundColor(getResources().getColor(backgroundRes));

        if (mCommentButton != null) {
            mCommentButton.setBackgroundColor(getResources().getColor(buttonColorRes));
            mCommentButton.setTextColor(getResources().getColor(buttonTextColorRes));
        }
        if (mLikeButton instanceof AnimatedLikeActionImageView) {
            ((AnimatedLikeActionImageView) mLikeButton).setLikeImageResource(likeRes);
        }
    }

    public void configure(final Activity screen, final Review update) {
        // A null review is rejected before any view is touched, so the listeners below can use
        // update without checks.
        if (update == null) {
            throw new IllegalArgumentException();
        }
        // Looks up the buttons here, so mLikeButton and mCommentButton stay null until the first
        // configure.
        initViews(getContext());

        mScreen = screen;
        mUpdate = update;

        // like button
        mLikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle settingsBundle = new Bundle();
                settingsBundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
                // The Review itself is not put in the bundle; the service receives only the long
                // id returned by the cache, under the LIKED_REVIEW key, with SYNC_TYPE 1.
                long id = PCCCommonCache.put(update);
                settingsBundle.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", id);
                TaskIntentService.requestSync(screen, settingsBundle);
            }

        });

        // comment button
        mCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent commentActivity = new Intent(mScreen, AddCommentActivity.class);
                commentActivity.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", update);
                // Request code 7777 identifies this launch when the result comes back to mScreen's
                // onActivityResult.
                mScreen.startActivityForResult(commentActivity, 7777);
            }
        });

        // Clearing the flag makes the onResume call below run onUpdateChanged for the new review
        // even if an earlier one was registered.
        mUpdateRegistered = false;
        onResume();
    }

    private void updateLikeButton(boolean isLiked) {
        mIsLiked = isLiked;
        if (mLikeButton != null && mLikeButton instanceof AnimatedLikeActionImageView) {
            ((AnimatedLikeActionImageView) mLikeButton).setCompleted(mIsLiked);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus){
        // Nothing
    }

    public void onPause() {
        if (mUpdate != null) {
            mUpdateRegistered = false;
        }
    }

    public void onResume() {
        if (mUpdate != null && !mUpdateRegistered) {
            onUpdateChanged();
            mUpdateRegistered = true;
        }
    }

    @Override
    public void onUpdateEvent(Type type, Review object, View source) {
        switch (type) {
            case CHANGED:
                break;
        }
        // Every event type, CHANGED or not, reaches onUpdateChanged, and this path does not check
        // the registration flag.
        onUpdateChanged();
    }

    private void onUpdateChanged() {
    }
}
