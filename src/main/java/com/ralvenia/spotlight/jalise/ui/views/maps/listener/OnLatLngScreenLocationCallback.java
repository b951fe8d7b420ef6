/*
 * Declares one callback that hands an android.graphics.Point to its implementer.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import android.graphics.Point;

public interface OnLatLngScreenLocationCallback {
    void onLatLngScreenLocationReady(Point point);
}
