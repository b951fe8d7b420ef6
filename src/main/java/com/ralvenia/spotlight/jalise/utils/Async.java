package com.ralvenia.spotlight.jalise.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * Convenience implementation of {@link AsyncTask}.
 * The use-case for this specific class is to create one type of AsyncTask that just does whatever the dev wants to do and
 * provides the response.
 *
 */
@SuppressLint("NewApi")
public abstract class Async extends AsyncTask<Object, Void, Object>
{
	/**
	 * Launcher to show and hide the loading indicator during the task. Set launcher to null to run the task silently.
	 */
	protected final AsyncLauncher launcher;

	/**
	 * Array of arguments for the task
	 */
	private final Object[] args;

	/**
	 * Indicates if this task should run silently, in the background without showing the loading indicator
	 */
	private boolean quiet;

	/**
	 * Start a task without a launcher, silently
	 */
	public Async()
	{
		// This has no launcher and null args, and like every constructor here except the one given
		// runNow false, it starts the task immediately.
		this(null, false);
	}

	/**
	 * Start a task with a launcher
	 * @param launcher Launcher to show and hide the loading indicator - set to null to run this task silently
	 */
	public Async(final AsyncLauncher launcher)
	{
		this(launcher, false);
	}

	/**
	 * Start a task with a launcher
	 * @param launcher Launcher to show and hide the loading indicator - set to null to run this task silently
	 */
	public Async(final AsyncLauncher launcher, final boolean quiet)
	{
		this(launcher, quiet, (Object[])null);
	}

	/**
	 * Start a task with a launcher
	 * @param launcher Launcher to show and hide the loading indicator - set to null to run this task silently
	 */
	public Async(final AsyncLauncher launcher, final boolean quiet, final boolean runNow, Object ... args)
	{
		// When runNow is true the task starts inside this constructor, before any subclass
		// constructor body has run.
		this.launcher = launcher;
		this.quiet = quiet;
		this.args = args;

		if (runNow)
			start();
	}

	/**
	 * Start a task with a launcher
	 * @param launcher Launcher to show and hide the loading indicator - set to null to run this task silently
	 */
	public Async(final AsyncLauncher launcher, final boolean quiet, Object ... args)
	{
		this(launcher, quiet, true, args);
	}

	/**
	 * Executes this AsyncTask using the executor machinery
	 * @return This AsyncTask (allows for chaining)
	 */
	@SuppressLint("NewApi")
	public Async start()
	{
		try
		{
			// Any exception from execution, such as IllegalStateException when the task was
			// already started, is swallowed, and start() still returns this.
			AsyncHelper.execute(this, args);
		}
		catch (Throwable t) {}

		return this;
	}

	/**
	 * Hide the loading indicator and return the result
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (!quiet && launcher != null && !launcher.isLoading())
			launcher.hideLoading();

		// handleResult runs on the UI thread, even when quiet is true or there is no launcher.
		handleResult(result);
		// this method is called on the UI thread
	}

	/**
	 * Show the loading indicator
	 */
	@Override
	protected void onPreExecute()
	{
		// The indicator is skipped when the launcher already reports that it is loading.
		if (!quiet && launcher != null && !launcher.isLoading())
			launcher.showLoading(false);
	}

	/**
	 * Handles the result of {@link #onPostExecute(Object)}
	 * @param result Result of executing the Async task
	 */
	protected abstract void handleResult(Object result);
}
