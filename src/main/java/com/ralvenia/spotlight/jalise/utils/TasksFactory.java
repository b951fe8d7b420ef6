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
	 * Stack traces list the innermost frame first, so the frame just after this class's own
	 * frame is the calling method, which is the one recorded.
	 */
	public static void recordCaller(AsyncTask task) {
			StackTraceElement[] reports = Thread.currentThread().getStackTrace();
			int index = 0;
			while (!TasksFactory.class.getName().equals(reports[index].getClassName())) {
				index++;
			}
			index++;
			taskCallerNames.put(task, reports[index].getMethodName());
	}
}
