/*
 * Builds an Android Bundle through chained put calls, each of which returns this builder. The
 * builder keeps its own copy: the constructor copies any Bundle passed in, and toBundle returns a
 * fresh copy. Later puts therefore change neither the source Bundle nor bundles already returned.
 * Putting the same key twice keeps the last value.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleBuilder {
    private final Bundle bundle;

    public BundleBuilder() {
        // Starts from an empty Bundle, so the copy made by the other constructor is also empty.
        this(new Bundle());
    }

    public BundleBuilder(Bundle bundle) {
        // Bundle's copy constructor is shallow, so mutable values such as arrays or lists stay
        // shared with the source.
        this.bundle = new Bundle(bundle);
    }

    public BundleBuilder putAll(Bundle bundle) {
        // Keys already present are overwritten by the incoming bundle's values.
        this.bundle.putAll(bundle);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putByte(String key, byte value) {
        bundle.putByte(key, value);
        return this;
    }

    public BundleBuilder putChar(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    public BundleBuilder putDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder putFloat(String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putShort(String key, short value) {
        bundle.putShort(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public Bundle toBundle() {
        // Each call returns a new copy, so the builder can keep adding values after toBundle.
        return new Bundle(bundle);
    }
}
