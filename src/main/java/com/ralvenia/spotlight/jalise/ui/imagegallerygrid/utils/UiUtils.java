package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;

public class UiUtils {
    private static final String TAG = UiUtils.class.getSimpleName();

    /**
     * Launch an activity to create an image
     * <p>
     * Launches an activity for the {@link MediaStore#ACTION_IMAGE_CAPTURE} Intent; if no
     * activity can handle it, the error is logged
     *
     * @param callingFragment fragment that receives the result
     * @param desiredImageFileLocation uri where the captured image is to be written
     */
    public static void launchImageCaptureActivity(Fragment callingFragment, Uri desiredImageFileLocation) {
        // If either argument is null, nothing happens and nothing is logged.
        if (callingFragment != null && desiredImageFileLocation != null) {
            // With EXTRA_OUTPUT set, the camera app writes the image to that uri instead of
            // returning it in the result data.
            Intent createPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Specify that we want this activity to return a URI for an output file
            createPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, desiredImageFileLocation);

            // The result comes back to the fragment's onActivityResult. A missing camera app is
            // only logged, and no result arrives.
            try {
                // Make our fragment start the activity and return a result to onActivityResult when we are finished
                callingFragment.startActivityForResult(createPhotoIntent, ImageGalleryConstants.CAPTURE_PHOTO_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Camera activity not found");
            }
        }
    }
}
