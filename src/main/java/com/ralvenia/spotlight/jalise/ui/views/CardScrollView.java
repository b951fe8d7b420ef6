package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView holding a card whose top edge sits at the view's top padding. It reports scroll
 * changes to a listener and tells whether a touch lands on the card.
 */
public class CardScrollView extends ScrollView {

    private ScrollViewOnScrollListener onScrollListener;
    private boolean restrictTouchArea;

    public CardScrollView(Context context) {
        super(context);
    }

    public CardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollViewOnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Passed on as (l, t): BaseCardContentFragment, the listener, reads the second value as
        // the vertical offset.
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t);
        }
    }

    /**
     * With the touch area restricted, a touch that starts above the card is left to the views behind this one.
     */
    public void setRestrictTouchArea(boolean restrictTouchArea) {
        this.restrictTouchArea = restrictTouchArea;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (restrictTouchArea && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() < getPaddingTop() - getScrollY()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the event, in the parent's coordinates, is at or below the card's top edge.
     */
    public boolean inRegion(MotionEvent ev) {
        return ev.getY() >= getTop() + getPaddingTop() - getScrollY();
    }
}
