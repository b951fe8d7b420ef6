/*
 * A RecyclerView that lays items out in a grid whose column count follows its own width. The
 * columnWidth attribute is read once at construction, and each measure divides the measured width
 * by it to set the span count.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutofitRecyclerView extends RecyclerView {
    private GridLayoutManager gridLayoutManager;
    /**
     * -1 means no column width, which leaves the span count untouched.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        initLayout(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            final TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);

            // Yields -1 when the attribute is absent, keeping autofit off.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Starts with one span; onMeasure replaces it once a width is known.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division rounds down: 1080 px wide with 300 px columns gives 3 spans, and
            // max keeps 1 when narrower than a column.
            int spanCount = Math.max(1,  getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }
}
