/*
 * Helpers for the image-capture activity: one builds a capture intent that writes the photo to a
 * given Uri, the other checks whether a camera can be used.
 */
package com.ralvenia.spotlight.jalise.picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class CameraUtils {

    static Intent createCameraIntent(Uri fileUri) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return cameraIntent;
    }

    public static boolean isCameraAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Needs at least one activity that handles image capture; on API 17 and later the device
        // must also report a front or back camera through FEATURE_CAMERA_ANY.
        boolean intentAvailable = !packageManager.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean cameraAny = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

            return intentAvailable && cameraAny;
        }

        return intentAvailable;
    }
}
