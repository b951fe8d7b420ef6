/*
 * Base class for circular photo drawables: it holds the bitmap, a paint and the bounds as a RectF,
 * and subclasses supply draw and getOpacity. Setting a bitmap, new bounds, a changed alpha or a
 * color filter each triggers a redraw.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class AbsRoundPhotoDrawable extends Drawable {

    protected Bitmap bitmap;
    protected final Paint paint = new Paint();
    protected final RectF bounds = new RectF();

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        // Reports a square intrinsic size from the bitmap's shorter side, so a 640x480 bitmap
        // gives 480 for both width and height; without a bitmap the Drawable default applies.
        return bitmap != null ? Math.min(bitmap.getWidth(), bitmap.getHeight()) : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? Math.min(bitmap.getWidth(), bitmap.getHeight()) : super.getIntrinsicWidth();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }
}
