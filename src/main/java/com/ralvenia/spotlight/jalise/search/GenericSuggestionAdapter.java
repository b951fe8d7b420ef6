/*
 * Holds the suggestion items behind a BaseAdapter and keeps the registered ListObservers in step
 * with them. Some mutators notify through notifyDataSetChanged: updateItem, updateList(List),
 * insertAll, removeItem and removeItems. Others leave notifying to the caller:
 * updateList(Collection), addItem, prependItems and prependItemsReversed. notifyDataSetChanged
 * tells each observer about the change and hands it the current list, then notifies the adapter's
 * own data-set observers. Subclasses supply only getView.
 */
package com.ralvenia.spotlight.jalise.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A generic base suggestion adapter.
 */
public abstract class GenericSuggestionAdapter<T> extends BaseAdapter implements EdgeItemAdapter {
    private final ArrayList<ListObserver<T, ?>> observers = new ArrayList<>();
    /**
     * updateList(List) stores the caller's list itself, so later in-place edits here also change
     * that list.
     */
    private List<T> dataItems = Collections.emptyList();

    protected List<T> getDataItems() {
        return this.dataItems;
    }

    public void addObserver(ListObserver<T, ?> listObserver) {
        this.observers.add(listObserver);
    }

    /**
     * Puts item in place of the element that equals it. Nothing happens and nobody is notified
     * when no element matches.
     */
    public void updateItem(T item) {
        int index = this.dataItems.indexOf(item);
        if (index >= 0) {
            this.dataItems.set(index, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies into a fresh ArrayList before appending, so an immutable or shared current list is
     * never modified. Observers are not notified.
     */
    public void updateList(Collection<? extends T> collection) {
        ArrayList<T> newList = new ArrayList<>(this.dataItems);
        newList.addAll(collection);
        this.dataItems = newList;
    }

    /**
     * Copies first so that addAll also works when the current list is immutable. atIndex must lie
     * between 0 and the size. The updateList call resolves to the List overload, which notifies.
     */
    public void insertAll(Collection<? extends T> newData, int atIndex) {
        this.dataItems = new ArrayList<>(getDataItems());
        this.dataItems.addAll(atIndex, newData);
        updateList(this.dataItems);
    }

    public void updateList(List<T> list) {
        updateList(list, true);
    }

    public void updateList(List<T> list, boolean autoNotify) {
        if (list == null) {
            list = Collections.emptyList();
        }
        this.dataItems = list;
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void removeItem(T item) {
        if (this.dataItems.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Edits in place when the list is already an ArrayList, and copies it first otherwise. No
     * notification is sent.
     */
    public void prependItems(Collection<? extends T> items) {
        if (this.dataItems instanceof ArrayList) {
            this.dataItems.addAll(0, items);
        } else {
            this.dataItems = new ArrayList<>(this.dataItems);
            this.dataItems.addAll(0, items);
        }
    }

    public void addItem(T item) {
        ArrayList<T> newList = new ArrayList<>(this.dataItems);
        newList.add(item);
        this.dataItems = newList;
    }

    /**
     * Reverses the caller's list in place before prepending, so [a, b] ends up at the front as b,
     * a.
     */
    public void prependItemsReversed(List<? extends T> items) {
        Collections.reverse(items);
        prependItems(items);
    }

    /**
     * Uses notifyDataSetInvalidated instead of notifyDataSetChanged, so the ListObservers are not
     * called.
     */
    @Override
    public void clear() {
        List<T> emptyList = Collections.emptyList();
        updateList(emptyList, false);
        notifyDataSetInvalidated();
    }

    /**
     * Removes one occurrence for each given item and notifies once at the end, only if at least
     * one removal succeeded.
     */
    public void removeItems(Collection<? extends T> items) {
        boolean didRemove = false;
        for (T item : items) {
            if (this.dataItems.remove(item) && !didRemove) {
                didRemove = true;
            }
        }
        if (didRemove) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.dataItems.size();
    }

    @Override
    public T getItem(int position) {
        return this.dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which is why hasStableIds returns false: ids shift
        // whenever items are inserted or removed.
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        Iterator<ListObserver<T, ?>> it = this.observers.iterator();
        while (it.hasNext()) {
            ListObserver<T, ?> observer = it.next();
            observer.onDataSetChanged();
            observer.setItems(getDataItems());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);
}
