package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import com.google.android.gms.maps.model.Marker;

/**
 * Interface that defines a method that is called when the user clicks a marker on the map
 */

public interface OnMapMarkerClickListener {
    /**
     * Overloads report a marker click either by Marker or by string id.
     */
    void onMapMarkerClick(Marker marker);
    void onMapMarkerClick(String markerId);
}
