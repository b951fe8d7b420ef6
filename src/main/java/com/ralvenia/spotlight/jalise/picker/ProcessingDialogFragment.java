/*
 * Wraps a processing dialog in a DialogFragment so it can be shown and dismissed through the
 * fragment manager.
 */
package com.ralvenia.spotlight.jalise.picker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralvenia.spotlight.jalise.R;

public class ProcessingDialogFragment extends DialogFragment {

    public ProcessingDialogFragment() {
    }

    public static ProcessingDialogFragment newInstance() {
        return new ProcessingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ProgressDialog.show builds and displays the dialog with the processing title and
        // message; the final true makes its progress indeterminate.
        return ProgressDialog.show(getActivity(),
                getString(R.string.photo_picker_dialog_title_processing),
                getString(R.string.photo_picker_dialog_message_processing),
                true);
    }
}
