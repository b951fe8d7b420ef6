package com.ralvenia.spotlight.jalise.ui.widget.fabmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of FabMenuItem children. The last child is the main button and stays visible;
 * the others show only while the menu is expanded. Clicks and state changes go to the callback.
 */
public class FabMenu extends LinearLayout implements View.OnClickListener {

    private final List<FabMenuItem> menuItems = new ArrayList<>();
    private FabMenuItem primaryMenuItem;
    private FabMenuCallback callback;
    private boolean expanded;

    public FabMenu(Context context) {
        super(context);
    }

    public FabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FabMenuItem) {
                child.setOnClickListener(this);
                menuItems.add((FabMenuItem) child);
            }
        }
        if (!menuItems.isEmpty()) {
            primaryMenuItem = menuItems.remove(menuItems.size() - 1);
        }
        for (FabMenuItem item : menuItems) {
            item.setVisibility(View.GONE);
        }
    }

    public void setCallback(FabMenuCallback callback) {
        this.callback = callback;
    }

    public FabMenuItem getPrimaryMenuItem() {
        return primaryMenuItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Lets the callback prepare the secondary items, then expands the menu.
     */
    public void expand() {
        if (callback != null) {
            callback.onPrepareFabMenu(menuItems);
        }
        setExpanded(true);
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        for (FabMenuItem item : menuItems) {
            if (expanded) {
                item.show();
            } else {
                item.hide();
            }
        }
        if (callback != null) {
            callback.onFabMenuStateChange(expanded);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a callback the main button only toggles the menu.
        if (callback == null) {
            setExpanded(v == primaryMenuItem && !expanded);
        } else if (v == primaryMenuItem && !expanded) {
            callback.onMainFabClick();
        } else {
            callback.onFabMenuItemSelected(v.getId());
        }
    }
}
