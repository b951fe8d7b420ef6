package com.ralvenia.spotlight.jalise;

/**
 * Interface to listen for a certain parallax scroll and state changes.
 */
public interface ScrollListener {
	/**
	 * Called if Scrolled.
	 * 
	 * @param y    
	 */
	public void onScrolled(int y);
	/**
	 * Called if scroll state changed.
	 * 
	 * @param state     The current state
	 */
	public void onScrollStateChanged(int state);
	
	/**
	 * Called on scroll state change that it can be animated
	 */
	public void animateOnScroll();
}
