/*
 * A ViewPager whose swiping can be turned off. While swipingAllowed is false, both touch hooks
 * return false without calling the superclass, so the pager neither takes touches from its
 * children nor scrolls by dragging. Page changes made in code do not pass through these hooks.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWrapper extends ViewPager {

	private boolean swipingAllowed = true;

	public ViewPagerWrapper(final Context context) {
		super(context);
	}

	public ViewPagerWrapper(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean isSwipingAllowed() {
		return this.swipingAllowed;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (this.swipingAllowed) {
			return super.onInterceptTouchEvent(event);
		}
		// Returning false leaves the gesture to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (this.swipingAllowed) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setSwipingAllowed(final boolean swipingAllowed) {
		this.swipingAllowed = swipingAllowed;
	}
}
