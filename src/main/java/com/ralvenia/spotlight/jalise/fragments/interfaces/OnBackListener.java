package com.ralvenia.spotlight.jalise.fragments.interfaces;

/**
 * Return false to leave the back press to the host's normal handling.
 */
public interface OnBackListener {
    /**
     *
     * @return true if custom action
     */
    boolean onBackPressed();
}
