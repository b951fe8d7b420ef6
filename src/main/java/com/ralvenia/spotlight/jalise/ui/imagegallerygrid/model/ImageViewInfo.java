package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Set as an ImageView's tag so the adapter can see which image a recycled view shows and cancel
 * its pending load. loadingTask stays null when nothing is loading, as for the camera tile.
 */
public class ImageViewInfo {
    /**
     * ImageInfo object.
     */
    public ImageInfo info;

    /**
     * AsyncTask associated with loading an image.
     */
    public AsyncTask<Void, Void, Bitmap> loadingTask;

    /**
     * Creates an ImageViewInfo object with a null task member.
     * @param info ImageInfo object
     */
    public ImageViewInfo(ImageInfo info) {
        this.info = info;
        this.loadingTask = null;
    }

    /**
     * Creates an ImageViewInfo object with the provided AsyncTask.
     * @param info ImageInfo object
     * @param task AsyncTask of loading an image into an ImageView
     */
    public ImageViewInfo(ImageInfo info, AsyncTask<Void, Void, Bitmap> task) {
        this.info = info;
        this.loadingTask = task;
    }
}
