/*
 * A package-private base for one autocomplete term: a string value and an int offset. Jackson sets
 * them through the "value" and "offset" keys. Parcelling writes the value then the offset and
 * reads them in the same order.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

abstract class GenAutocompleteTerm  implements Parcelable, Serializable {

    protected String mValue;

    protected int mOffset;

    protected GenAutocompleteTerm() {
    }

    /**
     * Arguments are value then offset, matching the parcel order.
     */
    protected GenAutocompleteTerm(String value, int offset) {
        this();
        this.mValue = value;
        this.mOffset = offset;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public int getOffset() {
        return mOffset;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Reads the string first, then the int; this order must match writeToParcel or the parcel data
     * is misread.
     */
    public void readFromParcel(Parcel source) {
        this.mValue = source.readString();
        this.mOffset = source.readInt();
    }

    @JsonProperty("offset")
    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.mValue = value;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mValue);
        dest.writeInt(this.mOffset);
    }
}
