/*
 * An image button that keeps a liked flag, tints itself with one of two colour resources to match,
 * and adds the isLiked attribute to its drawable state while liked. A click flips the flag before
 * the usual click handling, and each setter repaints only when its value actually changes.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ralvenia.spotlight.jalise.R;

public class LikeButton extends TintableImageView {

    /**
     * Merged into the drawable state while liked, so state-list drawables can select on
     * R.attr.isLiked.
     */
    private static final int[] LIKED_STATE_SET = {R.attr.isLiked};

    private boolean isLiked;
    private int unlikedColorRes, likedColorRes;


    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The indexes read below are positions in the LikeButton styleable: 0 is the starting
        // liked flag, 1 the unliked colour and 2 the liked colour, with black_55 and primary as
        // defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LikeButton);
        unlikedColorRes = a.getResourceId(1, R.color.black_55);
        likedColorRes = a.getResourceId(2, R.color.primary);
        // Read after the colours, as a liked start tints at once.
        setLikeState(a.getBoolean(0, false));
        a.recycle();

        // Applies the unliked tint too, which setLikeState(false) leaves out.
        updateTintDrawable();
    }

    private void updateTintDrawable() {
        if (isLiked) {
            setColorFilter(ContextCompat.getColor(getContext(), likedColorRes));
        } else {
            setColorFilter(ContextCompat.getColor(getContext(), unlikedColorRes));
        }
    }

    public boolean isLiked() {
        return isLiked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so LIKED_STATE_SET fits when it is merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isLiked()) {
            mergeDrawableStates(drawableState, LIKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling first means click listeners run by super already see the new state.
        toggle();
        return super.performClick();
    }

    public void setLikeState(boolean isLiked) {
        if (this.isLiked != isLiked) {
            this.isLiked = isLiked;
            updateTintDrawable();
        }
    }

    public void setLikedColorRes(int colorResource) {
        if (this.likedColorRes != colorResource) {
            this.likedColorRes = colorResource;
            updateTintDrawable();
        }
    }

    public void setUnlikedColorRes(int colorResource) {
        if (this.unlikedColorRes != colorResource) {
            this.unlikedColorRes = colorResource;
            updateTintDrawable();
        }
    }

    public void toggle() {
        setLikeState(!isLiked);
    }

}
