package com.ralvenia.spotlight.jalise.syncadapter;

/**
 * State of group photo uploads, read by the photo screens to show their progress spinner.
 */
public class GroupPhotoUploadService {

    // Whether a group upload is currently in progress.
    public static boolean sIsCurrentlyUploading = false;
}
