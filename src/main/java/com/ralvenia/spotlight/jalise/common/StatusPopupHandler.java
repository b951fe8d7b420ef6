/*
 * Turns status broadcasts into toast popups over an activity. The constructor stores the activity
 * and creates one receiver. registerSyncReceiver registers that receiver for six status actions,
 * and unregisterSyncReceiver must later undo this on the same activity. For each broadcast, the
 * receiver maps the action through sActionPopupMap to a PCCToast type and reads the message, count
 * and error-code extras. It shows the toast when the message is non-empty and may finish the
 * activity after a plain success. The registration code and the receiver share the action map, the
 * action list and the activity field.
 */
package com.ralvenia.spotlight.jalise.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class StatusPopupHandler {
    protected final static String TAG = "StatusPopupHandler";
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33).
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    // Signature permission of the manifest, held by this app alone.
    private static final String STATUS_POPUP_PERMISSION = "com.ralvenia.spotlight.jalise.permission.STATUS_POPUP";
    /**
     * Maps each registered action to a toast type, and three distinct actions share POPUP_ERROR.
     * An action missing here makes get return null, and the receiver then shows nothing.
     */
    final static HashMap<String, PCCToast.LiToastType> sActionPopupMap;

    /**
     * One receiver instance is reused for every action, so a single unregisterReceiver call drops
     * all six registrations.
     */
    protected final BroadcastReceiver mSyncReceiver;
    /**
     * Not final, because the receiver fills it from the delivering Context when the constructor
     * was given null.
     */
    private Activity mActivityContext;

    static {
        sActionPopupMap = new HashMap<String, PCCToast.LiToastType>();
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS",
                PCCToast.LiToastType.POPUP_SUCCESS);
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS_CENTER",
                PCCToast.LiToastType.POPUP_SUCCESS_CENTER);
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS",
                PCCToast.LiToastType.POPUP_IN_PROGRESS);
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR",
                PCCToast.LiToastType.POPUP_ERROR);
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_NETWORK_UNAVAILABLE",
                PCCToast.LiToastType.POPUP_ERROR);
        sActionPopupMap.put("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_LINKEDIN_UNAVAILABLE",
                PCCToast.LiToastType.POPUP_ERROR);
    }

    public StatusPopupHandler(Activity activityContext) {
        mSyncReceiver = new PopupBroadcastReceiver();
        mActivityContext = activityContext;
    }
    /**
     * Inflate a view from a layout resource.
     * @param viewResourceId
     *            the layout resource id
     * @return the inflated view.
     */
    public View inflateParentView(int viewResourceId) {
        View parentView = null;
        LayoutInflater inflater = (LayoutInflater) mActivityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null root returns the inflated layout unattached, so the caller must add it to a
        // hierarchy; the root element's layout params are not resolved against any parent.
        parentView = inflater.inflate(viewResourceId, (ViewGroup) null);
        return parentView;
    }

    /**
     * IntentFilters for receiving the sending status.
     */
    public void registerSyncReceiver() {
        if (mSyncReceiver != null) {
            // Each action gets its own IntentFilter registration of the same receiver. An action
            // only produces a popup if it is also a key of sActionPopupMap.
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS");
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS_CENTER");
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS");
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_NETWORK_UNAVAILABLE");
            registerForAction("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_LINKEDIN_UNAVAILABLE");
        }
    }

    private void registerForAction(String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33 the flag marks the receiver as not exported, so only this app's broadcasts
        // reach it. Older releases get the same through a signature permission the sender holds.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivityContext.registerReceiver(mSyncReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            // With a null scheduler, as with the three-argument call above, onReceive runs on the
            // main thread.
            mActivityContext.registerReceiver(mSyncReceiver, filter, STATUS_POPUP_PERMISSION, null);
        }
    }

    /**
     * Removes the receiver for all six actions at once. It must follow registerSyncReceiver on the
     * same activity, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void unregisterSyncReceiver() {
        if (mSyncReceiver != null) {
            mActivityContext.unregisterReceiver(mSyncReceiver);
        }
    }


    private final class PopupBroadcastReceiver extends BroadcastReceiver {

       @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Falls back to the delivering Context when the handler was built with null. If
                // that context is not an Activity, the cast throws ClassCastException, which the
                // catch below absorbs.
                if (mActivityContext == null) {
                    mActivityContext = (Activity) context;
                }

                // Removes the broadcast from the sticky store so that a later registration does
                // not replay the same status popup.
                mActivityContext.removeStickyBroadcast(intent);
                String intentAction = intent.getAction();
                Log.v(TAG, "StatusPopupHandler Intent received= " + intentAction);

                String popupMessage = intent.getStringExtra("popupMessage");
                // Defaults to true, so a success broadcast closes the activity unless the sender
                // passes false.
                boolean closeActivity = intent.getBooleanExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", true);
                // Is -1 when the sender gives no count, and is handed unchanged to the toast
                // builder.
                int popupCount = intent.getIntExtra("popupCount", -1);

                // A missing code becomes 0 and is still sent as the string "0" in the error info.
                int popupErrorCode = intent.getIntExtra("popupErrorCode", 0);
                PCCToast.LiToastType popupType = sActionPopupMap.get(intentAction);

                if (popupType != null) {
                    Log.e(TAG, "show toast in Litoast");
                    PCCToast.Builder litoastBuilder = new PCCToast.Builder();
                    litoastBuilder.setType(popupType).setText(popupMessage).setCount(popupCount);

                    // Error popups carry the code and message as custom info in a Bundle and use
                    // the medium length.
                    if (popupType == PCCToast.LiToastType.POPUP_ERROR) {
                        Bundle customInfo = new Bundle();
                        customInfo.putString("errorCode", String.valueOf(popupErrorCode));
                        customInfo.putString("errorMessage", popupMessage);
                        litoastBuilder.setCustomInfo(customInfo);
                        litoastBuilder.setLength(PCCToast.POPUP_DURATION_MEDIUM);
                        litoastBuilder.build().hide();
                    }

                    // Only plain success sets the default length here; POPUP_SUCCESS_CENTER and
                    // POPUP_IN_PROGRESS make no setLength call.
                    if (popupType == PCCToast.LiToastType.POPUP_SUCCESS) {
                        litoastBuilder.setLength(PCCToast.POPUP_DURATION_DEFAULT);

                        litoastBuilder.build().hide();
                    }

                    // A toast appears only for a non-empty message, so a success with no text can
                    // still finish the activity without any popup.
                    if (!TextUtils.isEmpty(popupMessage)) {
                        litoastBuilder.build().show();

                    }

                    // Only POPUP_SUCCESS finishes the activity; POPUP_SUCCESS_CENTER never does,
                    // whatever the close extra says.
                    if (popupType == PCCToast.LiToastType.POPUP_SUCCESS && closeActivity) {
                        // finish activity
                        mActivityContext.finish();
                    }
                }
            } catch (final Exception e) {
                // A failure while reading extras, casting the context or building the toast is
                // logged and dropped instead of propagating out of onReceive.
                Log.w(TAG, "Ignoring exception in StatusPopupHandler BroadcastReceiver.onReceive() " + e.toString());
            }
        }
    }
}
