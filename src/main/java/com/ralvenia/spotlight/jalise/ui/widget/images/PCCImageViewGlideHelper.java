/*
 * Builds Glide drawable requests for one PCCImageView and sends each of them into the same
 * DefaultGlideImageViewTarget, so a new fetch replaces the request still on that target. The
 * view's default image, fade and cross-fade flags are read at each fetch, so changing them affects
 * only later loads. The static getImage loads a bitmap with no view and reports the outcome to a
 * PCCImageListener.
 */
package com.ralvenia.spotlight.jalise.ui.widget.images;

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

/**
 * Adds a few Glide specific methods. At this time isolating those to this class to keep it as simple as possible.
 * You can just call {@link #fetchImage(String, RequestListener)} for default behavior.
 * You can call {@link #fetchImage(String, BitmapTransformation, RequestListener)} to include a BitmapTransformation.
 */
public class PCCImageViewGlideHelper {

    public static final int CROSS_FADE_DURATION_MS = 250;
    private final PCCImageView imageView;
    private final DefaultGlideImageViewTarget target;


    public PCCImageViewGlideHelper(PCCImageView imageView) {
        this.imageView = imageView;
        this.target = new DefaultGlideImageViewTarget(imageView);
    }

    public static void getImage(Context context, String urlString, final PCCImageListener airImageListener) {
        // atMost() keeps a downsampled bitmap from exceeding the requested size. Returning true
        // from both callbacks tells Glide the listener has handled the event, so the size-only
        // target is not given the resource.
        Glide.with(context).load(urlString).asBitmap().atMost().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                airImageListener.onErrorResponse(e);
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                airImageListener.onResponse(resource, isFromMemoryCache);
                return true;
            }
        }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    private void processRequestUsingGlide(DrawableRequestBuilder<String> drawableRequestBuilder, BitmapTransformation bitmapTransformation, RequestListener<String, GlideDrawable> listener) {

        // SOURCE caches the original download, so later requests with other sizes or
        // transformations can be decoded from disk.
        DrawableRequestBuilder<String> drawableRequestBuilderTemp = drawableRequestBuilder.placeholder(imageView.getDefaultImageResId())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if (listener != null) {
            drawableRequestBuilderTemp.listener(listener);
        }

        if (imageView.isCrossFadeEnabled()) {
            // This overrides the default placeholder set above, so the new image fades in over
            // whatever the view currently shows.
            drawableRequestBuilderTemp.placeholder(imageView.getDrawable());
            drawableRequestBuilderTemp.crossFade(R.anim.fade_in_fast, CROSS_FADE_DURATION_MS);

        } else if (imageView.isFadeEnabled()) {
            // Plain fade is used only when cross-fade is off.
            drawableRequestBuilderTemp.animate(R.anim.fade_in_fast);
        }

        if (bitmapTransformation == null) {
            // dontTransform shows the image as decoded, without the transformation Glide would
            // otherwise pick from the view's scale type.
            drawableRequestBuilderTemp.dontTransform().into(target);
        } else {
            drawableRequestBuilderTemp.transform(bitmapTransformation).into(target);
        }
    }


    //This is to support Glide
    public void fetchImage(String urlString, BitmapTransformation bitmapTransformation, RequestListener<String, GlideDrawable> listener) {
        // Any exception while building or starting the request, for example from Glide.with, is
        // dropped. The caller is not told, and the listener hears only about failures that Glide
        // reports later.
        try {
            DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(imageView.getContext()).load(urlString);
            processRequestUsingGlide(drawableRequestBuilder, bitmapTransformation, listener);

        } catch (Exception e) {
            // load failures are ignored
        }
    }

    public void fetchImage(String urlString, RequestListener<String, GlideDrawable> listener) {
        // A null transformation takes the dontTransform path in processRequestUsingGlide.
        fetchImage(urlString, null, listener);
    }
}
