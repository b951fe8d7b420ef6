/*
 * Specialises LiArrayAdapter for Category items, passing the context and layout resource id
 * straight to it.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;

import com.ralvenia.spotlight.jalise.models.Category;

public class TagAdapter extends LiArrayAdapter<Category> {

    public TagAdapter (final Context context, final int resourceId) {
        super(context, resourceId);
    }
}
