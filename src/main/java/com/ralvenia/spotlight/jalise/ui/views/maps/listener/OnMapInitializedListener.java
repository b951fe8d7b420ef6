/*
 * Declares one no-argument callback, onMapInitialized, for implementers to supply.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

public interface OnMapInitializedListener {
    void onMapInitialized();
}
