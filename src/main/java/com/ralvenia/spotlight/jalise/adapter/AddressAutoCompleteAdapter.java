package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.utils.MiscUtils;

/**
 * Address suggestions from PlacesSearchSuggestionProvider for a SearchView. Columns are bound to
 * views as in SimpleCursorAdapter; a view whose column is empty is hidden, so a suggestion without
 * a description shows its title alone.
 */
public class AddressAutoCompleteAdapter extends SimpleCursorAdapter {

    public AddressAutoCompleteAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void setViewText(TextView view, String text) {
        MiscUtils.showTextViewIfNeeded(view, text);
    }
}
