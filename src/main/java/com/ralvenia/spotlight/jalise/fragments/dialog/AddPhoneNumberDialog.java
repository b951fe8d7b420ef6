/*
 * Collects a contact name and phone number in an alert dialog and hands them to a registered
 * callback as a Contact. When the dialog is built, the SIM country ISO is matched against the
 * CountryCodes array to fill a "+code" label in front of the number field. The positive button
 * validates the input, stores the formatted number and sets the hasValue and candismiss flags. The
 * dismiss listener installed in onStart reads those flags afterwards. The callback must be
 * registered through setOnContactAddedListener before the dialog is dismissed, or no Contact is
 * produced.
 */
package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.HashMap;

public class AddPhoneNumberDialog extends PCCDialog {

    /**
     * Flags written by the button handlers and read by the dismiss listener: hasValue is true
     * after the positive button and false after the negative one, and candismiss is true only when
     * the last validation passed. With these starting values, a dismissal before any button click
     * reports nothing.
     */
    boolean candismiss = true, hasValue = false;
    private View.OnClickListener clickListener;
    private TextView countryCode;
    private EditText contacNameEntry, phoneNumberEntry;
    /**
     * The full formatted number, built by the positive button and later copied into the Contact by
     * the dismiss listener.
     */
    String phonenumber = "";
    private HashMap<String, String> countryLookupMap;
    private OnContactAddedListener listener;
    private TextInputLayout inputLayoutName, inputLayoutNumber;

    public AddPhoneNumberDialog() {
        this.countryLookupMap = CommonStuff.LoadCountries();
    }

    public void setOnContactAddedListener(OnContactAddedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check that it is request 1 with an OK result
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("country_code");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme is replaced.
        setStyle(0, com.ralvenia.spotlight.jalise.R.style.CustomDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity ctx = getActivity();
        Context themedContext = null;
        // Picks the app's dialog theme when CommonStuff.isHoneyCombAndAbove() is true and the
        // platform Theme_Dialog otherwise; the builder below is created with this wrapper.
        if (CommonStuff.isHoneyCombAndAbove())
            themedContext = new ContextThemeWrapper(ctx, com.ralvenia.spotlight.jalise.R.style.CustomDialogTheme);
        else
            themedContext = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // Upper-cased so it can be compared with the ISO part of each CountryCodes entry.
        String CountryID = telephonyManager.getSimCountryIso().toUpperCase();
        String[] countryCodeEntries = ctx.getResources().getStringArray(R.array.CountryCodes);
        String dialCode = "";
        // Each entry is "code,ISO", and the first entry whose ISO matches wins. For example,
        // "44,GB" with SIM ISO "gb" yields "44". Every entry needs a comma, or g[1] throws. If
        // nothing matches, dialCode stays "" and the label shows only "+".
        for (int i = 0; i < countryCodeEntries.length; i++) {
            String[] g = countryCodeEntries[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                dialCode = g[0];
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setCancelable(true);
        builder.setTitle(R.string.add_number_to_block_list);
        View v = ctx.getLayoutInflater().inflate(
                com.ralvenia.spotlight.jalise.R.layout.block_list_add_number, null);

        inputLayoutName = (TextInputLayout) v.findViewById(R.id.contactViewInputLayout);
        inputLayoutNumber = (TextInputLayout) v.findViewById(R.id.phoneNumberViewInputLayout);

        this.countryCode = (TextView) v.findViewById(com.ralvenia.spotlight.jalise.R.id.countryCode);

        phoneNumberEntry = (EditText) v
                .findViewById(com.ralvenia.spotlight.jalise.R.id.phoneNumber);
        phoneNumberEntry.setHintTextColor(getResources().getColor(R.color.black_50));
        contacNameEntry = (EditText) v
                .findViewById(R.id.contact_name);
        contacNameEntry.setHintTextColor(getResources().getColor(R.color.black_50));

        // For the "44,GB" example the label reads "+44"; when no entry matched it is just "+".
        countryCode.setText(String.format("+%s", dialCode));

        builder.setView(v);
        builder.setPositiveButton(com.ralvenia.spotlight.jalise.R.string.next, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Activity ctx = getActivity();
                String contactName = contacNameEntry.getText().toString();
                // The label text is joined to the typed digits, so "+44" and "7700900123" become
                // "+447700900123" before formatting.
                phonenumber = String.format("%s%s", countryCode.getText(), phoneNumberEntry.getText().toString());
                phonenumber = CommonStuff.getProperFormattedTelephoneNumber(phonenumber);
                hasValue = true;
                String dismissString = "";
                // The checks run in order: name, then raw number, then formatted number. Only the
                // first failure gets an inline error and a message, and each failure clears
                // candismiss.
                if (contactName.equals("")) {
                    dismissString = "Name cannot be empty";
                    candismiss = false;
                    contacNameEntry.setCursorVisible(true);
                    contacNameEntry.setFocusable(true);
                    inputLayoutName.setErrorEnabled(true);
                    inputLayoutName.setError(dismissString);
                    // The activity window is asked to keep the soft keyboard visible only if the
                    // field actually takes focus; focus is then cleared again.
                    if(contacNameEntry.requestFocus()) {
                        ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        contacNameEntry.clearFocus();
                    }
                }else if (phoneNumberEntry.getText().toString().trim().equals("")) {
                    dismissString = "Phone Number cannot be empty";
                    candismiss = false;
                    phoneNumberEntry.setCursorVisible(true);
                    phoneNumberEntry.setFocusable(true);
                    inputLayoutNumber.setErrorEnabled(true);
                    inputLayoutNumber.setError(dismissString);
                    if(phoneNumberEntry.requestFocus()) {
                        ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        phoneNumberEntry.clearFocus();
                    }
                } else if (!CommonStuff.isValidPhoneNumber(phonenumber.trim())) {
                    dismissString = "Phone Number has to be a valid phone number";
                    candismiss = false;
                    phoneNumberEntry.setCursorVisible(true);
                    phoneNumberEntry.setFocusable(true);
                    inputLayoutNumber.setErrorEnabled(true);
                    inputLayoutNumber.setError(dismissString);
                    if(phoneNumberEntry.requestFocus()) {
                        ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        phoneNumberEntry.clearFocus();
                    }
                } else {
                    candismiss = true;
                }
                // Any failure is also sent as a sticky broadcast, with the message under
                // "popupMessage" and the close-activity extra set to true.
                if (!candismiss) {
                    Intent messageIntent = new Intent(
                            "com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                    messageIntent.putExtra("popupMessage",
                            dismissString);
                    messageIntent
                            .putExtra(
                                    "com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY",
                                    true);
                    ctx.sendStickyBroadcast(messageIntent);

                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            // Clearing hasValue makes the dismiss listener skip building a Contact.
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                hasValue = false;
            }
        });
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        CommonStuff.showAlert(d);
        // Installed in onStart because getDialog() returns the dialog only after onCreateDialog
        // has run. AlertDialog buttons close the dialog after their click handler, so this
        // listener sees the flags that handler has just set.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(final DialogInterface dialog) {
                if (!hasValue) {
                    dialog.dismiss();

                } else {
                    if (candismiss) {
                        // Without a registered callback nothing is built, and the method returns
                        // before calling dismiss.
                        if (listener == null)
                            return;
                        // The name is read from the field again at dismiss time, while the number
                        // is the value stored by the click handler.
                        String name = contacNameEntry.getText().toString();


                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setNumber(phonenumber);
                        listener.OnContactAdded(contact);
                        dialog.dismiss();
                    }
                }
            }

        });

    }

    /**
     * Receives a new Contact holding the typed name and the formatted number.
     */
    public interface OnContactAddedListener {
        public void OnContactAdded(Contact contact);
    }

}
