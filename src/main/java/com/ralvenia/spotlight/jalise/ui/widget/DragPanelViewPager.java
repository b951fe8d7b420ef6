/*
 * Limits a ViewPager's swiping to gestures that start inside one chosen view; with no view set, it
 * behaves as a plain ViewPager. Both touch handlers call isPointInSelectedDragView, which converts
 * event coordinates to screen coordinates.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragPanelViewPager extends ViewPager {

    private View dragView;

    public DragPanelViewPager(Context context) {
        this(context, null);
    }

    public DragPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch outside the drag view is never intercepted, so the gesture stays with the
        // children.
        return (dragView == null ?
                super.onInterceptTouchEvent(ev) :
                isPointInSelectedDragView((int) ev.getX(), (int) ev.getY()) &&
                        super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch must land inside the drag view; the rest of the gesture follows it.
        return (dragView == null || event.getActionMasked() != MotionEvent.ACTION_DOWN ?
                super.onTouchEvent(event) :
                isPointInSelectedDragView((int) event.getX(), (int) event.getY()) &&
                        super.onTouchEvent(event));
    }

    public void setSelectedDragView(View selectedTabView) {
        dragView = selectedTabView;
    }

    /**
     * Event coordinates are relative to the pager, so its screen position is added before the
     * half-open bounds test; e.g. a pager at (0,100) and a touch at (50,20) give (50,120), which
     * lies inside a drag view at (0,100) sized 200×48.
     */
    private boolean isPointInSelectedDragView(int x, int y) {
        boolean tabSelected = false;
        if (dragView != null) {
            int[] dragViewLoc = new int[2];
            dragView.getLocationOnScreen(dragViewLoc);
            int[] pagerLoc = new int[2];
            getLocationOnScreen(pagerLoc);
            x += pagerLoc[0];
            y += pagerLoc[1];

            tabSelected = (
                    (x >= dragViewLoc[0]) &&
                    (x < dragViewLoc[0] + dragView.getWidth()) &&
                    (y >= dragViewLoc[1]) &&
                    (y < dragViewLoc[1] + dragView.getHeight())
            );
        }
        return tabSelected;
    }
}
