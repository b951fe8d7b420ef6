/*
 * An Adapter whose contents can be emptied through clear().
 */
package com.ralvenia.spotlight.jalise.search.utils;

import android.widget.Adapter;

public interface ClearableAdapter extends Adapter {
    void clear();
}
