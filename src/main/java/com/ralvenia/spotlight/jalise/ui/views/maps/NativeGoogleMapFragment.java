/*
 * Stand-in for the Google Maps fragment, which is a host part: it holds no GoogleMap on this host,
 * so getGoogleMap() returns null, the case the marker managers already handle (no native markers).
 */
package com.ralvenia.spotlight.jalise.ui.views.maps;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map fragment behind an {@link AirMapView}, kept in the view's fragment manager.
 */
public class NativeGoogleMapFragment extends Fragment {
    /**
     * The native map, or null while there is none.
     */
    public GoogleMap getGoogleMap() {
        return null;
    }
}
