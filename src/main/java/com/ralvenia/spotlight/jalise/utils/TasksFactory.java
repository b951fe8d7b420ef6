package com.ralvenia.spotlight.jalise.utils;

import android.os.AsyncTask;

import java.util.WeakHashMap;

/**
 * Keeps track of AsyncTasks together with a method name taken from the current stack trace.
 */
public final class TasksFactory {
	
	// WeakHashMap is used so the recorded data is removed as soon as there are
	// no strong refs to the AsyncTask
	public static final WeakHashMap<AsyncTask, String> taskCallerNames = 
			new WeakHashMap<AsyncTask, String>(20);
	
	/**
	 * Stack traces list the innermost frame first, so length - 2 counts from the outer end and
	 * records the frame just above the thread's entry point.
	 */
	public static void recordCaller(AsyncTask task) {
			StackTraceElement[] reports = Thread.currentThread().getStackTrace();
			int index = reports.length - 2;
			taskCallerNames.put(task, reports[index].getMethodName());
	}
}
