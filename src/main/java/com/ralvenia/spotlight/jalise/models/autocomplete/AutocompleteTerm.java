/*
 * A concrete autocomplete term that adds the CREATOR Android uses to rebuild instances from a
 * Parcel. Its value and offset fields are handled by GenAutocompleteTerm.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AutocompleteTerm extends GenAutocompleteTerm
                              implements Serializable {

    public static final Parcelable.Creator<AutocompleteTerm> CREATOR =
            new Parcelable.Creator<AutocompleteTerm>() {
                // Builds an empty term, then reads value and offset back in the order
                // writeToParcel wrote them.
                public AutocompleteTerm createFromParcel(Parcel in) {
                    AutocompleteTerm term = new AutocompleteTerm();
                    term.readFromParcel(in);
                    return term;
                }

                public AutocompleteTerm[] newArray(int size) {
                    return new AutocompleteTerm[size];
                }
            };
}
