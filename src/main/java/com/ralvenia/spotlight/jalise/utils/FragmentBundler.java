/*
 * Collects a fragment's arguments in a BundleBuilder through chained put calls, each of which
 * returns the same bundler. Nothing reaches the fragment until build, which turns the collected
 * values into a Bundle, sets it as the fragment's arguments and returns the same fragment. Call
 * build before the fragment is added to a manager, because arguments cannot be replaced once its
 * state has been saved.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Builds a fragment's arguments fluently: make(fragment).putString(...)...build() sets them on
 * the fragment and returns it.
 */
public class FragmentBundler<F extends Fragment> {
    private final F fragment;
    private final BundleBuilder arguments = new BundleBuilder();

    private FragmentBundler(F fragment) {
        this.fragment = fragment;
    }

    public static <F extends Fragment> FragmentBundler<F> make(F fragment) {
        return new FragmentBundler<>(fragment);
    }

    public FragmentBundler<F> putString(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public FragmentBundler<F> putBoolean(String key, boolean value) {
        arguments.putBoolean(key, value);
        return this;
    }

    public FragmentBundler<F> putSerializable(String key, Serializable value) {
        arguments.putSerializable(key, value);
        return this;
    }

    public F build() {
        fragment.setArguments(arguments.toBundle());
        return fragment;
    }
}
