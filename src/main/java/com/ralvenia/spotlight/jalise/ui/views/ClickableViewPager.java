package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that reports single taps as clicks and can auto-advance pages a limited number of
 * times.
 */
public class ClickableViewPager extends ViewPager {

    private GestureDetector mGestureDetector;
    private View.OnClickListener mOnClickListener;
    private Handler mAutomationHandler;
    private boolean mIsAutoScrolling;
    private int mAutoScrollCount = 0;
    private static final int MAX_SCROLL_COUNT = 2;
    // Delay in milliseconds.
    public static final int PHOTO_CYCLE_DELAY_MS = 3000;

    public ClickableViewPager(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean handled = false;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ClickableViewPager.this);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Subclasses may return false to turn off tap detection.
     */
    protected boolean captureTouchEvents() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Short-circuit: when the detector consumes a tap, ViewPager's own intercept logic is
        // skipped for that event.
        if ((captureTouchEvents() && mGestureDetector.onTouchEvent(ev)) || super.onInterceptTouchEvent(ev)) {
            handled = true;
        }

        // Stop scrolling if the ViewPager or its subviews handled it.
        if (handled) stopScrolling();

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if ((captureTouchEvents() && mGestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev)) {
            handled = true;
        }

        // Stop scrolling if the ViewPager or its subviews handled it.
        if (handled) stopScrolling();

        return handled;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Not passed to View, so clicks reach the listener only through the detector's single tap.
        mOnClickListener = onClickListener;
    }

    /**
     * start the ViewPager auto scrolling with the default delays
     */
    public void startScrolling() {
        startScrolling(PHOTO_CYCLE_DELAY_MS, PHOTO_CYCLE_DELAY_MS);
    }

    /**
     * start the ViewPager auto scrolling
     *
     * @param initialDelayMs The delay in milliseconds before the initial Scroll from the
     *                       default position.
     * @param delayMs        The delay in milliseconds between subsequent auto scrolls.
     */
    public void startScrolling(final int initialDelayMs, final int delayMs) {
        // While a handler exists, further calls do nothing, even with other delays. Only
        // stopScrolling allows a restart.
        if (mAutomationHandler == null) {
            mIsAutoScrolling = true;
            // The action to take to scroll to the next page if possible.
            final Runnable scrollUpdater = new Runnable() {
                public void run() {

                    final ClickableViewPager pager = ClickableViewPager.this;
                    // The adapter may not be set.
                    if (pager.getAdapter() != null) {
                        if (pager.getAdapter().getCount() > 1) {
                            // If this is not the last page, scroll to
                            // the next one.
                            int page = pager.getCurrentItem() + 1;
                            // No wrap-around: the chain ends at the last page. The handler stays
                            // set, so startScrolling stays inert until stopScrolling.
                            if (page < pager.getAdapter().getCount()) {
                                // mAutoScrollCount is never reset, so at most MAX_SCROLL_COUNT (2)
                                // auto advances happen for the view's lifetime, across restarts.
                                if (mAutoScrollCount < MAX_SCROLL_COUNT) {
                                    pager.setCurrentItem(page, true);
                                    mAutomationHandler.postDelayed(this, delayMs);

                                    mAutoScrollCount++;
                                }
                            }
                        }
                    }
                }
            };
            // Start the ViewPager after the intial delay.
            mAutomationHandler = new Handler();
            // The Handler binds to the calling thread's looper, so this must run on a Looper
            // thread, normally the UI thread.
            mAutomationHandler.postDelayed(scrollUpdater, initialDelayMs);
        }
    }

    /**
     * stop the ViewPager auto scrolling when the ViewPager gets touched. (or
     * --> intercept touch action)
     */
    public void stopScrolling() {
        if (mAutomationHandler != null) {
            // The null token removes every pending runnable, so run cannot use the nulled handler
            // afterwards.
            mAutomationHandler.removeCallbacksAndMessages(null /* all */);
            mAutomationHandler = null;
        }
        mIsAutoScrolling = false;
    }
}
