/*
 * Draws a user picture with rounded corners in a software layer, with anti-aliasing, bitmap
 * filtering and dithering forced on, and can overlay a badge in the top-right corner showing the
 * user's distance to the current user. The badge bitmap and its paint are static and created on
 * first use, then shared by all instances.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

/**
 * Show a User image in an ImageView
 * 
 * @see ImageViewExt
 */
public class UserImageView extends ImageViewExt {

	/**
	 * Adds these flags to every paint used while the canvas draws, whatever the paints set
	 * themselves.
	 */
	private static PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private static Paint paint = null;
    protected static Bitmap badge = null;

    /**
     * User image may be associated to a {@link User}
     */
    private User user;

    /**
     * Indicate whether the degrees of separation may be shown on the top right corner
     */
    private boolean showDegreesOfSeparation = false;

	public UserImageView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public UserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public UserImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	protected void init(Context context, AttributeSet attrs, int defStyle) {
        roundedCorners = true;
        // Software layers exist only from Honeycomb on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(paintFilter);
        super.onDraw(canvas);
        if(showDegreesOfSeparation) {

            //draw Badge
            if(badge == null) {
                // user must be non-null the first time a badge is built, because the badge text
                // comes from that user's distance.
                badge = CommonStuff.drawableToBitmap(new TextDrawable(getContext(),
                        String.valueOf(user.getDistance_to_current_user())));
            }

            int fWidth = getMeasuredWidth();
            int fHeight = getMeasuredHeight();

            // The badge becomes a square whose side is a third of the smaller view dimension.
            // Example: a 90 by 120 view gives 30 and 40, so a 30 by 30 badge.
            int badgeWidth = (int) (1.0 / 3 * fWidth);
            int badgeHeight = (int) (1.0 / 3 * fHeight);

            //top right
            int min = Math.min(badgeWidth, badgeHeight);
            badgeWidth = Math.min(min, badgeHeight);
            badgeHeight = Math.min(min, badgeHeight);

            Matrix matrix = new Matrix();
            // Scales the bitmap to that square, then shifts it so its right edge meets the view's
            // right edge: x 60 in the example above.
            final float scaleW = 1.0f * badgeWidth / badge.getWidth();
            final float scaleH = 1.0f * badgeHeight / badge.getHeight();
            matrix.setScale(scaleW, scaleH);
            matrix.postTranslate(fWidth - badgeWidth, 0);

            //draw background for badge
            if(paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                paint.setColor(getResources().getColor(R.color.white));
            }
            //top right
            float dwidth = fWidth - 0.5f * badgeWidth;
            int dheight = 0;

            canvas.drawRect(dwidth, dheight, fWidth, dheight + badgeHeight * 0.5f, paint);

            // Drawn after the rectangle so the badge sits on top of it.
            canvas.drawBitmap(badge, matrix, paint);
        }
    }

}
