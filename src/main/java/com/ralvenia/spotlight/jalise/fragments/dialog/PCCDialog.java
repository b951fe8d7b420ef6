package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: a support DialogFragment, shown with show(getSupportFragmentManager(),
 * tag). Each dialog builds its AlertDialog in onCreateDialog.
 */
public class PCCDialog extends DialogFragment {
}
