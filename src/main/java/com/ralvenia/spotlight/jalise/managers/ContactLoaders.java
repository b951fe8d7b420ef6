/*
 * Builds a list of address-book contacts from the device's phone-number rows, ordered so names
 * without an @ come first. Each row with a number not seen before becomes one OurContact holding
 * that single number. Every contact gets a random unique ID, the current user as owner, and one
 * shared UTC creation time taken at the start of the scan. Later rows repeating a number, compared
 * case-insensitively, are skipped.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.ralvenia.spotlight.jalise.models.OurContact;
import com.ralvenia.spotlight.jalise.models.OurContactList;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ContactLoaders {


    public static OurContactList getEmailContacts(ServerFunctionality service, Context context){

        // Taken once, so every contact created in this run has exactly the same creation time.
        DateTime sdate = DateTime.now(DateTimeZone.UTC);
        OurContactList contactList = new OurContactList();

        com.ralvenia.spotlight.jalise.models.User cu = Settings.getCurrentUser();

        // Collects lower-cased numbers across the whole scan, so duplicates are dropped even when
        // they belong to different contacts.
        HashSet<String> takenNumbers = new HashSet<String>();

        ContentResolver cr = context.getContentResolver();

        String[] PROJECTION = new String[] {
                BaseColumns._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,

        };

        // Names that are not e-mail addresses first, then by name and number
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Phone.NUMBER
                + " COLLATE NOCASE";

        // Excludes rows whose number is an empty string.
        String filter = ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT LIKE ''";

        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, filter, null, order);
        if (cur .moveToFirst()) {
            do {
                // Column indexes follow PROJECTION: 0 is _ID, 1 is DISPLAY_NAME, 3 is NUMBER; the
                // photo and contact-ID columns are not read here.
                String id = cur.getString(0);
                String name = cur.getString(1);
                String phone = cur.getString(3);
                boolean numberadded;
                boolean somethingadded;
                OurContact contact = null;

                boolean found = false;

                ArrayList<String> alist = new ArrayList<String>();
                somethingadded = false;

                if (found) {
                    // Lower case compare to skip duplicate numbers.
                    numberadded = takenNumbers.add(phone.toLowerCase());
                    if (numberadded) {
                        somethingadded = true;
                        alist.add(phone);
                        contact.setNumbers(alist);
                    }
                } else {
                    // Lower case compare to skip duplicate numbers.
                    numberadded = takenNumbers.add(phone.toLowerCase());
                    // HashSet.add returns false for a repeat, so a second row with "ABC-1" after
                    // "abc-1" creates no contact. The first row in the sort order keeps the
                    // number.
                    if (numberadded) {
                        somethingadded = true;
                        alist.add(phone);
                        contact = new OurContact(id, alist, name);

                        UUID uuid = UUID.randomUUID();
                        contact.setUniqueID(uuid.toString());
                        contact.setCreatedDate(sdate);
                        contact.setOwnerID(String.valueOf(cu.id));
                        contact.setContactType(OurContact.ContactType.addressbook);
                    }
                }
                // Ensures a skipped duplicate row never adds a null entry to the list.
                if(somethingadded) {
                    contactList.add(contact);
                }
            }
            while (cur.moveToNext());
        }
        // Closes the cursor once every row has been read.
        cur.close();


        return contactList;
    }

}
