package com.ralvenia.spotlight.jalise.ui.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView version of the list-view listener. It requires a LinearLayoutManager, which
 * supplies the positions and item count.
 */
public abstract class InfiniteScrollListenerForRecyclerView extends RecyclerView.OnScrollListener {
    /**
     * The minimum number of items to have below your current scroll position
     * before loading more.
     */
    private int bufferItemCount = 10;

    /**
     * The current offset index of data you have loaded
     */
    private int currentPage = 0;

    /**
     * The total number of items in the dataset after the last load
     */
    private int itemCount = 0;

    /**
     * True if we are still waiting for the last set of data to load.
     */
    public boolean isLoading = true;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Sets the layout manager and the buffer item count
     */
    public InfiniteScrollListenerForRecyclerView(LinearLayoutManager linearLayoutManager, int bufferItemCount) {
        this.bufferItemCount = bufferItemCount;
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Counts the attached child views, which can include partly visible ones.
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        // Returns RecyclerView.NO_POSITION (-1) when nothing is laid out, which makes the trigger
        // condition easier to meet.
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < itemCount) {
            this.itemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.isLoading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (isLoading && (totalItemCount > itemCount)) {
            isLoading = false;
            itemCount = totalItemCount;
            // With the initial isLoading true and itemCount 0, the first load only advances to
            // page 1; the first loadMore then requests page 2.
            currentPage++;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the bufferItemCount and need to reload more data.
        // If we do need to reload some more data, we execute loadMore to fetch the data.
        if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
            // Example: total 40, visible 8, first 25, buffer 10 gives 32 <= 35, so the next page
            // is requested.
            loadMore(currentPage + 1, totalItemCount);
            isLoading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void loadMore(int page, int totalItemsCount);

}
