/*
 * Declares one no-argument callback, onMapLoaded, for implementers to supply.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

public interface OnMapLoadedListener {
    void onMapLoaded();
}
