/*
 * Callback that receives a scroll view's current and previous vertical scroll offsets.
 */
package com.ralvenia.spotlight.jalise.ui.views;

public interface ScrollViewOnScrollListener {
	
	void onScroll(int ScrollY, int PreviousScrollY);
	
}
