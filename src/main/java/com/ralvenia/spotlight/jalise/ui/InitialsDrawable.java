/*
 * Draws a filled circle with a caller's initials centred on it in white text. The circle geometry
 * and text baseline are worked out in onBoundsChange and only read in draw; setSize fixes the
 * intrinsic size, and setCaller supplies the text and the circle colour.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;

public class InitialsDrawable extends Drawable {

    private final Context context;

    private final Paint circlePaint = new Paint();
    private final Paint textPaint = new Paint();

    private final Rect bounds = new Rect();
    private final PointF center = new PointF();

    private String initials;

    /**
     * -1 means no intrinsic size is set, so both getters fall back to the Drawable default.
     */
    private int size = -1;
    private float radius;
    private float textBaseline;

    public InitialsDrawable(Context context) {
        this.context = context;

        circlePaint.setAntiAlias(true);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(GUIUtils.dpToPx(this.context, 16.0f));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (CommonStuff.isJellyBeanAndAbove()) {
            textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }

    public void setSize(int size) {
        this.size = size;
        invalidateSelf();
    }

    /**
     * caller must be non-null, since it is dereferenced at once.
     */
    public void setCaller(Caller caller) {
        initials = caller.getInitials();
        circlePaint.setColor(Color.GREEN);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius, circlePaint);
        if (initials != null) {
            canvas.drawText(initials, center.x, textBaseline, textPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return size >= 0 ? size : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return size >= 0 ? size : super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        center.set(bounds.centerX(), bounds.centerY());

        // The circle fits the shorter side: bounds of 100 by 80 give a radius of 40.
        radius = Math.min(this.bounds.width(), this.bounds.height()) / 2f;
        // ascent is negative, so subtracting half of descent plus ascent centres the glyph box on
        // the centre line; with an ascent of -15 and a descent of 4 the baseline sits 5.5 below
        // center.y.
        textBaseline = center.y
                - (textPaint.descent() + textPaint.ascent()) / 2f;
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        circlePaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }
}
