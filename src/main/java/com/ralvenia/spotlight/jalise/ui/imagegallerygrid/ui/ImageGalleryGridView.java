/*
 * A GridView that keeps the horizontal spacing and column count passed to its setters, so callers
 * can read them back through getItemHorizontalSpacing and getNumOfColumns.
 */
package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that remembers the horizontal spacing and the number of columns set on it.
 */
public class ImageGalleryGridView extends GridView {
    private int mHorizontalSpacing;
    /**
     * Holds the raw argument, so a negative constant such as GridView.AUTO_FIT is stored as given,
     * not the column count the grid computes.
     */
    private int mNumColumns;

    public ImageGalleryGridView(Context context) {
        super(context);
    }

    public ImageGalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageGalleryGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getItemHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public int getNumOfColumns() {
        return mNumColumns;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        // Super runs first so the grid applies the spacing; the field only mirrors the requested
        // value.
        mHorizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
    }
}
