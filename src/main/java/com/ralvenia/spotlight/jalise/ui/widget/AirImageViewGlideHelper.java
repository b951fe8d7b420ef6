/*
 * Builds and starts Glide requests for one AirImageView, reading that view's default image, fade
 * and cross-fade flags at request time, so changes to them affect the next load. fetchImage
 * creates a drawable request, and processRequestUsingGlide sets its placeholder, disk caching,
 * animation and transformation before sending it into the view's single target. The static
 * getImage instead loads a plain bitmap and reports it through an AirImageListener.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.images.DefaultGlideImageViewTarget;

/**
 * Internal helper class for {@link AirImageView}.
 */
public class AirImageViewGlideHelper {

    /**
     * Length in milliseconds of the cross-fade from the current drawable to the new image.
     */
    public static final int CROSS_FADE_DURATION_MS = 250;

    private final AirImageView imageView;
    private final DefaultGlideImageViewTarget target;

    public AirImageViewGlideHelper(AirImageView imageView) {
        this.imageView = imageView;
        // One target per view, so each new load goes to the same target and Glide clears the
        // earlier request on it.
        this.target = new DefaultGlideImageViewTarget(imageView);
    }

    public static void getImage(final Context context, final String url, final AirImageListener listener) {
        RequestListener<String, Bitmap> requestListener = new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                                       boolean isFirstResource) {
                listener.onErrorResponse(e);
                // Returning true marks the event as handled, so Glide skips the target's own
                // callbacks. The future from into is discarded, so results arrive only through
                // this listener.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                listener.onResponse(resource, isFromMemoryCache);
                return true;
            }
        };

        // atMost with SIZE_ORIGINAL lets Glide downsample but never enlarge, which in effect gives
        // the source size.
        Glide.with(context).load(url).asBitmap().atMost()
                .listener(requestListener).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    private void processRequestUsingGlide(DrawableRequestBuilder<String> builder, BitmapTransformation transformation, RequestListener<String, GlideDrawable> listener) {
        // SOURCE caches the downloaded original, so loads of one URL with different
        // transformations share one download.
        builder.placeholder(imageView.getDefaultImageResId()).diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if (listener != null) builder.listener(listener);

        // Cross-fade takes precedence over fade. It replaces the default placeholder with the
        // view's current drawable so the new image fades in over the old one.
        if (imageView.isCrossFadeEnabled()) {
            builder.placeholder(imageView.getDrawable());
            builder.crossFade(R.anim.fade_in_fast, AirImageViewGlideHelper.CROSS_FADE_DURATION_MS);
        } else if (imageView.isFadeEnabled()) {
            builder.animate(R.anim.fade_in_fast);
        }

        // Without a transformation, dontTransform stops Glide from applying a scale-type
        // transformation of its own.
        if (transformation == null) {
            builder.dontTransform().into(target);
        } else {
            builder.transform(transformation).into(target);
        }
    }

    public void fetchImage(String url, BitmapTransformation transformation, RequestListener<String, GlideDrawable> listener) {
        // Failures while building the request are swallowed, and the listener is not told about
        // them.
        try {
            DrawableRequestBuilder<String> builder = Glide.with(imageView.getContext()).load(url);
            processRequestUsingGlide(builder, transformation, listener);
        } catch (Exception ignored) {
        }
    }

    public void fetchImage(String url, RequestListener<String, GlideDrawable> listener) {
        fetchImage(url, null, listener);
    }
}
