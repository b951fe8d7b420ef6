package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import com.google.android.gms.maps.model.LatLng;

/**
 * Interface that defines a method that is called when the user clicks a location on the map
 */

public interface OnMapClickListener {
    /**
     * Receives the tapped map coordinate as a LatLng.
     */
    void onMapClick(LatLng location);
}
