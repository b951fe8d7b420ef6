/*
 * Single-method callback through which implementers receive a View in onViewReady.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.view.View;

public interface SomeElementInterface {

    void onViewReady(View view);
}
