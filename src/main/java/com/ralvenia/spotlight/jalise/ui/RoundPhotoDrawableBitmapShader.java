/*
 * Draws the bitmap clipped to an oval over the drawable's bounds, by filling that oval with a
 * paint whose shader samples the bitmap.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Shader;

public class RoundPhotoDrawableBitmapShader extends AbsRoundPhotoDrawable {

    public RoundPhotoDrawableBitmapShader() {
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (bitmap == null) {
            paint.setShader(null);
        } else {
            // CLAMP repeats the edge pixels wherever the oval reaches past the bitmap; a null
            // bitmap drops the shader, and draw then paints nothing.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawOval(bounds, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
