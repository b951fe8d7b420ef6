package com.ralvenia.spotlight.jalise.recievers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvenia.spotlight.jalise.PCCApplication;

/**
 * Network check made before each server call. It reads the state from the application's
 * ConnectivityManager, so it can run on any thread.
 */
public class ConnectivityReceiver {

    /**
     * True when the active network is connected. False before the application is created.
     */
    public static boolean hasGoodEnoughNetworkConnection() {
        Context context = PCCApplication.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
