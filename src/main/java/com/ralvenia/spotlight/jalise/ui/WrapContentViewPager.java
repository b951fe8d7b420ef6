/*
 * ViewPager that sets its height to that of its tallest child rather than the parent's height
 * spec; with no children the height becomes zero.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentViewPager extends ViewPager {
	private boolean mIgnorePageChanges;

	public WrapContentViewPager(Context context) {
		super(context);
	}

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();

		// Height becomes that of the tallest child
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
		    View view = getChildAt(i);
		    
		    // Each child is measured again with the pager's width spec and no height limit, so it
		    // reports its full content height.
		    view.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		    
		    height = view.getMeasuredHeight();
		    
		    if (height > maxHeight) {
		        maxHeight = height;
		    }
		}
		
		setMeasuredDimension(getMeasuredWidth(), maxHeight);
	}
}
