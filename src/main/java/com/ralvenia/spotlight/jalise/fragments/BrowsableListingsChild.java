/*
 * Callback for refreshing search results; the flag marks map-panning-only updates.
 */
package com.ralvenia.spotlight.jalise.fragments;

public interface BrowsableListingsChild {

    void updateSearchResults(boolean mapPanningOnly);

}
