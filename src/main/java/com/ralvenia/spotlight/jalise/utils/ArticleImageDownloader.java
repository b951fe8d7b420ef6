/*
 * Shows the bitmap produced by the image task in its ImageView, and writes the outcome to the log.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;

public class ArticleImageDownloader extends AsyncUploadImage {

    private static final String TAG = ArticleImageDownloader.class.getSimpleName();

    public ArticleImageDownloader(ImageView mImageView) {
        super(mImageView);
    }

    @Override
    protected void swapImage(Bitmap result) {
        if (null != result) {
            iv.setImageBitmap(result);
            Log.i(TAG, "image download ok！！！");
        } else {
            // With no bitmap, the view shows the transparent drawable instead of keeping any
            // earlier image.
            iv.setImageResource(R.drawable.transparent);
            Log.i(TAG, "image download false！！！");
        }
    }

}
