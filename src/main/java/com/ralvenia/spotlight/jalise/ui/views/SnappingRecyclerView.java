/*
 * Turns free scrolling into item snapping whenever the layout manager implements
 * SnappingLayoutManager. A fling becomes a smooth scroll to the position that manager computes
 * from the velocity. Lifting or cancelling a touch while idle triggers a smooth scroll to the
 * closest position. Any other layout manager keeps normal RecyclerView fling behaviour.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SnappingRecyclerView extends RecyclerView {

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        final LayoutManager layoutManager = getLayoutManager();
        final boolean isFling;

        // Returning true reports the fling as handled, so RecyclerView's own fling physics never
        // runs here.
        if (layoutManager instanceof SnappingLayoutManager) {
            final SnappingLayoutManager snappingLayoutManager = (SnappingLayoutManager) layoutManager;
            final int targetPosition = snappingLayoutManager.getPositionForVelocity(velocityX, velocityY);
            smoothScrollToPosition(targetPosition);
            isFling = true;
        } else {
            isFling = super.fling(velocityX, velocityY);
        }

        return isFling;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Intentionally ignored
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super runs first so the scroll state checked below reflects this event. An idle state
        // after lift or cancel means no fling started, so the list snaps to getClosestPosition.
        final boolean touchEventDispatched = super.onTouchEvent(e);
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof SnappingLayoutManager
                && (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
                && getScrollState() == SCROLL_STATE_IDLE) {
            // Finger lifted and no fling is occurring, so we should check that we've settled on a proper item
            final SnappingLayoutManager snappingLayoutManager = (SnappingLayoutManager) layoutManager;
            final int targetPosition = snappingLayoutManager.getClosestPosition();
            smoothScrollToPosition(targetPosition);
        }

        return touchEventDispatched;
    }
}
