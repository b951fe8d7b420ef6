/*
 * The intrinsic size is fixed once in the constructor from the text's measured width or line
 * height. draw fills a circle in whatever bounds it is given and centres the text in it, so the
 * circle follows the bounds while the text stays 12sp. Alpha and colour filter are applied to both
 * paints together.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.ralvenia.spotlight.jalise.R;

/**
 * Round badge with a short white bold text (12sp) centred on the accent colour. Its intrinsic size
 * is the text plus 4dp on each side, at least a circle around the text's height.
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public TextDrawable(Context context, String text) {
        // Null becomes an empty string, so measuring and drawing always have a value. The badge is
        // then a circle of the text height plus padding.
        mText = text == null ? "" : text;
        mCirclePaint.setColor(context.getResources().getColor(R.color.accent));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        float padding = 4 * context.getResources().getDisplayMetrics().density;
        float textHeight = mTextPaint.descent() - mTextPaint.ascent();
        // Width and height share one value: the larger of text width and line height, plus 8dp,
        // rounded up. Text 20px wide and 16px high with 4px padding gives 28.
        mSize = (int) Math.ceil(Math.max(mTextPaint.measureText(mText), textHeight) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mCirclePaint);
        // drawText takes a baseline, and ascent is negative. Subtracting the mean of ascent and
        // descent centres the glyph box: ascent -12 and descent 4 put the baseline 4px below
        // centre.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCirclePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
