/*
 * Declares one callback that hands a LatLngBounds value to its implementer.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import com.google.android.gms.maps.model.LatLngBounds;

public interface OnMapBoundsCallback {
    void onMapBoundsReady(LatLngBounds bounds);
}
