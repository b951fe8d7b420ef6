/*
 * A frame layout that watches touch gestures on its children without consuming them. When a
 * gesture ends, it tells a registered Dismissable.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapFrameLayout extends FrameLayout {

    /**
     * Set on down and cleared on up, so `dismiss` runs at most once per down/up pair.
     */
    private boolean touchActive;

    public MapFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;
            case MotionEvent.ACTION_UP:
                if (touchActive) {
                    touchActive = false;
                    if (mapDragListener != null) {
                        mapDragListener.dismiss();
                    }
                }
                break;
        }
        // Returns the superclass result, so interception and dispatch to the children stay
        // unchanged.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * May be null; a finished gesture then only resets the flag.
     */
    private Dismissable mapDragListener;

    public void setMapDragListener(Dismissable listener) {
        mapDragListener = listener;
    }

}
