package com.ralvenia.spotlight.jalise.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui.FullScreenImageActivity;

public class GUIUtils {

    private static final String TAG = "GUIUtils";

    /**
     * Returns a new width x height bitmap: source scaled to cover it, keeping its proportions, and
     * cut to the middle. The source is left as it was.
     */
    public static Bitmap centerCropBitmap(Bitmap source, int height, int width) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        return MiscUtils.dpToPx(context, dp);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return MiscUtils.drawableToBitmap(drawable);
    }

    /**
     * Sets the text and hides the view when it is empty.
     */
    public static void setTextAndVisibility(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Height in pixels of text laid out at most width pixels wide.
     */
    public static int measureTextHeight(CharSequence text, int width, float textSize, Typeface typeface) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getHeight();
    }

    /**
     * Shows the image full screen with a Use or Remove button; the choice comes back to the
     * activity's onActivityResult with request code PHOTO_PICKER_REQUEST_CODE and the image's uri
     * in "resource_path" (none for Remove).
     */
    public static void launchImageFullScreen(Activity activity, Uri imageUri,
                                             FullScreenImageActivity.FullScreenFragmentUsage usage) {
        Intent intent = new Intent(activity, FullScreenImageActivity.class);
        intent.putExtra(ImageGalleryConstants.EXTRA_RESOURCE_PATH, imageUri.toString());
        intent.putExtra(ImageGalleryConstants.EXTRA_FRAGMENT_USAGE, usage.ordinal());
        activity.startActivityForResult(intent, ImageGalleryConstants.PHOTO_PICKER_REQUEST_CODE);
    }

    /**
     * Opens the camera to take a photo into imageUri; the result comes back to the activity's
     * onActivityResult with request code CAPTURE_PHOTO_REQUEST_CODE. Without a camera app only an
     * error is logged.
     */
    public static void launchImageCaptureActivity(Activity activity, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            activity.startActivityForResult(intent, ImageGalleryConstants.CAPTURE_PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Camera activity not found");
        }
    }
}
