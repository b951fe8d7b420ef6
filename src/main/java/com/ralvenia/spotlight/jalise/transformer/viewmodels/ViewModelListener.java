package com.ralvenia.spotlight.jalise.transformer.viewmodels;

/**
 * Stored in each view model's viewModelListener field; null means detached.
 */
public interface ViewModelListener<VM extends ViewModel> {
    /**
     * Notify the listener that the view model has changed; the adapter then
     * notifies the change at the index of the updated view model.
     */
    void onViewModelChanged(VM viewModel);
}
