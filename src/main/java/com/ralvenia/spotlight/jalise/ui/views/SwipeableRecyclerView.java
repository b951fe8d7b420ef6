/*
 * RecyclerView that widens its report of upward scrollability, so containers querying it see a
 * partly hidden first child as room to scroll.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeableRecyclerView extends RecyclerView {

    public SwipeableRecyclerView(Context context) {
        super(context);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean canScroll = super.canScrollVertically(direction);

        // Directions below 1 (up or zero) also count as scrollable when the first attached child's
        // top sits above the view's top edge. Positive directions return the default answer
        // unchanged.
        if (direction < 1) {
            if ((canScroll || (getChildAt(0) != null && getChildAt(0).getTop() < 0))) {
                return true;
            } else {
                return false;
            }
        }

        return canScroll;
    }

}
