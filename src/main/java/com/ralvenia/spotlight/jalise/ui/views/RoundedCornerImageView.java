/*
 * Clips its image to a rectangle whose corners each have their own circular radius, read once from
 * XML attributes. onSizeChanged records the view bounds. onDraw builds a rounded path from those
 * bounds and the radii, clips the canvas to it before the normal image drawing, then clears the
 * path for the next frame.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class RoundedCornerImageView extends ImageView {
    private final Path path = new Path();
    /**
     * Holds four x/y pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left. Each pair repeats one value so corners stay circular, and all stay 0 without
     * attributes.
     */
    private float[] cornerRadii = new float[8];
    private RectF rect;

    public RoundedCornerImageView(Context context) {
        super(context);
        extractAttributes(null, 0);
    }
    
    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributes(attrs, 0);
    }
    
    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(attrs, defStyle);

    }
    
    private void extractAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyle, 0);
            cornerRadii[0] = typedArray.getDimensionPixelSize(0, 0);
            cornerRadii[1] = cornerRadii[0];
            cornerRadii[2] = typedArray.getDimensionPixelSize(1, 0);
            cornerRadii[3] = cornerRadii[2];
            // Styleable index 3 feeds bottom-right and index 2 feeds bottom-left, so the attribute
            // order differs from the array order.
            cornerRadii[4] = typedArray.getDimensionPixelSize(3, 0);
            cornerRadii[5] = cornerRadii[4];
            cornerRadii[6] = typedArray.getDimensionPixelSize(2, 0);
            cornerRadii[7] = cornerRadii[6];
            
            typedArray.recycle();
        }
        // A software layer lets clipPath take effect on versions whose hardware-accelerated canvas
        // does not support it.
        if(CommonStuff.isHoneyCombAndAbove()) this.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Between Honeycomb and Jelly Bean no clip is applied and corners stay square.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)	{
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
        // Rewinding keeps each frame from appending another rounded rect to the same path.
        path.rewind();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF(0, 0, w, h);
    }
}
