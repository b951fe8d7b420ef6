package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import com.google.android.gms.maps.model.LatLng;

/**
 * Notified with the camera's new center and an int reason code.
 */
public interface OnCameraChangeListener {
    /**
     * Called when the camera position has changed
     */
    void onCameraChanged(LatLng center, int reason);
}
