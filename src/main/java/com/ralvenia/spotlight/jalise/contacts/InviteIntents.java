/*
 * Builds and launches the invite intents for email, SMS and generic sharing. Each launch is
 * recorded as an Answers invite event with the current user's phone, name and id. The
 * single-contact forms act only when the contact has exactly one address; otherwise they return a
 * ResponseType code that tells InviteHandler to offer a selection. The checked-array forms join
 * the selected addresses into one recipient string. Return values are the ResponseType string
 * constants themselves, so callers can compare them by reference.
 */
package com.ralvenia.spotlight.jalise.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteIntents {
    Activity activity;

    public InviteIntents(Activity activity){
        this.activity = activity;
    }

    public String handleEmailIntents(final PhoneContact contact) {

        try {

            // Exactly one address sends immediately. Zero or several both return
            // MANY_EMAIL_ADDRESSES, so an empty array also routes the caller to the selection
            // dialog.
            if (contact.getEmailAddresses().length() == 1) {
                String toAddress = contact.getEmailAddresses().getString(0);

                // The address becomes the scheme-specific part of a mailto URI, and the chooser
                // lets the user pick a mail app.
                Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toAddress, null));
                sendMail.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.invite_to_install_subject));
                sendMail.putExtra(Intent.EXTRA_TEXT,
                        activity.getString(R.string.install_app));
                activity.startActivity(Intent.createChooser(sendMail, activity.getString(R.string.send_email)));

                // The event is logged after startActivity returns, whether or not the user
                // actually sends the mail.
                User user = Settings.getCurrentUser();
                Answers.getInstance().logInvite(new InviteEvent()
                        .putCustomAttribute("Phone Number", user.getMobileNo())
                        .putCustomAttribute("username", user.getName())
                        .putCustomAttribute("email", toAddress)
                        .putCustomAttribute("userID", user.id)
                        .putMethod("Email"));

                return ResponseType.OK;
            } else {
                return ResponseType.MANY_EMAIL_ADDRESSES;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only when reading the address throws JSONException, which happens before any intent
        // starts.
        return null;
    }

    /**
     * Precondition: checkedArray has an entry for every address, since it is indexed by address
     * position.
     */
    public void handleEmailIntents(PhoneContact contact, boolean[] checkedArray) {
        String separator = "; ";
        JSONArray emailArray = new JSONArray();

        String toAddresses = "";
        try {
            emailArray = contact.getEmailAddresses();

            for (int k = 0; k < emailArray.length(); k++) {

                if (checkedArray[k]) {
                    // Example: three addresses with the second unchecked build "A; C; ", which the
                    // trim below turns into "A; C".
                    toAddresses += emailArray.getString(k) + separator;
                }
            }

            // Drops only the trailing separator; with nothing selected the string stays empty.
            if (toAddresses.length() > 0) {
                toAddresses = toAddresses.substring(0, toAddresses.length()
                        - separator.length());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built even after a JSONException, using whatever recipients were collected before it.
        Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toAddresses, null));
        sendMail.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.invite_to_install_subject));
        sendMail.putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.install_app));

        User user = Settings.getCurrentUser();
        Answers.getInstance().logInvite(new InviteEvent()
                .putCustomAttribute("Phone Number", user.getMobileNo())
                .putCustomAttribute("username", user.getName())
                .putCustomAttribute("email", toAddresses)
                .putCustomAttribute("userID", user.id)
                .putMethod("Email"));

        activity.startActivity(Intent.createChooser(sendMail, activity.getString(R.string.send_email)));
    }

    public static class ResponseType {
        public static final String OK = "ok";
        public static final String ARRAY_SIZE_PROBLEM = "array_size_problem";
        public static final String PROBLEM_OCCURRED = "problem_occurred";
        public static final String MANY_EMAIL_ADDRESSES = "many_email_addresses";
        public static final String MANY_PHONES_NUMBERS = "many_phone_numbers";
    }

    public String handlePhoneIntents(final PhoneContact contact) {

        // As with email, any count other than one returns MANY_PHONES_NUMBERS without launching
        // anything.
        if (contact.getPhoneNumbers().length() == 1) {
            // ACTION_VIEW with the mms-sms type plus the address and sms_body extras asks the
            // messaging app for a prefilled message.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);

            String phonenumber = "";
            try {
                phonenumber = contact.getPhoneNumbers().getString(0);
                sendIntent.putExtra("address", phonenumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendIntent.putExtra("sms_body", activity.getString(
                    R.string.install_app));
            sendIntent.setType("vnd.android-dir/mms-sms");

            User user = Settings.getCurrentUser();
            Answers.getInstance().logInvite(new InviteEvent()
                    .putCustomAttribute("Phone Number", user.getMobileNo())
                    .putCustomAttribute("username", user.getName())
                    .putCustomAttribute("destination", phonenumber)
                    .putCustomAttribute("userID", user.id)
                    .putMethod("SMS"));

            // Request code 500 delivers the result to the activity's onActivityResult, whereas the
            // multi-number variant uses startActivity and gets no result.
            activity.startActivityForResult(sendIntent, 500);

            return ResponseType.OK;
        } else {
            return ResponseType.MANY_PHONES_NUMBERS;
        }
    }

    public String handlePhoneIntents(PhoneContact contact,
                                     boolean[] checkedArray) {
        String separator = "; ";
        // One manufacturer, matched case-insensitively, gets ", " as the separator; every other
        // maker gets "; ".
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            separator = ", ";
        }

        JSONArray selectedPhones = new JSONArray();

        String toPhones = "";
        JSONArray phoneArray = contact.getPhoneNumbers();

        // Guards the indexing below: a checked array of a different length returns
        // ARRAY_SIZE_PROBLEM and starts nothing.
        if (phoneArray.length() != checkedArray.length) {
            return ResponseType.ARRAY_SIZE_PROBLEM;
        }

        try {
            for (int k = 0; k < phoneArray.length(); k++) {
                if (checkedArray[k]) {
                    // Example: three numbers with the first and third checked build "N1; N3; ", or
                    // "N1, N3, " with the comma separator, trimmed below to "N1; N3".
                    toPhones += phoneArray.getString(k) + separator;
                }
            }

            if (toPhones.length() > 0) {
                toPhones = toPhones.substring(0, toPhones.length()
                        - separator.length());
            }

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", toPhones);
            sendIntent.putExtra("sms_body", activity.getString(
                    R.string.install_app));
            sendIntent.setType("vnd.android-dir/mms-sms");
            activity.startActivity(sendIntent);

            User user = Settings.getCurrentUser();
            Answers.getInstance().logInvite(new InviteEvent()
                    .putCustomAttribute("Phone Number", user.getMobileNo())
                    .putCustomAttribute("username", user.getName())
                    .putCustomAttribute("destination", toPhones)
                    .putCustomAttribute("userID", user.id)
                    .putMethod("SMS"));

            return ResponseType.OK;

        } catch (JSONException e) {
            e.printStackTrace();
            // A failed read returns before any intent starts or any event is logged.
            return ResponseType.PROBLEM_OCCURRED;
        }
    }

    /**
     * Shares plain text through a chooser and logs the method "Social Apps" with no destination,
     * since the target app is not known here.
     */
    public void showAppsDialog() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        // Clears the shared-to activity when the task is reset from the launcher, so returning to
        // the app shows this activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.install_app));

        activity.startActivityForResult(Intent.createChooser(sendIntent,
                        activity.getString(R.string.tell_a_friend)), 500
        );

        User user = Settings.getCurrentUser();
        Answers.getInstance().logInvite(new InviteEvent()
                .putCustomAttribute("Phone Number", user.getMobileNo())
                .putCustomAttribute("username", user.getName())
                .putCustomAttribute("userID", user.id)
                .putMethod("Social Apps"));
    }
}
