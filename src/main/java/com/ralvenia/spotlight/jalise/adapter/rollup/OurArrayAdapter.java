/*
 * Keeps adapter items in a list and pairs each edit with the matching RecyclerView notification,
 * so subclasses only need to create and bind holders. Inserts, removals and replacements report
 * exact positions, while setValues reports a full data set change. An optional ViewState is held
 * alongside the items and created on the first getViewState call if none was given.
 */
package com.ralvenia.spotlight.jalise.adapter.rollup;

import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Array-backed RecyclerView adapter */

public abstract class OurArrayAdapter<T, VH extends BaseViewHolder> extends OurBaseAdapter<VH> {
    /**
     * The list returned by getValues is this same object; edits made through it send no
     * notifications.
     */
    protected final List<T> values = new ArrayList();
    private ViewState viewState;

    public OurArrayAdapter(ViewState viewState) {
        this.viewState = viewState;
    }

    public void appendValue(T value) {
        this.values.add(value);
        this.notifyItemInserted(this.values.size() - 1);
    }

    public void appendValues(List<? extends T> values) {
        if(values != null) {
            this.values.addAll(values);
            // The start index is computed after the add: with 3 items and 2 appended, size is 5
            // and the range starts at 5 - 2 = 3 for 2 items.
            this.notifyItemRangeInserted(this.values.size() - values.size(), values.size());
        }

    }

    public void clear() {
        // Uses getItemCount, which a subclass may override, whereas clearValues uses the list
        // size; in RollupViewAdapter the two can differ.
        int size = this.getItemCount();
        this.values.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    public void clearValues() {
        int size = this.values.size();
        this.values.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    public void clearViewState() {
        if(this.viewState != null) {
            this.viewState.clear();
        }

    }

    public int getIndex(T value) {
        return this.values.indexOf(value);
    }

    protected T getItemAtPosition(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position >= 0 && position < this.values.size()?this.values.get(position):null;
    }

    public int getItemCount() {
        return this.values.size();
    }

    public List<T> getValues() {
        return this.values;
    }

    public ViewState getViewState() {
        if(this.viewState == null) {
            this.viewState = new ViewState();
        }

        return this.viewState;
    }

    public void insertValue(int position, T value) {
        // Only a negative position is rejected here; a position past the list size is left to
        // ArrayList.add, which throws IndexOutOfBoundsException.
        if(position >= 0) {
            this.values.add(position, value);
            this.notifyItemInserted(position);
        }

    }

    public void insertValues(List<? extends T> values, int position) {
        if(values != null && position >= 0 && position <= this.values.size()) {
            this.values.addAll(position, values);
            this.notifyItemRangeInserted(position, values.size());
        }

    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    public void prependValues(List<? extends T> values) {
        if(values != null) {
            this.values.addAll(0, values);
            this.notifyItemRangeInserted(0, values.size());
        }

    }

    public void removeValue(T value) {
        int index = this.values.indexOf(value);
        if(index != -1) {
            this.values.remove(index);
            this.notifyItemRemoved(index);
        }

    }

    public void removeValueAtPosition(int position) {
        if(position >= 0 && position < this.values.size()) {
            this.values.remove(position);
            this.notifyItemRemoved(position);
        }

    }

    public void removeValues(int position, int count) {
        if(position >= 0 && position + count <= this.values.size()) {
            // Removes from the highest index down so earlier removals never shift the remaining
            // targets; position 2 with count 3 removes index 4, then 3, then 2.
            for(int i = position + count - 1; i >= position; --i) {
                this.values.remove(i);
            }

            this.notifyItemRangeRemoved(position, count);
        }

    }

    public void replaceValueAtPosition(int position, T value, boolean notifyChanged) {
        if(position >= 0 && position < this.values.size()) {
            this.values.set(position, value);
            if(notifyChanged) {
                this.notifyItemChanged(position);
            }
        }

    }

    public void setValues(List<? extends T> values) {
        if(values == null) {
            return;
        }

        // Every element is checked before the old list is cleared, so a list holding a null throws
        // and leaves the current values untouched.
        for(int i = 0; i < values.size(); ++i) {
            T value = values.get(i);
            if(value == null) {
                throw new IllegalArgumentException("Cannot include null models in values array");
            }
        }

        this.values.clear();
        this.values.addAll(values);
        this.notifyDataSetChanged();
    }

    public void setViewState(ViewState viewState) {
        if(viewState != null) {
            this.viewState = viewState;
        }

    }
}
