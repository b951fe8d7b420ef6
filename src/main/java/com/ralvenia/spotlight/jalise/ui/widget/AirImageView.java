/*
 * An ImageView that loads images from URLs through Glide, tints its drawable with a color read
 * from XML attributes, paints a black scrim over its content and shifts its scroll offset for
 * parallax. init reads the styled attributes, records the drawable's height-to-width ratio and
 * creates an AirImageViewGlideHelper, except in the layout editor. Each setImage override
 * re-applies the tint after the drawable changes. URL loads go through that helper, which reads
 * back the fade, cross-fade and default-image settings held here. Static helpers fetch bitmaps
 * from the cache only, by blocking or through a listener, and none of them needs a view.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.images.CacheOnlyBitmapTarget;
import com.ralvenia.spotlight.jalise.ui.widget.images.CacheOnlyBitmapViewTarget;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

public class AirImageView extends ImageView {

    public static final float PARALLAX_COEFFICIENT = 0.65f;
    public static final float PROPERTY_IMAGE_INV_RATIO = 2f / 3f;

    private boolean crossFade;
    private int defaultImageId;
    private ColorStateList drawableColor;
    private boolean fade;
    /**
     * Height divided by width of the last non-null drawable; -1 means none has been measured yet,
     * and updateParallaxState then does nothing.
     */
    private float intrinsicRatio = -1f;
    /**
     * Black fill whose alpha sets the scrim strength; an alpha of 0 makes onDraw skip the overlay.
     */
    private final Paint scrimPaint = new Paint();
    /**
     * Stays null in edit mode because init does not create it there.
     */
    private AirImageViewGlideHelper glideHelper;

    public AirImageView(Context context) {
        super(context);
        init(context, null);
    }

    public AirImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AirImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public static Bitmap getBitmapFromCacheOnly(Context context, String url) {
        return new CacheOnlyBitmapTarget().getBitmapFromCache(context, url);
    }

    /**
     * On a cache miss the resource is decoded instead, and BitmapFactory returns null if that
     * decode fails too.
     */
    public static Bitmap getBitmapFromCacheOrDrawable(Context context, String url, int drawRes) {
        Bitmap bitmap = getBitmapFromCacheOnly(context, url);
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), drawRes);
        return bitmap;
    }

    public static void getImage(Context context, String url, AirImageListener listener) {
        AirImageViewGlideHelper.getImage(context, url, listener);
    }

    /**
     * Warms Glide's caches without any target, so nothing is displayed or returned.
     */
    public static void getImageBackground(Context context, String url) {
        Glide.with(context).load(url).preload();
    }

    /**
     * Blocks the calling thread until Glide delivers; any exception, whether from the load, the
     * transformation or an interruption, is swallowed and yields null.
     */
    public static Bitmap getImageBlocking(Context context, String url, BitmapTransformation transformation) {
        Bitmap bitmap = null;

        try {
            BitmapTypeRequest<String> builder = Glide.with(context).load(url).asBitmap();
            // The transformation is applied to the builder in place, so the return value is not
            // needed.
            if (transformation != null) builder.transform(transformation);
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap is requested at its
            // source size.
            FutureTarget<Bitmap> future = builder.into(Integer.MIN_VALUE, Integer.MIN_VALUE);
            bitmap = future.get();
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        // Indices follow the R.styleable.AirImageView array as used below: 0 the tint list, 1 the
        // scrim opacity, 2 fade and 3 cross-fade. Fade and cross-fade default to their current
        // field values.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.AirImageView);
        drawableColor = attrsArray.getColorStateList(0);
        fade = attrsArray.getBoolean(2, fade);
        crossFade = attrsArray.getBoolean(3, crossFade);
        // Scales a 0..1 opacity to the 0..255 paint alpha, e.g. 0.4 becomes 102; the default of 0
        // means no scrim.
        int scrimAlpha = (int) (attrsArray.getFloat(1, 0f) * 255);
        attrsArray.recycle();
        // Example: a drawable 200 wide and 300 tall gives 1.5, the height the image needs per
        // pixel of view width.
        if (getDrawable() != null)
            intrinsicRatio = (float) getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();

        // Tints any drawable that came from the layout's src attribute.
        mutateDrawableWithColor();

        // The layout preview gets no Glide helper, so the URL setters must not be called there.
        if (!isInEditMode()) {
            glideHelper = new AirImageViewGlideHelper(this);
        }

        scrimPaint.setColor(Color.BLACK);
        scrimPaint.setStyle(Paint.Style.FILL);
        scrimPaint.setAlpha(scrimAlpha);
    }

    /**
     * Only the state list's default color is applied; with no tint or no drawable this does
     * nothing.
     */
    private void mutateDrawableWithColor() {
        if (drawableColor != null) {
            Drawable drawable = getDrawable();
            if (drawable != null)
                ColorizedDrawable.mutateDrawableWithColor(drawable, drawableColor.getDefaultColor());
        }
    }

    public int getDefaultImageResId() {
        return defaultImageId;
    }

    public boolean isCrossFadeEnabled() {
        return crossFade;
    }

    public boolean isFadeEnabled() {
        return fade;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is already shifted by the scroll offset, so the rectangle is offset the same
        // way to keep covering the visible area while parallax scrolling moves the content.
        if (scrimPaint.getAlpha() != 0) {
            canvas.drawRect(getScrollX(), getScrollY(), getWidth() + getScrollX(), getHeight() +
                    getScrollY(), scrimPaint);
        }
    }

    public void setCrossFadeEnabled(boolean enabled) {
        crossFade = enabled;
    }

    public void setDefaultImageResId(int resId) {
        defaultImageId = resId;
    }

    public void setFadeEnabled(boolean enabled) {
        fade = enabled;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mutateDrawableWithColor();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the image with null keeps the previous ratio.
        if (drawable != null)
            intrinsicRatio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        mutateDrawableWithColor();
    }

    public void setImageDrawableCompat(int drawRes) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), drawRes));
    }

    public void setImageInstantlyIfPossible(String url) {
        new CacheOnlyBitmapViewTarget(this).load(url);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mutateDrawableWithColor();
    }

    public void setImageUrl(String url) {
        // The cast picks the listener overload; a bare null would be ambiguous with the
        // BitmapTransformation overload.
        setImageUrl(url, (RequestListener<String, GlideDrawable>) null);
    }

    public void setImageUrl(String url, BitmapTransformation transformation) {
        setImageUrlWithTransformationUsingGlide(url, transformation, null);
    }

    public void setImageUrl(String url, RequestListener<String, GlideDrawable> listener) {
        glideHelper.fetchImage(url, listener);
    }

    protected void setImageUrlWithTransformationUsingGlide(
            String url,
            BitmapTransformation transformation,
            RequestListener<String, GlideDrawable> listener) {
        glideHelper.fetchImage(url, transformation, listener);
    }

    /**
     * Takes a 0..255 alpha and redraws only when the value actually changes.
     */
    public void setScrimAlpha(int alpha) {
        if (scrimPaint.getAlpha() != alpha) {
            scrimPaint.setAlpha(alpha);
            invalidate();
        }
    }

    public void updateParallax(boolean isVertical, int coefficient) {
        Rect bounds = MiscUtils.getViewBounds(this);
        Point screen = MiscUtils.getScreenSize();
        int screenSize = isVertical ? screen.y : screen.x;
        int measure = isVertical ? bounds.top : bounds.left;

        // Offset grows with the view's position. Example: vertical, bounds top 500 on a 2000 px
        // tall screen, coefficient 100 gives 0.25 * 100 = 25 px of scroll.
        int parallax = (int) (((float) measure / screenSize) * coefficient);

        if (isVertical) {
            setScrollY(parallax);
        } else {
            setScrollX(parallax);
        }
    }

    public void updateParallaxState() {
        // Extra height the image needs at the current width. Example: width 300, ratio 1.5 and
        // view height 200 give 450 - 200 = 250.
        float difference = getWidth() * intrinsicRatio - getHeight();
        // Skips when no ratio is known or when the image exactly fits the view.
        if (intrinsicRatio >= 0 && difference != 0) {
            float top = MiscUtils.getViewBounds(this).top + getHeight();
            float height = MiscUtils.getScreenSize().y + getHeight();
            // Position goes from 0, when the view's bottom reaches the top of the screen, to 1,
            // when its top reaches the bottom. With a 1800 px screen, a 200 px view and top 800:
            // 1000 / 2000 = 0.5.
            float ratio = CommonStuff.clamp(top / height, 0, 1);
            // Maps the position to a scroll between -difference/2 and +difference/2; with
            // difference 250 that is -125 to +125, and the 0.5 position gives 0.
            setScrollY((int) (difference * (ratio - 0.5f)));
        }
    }
}
