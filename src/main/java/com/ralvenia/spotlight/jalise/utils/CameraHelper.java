/*
 * Reports whether a picture can be taken. Some activity must handle the image-capture intent, and
 * on Jelly Bean MR1 or later the device must also report at least one camera.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

public class CameraHelper {
    public static final String TAG = CameraHelper.class.getName();

    @SuppressLint("NewApi")
    public static boolean isCameraAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean any = !pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();

        return CommonStuff.isJellyBeanMR1AndAbove() ? pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && any : any;
    }
}
