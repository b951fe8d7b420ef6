/*
 * Extends the platform ScrollView so a caller can watch scrolling and add to its touch
 * interception. An optional intercept listener is asked first on each intercepted touch event, and
 * a true answer claims the gesture even when the superclass would not. Scroll position changes are
 * passed to an optional scroll listener after the superclass has handled them. The touch slop, the
 * distance a finger must move before scrolling starts, can be replaced by writing the superclass's
 * private field through reflection.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class VerboseScrollView extends ScrollView {

    private OnInterceptTouchEventListener mInterceptTouchEventListener;
    private ScrollViewOnScrollListener mScrollListener;
    private Field touchSlopField;

    public VerboseScrollView(Context context) {
        super(context);
    }

    public VerboseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerboseScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        if (mInterceptTouchEventListener != null) {
            intercept = mInterceptTouchEventListener.onInterceptTouchEvent(event);
        }

        // When the listener returns true, short-circuiting skips the superclass call, so the
        // superclass's own interception logic does not see that event.
        return intercept || super.onInterceptTouchEvent(event);
    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollListener != null) {
            mScrollListener.onScroll(l, t);
        }
    }

    public void setOnInterceptTouchEventListener(final OnInterceptTouchEventListener listener) {
        mInterceptTouchEventListener = listener;
    }

    public void setOnScrollListener(final ScrollViewOnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setTouchSlop(int touchSlop) {
        // The Field is cached after the first successful lookup; if the field is absent the method
        // returns, leaves the slop unchanged and tries the lookup again on the next call.
        if (touchSlopField == null) {
            try {
                // ScrollView keeps its touch slop in a private field
                touchSlopField = getClass().getSuperclass().getDeclaredField("mTouchSlop");

                touchSlopField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                return;
            }
        }

        try {
            // An access failure is caught and ignored, so the previous slop simply stays in
            // effect.
            touchSlopField.setInt(this, touchSlop);
        } catch (IllegalAccessException e) {
        }
    }

    public interface OnInterceptTouchEventListener {

        boolean onInterceptTouchEvent(MotionEvent event);
    }

    /**
     * Receives the new horizontal and vertical scroll offsets that onScrollChanged reports.
     */
    public interface ScrollViewOnScrollListener {

        void onScroll(int l, int t);
    }
}
