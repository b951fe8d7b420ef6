package com.ralvenia.spotlight.jalise.ui.widget.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads a bitmap through Glide and returns it only if it was delivered synchronously (e.g. from cache).
 * WARNING: The return result WILL be null if the image is not available for any reason or if it fails loading.
 * ALWAYS handle the result being null
 */
public class CacheOnlyBitmapTarget extends SimpleTarget<Bitmap> {

    /**
     * Set only by onResourceReady; stays null when Glide does not deliver during into(), and is
     * never reset, so one instance serves one lookup.
     */
    private Bitmap bitmap;

    /**
     * Returns non-null only when Glide hands over the bitmap before into() returns, as from cache;
     * any later delivery is not returned.
     */
    public Bitmap getBitmapFromCache(Context context, String urlRequest) {
        //must make call to the DiskCache, will immediately pulls from disk
        Glide.with(context).load(urlRequest).asBitmap().into(this);

        //I assume this will be called BEFORE the method above returns but...
        if (bitmap == null) {
            //... just in case try to clear out the bad request
            getRequest().clear();
        }

        // Null when nothing arrived synchronously; callers must handle it.
        return bitmap;
    }


    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        this.bitmap = resource;
    }
}
