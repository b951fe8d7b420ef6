/*
 * An ImageView whose background, optional text and image are all clipped to a path from
 * CommonStuff.drawPath, with the same path stroked on top as a border. onSizeChanged rebuilds the
 * path for the padded content area. onDraw draws the stored background, then the text, then the
 * image inside the clip, and strokes the outline after the clip is removed. Every background
 * setter ends in setBackground, which keeps the drawable in a field for onDraw instead of passing
 * it to View.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class SquircleImageView extends ImageView {
    private static String TAG = SquircleImageView.class.getSimpleName();
    private final Paint strokePaint;
    private final Paint textPaint;
    private final Path clipPath;
    private int strokeColor;
    private float borderWidth;
    private float textSizeRatio;
    private String text;
    private Drawable backgroundDrawable;

    public SquircleImageView(Context context) {
        this(context, null);
    }

    public SquircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPath = new Path();
        // Text starts at 40 percent of the inner height before onDraw shrinks it.
        textSizeRatio = 0.4f;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquircleImageView);

        // If reading attributes or setting up the paints throws, the array is still recycled and
        // the view keeps whatever paint settings were already applied.
        try {
            strokeColor = a.getColor(0, -1);
            borderWidth = a.getDimension(1, 1.0f);
            a.recycle();
            initPaints();
            Log.d(TAG, "Done With Constructor 1");
        } catch (Exception ignored) {
            a.recycle();
            Log.d(TAG, "Done With Constructor 2");
        }
    }

    private void configureLayerType() {
        if (CommonStuff.isValidDevice()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initPaints() {
        configureLayerType();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(borderWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(strokeColor);
        // In edit mode, such as a layout preview, the text keeps the default typeface.
        if (!isInEditMode()) {
            textPaint.setTypeface(KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance())
                    .getBold(22.0f));
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_xxlarge));
        }
    }

    /**
     * Passing false stores the text without requesting a redraw, so it shows at the next draw.
     */
    protected void setTextAndRedraw(final String text, boolean invalidate) {
        this.text = text;
        if (invalidate) {
            invalidate();
        }
    }

    protected int getColor() {
        return strokeColor;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int iWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int iHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        canvas.save();
        canvas.clipPath(clipPath);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
            backgroundDrawable.draw(canvas);
        }
        if (!TextUtils.isEmpty(text)) {
            textPaint.setStrokeWidth(borderWidth / 2);
            // The size is recomputed on every draw. For example, an inner height of 100 with the
            // default ratio gives 40. While the measured text is longer than 100, each pass
            // multiplies the size by 0.85, giving 34, then 28.9.
            textPaint.setTextSize(iHeight * textSizeRatio);
            float f = textPaint.measureText(text);
            while (f > iHeight) {
                // Shrink step by step until the text fits
                float scale = textPaint.getTextSize() * 0.85f;
                textPaint.setTextSize(scale);
                f = textPaint.measureText(text);
            }
            float textHeight = textPaint.descent() - textPaint.ascent();
            // Center alignment makes x the middle of the content area. The baseline is placed so
            // the box from ascent to descent is centered vertically. With ascent -30 and descent
            // 10 in a 100-high area, the box is 40 high and the baseline lands 60 below the top
            // padding.
            canvas.drawText(text,
                    iWidth/ 2 + getPaddingLeft(),
                    (iHeight - textHeight) / 2 + getPaddingTop() - textPaint.ascent(),
                    textPaint);
        }
        // The image is drawn inside the clip after the background and text, so it covers them
        // wherever it is opaque.
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore so the border is not clipped; a stroke is centered on the path and
        // would otherwise lose its outer half.
        canvas.drawPath(clipPath, strokePaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int iWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int iHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Reset first because addPath appends, so the old outline would otherwise remain. The
        // offset then moves the path from the origin into the padded area.
        clipPath.reset();
        clipPath.addPath(CommonStuff.drawPath(iWidth, iHeight));
        clipPath.offset(getPaddingLeft(), getPaddingTop());
    }

    @Override
    public void setBackground(final Drawable background) {
        this.backgroundDrawable = background;
        invalidate();
    }

    @Override
    public void setBackgroundColor(final int color) {
        setBackground(new ColorDrawable(color));
    }

    @Override
    public void setBackgroundDrawable(final Drawable d) {
        setBackground(d);
    }

    @Override
    public void setBackgroundResource(final int resid) {
        setBackground(getResources().getDrawable(resid));
    }

    public void setBorderWidth(final float width) {
        this.borderWidth = width;
        strokePaint.setStrokeWidth(this.borderWidth);
        invalidate();
    }

    public void setStrokeColor(final int color) {
        this.strokeColor = color;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setText(final String text) {
        this.setTextAndRedraw(text, true);
    }

    /**
     * The text color and size ratio setters do not invalidate, so their values apply at the next
     * draw.
     */
    public void setTextColor(final int color) {
        textPaint.setColor(color);
    }

    public void setTextSizeRatio(final float ratio) {
        textSizeRatio = ratio;
    }
}
