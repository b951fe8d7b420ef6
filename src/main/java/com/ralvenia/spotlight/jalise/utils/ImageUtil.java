package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvenia.spotlight.jalise.models.Caller;

/**
 * Loads a caller's photo into an ImageView with Glide and reports the load to an ILoadingListener.
 */
public class ImageUtil {

    public interface ILoadingListener {
        void onLoadingStarted(ImageView imageView);

        void onLoadingComplete(ImageView imageView, Bitmap bitmap, String tag);

        void onLoadingFailed(ImageView imageView);

        void onLoadingCancelled(ImageView imageView);
    }

    private final Context mContext;
    private int mDefaultImageResource;

    private ImageUtil(Context context) {
        mContext = context;
    }

    public static ImageUtil create(Context context) {
        return new ImageUtil(context);
    }

    /**
     * Image shown while loading and when there is no photo; 0 for none.
     */
    public ImageUtil setDefaultImageResource(int resId) {
        mDefaultImageResource = resId;
        return this;
    }

    /**
     * Stops a load still running for imageView, so it cannot replace what is shown later.
     */
    public void cancelDisplay(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Loads the photo of the caller's rating summary into imageView. With showUserImage false or
     * without a photo, the default image is shown and the load counts as failed. useCache lets Glide
     * take the photo from, and keep it in, its memory and disk caches. The listener hears of the
     * start, then of the bitmap with its url as tag, or of the failure.
     */
    public void loadImage(Caller caller, final ImageView imageView, boolean showUserImage, boolean useCache,
                          final ILoadingListener listener) {
        String url = caller.getCallerRating() != null ? caller.getCallerRating().getPhotopath() : null;
        if (listener != null) {
            listener.onLoadingStarted(imageView);
        }
        if (!showUserImage || TextUtils.isEmpty(url)) {
            if (mDefaultImageResource != 0) {
                imageView.setImageResource(mDefaultImageResource);
            }
            if (listener != null) {
                listener.onLoadingFailed(imageView);
            }
            return;
        }
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(mContext).load(url).asBitmap()
                .skipMemoryCache(!useCache)
                .diskCacheStrategy(useCache ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE);
        if (mDefaultImageResource != 0) {
            request = request.placeholder(mDefaultImageResource).error(mDefaultImageResource);
        }
        request.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingFailed(imageView);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingComplete(imageView, resource, model);
                }
                return false;
            }
        }).into(imageView);
    }
}
