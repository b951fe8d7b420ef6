package com.ralvenia.spotlight.jalise.search;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * Registered on a wrapped adapter, it passes every change and invalidation on to the adapter that
 * wraps it, so lists showing the wrapper redraw too.
 */
public class AdapterChangeObserver extends DataSetObserver {
    private final BaseAdapter adapter;

    public AdapterChangeObserver(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
