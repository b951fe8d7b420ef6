/*
 * ViewPager that, while a drag view is selected, lets paging start only from touches that land
 * inside that view; with no selection it behaves as a plain ViewPager. The intercept and touch
 * handlers both run the same hit test before handing the event to the ViewPager.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragPanelViewPager extends ViewPager {

    private View selectedDragView;

    public DragPanelViewPager(Context context) {
        this(context, null);
    }

    public DragPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts the pager-relative touch point to screen coordinates and tests it against the drag
     * view's screen rectangle, with the right and bottom edges excluded; a pager at screen (0,
     * 100) touched at (50, 30) is tested as (50, 130).
     */
    private boolean isTouchInsideDragView(int x, int y) {
        boolean touchInDragView = false;

        if (selectedDragView != null) {
            int[] viewLocation = new int[2];

            selectedDragView.getLocationOnScreen(viewLocation);

            int[] parentLocation = new int[2];
            this.getLocationOnScreen(parentLocation);

            int screenX = parentLocation[0] + x;
            int screenY = parentLocation[1] + y;

            if (screenX >= viewLocation[0]
                    && screenX < viewLocation[0] + selectedDragView.getWidth()
                    && screenY >= viewLocation[1]
                    && screenY < viewLocation[1] + selectedDragView.getHeight()) {
                touchInDragView = true;
            }
        }

        return touchInDragView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The hit test runs on every event, not only the down, so the pager never intercepts
        // events that fall outside the drag view.
        return selectedDragView == null ? super.onInterceptTouchEvent(event)
                : isTouchInsideDragView((int) event.getX(), (int) event.getY())
                        && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch must land inside the drag view; the rest of the gesture follows it.
        return selectedDragView == null || event.getActionMasked() != MotionEvent.ACTION_DOWN
                ? super.onTouchEvent(event)
                : isTouchInsideDragView((int) event.getX(), (int) event.getY())
                        && super.onTouchEvent(event);
    }

    /**
     * Sets the currently selected drag view
     * 
     * @param dragView The currently selected drag view, otherwise <code>null</code>
     */
    public void setSelectedDragView(View dragView) {
        selectedDragView = dragView;
    }
}
