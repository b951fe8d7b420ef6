package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import android.view.View;

/**
 * Interface that defines a method to create a Info Window for a location
 */

public interface InfoWindowCreator {
    /**
     * Returns the view shown as the info window for the given text.
     */
    View createInfoWindow(String text);
}
