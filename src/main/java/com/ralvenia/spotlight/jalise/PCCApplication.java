/*
 * Process-wide application object. onCreate sets the default font, creates Settings, starts crash
 * reporting, stores itself and the application context in static fields, starts the sync progress
 * notification, registers lifecycle callbacks, opens the server interface and preloads categories.
 * The lifecycle callbacks record the resumed activity, so getCurrentContentView can reach its
 * content view, and they clear IS_BACKGROUND on resume. The static getters return null until
 * onCreate has run.
 */
package com.ralvenia.spotlight.jalise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.notifications.SyncProgressService;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PCCApplication extends MultiDexApplication {
	private static final String TAG = PCCApplication.class.getSimpleName();
	private static long lastNUSSeen;
	public static Context context;
	private ServerFunctionality service;
	private static boolean isSearchV2ConfigSyncDone;
	private static PCCApplication instance;
	private static boolean isColdLaunch = true;
	private static volatile int activityCounter;
	private static long lastForegroundTimestamp = 0l;

	/**
	 * Logs an error and returns null if called before onCreate has stored the instance.
	 */
	public static PCCApplication getInstance() {
		if (instance == null) {
			Log.e(TAG, "oldInstance is null");
		}
		return instance;
	}

	/**
	 * For tracking current foreground activity
	 */
	private Activity currentActivity;

	/**
	 * Returns null between one activity's onActivityPaused and the next onActivityResumed, when no
	 * activity is in front.
	 */
	public View getCurrentContentView() {
		return currentActivity != null ? currentActivity.findViewById(android.R.id.content) : null;
	}


	/**
	 * Called when the application enters foreground
	 */
	private void onApplicationEnteredForeground() {
	}

	/**
	 * Atomic boolean indicating whether app is in background
	 */
	public static final AtomicBoolean IS_BACKGROUND = new AtomicBoolean(true);

	/**
	 * Only pause and resume do any work. Together they keep currentActivity pointing at the
	 * activity in the foreground.
	 */
	private class FlagshipActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			currentActivity = null;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = activity;
			// Also hook for open app by clicking on recent apps
			if (IS_BACKGROUND.getAndSet(false)) {
				onApplicationEnteredForeground();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(final Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}
	}

	private final ActivityLifecycleCallbacks activityLifecycleCallbacks = new FlagshipActivityLifecycleCallbacks();

	@Override
	public void onCreate() {
		super.onCreate();

		// Init font handler
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
			.setDefaultFontPath("font/Kontrapunkt-Bob-Light.otf")
			.setFontAttrId(R.attr.fontPath)
			.build());

		// Setup settings
		Settings.createInstance(this);
		Fabric.with(this, new Crashlytics());
		// Set before the sync service, lifecycle registration, server interface and category
		// preload, so code reached from those steps can use getInstance and getAppContext.
		instance = this;
		context = getApplicationContext();
		SyncProgressService.getInstance(this).showComputation(this);

		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

		// Create network connexion with server
		service = CommonStuff.startServerInterface();

		// Pre-load category structure
		CategoryManager.getInstance().preLoad();
	}

	/**
	 * Null until onCreate has called CommonStuff.startServerInterface.
	 */
	public ServerFunctionality getService() {
		return service;
	}


	public static Context getAppContext() {
		return context;
	}
}
