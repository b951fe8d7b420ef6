package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.ImageUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCacheUtils {

    private static final String TAG = "ImageCacheUtils";

    /**
     * Decoded bitmaps by uri and size, up to 8 MB.
     */
    private static final LruCache<String, Bitmap> sBitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The image at uri, turned upright, reduced by the largest power of two that keeps both sides at
     * least size pixels. uri is a content or file uri, or with a null context a file uri or a plain
     * path. Results are cached by uri and size. Null when the image cannot be read.
     */
    public static Bitmap getResizedBitmap(Context context, Uri uri, int size) {
        String key = uri + "@" + size;
        Bitmap bitmap = sBitmaps.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImageUtils.reorientImage(bitmap, uri, context);
        sBitmaps.put(key, bitmap);
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context != null && uri.getScheme() != null
                    ? context.getContentResolver().openInputStream(uri)
                    : new FileInputStream(uri.getPath());
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Could not read image " + uri, e);
            return null;
        } finally {
            MiscUtils.closeQuietly(in);
        }
    }
}
