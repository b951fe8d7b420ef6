/*
 * Pages are placed by shifting each child right by its index times the view width, and the view
 * then scrolls horizontally across them. Touches are intercepted once a horizontal move passes the
 * touch slop, or at once while a snap animation is still running. onTouchEvent then drags the
 * scroll. On release it picks a page from the fling velocity or from the nearest page, and the
 * Scroller animates there frame by frame through computeScroll. Every scroll change reports page
 * and offset to the listener, whether it comes from a drag or from an animation frame.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as wide as this view, laid out side by side. A swipe
 * faster than the snap velocity threshold moves to the neighbouring page, a slower one snaps to
 * the nearest page. The listener hears the page index and the pixel offset into it.
 */
public class SwipeBase extends FrameLayout {

    public interface SwipeListener {
        void onSwipe(int index, int offset);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private SwipeListener swipeListener;
    /**
     * In pixels per second, the unit produced by computeCurrentVelocity(1000).
     */
    private int snapVelocityThreshold = 1000;
    private float scrollDurationMod = 1f;
    /**
     * X of the last touch event handled; the next move scrolls by the difference.
     */
    private float lastX;
    private boolean dragging;
    /**
     * Page the view settles on; a layout change scrolls back to it.
     */
    private int index;

    // Constructor
    public SwipeBase(Context context) {
        this(context, null);
    }

    // Constructor
    public SwipeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /** Fling speed in pixels per second above which a swipe turns the page. */
    public void setSnapVelocityThreshold(int threshold) {
        snapVelocityThreshold = threshold;
    }

    /** Multiplies the duration of the snap scroll. */
    public void setScrollDurationMod(float mod) {
        scrollDurationMod = mod;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout puts every child back at the left edge, so these offsets are applied
        // fresh each layout and do not pile up. On a 500px view, child 2 moves 1000px right.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(i * getWidth());
        }
        if (changed) {
            // Only on a size or position change, so the scroll lines up with the current page at
            // the new width.
            scrollTo(index * getWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                // A touch that lands while a snap still animates is taken at once, so the user can
                // catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts. lastX is reset so the first drag step starts
                // where the slop was crossed.
                if (Math.abs(ev.getX() - lastX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll is clamped from the first page to the last page's offset: three children
                // on a 500px view give 0 to 1000.
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // A finger moving left makes lastX greater than the new X, which scrolls right
                // towards later pages.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(max, x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Nearest page by rounding: scrollX 300 on a 500px view rounds to page 1. A zero
                // width keeps the current index.
                int page = getWidth() == 0 ? index : Math.round((float) getScrollX() / getWidth());
                // Positive velocity is a finger moving right, which goes back one page. The
                // neighbour is counted from the stored index, not from the rounded page.
                if (velocity > snapVelocityThreshold) {
                    page = index - 1;
                } else if (velocity < -snapVelocityThreshold) {
                    page = index + 1;
                }
                snapToPage(page);
                // The tracker is released after each gesture and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // Clamped, so flinging past the first or last page stays on it. With no children, the
        // outer max gives 0.
        index = Math.max(0, Math.min(getChildCount() - 1, page));
        int dx = index * getWidth() - getScrollX();
        // Duration in ms is the distance in pixels, at least 250, times the modifier: at modifier
        // 1 a 600px snap lasts 600ms and a 100px one lasts 250ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, (int) (Math.max(250, Math.abs(dx)) * scrollDurationMod));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true until the animation ends. Each frame scrolls and asks for
        // another draw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeListener != null && getWidth() > 0) {
            // Integer division gives the page and the remainder gives the pixels into it: scroll
            // 1250 on a 500px view is page 2, offset 250.
            swipeListener.onSwipe(l / getWidth(), l % getWidth());
        }
    }
}
