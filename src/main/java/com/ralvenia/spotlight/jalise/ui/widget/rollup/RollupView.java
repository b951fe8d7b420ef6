package com.ralvenia.spotlight.jalise.ui.widget.rollup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.rollup.RollupViewAdapter;
import com.ralvenia.spotlight.jalise.ui.widget.JellyBeanMr1Utils;
import com.ralvenia.spotlight.jalise.ui.widget.ViewUtils;

/**
 * A horizontal strip of fixed-size items that tells its adapter how many items fit in the
 * available width.
 */
public class RollupView extends RecyclerView {
    private int itemPadding;
    private int itemSize;
    private int rollupColumns;

    public static class RollupItemPaddingDecoration extends ItemDecoration {
        private Context context;
        private int inset;

        public RollupItemPaddingDecoration(Context context, int inset) {
            this.context = context;
            this.inset = inset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // The inset goes on the leading edge: left in LTR, right in RTL.
            int left = (JellyBeanMr1Utils.getLayoutDirection(context) == View.LAYOUT_DIRECTION_LTR ? inset : 0);
            int right = (JellyBeanMr1Utils.getLayoutDirection(context) == View.LAYOUT_DIRECTION_LTR ? 0 : inset);

            // The first item gets no inset, so the row starts flush with the view's padding.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(left, 0, right, 0);
            }
        }
    }

    public RollupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the item size (default 32dp) and index 1 is the item padding (default 8dp).
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RollupView, 0, 0);
        itemSize = typedArray.getDimensionPixelSize(0,
                ViewUtils.convertDpToPx(context, 32));
        itemPadding = typedArray.getDimensionPixelSize(1,
                ViewUtils.convertDpToPx(context, 8));
        typedArray.recycle();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        setLayoutManager(layoutManager);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Add item padding as appropriate
        addItemDecoration(new RollupItemPaddingDecoration(context, itemPadding));
    }

    /**
     * Force touch events in Rollup views to be passed to child views
     * @param event The touch event
     * @return True if the event is consumed, false otherwise
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getAdapter() != null) {
            // The first item takes itemSize and each further item takes itemSize plus itemPadding,
            // with integer division rounding down. For example, with a width of 300px, no padding,
            // size 32 and padding 8: (300-32)/40+1 = 6+1 = 7 columns, using 272px.
            int maxColumns = ((View.MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight()))
                    - itemSize)
                    / (itemSize + itemPadding) + 1;
            // There are never more columns than items. The adapter must be a RollupViewAdapter or
            // the cast below throws ClassCastException.
            rollupColumns = Math.min(maxColumns, getAdapter() == null ? 0 : getAdapter().getItemCount());

            // Set the number of columns we have available to the adapter
            ((RollupViewAdapter) getAdapter()).setAvailableRollupColumnCount(rollupColumns);

        }
    }

    /**
     * Force touch events in Rollup views to be passed to child views
     * @param event The touch event
     * @return True if the event is consumed, false otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also means the list itself never consumes drags, so it cannot be
        // scrolled by touch.
        return false;
    }
}
