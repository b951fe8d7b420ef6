/*
 * Wraps TextView and configuration calls that exist only from API level 17, checking the running
 * SDK at each call and falling back to older behaviour, or doing nothing, below it.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class JellyBeanMr1Utils {

    /**
     * TargetApi only silences the lint check for the API 17 calls; the SDK_INT test is what keeps
     * them from running on older devices.
     */
    @TargetApi(17)
    public static int getLayoutDirection(Context context) {
        // Below API 17 the result is always LTR, whatever the locale.
        if (Build.VERSION.SDK_INT < 17) {
            return View.LAYOUT_DIRECTION_LTR;
        } else {
            final Configuration config = context.getResources().getConfiguration();
            return config.getLayoutDirection();
        }
    }

    @TargetApi(17)
    public static Locale getTextLocale(TextView textView) {
        if (Build.VERSION.SDK_INT >= 17) {
            return textView.getTextLocale();
        } else {
            final Configuration config = textView.getContext().getResources().getConfiguration();
            return config.locale;
        }
    }

    @TargetApi(17)
    public static void setCompoundDrawablesWithIntrinsicBounds(TextView textView, Drawable start,
                                                               Drawable top, Drawable end, Drawable bottom) {
        // On older releases start and end are passed as left and right, so they are not swapped
        // for right-to-left text.
        if (Build.VERSION.SDK_INT < 17) {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @TargetApi(17)
    public static void setLabelFor(TextView textView, int labelId) {
        // Below API 17 this and setTextAlignment do nothing.
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setLabelFor(labelId);
        }
    }

    @TargetApi(17)
    public static void setTextAlignment(TextView textView, int textAlignment) {
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setTextAlignment(textAlignment);
        }
    }

}
