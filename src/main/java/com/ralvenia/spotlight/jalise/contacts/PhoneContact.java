/*
 * Loads one contact from the Android contacts provider by id, in the constructor, into a display
 * name plus JSON arrays of phone numbers and email addresses. The activity is used only to get a
 * ContentResolver. Three queries run in order: the contact row, then its phone rows only when
 * HAS_PHONE_NUMBER is above zero, then its email rows. Each is skipped when the id matches no
 * contact, which leaves the name null and both arrays empty.
 */
package com.ralvenia.spotlight.jalise.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONArray;

public class PhoneContact {

    private String name;
    private JSONArray phoneNumbers;
    private JSONArray emailAddresses;
    private AppCompatActivity activity;

    public PhoneContact(AppCompatActivity activity, String contactId) {
        this.activity = activity;
        phoneNumbers = new JSONArray();
        emailAddresses = new JSONArray();
        // The arrays must be created before this call because the query appends to them; the query
        // runs synchronously, so the object is fully filled once the constructor returns.
        queryContactFromPhone(contactId);
    }

    public String getContactName() {
        return this.name;
    }

    public JSONArray getEmailAddresses() {
        return emailAddresses;
    }

    public JSONArray getPhoneNumbers() {
        return phoneNumbers;
    }

    private void queryContactFromPhone(String id) {

        // Get contact name, if contact has phone number or not
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };

        ContentResolver cr = activity.getContentResolver();

        // Get name of contact
        String selection = ContactsContract.Contacts._ID + " = ?";
        // The id is bound to the "?" placeholder as a selection argument rather than joined into
        // the selection string.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{id}, null);
        try {
        // The return value is ignored; the getCount checks below are what keep the code from
        // reading a row that is not there.
        cursor.moveToNext();

        // The name is read from the row the cursor moved to, when there is one.
        if (cursor.getCount() > 0)
            this.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        if (cursor.getCount() > 0) {
            // The flag is read as a string and parsed, so a value of "1" makes the phone query run
            // and "0" skips it.
            if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                // Query and loop for every phone number of the contact
                Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                try {

                while (phoneCursor.moveToNext()) {
                    String phoneNo = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    // Numbers are added as returned, with no check for empty strings or
                    // duplicates.
                    this.phoneNumbers.put(phoneNo);
                }
                } finally {
                    phoneCursor.close();
                }
            }
        }


        // Query and loop for every email of the contact
        if (cursor.getCount() > 0) {
            Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
            try {

            while (emailCursor.moveToNext()) {
                String emailId = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                // Empty email values are skipped; duplicates are still kept.
                if (!emailId.equalsIgnoreCase(""))
                    this.emailAddresses.put(emailId);
            }

            } finally {
                emailCursor.close();
            }
        }
        } finally {
            // The contact cursor is closed last because its row count is still read after the
            // phone query.
            cursor.close();
        }
    }
}
