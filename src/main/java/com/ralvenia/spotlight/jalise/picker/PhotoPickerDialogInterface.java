/*
 * Callbacks a host activity implements to receive the photo picker dialog's camera, gallery or
 * cancel outcome.
 */
package com.ralvenia.spotlight.jalise.picker;

interface PhotoPickerDialogInterface {
    void onSelectCamera();

    void onSelectGallery();

    void onCancel();
}
