package com.ralvenia.spotlight.jalise.adapter.rollup;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds view state information in a Bundle, with nested ViewState objects
 * stored under string keys.
 */
public class ViewState implements Parcelable {

    public static final Parcelable.Creator<ViewState> CREATOR = new Parcelable.Creator<ViewState>() {
        @Override
        public ViewState createFromParcel(Parcel parcel) {
            // The parcel holds only the bundle written by writeToParcel, so reading it back
            // restores the whole state tree.
            return new ViewState(parcel.readBundle());
        }

        @Override
        public ViewState[] newArray(int size) {
            return new ViewState[size];
        }
    };

    /** Backing storage for the state values */
    private final Bundle bundle;

    public ViewState() {
        this(null);
    }

    public ViewState(Bundle bundle) {
        super();

        // A null bundle is replaced, so the backing bundle is never null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        this.bundle = bundle;

        // Lets nested ViewState parcelables be unmarshalled from this bundle.
        bundle.setClassLoader(this.getClass().getClassLoader());
    }

    /**
     * Clears all the stored values in the bundle object
     */
    public void clear() {
        this.bundle.clear();
    }

    /**
     * Describes the special objects contained in the bundle
     * @return the bundle's content description flags
     */
    @Override
    public int describeContents() {
        return this.bundle.describeContents();
    }

    /**
     * Retrieve the bundle object holding the state values
     * @return the backing bundle
     */
    public Bundle getState() {
        // Returns the live bundle, so writes to it change this state directly.
        return this.bundle;
    }

    /**
     * Retrieves the state information presently associated with the state key.  If no such key
     * exists, a new ViewState object is inserted under it so that callers never
     * receive null and can append values to this ViewState without the need to check for null
     *
     * @param state the key value of the element who's state we seek to access
     * @return A state information object containing data persisted under this key
     */
    public ViewState getState(String state) {
        ViewState viewState = this.optState(state);
        if (viewState == null) {
            viewState = new ViewState();
            // Stores the same instance that is returned, so values written to it are kept under
            // this parent.
            this.bundle.putParcelable(state, viewState);
        }

        return viewState;
    }

    /**
     * Returns the ViewState stored under the given key, or null if there is none
     *
     * @param state the state key
     * @return The stored ViewState or null
     */
    public ViewState optState(String state) {
        // Throws ClassCastException if the key holds some other Parcelable.
        return (ViewState)this.bundle.getParcelable(state);
    }

    /**
     * Writes the backing bundle to the parcel
     * @param dest The destination parcel
     * @param flags The flags passed on to the bundle
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.bundle.writeToParcel(dest, flags);
    }
}
