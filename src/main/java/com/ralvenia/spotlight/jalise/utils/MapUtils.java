package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.map.StaticMapView;

/**
 * Helpers for the small static maps shown on detail screens.
 */
public final class MapUtils {
    /** The zoom StaticMapView also uses for a listing's coordinates. */
    private static final int ADDRESS_ZOOM_LEVEL = 12;

    private MapUtils() {
    }

    /**
     * Shows the subject matter on the static map (R.id.static_map) in rootView: at its coordinates
     * with a marker (or a circle when addMarker is false), or else centered on its address. A tap
     * on the map runs onMapClick.
     */
    public static void setupMap(Context context, View rootView, SubjectMatter subjectMatter,
                                View.OnClickListener onMapClick, boolean addMarker) {
        StaticMapView mapView = (StaticMapView) rootView.findViewById(R.id.static_map);
        mapView.setOnClickListener(onMapClick);
        if (!TextUtils.isEmpty(subjectMatter.getLatitude()) && !TextUtils.isEmpty(subjectMatter.getLongitude())) {
            mapView.setUpForListing(subjectMatter, addMarker);
        } else {
            mapView.centerMap(subjectMatter.getAddress(), ADDRESS_ZOOM_LEVEL);
            mapView.freeze();
        }
    }
}
