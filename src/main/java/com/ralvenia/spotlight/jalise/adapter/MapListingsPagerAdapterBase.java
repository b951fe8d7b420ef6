package com.ralvenia.spotlight.jalise.adapter;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.utils.CircularArrayList;

/**
 * Base pager adapter class which disables endless paging, and provides the
 * {@link #getListingPosition(String)} method which gets the position in the underlying dataset for a
 * particular listing ID.
 */
public abstract class MapListingsPagerAdapterBase extends EndlessPagerAdapter {
    public MapListingsPagerAdapterBase(CircularArrayList<? extends SubjectMatterSearchResult> listings) {
        super(listings);
        // Turns off the endless paging of EndlessPagerAdapter for this adapter.
        mEndlessEnabled = false;
    }

    /**
     * Gets the position of a listing in the {@link EndlessPagerAdapter}'s underlying data
     * set, or -1 if it is not found.
     */
    public int getListingPosition(String listingId) {
        // Linear scan that returns the first match, so duplicate IDs resolve to the lowest
        // position. A null or empty list gives -1. listingId must not be null when the list has
        // items.
        if (mListings != null) {
            for (int i = 0; i < mListings.size(); ++i) {
                if (listingId.equals(mListings.get(i).getUniqueID())) {
                    return i;
                }
            }
        }

        return -1;
    }
}
