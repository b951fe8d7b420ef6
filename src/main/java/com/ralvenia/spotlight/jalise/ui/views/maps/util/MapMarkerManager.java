/*
 * Abstract contract for a marker manager: add a search result's marker to an AirMapView, merge and
 * expose viewed-ID timestamps, clear, report a result's marker as a screen Point, and move the
 * highlight from a previous result to a new one.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirMapView;

public abstract class MapMarkerManager {
    public abstract void addListingToMap(AirMapView mapView, SubjectMatterSearchResult listing);

    public abstract void addViewedListings(ArrayMap<String, Long> viewedListings);

    public abstract void clear();

    public abstract Point getMapMarkerScreenLocation(AirMapView mapView, SubjectMatterSearchResult listing);

    public abstract ArrayMap<String, Long> getViewedListings();

    public abstract void highlightListingMarker(Context context, AirMapView map, SubjectMatterSearchResult previousListing, SubjectMatterSearchResult listing);
}
