/*
 * Forwards each size change the view system reports to at most one listener, after ImageView has
 * handled it, so code outside the view can react to the new width and height without subclassing
 * it.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that reports its size changes to a listener.
 */
public class ObservableImageView extends ImageView {

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private SizeChangedListener sizeChangedListener;

    // Constructor
    public ObservableImageView(Context context) {
        super(context);
    }

    // Constructor
    public ObservableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Constructor
    public ObservableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first so the view's own handling is done before the listener sees the new
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
