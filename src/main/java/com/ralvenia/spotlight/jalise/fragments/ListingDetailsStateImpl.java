/*
 * Holds the state of a listing details screen as an immutable value: whether the description and
 * the space sections are expanded, and the similar listings. Changes go through toBuilder, which
 * copies the three values into a Builder whose build returns a new instance. The state crosses
 * parcels as two ints followed by the list as a Serializable, and CREATOR reads them back in the
 * same order. The list reference is held as given, not copied, so an instance and the builders
 * made from it share one list.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.os.Parcel;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.util.ArrayList;

/**
 * The plain value implementation of ListingDetailsState. A new Builder() starts from the initial
 * state: nothing expanded, no similar listings.
 */
final class ListingDetailsStateImpl extends ListingDetailsState {
    private final boolean hasExpandedDescription;
    private final boolean hasExpandedTheSpace;
    private final ArrayList<SubjectMatterSearchResult> similarListings;

    private ListingDetailsStateImpl(boolean hasExpandedDescription, boolean hasExpandedTheSpace,
                                    ArrayList<SubjectMatterSearchResult> similarListings) {
        this.hasExpandedDescription = hasExpandedDescription;
        this.hasExpandedTheSpace = hasExpandedTheSpace;
        this.similarListings = similarListings;
    }

    @Override
    public boolean hasExpandedDescription() {
        return hasExpandedDescription;
    }

    @Override
    public boolean hasExpandedTheSpace() {
        return hasExpandedTheSpace;
    }

    @Override
    public ArrayList<SubjectMatterSearchResult> similarListings() {
        return similarListings;
    }

    @Override
    Builder toBuilder() {
        return new Builder()
                .hasExpandedDescription(hasExpandedDescription)
                .hasExpandedTheSpace(hasExpandedTheSpace)
                .similarListings(similarListings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: description flag, then space flag, then the
        // list; 1 means true.
        dest.writeInt(hasExpandedDescription ? 1 : 0);
        dest.writeInt(hasExpandedTheSpace ? 1 : 0);
        dest.writeSerializable(similarListings);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<ListingDetailsStateImpl> CREATOR = new Creator<ListingDetailsStateImpl>() {
        @Override
        public ListingDetailsStateImpl createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is the description flag
            // and the second is the space flag.
            return new ListingDetailsStateImpl(source.readInt() == 1, source.readInt() == 1,
                    (ArrayList<SubjectMatterSearchResult>) source.readSerializable());
        }

        @Override
        public ListingDetailsStateImpl[] newArray(int size) {
            return new ListingDetailsStateImpl[size];
        }
    };

    static final class Builder extends ListingDetailsState.Builder {
        private boolean hasExpandedDescription;
        private boolean hasExpandedTheSpace;
        /**
         * Starts empty, so a state built without setting similar listings has an empty list, not
         * null.
         */
        private ArrayList<SubjectMatterSearchResult> similarListings = new ArrayList<>();

        @Override
        public Builder hasExpandedDescription(boolean hasExpanded) {
            hasExpandedDescription = hasExpanded;
            return this;
        }

        @Override
        public Builder hasExpandedTheSpace(boolean hasExpanded) {
            hasExpandedTheSpace = hasExpanded;
            return this;
        }

        @Override
        public Builder similarListings(ArrayList<SubjectMatterSearchResult> listings) {
            // Stored as given; passing null makes the built state return null from
            // similarListings.
            similarListings = listings;
            return this;
        }

        @Override
        public ListingDetailsState build() {
            return new ListingDetailsStateImpl(hasExpandedDescription, hasExpandedTheSpace, similarListings);
        }
    }
}
