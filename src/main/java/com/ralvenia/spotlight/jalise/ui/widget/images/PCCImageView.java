/*
 * A rounded image view that loads URLs through Glide, tints whatever drawable it holds with a
 * color taken from XML, draws a black scrim over its content and scrolls that content for
 * parallax. init reads the styled attributes and records the height-to-width ratio of any drawable
 * set in XML. It creates the Glide helper only outside edit mode, so the setImageUrl methods need
 * a view built at runtime. Each image setter reapplies the tint, and setImageDrawable also
 * refreshes the ratio that updateParallaxState reads. The static methods load bitmaps without a
 * view: cache-only, blocking, in the background, or through a listener.
 */
package com.ralvenia.spotlight.jalise.ui.widget.images;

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

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class PCCImageView extends RoundedImageView {

	public static final float PARALLAX_COEFFICIENT = 0.65f;
	public static final float PROPERTY_IMAGE_INV_RATIO = 1/1.5f;

	private boolean crossFade;
	private int defaultImageId;
	private ColorStateList drawableColor;
	private boolean fade;
	/**
	 * Drawable height divided by width. It stays -1 until a drawable is seen, and while negative
	 * updateParallaxState does nothing.
	 */
	private float intrinsicRatio = -1;
	private final Paint scrimPaint = new Paint();
	private PCCImageViewGlideHelper glideHelper;

	public PCCImageView(Context context) {
		super(context);
		init(context, null);
	}

	public PCCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PCCImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	/**
	 * Returns null unless Glide delivered the bitmap before into() returned.
	 */
	public static Bitmap getBitmapFromCacheOnly(Context context, String urlString) {
		return new CacheOnlyBitmapTarget().getBitmapFromCache(context, urlString);

	}

	/**
	 * @param context
	 * @param urlString cannot be null
	 * @param defaultResId
	 * @return
	 */
	public static Bitmap getBitmapFromCacheOrDrawable(Context context, String urlString, int defaultResId) {
		Bitmap bitmap = getBitmapFromCacheOnly(context, urlString);
		if (bitmap == null) {
			// Fallback when the cache had nothing: the bundled resource is decoded instead.
			bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
		}
		return bitmap;
	}

	/**
	 * This will kick off a glide download based on the passed in context, urlString and airImageListener
	 * @param context
	 * @param urlString
	 * @param airImageListener
	 */
	public static void getImage(Context context, String urlString, PCCImageListener airImageListener) {
		PCCImageViewGlideHelper.getImage(context, urlString, airImageListener);
	}

	/**
	 * This will kickoff a non-blocking Glide background download
	 * @param context
	 * @param urlString
	 */
	public static void getImageBackground(Context context, String urlString) {
		Glide.with(context).load(urlString).preload();
	}

	/**
	 * This looks up a bitmap synchronously and blocks the caller; returns null if loading fails
	 * @param context
	 * @param urlString
	 * @return
	 */
	public static Bitmap getImageBlocking(Context context, String urlString, BitmapTransformation bitmapTransformation) {
		Bitmap theBitmap = null;
		try {
			// SIZE_ORIGINAL asks for the source dimensions. get() blocks the calling thread until
			// the load ends, and any exception, such as a failed load, leaves theBitmap null.
			BitmapTypeRequest<String> request = Glide.with(context).load(urlString).asBitmap();
			if (bitmapTransformation != null) {
				request.transform(bitmapTransformation);
			}

			theBitmap = request.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
		} catch (Exception e) {
		}
		return theBitmap;
	}

	private void init(Context context, AttributeSet attrs) {
		// Attributes are read by index into R.styleable.PCCImageView: 0 is the tint color list, 1
		// the scrim alpha fraction, 2 fade and 3 cross-fade. A missing fade flag keeps the field's
		// default of false, and a missing scrim alpha gives 0, so no scrim is drawn.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PCCImageView);
		drawableColor = typedArray.getColorStateList(0);
		fade = typedArray.getBoolean(2, fade);
		crossFade = typedArray.getBoolean(3, crossFade);
		final float scrimAlpha = typedArray.getFloat(1, 0f);
		typedArray.recycle();

		Drawable xmlDrawable = getDrawable();
		if (xmlDrawable != null) {
			// For example, a 300 wide by 200 high drawable gives 200 / 300 ≈ 0.667.
			intrinsicRatio =
					xmlDrawable.getIntrinsicHeight() / (float) xmlDrawable.getIntrinsicWidth();
		}

		mutateDrawableWithColor();

		if (!isInEditMode()) {
			// In the layout editor glideHelper stays null.
			glideHelper = new PCCImageViewGlideHelper(this);
		}

		scrimPaint.setColor(Color.BLACK);
		scrimPaint.setStyle(Paint.Style.FILL);
		// The 0–1 fraction is scaled to 0–255; for example 0.4 gives 102.
		scrimPaint.setAlpha((int) (255 * scrimAlpha));
	}

	private void mutateDrawableWithColor() {
		// Without a color list no tint is applied. When one is set, only its default color is used
		// and per-state colors are ignored.
		if (drawableColor == null) return;

		Drawable drawable = getDrawable();

		if (drawable != null) {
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

		// The rect is offset by the scroll values because parallax moves the content with
		// setScrollX/Y. Without the offset the scrim would not line up with the visible area.
		if (scrimPaint.getAlpha() != 0) {
			canvas.drawRect(
					getScrollX(), getScrollY(),
					getWidth() + getScrollX(),
					getHeight() + getScrollY(),
					scrimPaint);
		}
	}

	public void setCrossFadeEnabled(boolean crossFadeEnabled) {
		this.crossFade = crossFadeEnabled;
	}

	public void setDefaultImageResId(int defaultImageResId) {
		defaultImageId = defaultImageResId;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fade = fadeEnabled;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Each new bitmap or drawable replaces the tinted one, so the tint has to be applied
		// again.
		mutateDrawableWithColor();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (null != drawable) {
			intrinsicRatio =
					drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
		}
		mutateDrawableWithColor();
	}

	public void setImageDrawableCompat(int resId) {
		this.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
	}

	public void setImageInstantlyIfPossible(String url) {
		// The image appears only if Glide delivers it during the call, typically from cache;
		// otherwise the request is cleared and the view keeps its current content.
		new CacheOnlyBitmapViewTarget(this).load(url);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mutateDrawableWithColor();
	}

	public void setImageUrl(String url) {
		// The cast is needed because a plain null would match both two-argument overloads.
		setImageUrl(url, (RequestListener<String, GlideDrawable>)null);
	}

	public void setImageUrl(String url, BitmapTransformation bitmapTransformation) {
		setImageUrlWithTransformationUsingGlide(url, bitmapTransformation, null);
	}

	public void setImageUrl(String url, RequestListener<String, GlideDrawable> listener) {
		glideHelper.fetchImage(url, listener);
	}

	protected void setImageUrlWithTransformationUsingGlide(String url, BitmapTransformation bitmapTransformation, RequestListener<String, GlideDrawable> listener) {
		glideHelper.fetchImage(url, bitmapTransformation, listener);
	}

	public void setScrimAlpha(int alpha) {
		// Expects 0–255. The view is redrawn only when the value actually changes.
		if (scrimPaint.getAlpha() != alpha) {
			scrimPaint.setAlpha(alpha);
			invalidate();
		}
	}

	public void updateParallax(boolean vert, int parallaxAmountPx) {
		Rect viewBounds = CommonStuff.getViewBounds(this);
		Point screenSize = CommonStuff.getScreenSize();
		int viewOrigin = vert ? viewBounds.top : viewBounds.left;
		int screenLength = vert ? screenSize.y : screenSize.x;
		// The offset scales with how far the view sits along the screen. For example, a top of 960
		// on a 1920 px screen with an amount of 100 gives 50.
		int parallaxOffset = (int) ((viewOrigin / (float) screenLength) * parallaxAmountPx);
		if (vert) {
			setScrollY(parallaxOffset);
		} else {
			setScrollX(parallaxOffset);
		}
	}

	public void updateParallaxState() {
		// Overflow is how much taller the scaled image is than the view. For example, width 1000
		// at ratio 0.667 with height 500 gives about 167; a negative value means the image is
		// shorter than the view.
		final float imageOverflow = (getWidth() * intrinsicRatio) - getHeight();
		if (intrinsicRatio >= 0 && imageOverflow != 0) {
			final Rect screenBounds = CommonStuff.getViewBounds(this);
			final Point screenSize = CommonStuff.getScreenSize();
			// alpha runs from 0, when the view's bottom reaches the screen top, to 1, when its top
			// reaches the screen bottom. The translation then goes from -overflow/2 to
			// +overflow/2. For example, with a 1920 screen, height 500 and top 710, alpha is 1210
			// / 2420 = 0.5 and the scroll is 0.
			float alpha = (screenBounds.top + getHeight()) / (float) (screenSize.y + getHeight());
            alpha = CommonStuff.clamp(alpha, 0f, 1f);
			float translationRatio = alpha - 0.5f;
			float yTranslation = translationRatio * imageOverflow;
			setScrollY((int) yTranslation);
		}
	}
}
