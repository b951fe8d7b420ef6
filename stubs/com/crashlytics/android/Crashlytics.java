// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics), which Maven Central
// does not serve. Reported exceptions go to the log instead of a reporting server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
