package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageInfo;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageViewInfo;

import java.lang.ref.WeakReference;

/***
 Class to create an ASync task to load a mediastore thumbnail for the given ImageInfo and
 ImageView combination. The access to the mediastore content resolver could potentially be
 long running, and thus should be on a background thread.

 This class extends from AsyncTask.
 */

public class MediaStoreThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
	private final String TAG = "MediaStoreThumbnailTask";

	/**
	 * Weak reference, so a pending task does not keep a scrolled-away view alive.
	 */
	protected WeakReference<ImageView> imageViewRef;
	private Context mContext;
	private int mImageSize;
	private ImageInfo mInfo;
	private LruCache<Long, Bitmap> mCache;

	/***
	 Constructor
	 @param context  the context
	 @param iv  the image view in which to set the thumbnail
	 @param info  the ImageInfo to get a thumbnail for
	 @param imageSize  the size of the thumbnail
	 @param cache  the LRU Cache to put the loaded bitmap, using ImageInfo.imageId for the key
	 */
	public MediaStoreThumbnailTask(Context context, ImageView iv, ImageInfo info, int imageSize, LruCache<Long, Bitmap> cache) {
		mContext = context;
		mInfo = info;
		// Clear the view at once, so the previous thumbnail is not shown while this one loads.
		iv.setImageDrawable(null);
		imageViewRef = new WeakReference<>(iv);
		mImageSize = imageSize;
		mCache = cache;
	}

	@Override
	protected Bitmap doInBackground(Void... none) {
		Bitmap bitmap = null;
		if (isCancelled())
			return bitmap;

		try {
			if (mInfo == null)
				return bitmap;

			// Blocking content resolver query, run here on the background thread.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mInfo.imageId, MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
			if (bitmap != null) {
				bitmap = ImageUtils.reorientImage(bitmap, Uri.parse(mInfo.imageUrl), mContext);
				// Center-crops to a square of mImageSize on each side. The cache holds this
				// processed bitmap, keyed by imageId.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, mImageSize, mImageSize);
				// Now that the bitmap has been modified for the use case, let's put it into the cache
				if (mCache != null)
					mCache.put(mInfo.imageId, bitmap);
			}
		} catch (Exception e) {
			// If a later step throws, whatever bitmap was reached so far is returned. That can be
			// the unprocessed thumbnail.
			Log.e(TAG, "MediaStoreThumbnailTask"
					+ " - Exception in getThumbnail for id:" + mInfo.imageId, e);
			return bitmap;
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
        /* Associate the bitmap to the imageView. Make sure that the
        correct ImageInfo object is set to the view within the cache because
        the view that our task ran on could be out of date */

		if (!isCancelled()) {
			if (bitmap == null) {
				Log.d(TAG, "MediaStoreThumbnailTask"
						+ " - Bitmap is NULL for ID = " + mInfo);
			} else {
				ImageView imageView = imageViewRef.get();
				if (imageView != null) {
					ImageViewInfo viewInfo = (ImageViewInfo) imageView.getTag();
					if (viewInfo != null && viewInfo.info != null) {
						// The view may have been rebound to another image while loading. Only set
						// the bitmap if the view's tag still holds the same imageId.
						if (viewInfo.info.imageId == mInfo.imageId) {
							setImageWithAnimation(mContext, imageView, bitmap);
						}
					}
				}
			}

		}

    }

	//Function to set the bitmap on the imageView with a fade-in animation
	public static void setImageWithAnimation(final Context context, final ImageView imageView, final Bitmap bitmap) {
		// The bitmap is shown at once, and the fade-in animates it into view.
		imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
		final Animation loadAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		if (loadAnimation != null) {
			// After the animation's duration, clear all animation state and set a fresh drawable,
			// so the view ends fully shown with no animation attached.
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAnimation.cancel();
					loadAnimation.reset();
					imageView.clearAnimation();
					imageView.setAnimation(null);
					// An int argument selects ImageView's image alpha on a 0–255 scale. 255 is
					// fully opaque.
					imageView.setAlpha(255);
					imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
					imageView.requestLayout();
				}
			}, loadAnimation.getDuration());
			imageView.startAnimation(loadAnimation);
		}
	}

}
