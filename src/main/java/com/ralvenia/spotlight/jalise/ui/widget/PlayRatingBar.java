package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Star picker: touching or dragging over the n-th star sets the rating to n (1 to 5) and tells the
 * listener at each change. The stars are 36dp.
 */
public class PlayRatingBar extends StarRatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(PlayRatingBar ratingBar, int newRating);
    }

    private OnRatingChangeListener mListener;

    public PlayRatingBar(Context context) {
        this(context, null);
    }

    public PlayRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 36 * density;
        mStarGap = 8 * density;
        mCellWidth = mStarSize + mStarGap;
        setClickable(true);
    }

    /**
     * Shows rating and reports later changes to listener. A starColor of 0 keeps the default star
     * colours; another value fills the chosen stars with that colour.
     */
    public void configure(int rating, int starColor, OnRatingChangeListener listener) {
        if (starColor != 0) {
            setStarColor(starColor, getResources().getColor(com.ralvenia.spotlight.jalise.R.color.play_fg_secondary_half_transparent));
        }
        setRating(rating);
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int stars = (int) ((event.getX() - getPaddingLeft()) / mCellWidth) + 1;
                stars = Math.max(1, Math.min(NUM_STARS, stars));
                if (stars != (int) mRating) {
                    setRating(stars);
                    if (mListener != null) {
                        mListener.onRatingChanged(this, stars);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
