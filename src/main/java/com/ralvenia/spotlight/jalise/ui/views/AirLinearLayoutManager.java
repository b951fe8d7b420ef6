package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a wrap_content RecyclerView from item 0 alone, times the item count along the scroll axis.
 * It assumes all items match item 0's size.
 */
public class AirLinearLayoutManager extends LinearLayoutManager {
    /**
     * Holds width and height with margins. With no items nothing is measured, so the cross-axis
     * size keeps the last value (0 at first).
     */
    private final int[] measuredDimensions = new int[2];
    private final RecyclerView recyclerView;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedItemCount;
    /**
     * Starts as EXACTLY 0, so a first call with exactly that spec returns the cached 0 by 0
     * without measuring.
     */
    private int cachedWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
    private int cachedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);

    protected AirLinearLayoutManager(Context context, RecyclerView recyclerView, int orientation) {
        super(context, orientation, false);
        this.recyclerView = recyclerView;
    }

    /**
     * Build a horizontal linear layout manager that can wrap within RecyclerView's
     * measurements.
     *
     * @param context Context for resources
     * @param parent  The RecyclerView that this LinearLayoutManager will service
     * @return A new LinearLayoutManager instance
     */
    public static AirLinearLayoutManager forHorizontal(Context context, RecyclerView parent) {
        return new AirLinearLayoutManager(context, parent, HORIZONTAL);
    }

    /**
     * Build a vertical linear layout manager that can wrap within RecyclerView's
     * measurements.
     *
     * @param context Context for resources
     * @param parent  The RecyclerView that this LinearLayoutManager will service
     * @return A new LinearLayoutManager instance
     */
    public static AirLinearLayoutManager forVertical(Context context, RecyclerView parent) {
        return new AirLinearLayoutManager(context, parent, VERTICAL);
    }

    /**
     * Returns the size packed in the measure spec.
     *
     * @param measureSpec Measure spec packed int to parse
     * @return the default size
     */
    private int getDefaultSize(int measureSpec) {
        // Every mode returns the spec's size, so UNSPECIFIED gives whatever size it carries, often
        // 0.
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                return View.MeasureSpec.getSize(measureSpec);

            case View.MeasureSpec.UNSPECIFIED:
            default:
                return View.MeasureSpec.getSize(measureSpec);
        }
    }

    /**
     * Measure the item at the given position and store its measured width and height,
     * including margins, in measuredDimensions.
     *
     * @param recycler the current {@link RecyclerView.Recycler} instance
     * @param position The position to measure
     */
    private void measureChildAtPosition(RecyclerView.Recycler recycler, int position) {
        View child = recycler.getViewForPosition(position);
        if (null != child) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A parent spec of 0 is UNSPECIFIED, so match_parent and wrap_content items are
            // measured at their natural size. Fixed sizes stay exact.
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                    getPaddingLeft() + getPaddingRight(), p.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(0,
                    getPaddingTop() + getPaddingBottom(), p.height);
            child.measure(childWidthSpec, childHeightSpec);

            measuredDimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimensions[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            // Hands the view back to the recycler so layout can reuse it.
            recycler.recycleView(child);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The cache is keyed on the specs and the item count, so content changes under the same
        // specs and count return the old size.
        if (cachedWidthSpec == widthSpec && cachedHeightSpec == heightSpec
                && cachedItemCount == getItemCount()) {
            setMeasuredDimension(cachedWidth, cachedHeight);
            return;
        }

        // Requires the RecyclerView to have layout params at first measure.
        final ViewGroup.LayoutParams rvLayoutParams = recyclerView.getLayoutParams();
        final boolean isWidthWrapped = rvLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        final boolean isHeightWrapped = rvLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;

        final int itemCount = getItemCount();
        if (itemCount > 0) {
            // If there is a valid item count we should always measure the first item
            measureChildAtPosition(recycler, 0);
        }

        int suggestedWidth, suggestedHeight;
        boolean horizontal = getOrientation() == HORIZONTAL;
        if (isWidthWrapped) {
            // E.g. horizontal, item 100 px plus 4 px margins each side, 5 items: 108 × 5 = 540,
            // plus 16 px padding gives 556.
            final int childWidth = measuredDimensions[0];
            // if horizontal width will be measuredWidth * itemCount
            // else width will be measuredWidth
            int contentWidth = horizontal ? childWidth * itemCount : childWidth;

            suggestedWidth = contentWidth + (getPaddingLeft() + getPaddingRight());
        } else {
            suggestedWidth = getDefaultSize(widthSpec);
        }

        if (isHeightWrapped) {
            final int childHeight = measuredDimensions[1];
            // if horizontal height will be measured height
            // else height will be measured height * itemCount
            int contentHeight = horizontal ? childHeight : childHeight * itemCount;

            suggestedHeight = contentHeight + (getPaddingBottom() + getPaddingTop());
        } else {
            suggestedHeight = getDefaultSize(heightSpec);
        }

        // Store for performance
        cachedWidthSpec = widthSpec;
        cachedHeightSpec = heightSpec;
        cachedItemCount = itemCount;

        // store for performance
        cachedWidth = suggestedWidth;
        cachedHeight = suggestedHeight;

        // The computed size is used as is, with no clamping to the spec's size.
        setMeasuredDimension(suggestedWidth, suggestedHeight);
    }
}
