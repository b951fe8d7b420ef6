package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Array adapter whose rows are the given layout, which must be a TextView; it shows each
 * item's toString().
 */
public class LiArrayAdapter<T> extends ArrayAdapter<T> {

    public LiArrayAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }
}
