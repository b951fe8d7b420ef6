/*
 * Callback that EndlessViewModelAdapter invokes to request the next page of items.
 */
package com.ralvenia.spotlight.jalise.transformer.fragments;

public interface LoadMoreListener {
    void loadMore();
}
