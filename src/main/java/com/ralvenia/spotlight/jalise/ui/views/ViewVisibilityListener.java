/*
 * Callback pair notified when a view becomes shown or hidden.
 */
package com.ralvenia.spotlight.jalise.ui.views;

public interface ViewVisibilityListener {

    void onShown();

    void onHidden();
}
