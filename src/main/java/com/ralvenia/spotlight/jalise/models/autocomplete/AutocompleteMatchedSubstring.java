/*
 * A concrete matched-substring type that supplies the static CREATOR Android needs to rebuild
 * instances from a Parcel. The fields and their parcel read and write order are defined in
 * GenAutocompleteMatchedSubstring.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AutocompleteMatchedSubstring extends GenAutocompleteMatchedSubstring
                                       implements Serializable {

    public static final Parcelable.Creator<AutocompleteMatchedSubstring> CREATOR =
            new Parcelable.Creator<AutocompleteMatchedSubstring>() {
                // Creates an empty instance, then lets readFromParcel fill length and offset in
                // the order writeToParcel wrote them.
                public AutocompleteMatchedSubstring createFromParcel(Parcel in) {
                    AutocompleteMatchedSubstring matchedSubstring = new AutocompleteMatchedSubstring();
                    matchedSubstring.readFromParcel(in);
                    return matchedSubstring;
                }

                public AutocompleteMatchedSubstring[] newArray(int size) {
                    return new AutocompleteMatchedSubstring[size];
                }
            };
}
