package com.ralvenia.spotlight.jalise.ui.views.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvenia.spotlight.jalise.ui.views.maps.util.GoogleMapMarkerManager;
import com.ralvenia.spotlight.jalise.ui.views.maps.util.MapMarkerManager;

/**
 * The app's map view: an {@link AirMapView} with the marker manager that puts search results on it.
 */
public class AirbnbMapView extends AirMapView {
    private MapMarkerManager mapMarkerManager;

    public AirbnbMapView(Context context) {
        super(context);
    }

    public AirbnbMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMarkerManager getMapMarkerManager() {
        if (mapMarkerManager == null) {
            mapMarkerManager = new GoogleMapMarkerManager(getContext());
        }
        return mapMarkerManager;
    }
}
