/*
 * A FloatingActionButton with no added behaviour. FabMenu collects children of this type, handles
 * their clicks and shows or hides them as the menu expands or collapses.
 */
package com.ralvenia.spotlight.jalise.ui.widget.fabmenu;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * One floating action button of a FabMenu.
 */
public class FabMenuItem extends FloatingActionButton {

    public FabMenuItem(Context context) {
        super(context);
    }

    public FabMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
