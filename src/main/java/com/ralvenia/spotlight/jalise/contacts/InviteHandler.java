/*
 * Drives the contact-invite flow through dialogs and hands the actual sending to InviteIntents.
 * The caller picks the entry point by what the contact has: one email, one phone number, both, or
 * nothing. In the both-case dialog, a button falls through to a multi-address dialog when
 * InviteIntents reports more than one address. The multi-address dialogs list every address
 * pre-checked and share their checked array with a send listener. That listener passes the
 * selection to InviteIntents, or shows the no-information dialog when nothing is checked. Each
 * dialog builder is kept in a field but rebuilt on every call.
 */
package com.ralvenia.spotlight.jalise.contacts;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ralvenia.spotlight.jalise.R;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteHandler {
    private AlertDialog.Builder builderNoContactInfo;
    private AlertDialog.Builder builderPhoneMany;
    private AlertDialog.Builder builderEmailAndPhone;
    private AlertDialog.Builder builderEmailMany;

    private AppCompatActivity activity;
    private InviteIntents inviteIntents;

    public InviteHandler(AppCompatActivity activity) {
        this.activity = activity;

        inviteIntents = new InviteIntents(activity);
    }

    /**
     * Precondition: the contact has exactly one email address. Otherwise handleEmailIntents starts
     * nothing, and its result is not checked here.
     */
    public void handleContactWithOneEmailAddress(final PhoneContact contact) {
        // 1 email address only

        inviteIntents.handleEmailIntents(contact);
    }

    /**
     * Precondition: the contact has exactly one phone number. Otherwise handlePhoneIntents starts
     * nothing, and its result is not checked here.
     */
    public void handleContactWithOnePhoneNumber(final PhoneContact contact) {
        // 1 phone number only

        inviteIntents.handlePhoneIntents(contact);
    }

    /**
     * Shows a dialog to choose between email and short message.
     */
    public void handleContactWithEmailAndPhone(final PhoneContact contact) {
        builderEmailAndPhone = new AlertDialog.Builder(activity);
        builderEmailAndPhone.setTitle(activity.getString(R.string.email_or_short_message));

        // Every CONTACT_NAME placeholder in the string resource is replaced by the contact's name;
        // String.replace throws NullPointerException if that name is null.
        String message = activity.getString(R.string.invite_with_email_or_short_message).replace("CONTACT_NAME", contact.getContactName());


        builderEmailAndPhone.setMessage(message);
        // The email button sends at once when there is exactly one address, and otherwise opens
        // the multi-select email dialog.
        builderEmailAndPhone.setNeutralButton(R.string.email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String response = inviteIntents.handleEmailIntents(contact);

                // Comparing with == works because handleEmailIntents returns the ResponseType
                // constant itself, not a new string.
                if (response == InviteIntents.ResponseType.MANY_EMAIL_ADDRESSES) {
                    handleContactWithManyEmailAdresses(contact);
                }
            }
        });

        // The short-message button sends at once for exactly one number, and otherwise opens the
        // multi-select phone dialog, again comparing by reference.
        builderEmailAndPhone.setPositiveButton(R.string.short_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String response = inviteIntents.handlePhoneIntents(contact);

                if (response == InviteIntents.ResponseType.MANY_PHONES_NUMBERS) {
                    handleContactWithManyPhoneNumbers(contact);
                }
            }
        });

        AlertDialog alert = builderEmailAndPhone.create();
        alert.show();
    }

    public void handleContactWithManyEmailAdresses(final PhoneContact contact) {
        builderEmailMany = new AlertDialog.Builder(activity);
        builderEmailMany.setTitle(R.string.email);

        JSONArray emailJSONArray = contact.getEmailAddresses();
        CharSequence emailArray[] = new CharSequence[emailJSONArray.length()];

        // The dialog writes the user's toggles straight into this array. The same instance goes to
        // MultiEmailOnClickListener, which is how the selection reaches the send step.
        final boolean[] checkedArray = new boolean[emailJSONArray.length()];

        if (emailJSONArray != null) {
            for (int i = 0; i < emailJSONArray.length(); i++) {
                try {
                    // A failed read leaves that label null, but the item is still pre-checked.
                    emailArray[i] = emailJSONArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every address starts checked, so pressing send without changes invites all of
                // them.
                checkedArray[i] = true;
            }
        }

        // The listener is empty because the dialog itself updates checkedArray.
        builderEmailMany.setMultiChoiceItems(emailArray, checkedArray,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                    }
                });

        builderEmailMany.setPositiveButton(R.string.send,
                new MultiEmailOnClickListener(contact, checkedArray));
        AlertDialog alert = builderEmailMany.create();
        alert.show();
    }

    public void handleContactWithManyPhoneNumbers(final PhoneContact contact) {
        builderPhoneMany = new AlertDialog.Builder(activity);
        builderPhoneMany.setTitle(R.string.choose_phone_numbers);

        JSONArray phoneJSONArray = contact.getPhoneNumbers();
        CharSequence phoneArray[] = new CharSequence[phoneJSONArray.length()];
        // Shared with MultiPhoneOnClickListener; the dialog updates it in place, so index i always
        // matches phone number i.
        final boolean[] checkedArray = new boolean[phoneJSONArray.length()];

        if (phoneJSONArray != null) {

            for (int i = 0; i < phoneJSONArray.length(); i++) {
                try {
                    phoneArray[i] = phoneJSONArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkedArray[i] = true;
            }
        }

        builderPhoneMany.setMultiChoiceItems(phoneArray, checkedArray,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                    }
                });

        builderPhoneMany.setPositiveButton(R.string.send,
                new MultiPhoneOnClickListener(contact, checkedArray));
        AlertDialog alert = builderPhoneMany.create();
        alert.show();
    }

    public static class NoInfoType {
        public static final String NO_CONTACT_INFO_AVAILABLE = "no_contaction_info_available";
        public static final String NO_PHONE_NUMBER_SELECTED = "no_phone_number_selected";
        public static final String NO_EMAIL_ADDRESS_SELECTED = "no_email_address_selected";
    }

    /**
     * An unknown noInfoType leaves the dialog with only a title and an OK button; a null one
     * throws NullPointerException at the first comparison.
     */
    public void handleContactWithNoInfo(final PhoneContact contact, String noInfoType) {
        // Tell the user that we don't have any information
        builderNoContactInfo = new AlertDialog.Builder(activity);
        builderNoContactInfo.setTitle(R.string.no_information_title);

        if (noInfoType.equalsIgnoreCase(NoInfoType.NO_CONTACT_INFO_AVAILABLE)) {
            builderNoContactInfo
                    .setMessage(R.string.no_phone_number_no_email_address_available);
        } else if (noInfoType.equalsIgnoreCase(NoInfoType.NO_PHONE_NUMBER_SELECTED)) {
            builderNoContactInfo.setMessage(R.string.no_phone_number_selected);
        } else if (noInfoType.equalsIgnoreCase(NoInfoType.NO_EMAIL_ADDRESS_SELECTED)) {
            builderNoContactInfo.setMessage(R.string.no_email_address_selected);
        }

        builderNoContactInfo.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

      AlertDialog alert = builderNoContactInfo.create();
        alert.show();
    }

    public void handleSocialButton(){
        inviteIntents.showAppsDialog();
    }

    /**
     * Reads checkedArray only when send is pressed, at which point the array holds the user's
     * final choices.
     */
    private class MultiPhoneOnClickListener implements
            DialogInterface.OnClickListener {

        boolean[] checkedArray;
        PhoneContact contact;

        public MultiPhoneOnClickListener(PhoneContact contact,
                                         boolean[] checkedArray) {
            this.checkedArray = checkedArray;
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            boolean phoneNumberSelected = false;

            // One true entry is enough. With all entries unchecked, the user gets the
            // no-phone-number dialog instead of an empty message.
            for (boolean b : checkedArray) {
                if (b)
                    phoneNumberSelected = true;
            }

            if (phoneNumberSelected) {

                inviteIntents.handlePhoneIntents(
                        contact, checkedArray);
            } else {
                handleContactWithNoInfo(contact, NoInfoType.NO_PHONE_NUMBER_SELECTED);
            }
        }
    }

    private class MultiEmailOnClickListener implements
            DialogInterface.OnClickListener {

        boolean[] checkedArray;
        PhoneContact contact;

        public MultiEmailOnClickListener(PhoneContact contact,
                                         boolean[] checkedArray) {
            this.checkedArray = checkedArray;
            this.contact = contact;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            boolean emailAddressSelected = false;

            // One checked address is enough. With none checked, the no-email dialog is shown and
            // no mail intent starts.
            for (boolean b : checkedArray) {
                if (b)
                    emailAddressSelected = true;
            }

            if (emailAddressSelected) {
                inviteIntents.handleEmailIntents(contact, checkedArray);
            } else {

                handleContactWithNoInfo(contact, NoInfoType.NO_EMAIL_ADDRESS_SELECTED);
            }
        }
    }
}
