/*
 * Wraps a cursor so that close() only writes a debug log entry; super.close() is never called, so
 * the wrapped cursor stays open.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

/**
 * Cursor wrapper that ignores calls to close()
 */
public class UnclosableCursor extends CursorWrapper {
    public UnclosableCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void close() {
        Log.d("UnclosableCursor", "close called");
    }
}
