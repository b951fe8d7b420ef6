package com.ralvenia.spotlight.jalise.utils;

/**
 * An interface to handle the results of an action asynchronously.
 * @param <T> The type of the result
 */
public interface AsyncResultHandler<T>
{
	/**
	 * Receives the result of an asynchronous action once it finishes.
	 */
	public void onReceiveAsyncResult(T result);
}
