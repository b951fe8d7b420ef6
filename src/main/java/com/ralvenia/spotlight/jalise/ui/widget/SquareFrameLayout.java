/*
 * Keeps the layout square by rewriting its own layout params after layout: one side is set to the
 * other side's current size, then a new layout is requested. The trigger is a layout change
 * listener on API 11 and up, and onMeasure on older versions. Every trigger goes through
 * updateSquare, which posts squareRunnable. The resize therefore runs after the current layout
 * pass and reads the final bounds.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvenia.spotlight.jalise.R;

public class SquareFrameLayout extends FrameLayout {
    private final Runnable squareRunnable = new Runnable() {
        @Override
        public void run() {
            applySquareSize(getRight() - getLeft(), getBottom() - getTop());
        }
    };

    private final boolean needsMeasureFallback;
    private final int squareMode;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
        squareMode = a.getInt(0, 0);
        a.recycle();
        if (Build.VERSION.SDK_INT >= 11) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int l, int t, int r, int b,
                                           int oldL, int oldT, int oldR, int oldB) {
                    updateSquare();
                }
            });
            needsMeasureFallback = false;
        } else {
            needsMeasureFallback = true;
        }
    }

    void updateSquare() {
        // Removing the pending run first folds several triggers into a single resize.
        removeCallbacks(squareRunnable);
        post(squareRunnable);
    }

    // Mode 1 makes the width follow the height; otherwise the height follows the width
    void applySquareSize(int width, int height) {
        // Example in the default mode: bounds of 300 by 120 set params.height to 300 and request a
        // layout. The next run finds the height already at 300 and does nothing, so the layouts
        // stop.
        boolean needsUpdate;
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (squareMode == 1) {
            needsUpdate = params.width != height;
            params.width = height;
        } else {
            needsUpdate = params.height != width;
            params.height = width;
        }

        if (needsUpdate) {
            setLayoutParams(params);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needsMeasureFallback) {
            // No layout change listener available, so resize after each measure
            updateSquare();
        }
    }
}
