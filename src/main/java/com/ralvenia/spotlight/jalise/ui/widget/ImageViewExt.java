package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;

/**
 * Image view that draws a colour mask over itself while it is pressed.
 */
public class ImageViewExt extends ImageView {
    protected boolean roundedCorners = true;

    // Constructor
    public ImageViewExt(Context context) {
        super(context);
    }

    // Constructor
    public ImageViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Constructor
    public ImageViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    /**
     * True if this is a rounded profile pic instead of a squared one
     *
     * @return whether the corners are rounded
     */
    public boolean isRoundedCorners() {
        return roundedCorners;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Check if the user is interacted with it and show shadow
        if(isClickable() && isEnabled()) {
            // Detect hover/non-hover
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The mask is drawn over the image with SRC_OVER and stays there until an UP or
                // CANCEL arrives.
                setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.photoClickMask), PorterDuff.Mode.SRC_OVER));

                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                setColorFilter(null);

                invalidate();
            }
        }

        // Delegating keeps the standard press and click handling, so click listeners still fire.
        return super.onTouchEvent(event);
    }
}
