/*
 * Shows Glide drawables in an ImageView and leaves loading, failure and animation handling to
 * ImageViewTarget. setResource hands each drawable to the view's setImageDrawable, so a
 * PCCImageView also updates its ratio and tint for it. The load start time is zeroed at
 * construction and again whenever a load is cleared.
 */
package com.ralvenia.spotlight.jalise.ui.widget.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.Random;

/*
 * This is a class that is to be used as the default implementation for all image views.
 */
public class DefaultGlideImageViewTarget extends ImageViewTarget<GlideDrawable> {

    private static final Random RANDOM = new Random();

    /**
     * Logging of the loading states is switched off.
     */
    private final boolean disableLogging;
    /**
     * Only ever set to zero, in the constructor and in onLoadCleared; nothing in this class reads
     * it.
     */
    private long loadStartTime;

    public DefaultGlideImageViewTarget(ImageView imageView) {
        super(imageView);
        this.disableLogging = true;
        this.loadStartTime = 0L;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        loadStartTime = 0L;

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);

    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);

    }

    /**
     * Going through setImageDrawable lets a subclass hook run for each delivered drawable; for
     * PCCImageView that means the ratio used by parallax and the tint.
     */
    @Override
    protected void setResource(GlideDrawable resource) {
        getView().setImageDrawable(resource);
    }
}
