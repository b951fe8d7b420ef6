/*
 * A package-private base holding the length and offset of one matched range. Jackson fills it
 * through the setters mapped to JSON keys "length" and "offset". Android parcelling writes length
 * then offset and reads them back in that same order, so the two methods must change together.
 */
package com.ralvenia.spotlight.jalise.models.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

abstract class GenAutocompleteMatchedSubstring implements Parcelable, Serializable {

    protected int mLength;

    protected int mOffset;

    protected GenAutocompleteMatchedSubstring() {
    }

    /**
     * The argument order is length then offset, the reverse of how substring ranges are often
     * given, so callers must pass them in this order.
     */
    protected GenAutocompleteMatchedSubstring(int length, int offset) {
        this();
        this.mLength = length;
        this.mOffset = offset;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public int getLength() {
        return this.mLength;
    }

    public int getOffset() {
        return this.mOffset;
    }

    /**
     * The reads must match writeToParcel's order exactly; swapping them would silently exchange
     * offset and length.
     */
    public void readFromParcel(Parcel source) {
        this.mLength = source.readInt();
        this.mOffset = source.readInt();
    }

    @JsonProperty("length")
    public void setLength(int length) {
        this.mLength = length;
    }

    @JsonProperty("offset")
    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    /**
     * Any field added here must be read at the same position in readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mLength);
        dest.writeInt(this.mOffset);
    }
}
