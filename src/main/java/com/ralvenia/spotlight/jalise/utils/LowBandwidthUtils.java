/*
 * Decides whether pictures should be fetched small by looking at the active network. It returns
 * true only when that network is mobile and its subtype is one of the five older radio types
 * listed. No connectivity service, no active network, or a non-mobile network all give false.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvenia.spotlight.jalise.PCCApplication;

/**
 * Tells whether pictures should be fetched at their smaller size: on a slow (2G) mobile connection.
 */
public class LowBandwidthUtils {

    /**
     * Created eagerly and shared; the class has no fields, so every caller gets the same stateless
     * checker.
     */
    private static final LowBandwidthUtils instance = new LowBandwidthUtils();

    public static LowBandwidthUtils getInstance() {
        return instance;
    }

    public boolean shouldForceLowBandwidth() {
        ConnectivityManager cm = (ConnectivityManager) PCCApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as null info, which the next check
        // turns into false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // For example, mobile on EDGE gives true, while any subtype not listed, such as LTE, falls
        // to default and gives false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
