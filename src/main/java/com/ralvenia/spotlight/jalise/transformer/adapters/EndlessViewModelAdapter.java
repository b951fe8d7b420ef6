/*
 * Adds a trailing loading row and scroll-driven paging to a view-model list adapter. When the
 * loading flag is on, getItemCount reports one extra slot. getItemViewType maps any position at or
 * past the end of the data to the loading layout, onCreateViewHolder inflates a LoadingViewHolder
 * for that layout, and onBindViewHolder skips binding it. getItemAtPosition calls the listener
 * once a lookup reaches 70% of the count. showLoadingView flips the flag and notifies the single
 * row change at the end.
 */
package com.ralvenia.spotlight.jalise.transformer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.transformer.fragments.LoadMoreListener;
import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.LoadingViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewmodels.ViewModel;
import com.ralvenia.spotlight.jalise.transformer.viewmodels.ViewModelArrayAdapter;

import java.util.List;

public class EndlessViewModelAdapter<T extends ViewModel> extends ViewModelArrayAdapter<T> {
    private final LoadMoreListener listener;

    private boolean isLoadingViewVisible;

    public EndlessViewModelAdapter(Context context, List<? extends T> objects, LoadMoreListener listener) {
        super(context, objects);

        this.listener = listener;
    }

    /**
     * With 10 items and no loading row, lookups of positions 7, 8 and 9 reach 7.0 and each calls
     * loadMore, so the listener gets a call on every such lookup, not only the first.
     */
    @Override
    public T getItemAtPosition(int position) {
        // Ask for the next page once the list is 70% scrolled through
        if (listener != null && position >= (getItemCount() * .7)) {
            listener.loadMore();
        }

        if (position < values.size()) {
            return super.getItemAtPosition(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        final int size = values.size();
        final int loadingViewCount = isLoadingViewVisible ? 1 : 0;

        return size + loadingViewCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= values.size() ? R.layout.loading_item : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // Only the loading row at index values.size() skips the superclass bind; every data row
        // binds as usual.
        if (!isLoadingViewVisible || position != values.size()) {
            super.onBindViewHolder(baseViewHolder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.loading_item) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Notifies only on a real change, and always at index values.size(), where the loading row
     * sits; passing the current value does nothing.
     */
    public void showLoadingView(boolean isLoadingViewVisible) {
        boolean oldIsLoadingViewVisible = this.isLoadingViewVisible;

        this.isLoadingViewVisible = isLoadingViewVisible;

        if (oldIsLoadingViewVisible && !this.isLoadingViewVisible) {
            notifyItemRemoved(values.size());
        } else if (!oldIsLoadingViewVisible && this.isLoadingViewVisible) {
            notifyItemInserted(values.size());
        }
    }
}
