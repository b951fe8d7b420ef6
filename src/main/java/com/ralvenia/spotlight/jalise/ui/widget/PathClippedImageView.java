/*
 * Each draw rebuilds a clip path from the current size. Circle clipping wins over the path type;
 * otherwise the path type fills the shape into the bounds. The image is drawn inside that clip,
 * and then the clip is dropped so the border is stroked on top, unclipped. The setters only store
 * a value and call invalidate, so the next onDraw picks them up.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.ui.PathType;

/**
 * ImageView clipped to a circle, or to the path its PathType builds (no clip when that path is
 * empty), with an optional border. The border uses the clicked color while setBorderClicked(true).
 */
public class PathClippedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PathType pathType;
    private boolean clipCircleEnabled;
    private boolean borderClicked;
    private int borderWidth;
    private int borderColor;
    private int borderClickedColor;

    public PathClippedImageView(Context context) {
        super(context);
    }

    public PathClippedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathClippedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPathType(PathType pathType) {
        this.pathType = pathType;
        invalidate();
    }

    public void setClipCircleEnabled(boolean enabled) {
        clipCircleEnabled = enabled;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderClickedColor(int color) {
        borderClickedColor = color;
        invalidate();
    }

    public void setBorderClicked(boolean clicked) {
        borderClicked = clicked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are reset every draw because the rectangle border below insets them in place;
        // without this each frame would draw a smaller rectangle.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (clipCircleEnabled) {
            // Radius is half the shorter side, so a 200 x 100 view gets a circle of radius 50 at
            // its centre.
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
        } else if (pathType != null) {
            pathType.resetPath(clipPath, bounds);
        }

        // The save and restoreToCount pair brackets the clip so the border drawn afterwards is not
        // cut by it.
        int saveCount = canvas.save();
        // An empty path means no clip. This happens when circle clipping is off and no path type
        // is set.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (borderWidth > 0) {
            // A stroke straddles its path, so moving it in by half the width keeps the whole
            // border inside the view: a 4px border is drawn 2px in from each edge.
            float inset = borderWidth / 2f;
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderClicked ? borderClickedColor : borderColor);
            if (clipCircleEnabled) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2 - inset, borderPaint);
            } else {
                bounds.inset(inset, inset);
                canvas.drawRect(bounds, borderPaint);
            }
        }
    }
}
