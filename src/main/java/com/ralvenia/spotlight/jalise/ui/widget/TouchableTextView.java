/*
 * A TextView whose onTouchEvent reports an event as consumed only when setLinkClicked(true) is
 * called while the superclass handles that event. Otherwise it returns false and leaves the event
 * to parent views.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TouchableTextView extends TextView {

    private boolean linkClicked;

    public TouchableTextView(Context context) {
        super(context);
    }

    public TouchableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on each event so a flag from an earlier touch is never reported.
        linkClicked = false;
        super.onTouchEvent(event); // no need to save the result, since we don't use it
        return linkClicked;
    }

    public void setLinkClicked(boolean linkClicked) {
        this.linkClicked = linkClicked;
    }

}
