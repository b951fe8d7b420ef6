/*
 * Sizes one side of the image from the other using a height-to-width ratio, can clip the content
 * to rounded corners, and draws an overlay on top that follows the view's pressed and other
 * states. The constructor reads the ratio, corner radius, sizing direction and overlay from
 * attributes. onMeasure derives the second dimension. onDraw composites the rounded mask and then
 * draws the overlay with bounds based on the same ratio. drawableStateChanged passes each new
 * state set to the overlay.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;

public class AspectRatioImageView extends ImageView {

    /**
     * Height divided by width; zero or less turns off the derived sizing and the ratio-based
     * overlay bounds.
     */
    private float heightRatio = -1.0F;

    private final Paint srcAtopPaint = new Paint();
    private final Paint multiplyPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private final Rect clipBounds = new Rect();
    private final RectF layerBounds = new RectF();

    private Drawable overlayDrawable;
    private int cornerRadius;
    /**
     * True keeps the measured width and derives the height; false keeps the height and derives the
     * width.
     */
    private boolean constrainHeight;

    public AspectRatioImageView(Context context) {
        // Passing null attributes leaves every styled value at its default.
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskPaint.setAntiAlias(true);
        // An opaque white mask multiplies to the image's own colour inside the rounded rectangle,
        // while the cleared transparent area outside it multiplies the alpha to zero.
        maskPaint.setColor(Color.argb(255, 255, 255, 255));

        srcAtopPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        try {
            heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, -1.0f);
            // The default of -1 fails the corner check in onDraw, so corners are not rounded.
            cornerRadius = a.getDimensionPixelSize(R.styleable.AspectRatioImageView_cornersRadius, -1);
            constrainHeight = a.getBoolean(R.styleable.AspectRatioImageView_constrainHeight, true);
            Drawable overlay = a.getDrawable(R.styleable.AspectRatioImageView_android_foreground);
            if (overlay == null) {
                overlay = getResources().getDrawable(R.drawable.generic_overlay_selector);
            }
            overlayDrawable = overlay;
        } finally {
            // Recycled in finally so the typed array is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Update overlay drawable state.
        if (overlayDrawable != null && overlayDrawable.isStateful()) {
            overlayDrawable.setState(getDrawableState());
            // Redraws so the overlay's new state becomes visible.
            invalidate();
        }
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The image is drawn into a layer, and a second layer holding the mask is multiplied into
        // it. Restoring both layers in order leaves only the rounded area visible.
        if (cornerRadius > 0) {
            // Get clip size.
            canvas.getClipBounds(clipBounds);

            // Create the new bounds for the layer.
            layerBounds.set(clipBounds);

            // Create a new layer.
            canvas.saveLayer(layerBounds, srcAtopPaint, Canvas.ALL_SAVE_FLAG);
            // Draw the image.
            super.onDraw(canvas);

            // Multiply layer with mask.
            canvas.saveLayer(layerBounds, multiplyPaint, Canvas.ALL_SAVE_FLAG);

            // Clear the view.
            canvas.drawARGB(0, 0, 0, 0);

            // Draw the mask.
            canvas.drawRoundRect(layerBounds, cornerRadius, cornerRadius, maskPaint);

            // Restore to get multiply result.
            canvas.restore();

            // Restore to get image result.
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }

        if (isEnabled() && overlayDrawable != null) {
            // An overlay with zero intrinsic width or height is not drawn at all.
            if (overlayDrawable.getIntrinsicWidth() == 0 || overlayDrawable.getIntrinsicHeight() == 0) {
                return;
            }

            if (heightRatio <= 0.0) {
                // Without a ratio the overlay covers the view, whose size onMeasure kept.
                overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            } else if (constrainHeight) {
                // For example, a width of 300 with a ratio of 0.75 gives overlay bounds of 300 by
                // 225.
                overlayDrawable.setBounds(0, 0, getWidth(), Math.round(getWidth() * heightRatio));
            } else {
                // For example, a height of 200 with a ratio of 0.5 gives overlay bounds of 400 by
                // 200.
                overlayDrawable.setBounds(0, 0, Math.round(getHeight() / heightRatio), getHeight());
            }

            if (getPaddingTop() == 0 && getPaddingLeft() == 0) {
                overlayDrawable.draw(canvas);
            } else {
                // Translating by the padding moves the overlay into the content area, and
                // restoring to the saved count undoes the translation.
                final int saveCount = canvas.getSaveCount();
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                overlayDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the measured size exists to derive from; the derived size overrides
        // any limit in the measure specs.
        if (heightRatio > 0.0) {
            final int width;
            final int height;
            if (constrainHeight) {
                width = getMeasuredWidth();
                // For example, a measured width of 301 with a ratio of 0.5 rounds 150.5 up to a
                // height of 151.
                height = Math.round(width * heightRatio);
            } else {
                height = getMeasuredHeight();
                width = Math.round(height / heightRatio);
            }
            setMeasuredDimension(width, height);
        }
    }

    public void setHeightRatio(float ratio) {
        heightRatio = ratio;
        // The overlay uses the new ratio on the next draw; the measured size uses it the next time
        // the view is measured.
        invalidate();
    }
}
