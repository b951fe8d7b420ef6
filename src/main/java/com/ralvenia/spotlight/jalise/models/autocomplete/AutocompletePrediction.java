/*
 * A concrete autocomplete prediction that adds a parcel CREATOR and getMatch, which extracts the
 * matched text from the description. Its parent handles storage, JSON setters and parcel order.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AutocompletePrediction extends GenAutocompletePrediction
                                    implements Serializable {

    /**
     * Uses only the first matched range. For example, with description "Paris, France", offset 0
     * and length 5, getMatch returns "Paris". A null or empty list returns "". The description
     * must be non-null and the range must fit inside it, or substring throws.
     */
    public String getMatch() {
        String match = "";
        if (mMatchedSubstrings != null && !mMatchedSubstrings.isEmpty()) {
            AutocompleteMatchedSubstring matchedSubstring = mMatchedSubstrings.get(0);
            int offset = matchedSubstring.getOffset();
            int length = matchedSubstring.getLength();
            match = mDescription.substring(offset, offset + length);
        }
        return match;
    }

    public static final Parcelable.Creator<AutocompletePrediction> CREATOR =
            new Parcelable.Creator<AutocompletePrediction>() {
                // Fills a blank prediction from the parcel. Nested lists are rebuilt through the
                // subclass CREATORs.
                public AutocompletePrediction createFromParcel(Parcel in) {
                    AutocompletePrediction prediction = new AutocompletePrediction();
                    prediction.readFromParcel(in);
                    return prediction;
                }
                public AutocompletePrediction[] newArray(int size) {
                    return new AutocompletePrediction[size];
                }
            };
}
