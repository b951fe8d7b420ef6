package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageInfo;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageViewInfo;
import com.ralvenia.spotlight.jalise.utils.ImageCacheUtils;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading for the gallery grid and the share screen. An ImageView's tag is an ImageViewInfo
 * naming the image it shows and the task loading it.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private LruCache<Long, Bitmap> mCache;

    /**
     * Thumbnails already in this cache are shown without a load.
     */
    public void setCache(LruCache<Long, Bitmap> cache) {
        mCache = cache;
    }

    /**
     * Cancels the load running for imageView, if any.
     */
    public void cancelLoadingTask(ImageView imageView) {
        Object tag = imageView.getTag();
        if (tag instanceof ImageViewInfo) {
            ImageViewInfo viewInfo = (ImageViewInfo) tag;
            if (viewInfo.loadingTask != null) {
                viewInfo.loadingTask.cancel(true);
                viewInfo.loadingTask = null;
            }
        }
    }

    /**
     * Task loading info's media store thumbnail, size pixels square, into imageView, which is tagged
     * with info and the task. A thumbnail in the cache is shown at once and null is returned.
     */
    public MediaStoreThumbnailTask getMediaStoreThumbnailTask(Context context, ImageView imageView, ImageInfo info, int size) {
        cancelLoadingTask(imageView);
        Bitmap cached = mCache != null ? mCache.get(info.imageId) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            imageView.setTag(new ImageViewInfo(info));
            return null;
        }
        MediaStoreThumbnailTask task = new MediaStoreThumbnailTask(context, imageView, info, size, mCache);
        imageView.setTag(new ImageViewInfo(info, task));
        return task;
    }

    /**
     * Runs the task on the shared thread pool, so thumbnails load side by side. Null is ignored.
     */
    public void executeTaskForSystem(AsyncTask<Void, ?, ?> task) {
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the image at uri in the background, at least size pixels on each side and upright, and
     * shows it in imageView.
     */
    public void setResizedMediaStoreImage(final Context context, final ImageView imageView, final Uri uri, final int size) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageCacheUtils.getResizedBitmap(context, uri, size);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The bitmap turned by the rotation recorded for the image at uri: the media store's orientation
     * for a content uri, the EXIF orientation for a file. The bitmap itself when there is none.
     */
    public static Bitmap reorientImage(Bitmap bitmap, Uri uri, Context context) {
        int degrees = 0;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                if (context != null) {
                    Cursor cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            degrees = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                }
            } else if (uri.getPath() != null) {
                switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not read the orientation of " + uri, e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The image file at path cut to the middle and scaled to width x height; null when it cannot be
     * read.
     */
    public static Bitmap scaleBitmap(String path, int width, int height) {
        Bitmap bitmap = ImageCacheUtils.getResizedBitmap(null, Uri.fromFile(new File(path)), Math.max(width, height));
        return bitmap != null ? ThumbnailUtils.extractThumbnail(bitmap, width, height) : null;
    }

    /**
     * Writes the image at uri, upright and scaled down to fit maxWidth x maxHeight (turned to the
     * image's orientation), as a JPEG in the app's cache folder. Returns the file's path, or null on
     * failure.
     */
    public static String getResizedImage(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap bitmap = ImageCacheUtils.getResizedBitmap(context, uri, Math.min(maxWidth, maxHeight));
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(maxWidth, maxHeight);
        int shortSide = Math.min(maxWidth, maxHeight);
        boolean landscape = bitmap.getWidth() >= bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) (landscape ? longSide : shortSide) / bitmap.getWidth(),
                (float) (landscape ? shortSide : longSide) / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(context.getCacheDir(), "resized_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Could not write the resized image", e);
            return null;
        } finally {
            MiscUtils.closeQuietly(out);
        }
    }

    /**
     * Adds the photo the camera wrote to fileName in external storage to the media store, then hands
     * its file uri to the callback (when the file exists) and reports completion.
     */
    public static class SaveImageTask extends AsyncTask<Void, Void, Uri> {
        private final OnSaveImageTaskCompleted mCallback;
        private final Context mContext;
        private final String mFileName;

        public SaveImageTask(OnSaveImageTaskCompleted callback, Context context, String fileName) {
            mCallback = callback;
            mContext = context.getApplicationContext();
            mFileName = fileName;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            File file = new File(Environment.getExternalStorageDirectory(), mFileName);
            if (!file.exists()) {
                Log.w(TAG, "Photo " + file + " was not written");
                return null;
            }
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return Uri.fromFile(file);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                mCallback.setImageUri(uri);
            }
            mCallback.onTaskCompleted();
        }
    }
}
