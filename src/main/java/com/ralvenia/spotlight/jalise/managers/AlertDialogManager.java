/*
 * Shows Android alert dialogs while tracking, in one shared static flag, whether one of its
 * dialogs is on screen. Every showDialog path goes through canShowDialog, which claims the flag,
 * and every dialog built by showDialog carries mDialogDismissedListener, which releases the flag
 * when that dialog is dismissed. LOW priority requests are dropped while the flag is held; HIGH
 * ones always show. The overloads taking Integer resource ids resolve them to strings through the
 * context and forward to the String or CharSequence overloads, which build and show the dialog.
 * checkIfNumberIsThere builds its own confirmation dialog and neither checks nor sets the flag.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ralvenia.spotlight.jalise.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class to ensure visibility of a single AlertDialog at a time.  AlertDialogs will not be
 * shown if another AlertDialog is already visible.
 */
public class AlertDialogManager {
    /**
     * Indicates the priority that the alert dialog should be shown with.  Low priority alert dialogs are not shown
     * if another dialog is visible.
     */
    public enum Priority {
        /**
         * Shown even when another dialog holds the flag, and takes the flag over.
         */
        HIGH,
        /**
         * Dropped without any feedback when the flag is already held.
         */
        LOW
    }

    /**
     * Created lazily by getInstance; only checkIfNumberIsThere needs an instance, since every
     * showDialog overload is static.
     */
    private static AlertDialogManager mInstance;
    /**
     * True from the moment canShowDialog grants a dialog until that dialog is dismissed; being
     * static, it is shared by every caller in the process.
     */
    private static final AtomicBoolean mIsDialogVisible = new AtomicBoolean(false);

    public static AlertDialogManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlertDialogManager();
        }
        return mInstance;
    }

    /**
     * Receives true from the Yes button and false from the No button of checkIfNumberIsThere.
     */
    public interface UserActionListener
    {
        public void onUserAction(boolean confirmed);
    }

    public interface ActionConsentGivenListener {
        void onConsentGiven(boolean consented);
    }

    Activity activity;

    /**
     * Default button action when a caller passes a null listener; cancel() dismisses the dialog,
     * which fires mDialogDismissedListener and clears the flag.
     */
    private final static DialogInterface.OnClickListener mCloseDialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Close the dialog.
            dialogInterface.cancel();
        }
    };

    /**
     * Without this listener the flag would stay true after the first dialog closed, and every
     * later LOW priority dialog would be dropped.
     */
    private final static DialogInterface.OnDismissListener mDialogDismissedListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            AlertDialogManager.mIsDialogVisible.set(false);
        }
    };

    /**
     * Asks the user to confirm a phone number without touching the visibility flag, so it can
     * appear over another dialog and does not block later ones. The number is built as "+(" +
     * countryId + ")" + mobileNo, so "44" and "7000" give "+(44)7000", and is put into the
     * WizardVerifyIsYourNumber string with String.format, which therefore needs a placeholder for
     * it. userAction is called without a null check, so it must not be null.
     */
    public void checkIfNumberIsThere(Context context, String countryId, String mobileNo, final UserActionListener userAction)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        String wizard_title = context.getResources().getString(R.string.confirm);
        alertDialogBuilder.setTitle(wizard_title);

        // set dialog message
        String consent_msg = context.getResources().getString(R.string.WizardVerifyIsYourNumber);

        String number = "+("+countryId+")"+mobileNo;

        alertDialogBuilder.setMessage(String.format(consent_msg, number));
        alertDialogBuilder
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        userAction.onUserAction(true);

                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        userAction.onUserAction(false);

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Decides whether a dialog may be shown and, if so, claims the flag. A null context yields
     * false and leaves the flag as it is. HIGH always sets the flag and returns true. LOW uses
     * compareAndSet so checking and claiming happen as one atomic step: with the flag false, the
     * first LOW call gets true and sets it, and a second LOW call before dismissal gets false.
     */
    private static boolean canShowDialog(Context context, Priority priority) {
        boolean result = false;
        if (context != null) {
            if (priority == Priority.HIGH) {
                mIsDialogVisible.set(true);
                result = true;
            } else {
                result = mIsDialogVisible.compareAndSet(false, true);
            }
        }
        return result;
    }

    /**
     * Used to display an alert dialog if another alert dialog hasn't already been displayed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showDialog(Context context, CharSequence title, CharSequence message,
            String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
            DialogInterface.OnClickListener negativeButtonListener, Priority priority) {
        // Cancelable two-button form. Null listeners fall back to mCloseDialog, the negative label
        // is always R.string.cancel, and a null title or message is left unset.
        // Builder.setOnDismissListener needs API 17, hence the TargetApi annotation.
        if (canShowDialog(context, priority)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setOnDismissListener(mDialogDismissedListener)
                    .setPositiveButton(positiveButtonText,
                            positiveButtonListener == null ? mCloseDialog : positiveButtonListener)
                    .setNegativeButton(R.string.cancel, negativeButtonListener == null ? mCloseDialog : negativeButtonListener);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Two-button form whose positive button only closes the dialog, with positiveButtonText as its
     * label. It never calls setCancelable, so the builder default applies, and only the negative
     * listener is taken, falling back to mCloseDialog when null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showDialog(Context context, CharSequence title, CharSequence message,
            String positiveButtonText, DialogInterface.OnClickListener negativeButtonListener, Priority priority) {
        if (canShowDialog(context, priority)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setOnDismissListener(mDialogDismissedListener)
                    .setPositiveButton(positiveButtonText, mCloseDialog)
                    .setNegativeButton(R.string.cancel, negativeButtonListener == null ? mCloseDialog : negativeButtonListener);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Resource ids are resolved with context.getString before any priority check, so context must
     * be non-null here even though canShowDialog itself accepts null. A null title or message id
     * leaves that part out of the dialog.
     */
    public static void showDialog(Context context, Integer title, Integer message,
                                  int negativeButtonTextResId, DialogInterface.OnClickListener negativeButtonListener, int positiveButtonTextResId,
                                  DialogInterface.OnClickListener positiveButtonListener, Priority priority) {
        // Only use the title and message if they aren't null
        String titleStr = title != null ? context.getString(title) : null;
        String messageStr = null;
        if (message != null) {
            messageStr = context.getString(message);
        }

        // Show the dialog
        showDialog(context, titleStr, messageStr, context.getString(negativeButtonTextResId), negativeButtonListener,
                context.getString(positiveButtonTextResId), positiveButtonListener, priority);
    }

    /**
     * Forwards to the cancelable CharSequence form with a custom positive label; either listener
     * may be null and then just closes the dialog.
     */
    public static void showDialog(Context context, Integer title, Integer message, int positiveButtonTextResId,
            DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener,
            Priority priority) {
        // Only use the title and message if they aren't null
        String titleStr = title != null ? context.getString(title) : null;
        String messageStr = null;
        if (message != null) {
            messageStr = context.getString(message);
        }

        showDialog(context, titleStr, messageStr, context.getString(positiveButtonTextResId), positiveButtonListener,
                negativeButtonListener, priority);
    }

    /**
     * With String arguments this call binds to the non-cancelable single-button overload, since
     * its String signature is the most specific match.
     */
    public static void showDialog(Context context, Integer title, Integer message, int positiveButtonTextResId,
            DialogInterface.OnClickListener positiveButtonListener, Priority priority) {
        // Only use the title and message if they aren't null
        String titleStr = title != null ? context.getString(title) : null;
        String messageStr = null;
        if (message != null) {
            messageStr = context.getString(message);
        }

        // Show the dialog
        showDialog(context, titleStr, messageStr, context.getString(positiveButtonTextResId), positiveButtonListener, priority);
    }

    /**
     * Labels the buttons with R.string.OK and R.string.cancel and forwards to the private
     * cancelable two-button builder.
     */
    public static void showDialog(Context context, Integer title, Integer message,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
            Priority priority) {
        // Only use the title and message if they aren't null
        String titleStr = title != null ? context.getString(title) : null;
        String messageStr = null;
        if (message != null) {
            messageStr = context.getString(message);
        }

        // Show the dialog
        showDialog(context, titleStr, messageStr, context.getString(R.string.OK), positiveListener,
                context.getString(R.string.cancel), negativeListener, priority);
    }

    /**
     * Produces a single, non-cancelable OK button; a null positiveListener makes OK simply close
     * the dialog.
     */
    public static void showDialog(Context context, Integer title, Integer message, DialogInterface.OnClickListener positiveListener,
            Priority priority) {
        // Only use the title and message if they aren't null
        String titleStr = title != null ? context.getString(title) : null;
        String messageStr = null;
        if (message != null) {
            messageStr = context.getString(message);
        }

        // Show the dialog
        showDialog(context, titleStr, messageStr, context.getString(R.string.OK), positiveListener, priority);
    }

    /**
     * A null listener here means the OK button only closes the dialog.
     */
    public static void showDialog(Context context, Integer title, Integer message, Priority priority) {
        showDialog(context, title, message, null, priority);
    }

    /**
     * Uses LOW priority, so it is dropped while another dialog from this class is visible, and
     * repeated network failures do not stack several error dialogs.
     */
    public static void showNetworkErrorDialog(Context context) {
        showNetworkErrorDialogWithCallback(context, null);
    }

    public static void showNetworkErrorDialogWithCallback(Context context, DialogInterface.OnClickListener onOkClickedCallback) {
        showDialog(context, R.string.network_error_loading_data_title, R.string.network_error_loading_data,
                onOkClickedCallback, Priority.LOW);
    }

    /**
     * Non-cancelable, so the back key cannot close it; the flag is released only when the button
     * dismisses the dialog.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showDialog(Context context, String title, String message, String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonListener, Priority priority) {
        if (canShowDialog(context, priority)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setOnDismissListener(mDialogDismissedListener)
                    .setPositiveButton(positiveButtonText, positiveButtonListener == null ? mCloseDialog: positiveButtonListener);

            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Shared builder for the two-button forms whose labels are already resolved. Both buttons fall
     * back to mCloseDialog, and because the dialog is cancelable, back also closes it, which still
     * triggers the dismiss listener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void showDialog(Context context, String title, String message, String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonListener, String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonListener, Priority priority) {
        if (canShowDialog(context, priority)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setOnDismissListener(mDialogDismissedListener)
                    .setPositiveButton(positiveButtonText, positiveButtonListener == null ? mCloseDialog: positiveButtonListener)
                    .setNegativeButton(negativeButtonText, negativeButtonListener == null ? mCloseDialog: negativeButtonListener);

            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
