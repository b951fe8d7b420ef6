package com.ralvenia.spotlight.jalise.ui.widget.fabmenu;

import java.util.List;

/**
 * Receives the clicks and state changes of a FabMenu.
 */
public interface FabMenuCallback {

    /**
     * A menu item was tapped: a secondary item, or the main item while the menu is expanded.
     */
    void onFabMenuItemSelected(int id);

    void onFabMenuStateChange(boolean isExpanded);

    /**
     * The main item was tapped while the menu is collapsed.
     */
    void onMainFabClick();

    /**
     * Called with the secondary items just before the menu expands.
     */
    void onPrepareFabMenu(List<FabMenuItem> items);
}
