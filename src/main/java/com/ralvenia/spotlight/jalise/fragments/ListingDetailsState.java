/*
 * Describes the details fragment's changeable state as an abstract parcelable value: two expansion
 * flags and a list of similar listings. A change goes through toBuilder, which starts from the
 * current values, and build, which makes a new instance. toBundle wraps the state in a Bundle
 * keyed by the concrete class's simple name.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.utils.BundleBuilder;

import java.util.ArrayList;

/**
 * This is state (data that can change) for the fragment {@link NewListingDetailsFragment}
 */
public abstract class ListingDetailsState implements Parcelable {

    public abstract boolean hasExpandedDescription();
    public abstract boolean hasExpandedTheSpace();
    public abstract ArrayList<SubjectMatterSearchResult> similarListings();

    /**
     * Package-private, so only code in this package can derive a changed copy.
     */
    abstract Builder toBuilder();

    public abstract static class Builder {
        public abstract Builder hasExpandedDescription(boolean hasExpanded);
        public abstract Builder hasExpandedTheSpace(boolean hasExpanded);
        public abstract Builder similarListings(ArrayList<SubjectMatterSearchResult> listings);
        public abstract ListingDetailsState build();
    }

    /**
     * The key is getClass().getSimpleName() of the concrete subclass, so any reader must use that
     * same name to get the state back.
     */
    public Bundle toBundle() {
        return new BundleBuilder()
                .putParcelable(getClass().getSimpleName(), this)
                .toBundle();
    }
}
