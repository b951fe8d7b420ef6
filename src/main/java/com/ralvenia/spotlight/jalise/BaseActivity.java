/*
 * Base activity that requires a signed-in user and records each screen as a content-view event
 * with the name and ID each subclass supplies. Around the resume/pause cycle it registers and
 * unregisters the status popup's sync receiver while popups are enabled, and points the shared
 * PCCToaster at this activity after resuming or turns its toasts off on pause.
 */
package com.ralvenia.spotlight.jalise;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ralvenia.spotlight.jalise.common.PCCToaster;
import com.ralvenia.spotlight.jalise.common.StatusPopupHandler;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

public abstract class BaseActivity extends SpotlightBaseActivity {

	/**
	 * Created with this activity; its sync receiver is registered in onResume and unregistered in
	 * onPause.
	 */
	protected StatusPopupHandler mStatusPopupHandler = new StatusPopupHandler(this);
	protected boolean mEnableStatusPopup = true;
	protected User currentUser;
	private boolean mIsResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = Settings.getCurrentUser();
		// finish() does not end onCreate, so return here to skip the logging below when no user
		// is signed in.
		if (currentUser == null) {
			finish();
			return;
		}
		// Any exception while building or logging the event is sent to Crashlytics instead of
		// failing onCreate.
		try {
			Answers.getInstance().logContentView(new ContentViewEvent().putContentName(getContentName()).putContentType("Activity")
					.putContentId(getContentID())
					.putCustomAttribute("Phone Number", currentUser.getMobileNo())
					.putCustomAttribute("username", currentUser.getName())
					.putCustomAttribute("userID", currentUser.id));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	protected void onPause() {
		mIsResumed = false;
		// Toasts are switched off while this activity is not in the foreground.
		PCCToaster.getInstance().disableToast(false);
		// Unregistering uses the same condition as registering in onResume, so the two calls pair
		// up.
		if (mEnableStatusPopup && mStatusPopupHandler != null) {
			mStatusPopupHandler.unregisterSyncReceiver();
		}
		super.onPause();
	}

	protected void setEnableStatusPopup(boolean enable) {
		mEnableStatusPopup = enable;
	}

	@Override
	protected void onResume() {
		if (mEnableStatusPopup && mStatusPopupHandler != null) {
			mStatusPopupHandler.registerSyncReceiver();
		}
		super.onResume();
		// Posted to the decor view so the toaster update runs on the UI thread after onResume has
		// returned.
		getWindow().getDecorView().post(
				new Runnable() {
					@Override
					public void run() {
						PCCToaster.getInstance().updateActivity(BaseActivity.this, mEnableStatusPopup);
					}
				}
		);
		mIsResumed = true;
	}

	/**
	 * Display name and ID that onCreate puts into the logged content-view event.
	 */
	public abstract String getContentName();

	public abstract String getContentID();
}
