/*
 * A map info window adapter that shows no listing details. createInfoWindow, getFloatingView and
 * getInfoContents return null, and setListing ignores its argument. Only getInfoWindow returns a
 * view, inflated fresh from the no_info_window layout each time.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

public final class NoOpMapInfoWindowAdapter implements InfoWindowAdapter {

    /**
     * The container must belong to an Activity, because getInfoWindow later inflates through that
     * Activity's inflater; any other context throws IllegalArgumentException.
     */
    NoOpMapInfoWindowAdapter(ViewGroup floatingInfoWindowContainer, String viewTag) {
        context = floatingInfoWindowContainer.getContext();
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public View createInfoWindow(String id) {
        return null;
    }

    @Override
    public View getFloatingView() {
        return null;
    }
    
    @Override
    public void setListing(SubjectMatterSearchResult listing) {}

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    
    private Context context;

    @Override
    public View getInfoWindow(Marker marker) {
        // The view is inflated with a null parent, and a non-null result replaces the map's
        // default info window for the marker.
        return ((Activity) context).getLayoutInflater().inflate(R.layout.no_info_window, null);
    }

}
