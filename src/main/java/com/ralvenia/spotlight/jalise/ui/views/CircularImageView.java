/*
 * Draws its own content in onDraw instead of using ImageView's rendering. The layers are a
 * background drawable, an optional border ring, a bitmap (circle-clipped through a BitmapShader,
 * or centred unclipped under CENTER_CROP) and centred text. computeCallerRating resets the view
 * for a Caller, setting the rating text and a default or spam-count background.
 * populateRatingAndRelateStuff also starts an ImageUtil load for callers without a name, with this
 * view as the listener. When a bitmap arrives, onLoadingComplete clears the text and background,
 * and each loading callback is forwarded to the optional loadingListener. Every invalidate
 * rebuilds the shader once onDraw has fixed the side length dim.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.ImageUtil;

public class CircularImageView extends ImageView implements ImageUtil.ILoadingListener {
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    /**
     * Background kept here instead of in the View's own background, because setBackgroundDrawable
     * is overridden without calling super.
     */
    private Drawable drawable;
    private Paint paint;
    private Paint borderPaint;
    /**
     * Side in pixels of the square drawing area. It stays 0 until the first onDraw sets it.
     */
    private int dim;
    private String imageText;
    private int textColor;
    private float textSize;
    private boolean hasBorder;

    private Typeface typeface;
    private ImageUtil.ILoadingListener loadingListener;
    private ImageUtil imageUtil;
    private Caller caller;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        imageUtil = ImageUtil.create(context).setDefaultImageResource(0);
        paint = new Paint();
        paint.setAntiAlias(true);

        // Styleable indexes read below: 0 is the text, 1 the text size and 2 the text colour. Size
        // and colour fall back to app resources.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        this.textColor = typedArray.getColor(2, getResources().getColor(R.color.accent));
        this.imageText = typedArray.getString(0);
        this.textSize = typedArray.getDimension(1, getResources().getDimension(R.dimen.caller_detail_photo_text_size));
        this.hasBorder = false;
        typedArray.recycle();
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        // Falls back to plain sans-serif if the light family cannot be created.
        if (typeface == null) typeface = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    private void refreshShaderIfSized() {
        // dim is 0 until onDraw runs, and a scaled shader cannot be built without a size.
        if (dim > 0) {
            // the size is known, refresh the shader
            updateShader();
        }
    }

    /**
     * Outside CENTER_CROP, the bitmap is scaled to dim by dim so the clamped shader exactly fills
     * the drawn circle; scaling needs dim above zero. Under CENTER_CROP onDraw draws the bitmap
     * directly, so the unscaled shader there is not painted.
     */
    public void updateShader() {
        if (bitmap == null) {
            // No bitmap, thus no shader is needed.
            bitmapShader = null;
        }
        else if (getScaleType() != ScaleType.CENTER_CROP) {
            // fit into View dimensions
            bitmapShader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, dim, dim, false),
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        else {
            // use the bitmap unscaled
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    /**
     * newCaller must be non-null because its rating is always read. Cancelling first stops a
     * pending load for an earlier caller from landing in this view.
     */
    public void computeCallerRating(Context context, Caller newCaller, boolean useDefault) {
        caller = newCaller;

        imageUtil.cancelDisplay(this);

        // Clears any earlier photo before the rating background and text are applied.
        setImageBitmap(null);
        //This will set the colors if there is one present.
        if (useDefault) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.caller_id_avatar_background));
        }
        else {
            setBackgroundDrawable(caller.getSpamCountDrawable());
        }
        // getRatingAverage becomes the centred text; a later successful image load clears it.
        setText(caller.getRatingAverage());
    }

    //Helper method that does the complete circular image view processing, loading and drawing.
    public void populateRatingAndRelateStuff(Context context, Caller newCaller,
                                             boolean showUserImage, boolean useCache, boolean useDefault) {
        caller = newCaller;
        imageUtil.cancelDisplay(this);
        caller = newCaller;
        imageUtil.cancelDisplay(this);
        computeCallerRating(context, newCaller, useDefault);

        // Only callers without a name get an image load. FIT_CENTER makes onDraw take the scaled,
        // circle-clipped shader path for a bitmap.
        if (!caller.hasName()) {
            setScaleType(ScaleType.FIT_CENTER);
            imageUtil.loadImage(newCaller, this, showUserImage, useCache, this);
        }
    }

    @Override
    //ILoadingListener method
    public void onLoadingStarted(ImageView imageView) {
        if (loadingListener != null) loadingListener.onLoadingStarted(imageView);
    }

    @Override
    //ILoadingListener method
    public void onLoadingComplete(ImageView imageView, Bitmap bitmap, String tag) {
        // A null bitmap leaves the rating text and background in place as the fallback.
        if (bitmap != null) {
            setText("");
            setBackgroundDrawable(null);
        }
        if (loadingListener != null) loadingListener.onLoadingComplete(imageView, bitmap, tag);
    }

    @Override
    //ILoadingListener method
    public void onLoadingFailed(ImageView imageView) {
        if (loadingListener != null) loadingListener.onLoadingFailed(imageView);
    }

    @Override
    //ILoadingListener method
    public void onLoadingCancelled(ImageView imageView) {
        if (loadingListener != null) loadingListener.onLoadingCancelled(imageView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        // When not clickable, the event goes straight to onTouchEvent and skips normal dispatch to
        // touch listeners.
        if (!isClickable()) {
            handled = super.onTouchEvent(event);
        }
        else {
            event.getAction();
            invalidate();
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * Returns the drawable given to setBackgroundDrawable, not the View's framework background.
     */
    public Drawable getBackgroundDrawable() {
        return drawable;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public String getText() {
        return imageText;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Each invalidate overload rebuilds the shader, so any redraw request re-creates it once
        // dim is known.
        refreshShaderIfSized();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        refreshShaderIfSized();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        refreshShaderIfSized();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn when there is neither a bitmap nor a background, even if text is set.
        if (bitmap != null || drawable != null) {
            // Drawing is skipped only when a background exists and the bitmap has a zero width or
            // height.
            if (bitmap == null || bitmap.getHeight() != 0 && bitmap.getWidth() != 0 || drawable == null) {
                int prevDim = dim;
                int newDim = getWidth();

                // dim is the smaller of view width and canvas height; for example, width 200 and
                // canvas height 150 give dim 150. Before Honeycomb MR1 the width alone is used.
                newDim = canvas.getHeight() < newDim ? canvas.getHeight() : newDim;

                if (CommonStuff.isHoneyCombMR1AndAbove()) {
                    dim = newDim;
                }
                else {
                    dim = getWidth();
                }

                // Rebuilds the shader only when the size changed and a bitmap exists.
                if (prevDim != dim && bitmap != null) {
                    updateShader();
                }

                int viewMidpoint = dim / 2;
                int strokeWidth = 0;
                if (hasBorder) {
                    strokeWidth = (int) borderPaint.getStrokeWidth();
                    // The ring is inset by its stroke width; for example, dim 100 and stroke 4
                    // draw radius 46 around (50, 50).
                    canvas.drawCircle(viewMidpoint, viewMidpoint, (dim / 2) - strokeWidth, borderPaint);
                }
                if (drawable != null) {
                    // The background covers the whole view, not only the dim square.
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(canvas);
                }
                if (bitmap != null) {
                    if (getScaleType() != ScaleType.CENTER_CROP) {
                        paint.setShader(bitmapShader);
                        canvas.drawCircle(viewMidpoint, viewMidpoint, dim / 2, paint);
                    }
                    else {
                        paint.setShader(null);
                        // The bitmap is drawn unscaled and unclipped, centred on the midpoint and
                        // shifted by the border stroke.
                        canvas.drawBitmap(bitmap, (viewMidpoint + strokeWidth) - (bitmap.getWidth() / 2), (viewMidpoint + strokeWidth) - (bitmap.getHeight() / 2), paint);
                    }
                }
                if (imageText != null && imageText.length() > 0) {
                    paint.setShader(null);
                    paint.setTypeface(typeface);
                    int xPos = viewMidpoint + strokeWidth;
                    int yPos = strokeWidth + viewMidpoint;
                    paint.setTextSize(textSize);
                    paint.setColor(textColor);
                    // FontMetrics.top is negative, so the baseline drops a third of it below the
                    // midpoint; for example, top -30 puts the baseline 10 px lower.
                    canvas.drawText(imageText, xPos - paint.measureText(imageText) / 2, yPos - paint.getFontMetrics().top / 3, paint);
                }
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        drawable = background;
        invalidate();
    }

    public void setBorderColor(int colour) {
        // Does nothing until setHasBorder has created borderPaint.
        if (borderPaint != null) borderPaint.setColor(colour);
    }

    public void setBorderWidth(int width) {
        if (borderPaint != null) borderPaint.setStrokeWidth(width);
        requestLayout();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        // The border paint is created once, as an anti-aliased stroke, and survives later calls
        // that turn the border off.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void setImageBitmap(Bitmap image) {
        // A real image replaces any text so the two never overlap.
        if (image != null && !TextUtils.isEmpty(imageText)) {
            setText("");
        }
        bitmap = image;
        invalidate();
    }

    @Override
    public void setImageResource(int imageDrawable) {
        // Converts the resource into a bitmap so it takes the same circular drawing path as loaded
        // images.
        setImageBitmap(GUIUtils.drawableToBitmap(getResources().getDrawable(imageDrawable)));
    }

    public void setListener(ImageUtil.ILoadingListener listener) {
        this.loadingListener = listener;
    }

    // Set the text to be inside CircularImageView
    public void setText(String text) {
        this.imageText = text;
        invalidate();
    }

    public void setTextColor(int color) {
        // This and the two setters below do not invalidate; the change shows on the next draw.
        this.textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
