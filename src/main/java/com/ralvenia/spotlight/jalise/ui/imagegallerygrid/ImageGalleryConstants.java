/*
 * Shared request codes and intent extra keys for the image gallery screens.
 */
package com.ralvenia.spotlight.jalise.ui.imagegallerygrid;

public class ImageGalleryConstants {

    public static final int PHOTO_PICKER_REQUEST_CODE = 10001;
    public static final int CAPTURE_PHOTO_REQUEST_CODE = 10002;
    /**
     * Image id that marks the camera tile at the head of the gallery list instead of a stored
     * photo.
     */
    public static final long CAMERA_ICON_VIEW_TAG = 0;
    public static final String EXTRA_FRAGMENT_USAGE = "extra_fragment_usage";
    public static final String PHOTO_SELECT_PREVIEW = "photo_select_preview";
    public static final String EXTRA_RESOURCE_PATH = "resource_path";
}
