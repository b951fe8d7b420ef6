/*
 * Answers whether the device has a connected Wi-Fi or mobile data network, using the
 * ConnectivityManager from the context held in PCCApplication.context.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvenia.spotlight.jalise.PCCApplication;

public class Reachability {

    public static boolean isReachable() {
        // Wi-Fi is checked first, and the mobile network is queried only when Wi-Fi is not
        // connected, because || short-circuits.
        return isReachableWifi() || isReachableWWan();
    }

    public static boolean isReachableWWan() {
        ConnectivityManager cm = (ConnectivityManager) PCCApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileInternetReachable = false;

        // getNetworkInfo returns null when the device has no network of that type, which counts as
        // unreachable.
        if (niMobile != null) {
            isMobileInternetReachable = niMobile.isConnected();
        }

        return isMobileInternetReachable;
    }

    public static boolean isReachableWifi() {
        ConnectivityManager cm = (ConnectivityManager) PCCApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((ni != null) && (ni.isConnected()));
    }
}
