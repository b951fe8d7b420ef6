package com.ralvenia.spotlight.jalise.ui.widget.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Starts a Glide bitmap load for the view and clears the request again
 * if the resource was not delivered synchronously (e.g. from cache).
 */
public class CacheOnlyBitmapViewTarget extends BitmapImageViewTarget {

    /**
     * Set only by onResourceReady and never reset, so each instance serves one load.
     */
    private boolean hasLoaded;

    public CacheOnlyBitmapViewTarget(ImageView view) {
        super(view);
    }

    /**
     * The bitmap is put on the view when it arrives, whether it arrived synchronously is
     * recorded, and the request is cleared if it did not.
     */
    public void load(String urlRequest) {
        //must make call to the DiskCache, will immediately pulls from disk
        Glide.with(getView().getContext()).load(urlRequest).asBitmap().dontTransform().into(this);

        //I assume this will be called BEFORE the method above returns but...
        if (!hasLoaded) {
            //... just in case try to clear out the bad request
            getRequest().clear();
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        // records that the load completed and sets the bitmap on the view
        this.hasLoaded = true;
        super.onResourceReady(bitmap, glideAnimation);
    }

}
