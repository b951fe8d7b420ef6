/*
 * Contract for an object that can be told to dismiss itself.
 */
package com.ralvenia.spotlight.jalise.ui.views;

public interface Dismissable {

    void dismiss();
}
