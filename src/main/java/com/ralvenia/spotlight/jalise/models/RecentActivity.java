/*
 * Builds a Contact-based entry from one call-log row: the cached name, a formatted number, the
 * call time, the call direction and, when the number matches a contact, that contact's image URI.
 * fromCursor reads the cursor's current row and makes one extra contacts query per row through the
 * application context. An optional review summary is attached separately by callers.
 */
package com.ralvenia.spotlight.jalise.models;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.Date;

public class RecentActivity extends Contact {

    private SubjectMatterCategoryReviewSummary summary;
    private Date date_time;

    public static RecentActivity fromCursor(Cursor cursor) {
        RecentActivity activity = new RecentActivity();
        activity.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
        // The number is formatted before the contact lookup, so the query below uses the formatted
        // string.
        activity.setNumber(CommonStuff.getProperFormattedTelephoneNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))));
        // The call-log date column holds milliseconds since the epoch.
        Date calldata = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
        activity.setDate_time(calldata);

        long contactId = getContactIdFromNumber(activity.getNumber());
        // The lookup returns -1 when nothing matches, and an id of 0 is also treated as no
        // contact; in either case no image is set.
        if (contactId > 0) {
            activity.setImageURI(ContentUris.withAppendedId(Contacts.People.CONTENT_URI,contactId));
        }

        // Any call type other than the three handled leaves the type as an empty string.
        String numberType = "";
        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                numberType = "Incoming";
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                numberType = "Outgoing";
                break;
            case CallLog.Calls.MISSED_TYPE:
                numberType = "Missed";
                break;
        }

        activity.setType(numberType);

        return activity;
    }

    /**
     * Encodes the number into the phones filter URI and takes the person id of the first matching
     * row only.
     */
    private static long getContactIdFromNumber(String contactNumber) {
        long phoneContactID = -1;
        String[] projection = new String[]{Contacts.Phones.PERSON_ID};
        Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(contactNumber));

        Cursor cursor = PCCApplication.getAppContext()
                .getContentResolver()
                .query(contactUri, projection , null, null, null);

        // With no matching rows the id stays -1; the cursor is closed before returning in either
        // case.
        if (cursor.moveToFirst()) {
            phoneContactID = cursor.getLong(cursor.getColumnIndex(Contacts.Phones.PERSON_ID));
        }

        cursor.close();
        return phoneContactID;
    }

    public Date getDate_time() {
        return date_time;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }

    public SubjectMatterCategoryReviewSummary getSummary() {
        return summary;
    }

    public void setSummary(SubjectMatterCategoryReviewSummary summary) {
        this.summary = summary;
    }

}
