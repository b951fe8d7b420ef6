package com.ralvenia.spotlight.jalise.transformer.viewmodels;

import android.view.LayoutInflater;

import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.ViewHolderCreator;

/**
 * Data of one row of a ViewModelArrayAdapter. getCreator names the layout and holder class, and
 * onBindViewHolder fills the holder.
 */
public abstract class ViewModel<VH extends BaseViewHolder> {

    /**
     * Set by the adapter holding this model; null when detached.
     */
    ViewModelListener viewModelListener;

    public abstract ViewHolderCreator<VH> getCreator();

    public abstract void onBindViewHolder(LayoutInflater layoutInflater, VH viewHolder);

    /**
     * Whether this model updates a bound holder itself when it is replaced (see isChangeableTo);
     * otherwise the adapter rebinds the row.
     */
    public boolean handlesViewModelChanges() {
        return false;
    }

    public boolean isChangeableTo(ViewModel other) {
        return false;
    }

    /**
     * Called on the new model, which takes over the holder of oldViewModel; by default it binds
     * itself to the holder.
     */
    public void onViewModelChange(ViewModel oldViewModel, VH viewHolder, LayoutInflater layoutInflater) {
        onBindViewHolder(layoutInflater, viewHolder);
    }

    /**
     * Called when the holder this model was bound to is recycled or rebound to another model.
     */
    public void onRecycleViewHolder(VH viewHolder) {
    }

    /**
     * Tells the adapter holding this model to redraw its row.
     */
    @SuppressWarnings("unchecked")
    public void notifyViewModelChanged() {
        if (viewModelListener != null) {
            viewModelListener.onViewModelChanged(this);
        }
    }
}
