package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils;

import android.net.Uri;

/**
 * Call back for when a save image task is completed
 */
public interface OnSaveImageTaskCompleted {
    /**
     * Callback containing the uri of the saved image
     *
     * @param uri Uri of the saved image
     */
    void setImageUri(Uri uri);

    /**
     * Called when the save image task has completed
     */
    void onTaskCompleted();
}
