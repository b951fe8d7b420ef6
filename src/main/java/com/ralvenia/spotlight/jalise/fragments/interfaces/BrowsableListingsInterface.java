/*
 * Contract for a screen showing subject matter search results and a map: it sets and returns
 * listings, takes map touches, expands the map and gives an origin string.
 */
package com.ralvenia.spotlight.jalise.fragments.interfaces;

import android.view.MotionEvent;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.util.List;

public interface BrowsableListingsInterface {
    List<SubjectMatterSearchResult> getListings();
    void setListingsData(List<SubjectMatterSearchResult> listings, int meta);
    void clickOnMap(MotionEvent event);
    void expandMap();

    String getOrigin();
}
