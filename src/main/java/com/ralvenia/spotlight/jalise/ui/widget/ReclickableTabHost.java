/*
 * Extends TabHost so that choosing the tab that is already current is reported separately from
 * choosing a different one. setCurrentTab checks the index against the current tab, lets TabHost
 * switch, and then calls the reselect listener or the select listener, each only when set.
 * Touch-mode changes are ignored.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class ReclickableTabHost extends TabHost {

    private OnTabReselectedListener tabReselectedListener;

    private OnTabSelectedListener tabSelectedListener;

    public ReclickableTabHost(Context context) {
        super(context);
    }

    public ReclickableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With an empty body, TabHost's own handling of touch-mode changes never runs.
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
    }

    @Override
    public void setCurrentTab(int index) {
        // This comparison must happen before super.setCurrentTab, since afterwards the index is
        // always the current one.
        boolean reselected = index == getCurrentTab();
        super.setCurrentTab(index);
        if (reselected) {
            if (tabReselectedListener != null) {
                // The tag is read after the switch, so it belongs to the tab at index.
                tabReselectedListener.onTabReselected(index, getCurrentTabTag());
            }
        } else {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(index, getCurrentTabTag());
            }
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int index, String tag);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index, String tag);
    }

}
