/*
 * Draws the bitmap scaled to keep its aspect ratio and centred over the bounds, then paints a mask
 * drawable from resources on top of it. As the mask's callback, it passes the mask's redraw and
 * scheduling requests on to its own host, and it reports the mask's opacity and state handling as
 * its own.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ralvenia.spotlight.jalise.R;

public class RoundPhotoDrawableMask extends AbsRoundPhotoDrawable implements Drawable.Callback {

    private final Drawable maskDrawable;
    private final Rect sourceRect = new Rect();
    private final RectF maskRect = new RectF();

    public RoundPhotoDrawableMask(Context context) {
        maskDrawable = context.getResources().getDrawable(
                R.drawable.im_list_item_mask);
        maskDrawable.setCallback(this);
    }

    /**
     * Stretches the bitmap's longer side past the bounds and centres the result: a 200x100 bitmap
     * in 50x50 bounds at the origin gives a width of 100 and a rect running from -25 to 75
     * horizontally. An empty source rect uses the bounds unchanged.
     */
    private void updateMaskRect() {
        if (sourceRect.width() == 0 || sourceRect.height() == 0) {
            maskRect.set(bounds);
        } else {
            float width = bounds.width();
            float height = bounds.height();

            if (sourceRect.width() >= sourceRect.height()) {
                width = height * (sourceRect.width() * 1.0f / sourceRect.height());
            } else {
                height = width * (sourceRect.height() * 1.0f / sourceRect.width());
            }

            maskRect.set(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
            maskRect.offset(-(width - bounds.width()) / 2f, -(height - bounds.height()) / 2f);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (bitmap == null) {
            sourceRect.set(0, 0, 0, 0);
        } else {
            sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        updateMaskRect();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, sourceRect, maskRect, paint);
            maskDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return maskDrawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return maskDrawable.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // this.bounds must be set before updateMaskRect reads it; the superclass call then sets it
        // again and triggers the redraw.
        this.bounds.set(bounds);
        maskDrawable.setBounds(bounds);
        updateMaskRect();
        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returning the mask's result tells the framework whether the state change needs a redraw.
        return maskDrawable.setState(state);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
