/*
 * Shows a dialog asking whether to take a photo with the camera or pick one from the gallery, and
 * reports the choice or a cancel to the hosting activity. The host activity must implement
 * PhotoPickerDialogInterface, since each callback casts getActivity() to it and any other host
 * fails with a ClassCastException.
 */
package com.ralvenia.spotlight.jalise.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ralvenia.spotlight.jalise.R;

public class PhotoPickerDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";

    public PhotoPickerDialogFragment() {
    }

    public static PhotoPickerDialogFragment newInstance() {
        return new PhotoPickerDialogFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel first, then the host is told the dialog was dismissed
        // without a choice.
        super.onCancel(dialog);

        ((PhotoPickerDialogInterface) getActivity()).onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Camera is the positive button and gallery the negative one; each click calls the
        // matching host method, and the alert dialog closes after the click.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_picker_pick_photo_title)
                .setMessage(R.string.photo_picker_pick_photo_message)
                .setPositiveButton(R.string.photo_picker_select_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PhotoPickerDialogInterface) getActivity()).onSelectCamera();
                    }
                })
                .setNegativeButton(R.string.photo_picker_select_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PhotoPickerDialogInterface) getActivity()).onSelectGallery();
                    }
                })
                .create();
    }

}
