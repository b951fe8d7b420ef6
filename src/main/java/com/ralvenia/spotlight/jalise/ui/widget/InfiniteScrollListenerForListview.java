package com.ralvenia.spotlight.jalise.ui.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Calls loadMore as the list nears its end, and enables pull-to-refresh only at the top of the
 * list.
 */
public abstract class InfiniteScrollListenerForListview implements android.widget.AbsListView.OnScrollListener {
    /**
     * The minimum number of items to have below your current scroll position
     * before loading more.
     */
    private int bufferItemCount = 5;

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
    private boolean isLoading = true;

    SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Sets the refresh layout to toggle and the buffer item count
     */
    public InfiniteScrollListenerForListview(SwipeRefreshLayout swipeRefreshLayout, int bufferItemCount) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        this.bufferItemCount = bufferItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list, or one not scrolled to position 0, disables the refresh gesture.
        boolean enable = false;
        if (view != null && view.getChildCount() > 0) {
            enable = view.getFirstVisiblePosition() == 0;
        }
        // mSwipeRefreshLayout must be non-null, because it is used on every scroll callback.
        mSwipeRefreshLayout.setEnabled(enable);

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < itemCount) {
            // Any shrink lowers the baseline, but only an empty list re-arms isLoading to wait for
            // fresh data.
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
            // Pages start at 0 and isLoading starts true, so the first data arrival moves to page
            // 1 without a request, and the first loadMore asks for page 2.
            currentPage++;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the bufferItemCount and need to reload more data.
        // If we do need to reload some more data, we execute loadMore to fetch the data.
        if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
            loadMore(currentPage + 1, totalItemCount);
            // Stays true until totalItemCount grows past itemCount, so further scroll callbacks do
            // not request the same page again.
            isLoading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void loadMore(int page, int totalItemsCount);

}
