/*
 * A package-private base for one autocomplete prediction: matched ranges, terms, type strings, a
 * description and three id strings. Jackson fills it through setters mapped to snake_case JSON
 * keys, and the getters return the stored references. writeToParcel and readFromParcel handle the
 * seven fields in one fixed order, and the nested lists are rebuilt through the concrete
 * subclasses' CREATORs.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

abstract class GenAutocompletePrediction implements Parcelable, Serializable {

    /**
     * Each entry gives an offset and length into mDescription; getMatch in the subclass reads the
     * first one.
     */
    protected List<AutocompleteMatchedSubstring> mMatchedSubstrings;

    protected List<AutocompleteTerm> mTerms;

    protected List<String> mTypes;

    protected String mDescription;

    protected String mId;

    protected String mPlaceId;

    protected String mReference;

    protected GenAutocompletePrediction() {
    }

    /**
     * Stores the lists as given, without copying, so the caller and this object share them.
     */
    protected GenAutocompletePrediction(List<AutocompleteMatchedSubstring> matchedSubstrings,
                                     List<AutocompleteTerm> terms,
                                     List<String> types,
                                     String description,
                                     String id,
                                     String placeId,
                                     String reference) {
        this();
        this.mMatchedSubstrings = matchedSubstrings;
        this.mTerms = terms;
        this.mTypes = types;
        this.mDescription = description;
        this.mId = id;
        this.mPlaceId = placeId;
        this.mReference = reference;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public List<AutocompleteMatchedSubstring> getMatchedSubstrings() {
        return mMatchedSubstrings;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getReference() {
        return mReference;
    }

    public List<AutocompleteTerm> getTerms() {
        return mTerms;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * The seven reads must mirror writeToParcel field for field. A null list written with
     * writeTypedList comes back as null here rather than as an empty list.
     */
    public void readFromParcel(Parcel source) {
        this.mMatchedSubstrings = source.createTypedArrayList(AutocompleteMatchedSubstring.CREATOR);
        this.mTerms = source.createTypedArrayList(AutocompleteTerm.CREATOR);
        this.mTypes = source.createStringArrayList();
        this.mDescription = source.readString();
        this.mId = source.readString();
        this.mPlaceId = source.readString();
        this.mReference = source.readString();
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.mDescription = description;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Binds the snake_case JSON key; Jackson builds each element as an
     * AutocompleteMatchedSubstring through that class's own setters.
     */
    @JsonProperty("matched_substrings")
    public void setMatchedSubstrings(List<AutocompleteMatchedSubstring> matchedSubstrings) {
        this.mMatchedSubstrings = matchedSubstrings;
    }

    @JsonProperty("place_id")
    public void setPlaceId(String placeId) {
        this.mPlaceId = placeId;
    }

    @JsonProperty("reference")
    public void setReference(String reference) {
        this.mReference = reference;
    }

    @JsonProperty("terms")
    public void setTerms(List<AutocompleteTerm> terms) {
        this.mTerms = terms;
    }

    @JsonProperty("types")
    public void setTypes(List<String> types) {
        this.mTypes = types;
    }

    /**
     * Any reordering or added field here must be matched in readFromParcel, or every later field
     * is read from the wrong position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mMatchedSubstrings);
        dest.writeTypedList(this.mTerms);
        dest.writeStringList(this.mTypes);
        dest.writeString(this.mDescription);
        dest.writeString(this.mId);
        dest.writeString(this.mPlaceId);
        dest.writeString(this.mReference);
    }
}
