package com.ralvenia.spotlight.jalise.utils;

/**
 * When a task is executed, an implementation of this interface gets notified to show or hide the loading indicator.
 * If a task does not specify a launcher it will be run silently.
 *
 */
public interface AsyncLauncher
{
	/**
	 * Returns true if an AsyncLauncher is performing work that requires loading
	 */
	public boolean isLoading();

	/**
	 * Hide the loading indicator.
	 */
	public void hideLoading();

	/**
	 * Resets the loading flag.
	 */
	public void reset();

	/**
	 * Show the loading indicator.
	 * @param isSilent whether to load silently
	 */
	public void showLoading(boolean isSilent);
}
