package com.ralvenia.spotlight.jalise.utils;

/**
 * Implemented by objects that own several async operations and stop them together.
 */
public interface AsyncQueryCancel
{
	/**
	 * Cancels all async operations
	 */
	public void cancelAll();
}
