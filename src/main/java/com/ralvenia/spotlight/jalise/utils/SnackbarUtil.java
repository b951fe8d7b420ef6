/*
 * Builds Snackbars from a string resource or from text, anchored to the view that PCCApplication
 * reports as its current content view.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.ralvenia.spotlight.jalise.PCCApplication;

public class SnackbarUtil {
    PCCApplication app;

    public SnackbarUtil(Context context) {
        app = (PCCApplication) context.getApplicationContext();
    }

    public Snackbar make(int resId) {
        // A duration of 0 matches Snackbar.LENGTH_LONG.
        return make(resId, 0);
    }

    public Snackbar make(int resId, int duration) {
        View view = app.getCurrentContentView();
        // When no content view is current this returns null, so callers must check before calling
        // show().
        if (view != null) {
            return Snackbar.make(view, resId, duration);
        }

        return null;
    }

    public Snackbar make(CharSequence text) {
        return make(text, 0);
    }

    public Snackbar make(CharSequence text, int duration) {
        View view = app.getCurrentContentView();
        if (view != null) {
            return Snackbar.make(view, text, duration);
        }

        return null;
    }
}
