package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui.ZoomImageView;

/**
 * Full screen image that can be dragged and pinch-zoomed; a tap reaches the click listener. The
 * touch handling is ZoomImageView's, so the view must live in an Activity.
 */
public class TouchImageView extends ZoomImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
