/*
 * Insets every item by the same padding on all four sides, so neighbouring items end up separated
 * by twice that padding.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mPadding;

    public SpacesItemDecoration(int padding) {
        this.mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding, mPadding, mPadding, mPadding);
    }
}
