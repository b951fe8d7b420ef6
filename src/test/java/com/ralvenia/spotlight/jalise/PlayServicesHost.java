package com.ralvenia.spotlight.jalise;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services, which Robolectric's package manager lacks (no Play Store, no services package):
 * they count as installed and up to date, as on a device that has them. Registered in robolectric.properties.
 */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
public class PlayServicesHost {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0; // ConnectionResult.SUCCESS
    }
}
