/*
 * A base list adapter that keeps its items in a List and leaves getView to subclasses. Each
 * registered AsyncResultCache is cleared and preloaded with the current items on every
 * notifyDataSetChanged. setItems, updateItem, removeItem, removeItems and addAllAt notify;
 * appendAll, addItem and prependAll change the list without notifying, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.ralvenia.spotlight.jalise.search.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter implements ClearableAdapter {
    /**
     * Starts as an immutable empty list; setItems keeps the caller's list as given, so in-place
     * changes here also change that list.
     */
    private List<T> items = Collections.emptyList();
    private final ArrayList<AsyncResultCache<T, ?>> observers;

    public ListDataAdapter() {
        super();
        observers = new ArrayList<AsyncResultCache<T, ?>>();
    }

    protected List<T> getItems() {
        return items;
    }

    public void registerLoader(AsyncResultCache<T, ?> loader) {
        observers.add(loader);
    }

    public void updateItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            // Finds the element through equals and replaces it with the given instance.
            items.set(index, item);
            notifyDataSetChanged();
        }
    }

    public void appendAll(Collection<? extends T> toAppend) {
        ArrayList<T> newList = new ArrayList<T>(items);
        newList.addAll(toAppend);
        items = newList;
    }

    public void addAllAt(Collection<? extends T> collection, int position) {
        items = new ArrayList<T>(getItems());
        // position must lie between 0 and the current size, or ArrayList.addAll throws.
        items.addAll(position, collection);
        setItems(items);
    }

    public void setItems(List<T> items) {
        setItems(items, true);
    }

    public void setItems(List<T> items, boolean notifyIfChange) {
        // A null list is stored as an empty list.
        this.items = items == null ? Collections.<T>emptyList() : items;
        if (notifyIfChange) {
            notifyDataSetChanged();
        }
    }

    @Override public boolean areAllItemsEnabled() {
        return true;
    }

    public void removeItem(T object) {
        if (items.remove(object)) {
            notifyDataSetChanged();
        }
    }

    public void prependAll(Collection<? extends T> objects) {
        // An ArrayList is changed in place, which also changes a list that was handed to setItems;
        // any other list is copied first.
        if (items instanceof ArrayList) {
            items.addAll(0, objects);
        } else {
            items = new ArrayList<T>(items);
            items.addAll(0, objects);
        }
    }

    public void addItem(T item) {
        ArrayList<T> newList = new ArrayList<T>(items);
        newList.add(item);
        items = newList;
    }

    public void prependReversed(List<? extends T> list) {
        // Reverses the caller's list in place; prepending [a, b] to [c] gives [b, a, c].
        Collections.reverse(list);
        prependAll(list);
    }

    @Override public void clear() {
        List<T> list = Collections.emptyList();
        // Skips notifyDataSetChanged, so the loaders are not cleared or preloaded here.
        setItems(list, false);
        notifyDataSetInvalidated();
    }

    public void removeItems(Collection<? extends T> objects) {
        boolean shouldNotify = false;
        for (T object : objects) {
            boolean removed = items.remove(object);
            if (removed && !shouldNotify) {
                shouldNotify = true;
            }
        }

        if (shouldNotify) {
            notifyDataSetChanged();
        }
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public T getItem(int index) {
        return items.get(index);
    }

    @Override public long getItemId(int index) {
        // Ids are positions and shift when items move, which is why hasStableIds returns false.
        return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override public abstract View getView(int position, View convertView, ViewGroup container);

    @Override public boolean hasStableIds() {
        return false;
    }

    @Override public void notifyDataSetChanged() {
        for (AsyncResultCache<T, ?> observer : observers) {
            // Each loader is reset and restarted before the base class notifies the adapter's
            // observers.
            observer.clearCache();
            observer.preload(getItems());
        }
        super.notifyDataSetChanged();
    }
}
