/*
 * Callback pair that reports either a loaded bitmap with its memory-cache flag or a load failure.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.graphics.Bitmap;

public interface AirImageListener {
    void onErrorResponse(Exception e);
    void onResponse(Bitmap bitmap, boolean isCached);
}
