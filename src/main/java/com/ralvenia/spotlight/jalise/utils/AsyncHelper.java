package com.ralvenia.spotlight.jalise.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncHelper
{
	/**
	 * Convenience method for AsyncTask.execute, will use one thread if OS version is < 11, and a thread pool if OS version is >= 11.
	 * Does nothing if task is null
	 * @param task Task to execute
	 */
	public static < T extends AsyncTask> AsyncTask execute (T task)
	{
		// Null args reach doInBackground as a null varargs array.
		return execute(task, (Object[])null);
	}

	/**
	 * Convenience method for AsyncTask.execute, will use one thread if OS version is < 11, and a thread pool if OS version is >= 11.
	 * Does nothing if task is null
	 * @param task Task to execute
	 * @param args Task arguments
	 */
	@SuppressLint("NewApi")
	public static <T extends AsyncTask, P> AsyncTask execute (T task, P ... args)
	{
		if (task == null)
			return null;

		// executeOnExecutor needs API 11, so plain execute is used below it. From API 11 the
		// thread pool lets tasks run in parallel.
		return Build.VERSION.SDK_INT >= 11 ? task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])args) : task.execute((Object[])args);
	}
}
