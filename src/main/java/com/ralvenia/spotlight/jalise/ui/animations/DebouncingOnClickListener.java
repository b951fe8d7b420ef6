package com.ralvenia.spotlight.jalise.ui.animations;

import android.view.View;

/**
 * Click listener that ignores further clicks, on this or any other such listener, until the main
 * thread has handled the pending frame, so a double tap runs doClick once.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {

    private static boolean sEnabled = true;

    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            sEnabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (sEnabled) {
            sEnabled = false;
            v.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
