package com.ralvenia.spotlight.jalise.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.InfoWindowCreator;

/**
 * This adapter provides creator and factory methods for map pin info windows.
 */
public interface InfoWindowAdapter extends InfoWindowCreator, GoogleMap.InfoWindowAdapter {

    /**
     * Get the floating view for an info window.
     */
    public View getFloatingView();

    /**
     * Update the listing info window infoWindow.
     * @param listing
     */
    void setListing(SubjectMatterSearchResult listing);

    /**
     * Always returns a NoOpMapInfoWindowAdapter, handing over rootContainer and languageCode as
     * given.
     */
    public class Factory {
        public static InfoWindowAdapter get(ViewGroup rootContainer, String languageCode) {
            return new NoOpMapInfoWindowAdapter(rootContainer, languageCode);
        }
    }
}
