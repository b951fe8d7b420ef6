package com.ralvenia.spotlight.jalise.search;

import java.util.List;

/**
 * Follows the rows of a GenericSuggestionAdapter for a view V that depends on them. On every
 * notifyDataSetChanged the adapter calls onDataSetChanged and then setItems with its current
 * list.
 */
public abstract class ListObserver<T, V> {
    protected final V view;

    protected ListObserver(V view) {
        this.view = view;
    }

    /**
     * Called before setItems; does nothing unless overridden.
     */
    public void onDataSetChanged() {
    }

    public abstract void setItems(List<T> items);
}
