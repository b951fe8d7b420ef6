/*
 * A DialogFragment that builds an AlertDialog from a Bundle of texts, resource ids and flags, plus
 * click and cancel listeners held as plain fields. The nested Builder fills that Bundle; create
 * puts it into the fragment's arguments and hands the listeners over through setClickListeners and
 * setCancelListener. onCreate dismisses the fragment when a configured button or item list has no
 * listener, and onCreateDialog then maps each argument onto an AlertDialog.Builder. Only the
 * Bundle survives as fragment arguments, so a fragment recreated by the system comes back with its
 * texts but null listeners and is dismissed by the check in onCreate.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.ralvenia.spotlight.jalise.R;

@SuppressWarnings({"unused", "ConstantConditions"})
public class AlertDialogFragment2 extends DialogFragment {

    private static final String TAG = AlertDialogFragment2.class.getSimpleName();

    // Bundle keys written by the Builder and read back in onCreateDialog.
    private static final String DIALOG_NAME = "dialogName";
    private static final String DISMISSABLE = "dismissable";
    private static final String ICON = "icon";
    private static final String ITEMS_CHAR_SEQ = "items_char_seq";
    private static final String ITEMS_INT = "items_int";
    private static final String MESSAGE = "message";
    private static final String NEGATIVE_MSG = "negativeMsg";
    private static final String NEUTRAL_MSG = "neutralMsg";
    private static final String POSITIVE_MSG = "positiveMsg";
    private static final String SINGLE_CHOICE_ITEMS = "single_choice_items";
    private static final String SINGLE_CHOICE_ITEMS_CHAR_SEQ = "single_choice_items_char_seq";
    private static final String SINGLE_CHOICE_ITEMS_INITIAL = "single_choice_items_initial";
    private static final String TITLE = "title";

    // Kept only in memory; they are never stored in the arguments.
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnClickListener itemClickListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener positiveListener;

    // Returns false for null arguments. Otherwise it returns false as soon as a button or an item
    // list is present by key but has no listener. Example: POSITIVE_MSG set with positiveListener
    // null gives false. Presence is checked, not content, so an empty text still demands a
    // listener.
    private boolean checkAllButtons(Bundle arguments) {
        boolean valid = false;

        if (arguments != null) {
            valid = true;
            boolean hasPositiveButton = arguments.containsKey(POSITIVE_MSG);
            boolean hasNegativeButton = arguments.containsKey(NEGATIVE_MSG);
            boolean hasNeutralButton = arguments.containsKey(NEUTRAL_MSG);
            boolean hasItems = arguments.containsKey(ITEMS_INT) ||
                    arguments.containsKey(SINGLE_CHOICE_ITEMS) ||
                    arguments.containsKey(SINGLE_CHOICE_ITEMS_CHAR_SEQ) ||
                    arguments.containsKey(ITEMS_CHAR_SEQ);

            if (hasNegativeButton && negativeListener == null) valid = false;
            if (valid && hasPositiveButton && positiveListener == null) valid = false;
            if (valid && hasNeutralButton && neutralListener == null) valid = false;
            if (valid && hasItems && itemClickListener == null) valid = false;
        }

        return valid;
    }

    /**
     * Create a new dialog fragment
     */
    public static AlertDialogFragment2 newInstance(Bundle arguments) {
        AlertDialogFragment2 fragment = new AlertDialogFragment2();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses before any dialog is built when the configuration and listeners do not match.
        if (!checkAllButtons(getArguments())) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 means no icon was set.
        int icon = getArguments().getInt(ICON, -1);

        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        String positiveMsg = getArguments().getString(POSITIVE_MSG);
        String negativeMsg = getArguments().getString(NEGATIVE_MSG);
        String neutralMsg = getArguments().getString(NEUTRAL_MSG);

        // Wraps the activity in CustomDialogTheme so the dialog takes that style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
        if (icon != -1) builder.setIcon(icon);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        // A button appears only with non-empty text and a listener; empty text that passed
        // checkAllButtons simply yields no button.
        if (!TextUtils.isEmpty(positiveMsg) && positiveListener != null) {
            builder.setPositiveButton(positiveMsg, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeMsg) && negativeListener != null) {
            builder.setNegativeButton(negativeMsg, negativeListener);
        }
        if (!TextUtils.isEmpty(neutralMsg) && neutralListener != null) {
            builder.setNeutralButton(neutralMsg, neutralListener);
        }

        // Only the first matching list is shown: the single-choice resource, then the
        // single-choice array, then the plain resource, then the plain array. The single-choice
        // branches also need the initial index, which the Builder always writes together with the
        // list.
        if (getArguments().containsKey(SINGLE_CHOICE_ITEMS) && getArguments().containsKey(SINGLE_CHOICE_ITEMS_INITIAL)) {
            builder.setSingleChoiceItems(getArguments().getInt(SINGLE_CHOICE_ITEMS), getArguments().getInt(SINGLE_CHOICE_ITEMS_INITIAL), itemClickListener);
        } else if (getArguments().containsKey(SINGLE_CHOICE_ITEMS_CHAR_SEQ) && getArguments().containsKey(SINGLE_CHOICE_ITEMS_INITIAL)) {
            builder.setSingleChoiceItems(getArguments().getCharSequenceArray(SINGLE_CHOICE_ITEMS_CHAR_SEQ), getArguments().getInt(SINGLE_CHOICE_ITEMS_INITIAL), itemClickListener);
        } else if (getArguments().containsKey(ITEMS_INT) && itemClickListener != null) {
            builder.setItems(getArguments().getInt(ITEMS_INT), itemClickListener);
        } else if (getArguments().containsKey(ITEMS_CHAR_SEQ) && itemClickListener != null) {
            builder.setItems(getArguments().getCharSequenceArray(ITEMS_CHAR_SEQ), itemClickListener);
        }

        // Not cancelable unless Builder.setCancelable(true) was called. It is set on the fragment
        // as well because DialogFragment applies its own cancelable flag to the dialog, overriding
        // the builder's.
        boolean cancelable = getArguments().getBoolean(DISMISSABLE, false);
        builder.setCancelable(cancelable);
        setCancelable(cancelable);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only for a cancel, such as back or a touch outside; a button click dismisses
        // without calling this.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Sets a listener to be invoked when the dialog is canceled.
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Set the listeners for this dialog
     */
    public void setClickListeners(
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener neutralListener,
            DialogInterface.OnClickListener itemClickListener) {

        // Null is allowed for each listener, but a null for a configured button or list makes
        // onCreate dismiss the fragment.
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = neutralListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Display the Dialog
     */
    public void show(FragmentManager fragmentManager, String tag, boolean allowingStateLoss) {
        // If the state is already saved, show throws IllegalStateException. With allowingStateLoss
        // true that exception is dropped and the dialog is simply not shown.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException ex) {
            if (!allowingStateLoss) {
                throw ex;
            }
        }
    }

    // Collects texts and ids in a Bundle and listeners in fields; the Builder's own setters are
    // what keep keys and listeners paired.
    public final static class Builder {

        private final Bundle config;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener itemClickListener;

        public Builder() {
            config = new Bundle();
        }

        public AlertDialogFragment2 create() {
            AlertDialogFragment2 dialog = AlertDialogFragment2.newInstance(config);
            dialog.setClickListeners(positiveListener, negativeListener, neutralListener, itemClickListener);
            // When no cancel listener was set, the fragment's field stays null and cancel does
            // nothing extra.
            if (cancelListener != null) {
                dialog.setCancelListener(cancelListener);
            }
            return dialog;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            config.putBoolean(DISMISSABLE, cancelable);
            return this;
        }

        public Builder setIcon(int resId) {
            config.putInt(ICON, resId);
            return this;
        }

        /**
         * All four item setters share itemClickListener, so the last call decides the listener,
         * while onCreateDialog decides which list is shown.
         */
        public Builder setItems(int resId, DialogInterface.OnClickListener listener) {
            config.putInt(ITEMS_INT, resId);
            itemClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            config.putCharSequenceArray(ITEMS_CHAR_SEQ, items);
            itemClickListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            config.putString(MESSAGE, message);
            return this;
        }

        /**
         * Stored under DIALOG_NAME alongside the other arguments.
         */
        public Builder setMetricKeyName(String dialogName) {
            config.putString(DIALOG_NAME, dialogName);
            return this;
        }

        /**
         * A null listener with a button name makes the resulting fragment dismiss itself in
         * onCreate.
         */
        public Builder setNegativeButton(String buttonName, DialogInterface.OnClickListener listener) {
            config.putString(NEGATIVE_MSG, buttonName);
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String buttonName, DialogInterface.OnClickListener listener) {
            config.putString(NEUTRAL_MSG, buttonName);
            neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonName, DialogInterface.OnClickListener listener) {
            config.putString(POSITIVE_MSG, buttonName);
            positiveListener = listener;
            return this;
        }

        /**
         * The choice is the index checked at first; AlertDialog treats -1 as no item checked.
         */
        public Builder setSingleChoiceItems(int resId, int choice, DialogInterface.OnClickListener listener) {
            config.putInt(SINGLE_CHOICE_ITEMS, resId);
            config.putInt(SINGLE_CHOICE_ITEMS_INITIAL, choice);
            itemClickListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int choice, DialogInterface.OnClickListener listener) {
            config.putCharSequenceArray(SINGLE_CHOICE_ITEMS_CHAR_SEQ, items);
            config.putInt(SINGLE_CHOICE_ITEMS_INITIAL, choice);
            itemClickListener = listener;
            return this;
        }

        /**
         * A null or empty title is left off the dialog.
         */
        public Builder setTitle(String title) {
            config.putString(TITLE, title);
            return this;
        }
    }
}
