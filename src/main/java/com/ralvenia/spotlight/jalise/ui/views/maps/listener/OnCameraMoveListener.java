/*
 * Declares one no-argument callback, onCameraMove, for implementers to supply.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

public interface OnCameraMoveListener {
    void onCameraMove();
}
