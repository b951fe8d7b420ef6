/*
 * Holds a phone contact's name, formatted number, phone-type label and photo address, built by
 * fromCursor from one row of a phone-data cursor. The photo address is kept as a String and turned
 * back into a Uri on read. A String field keeps the object Serializable, which a Uri field would
 * not.
 */
package com.ralvenia.spotlight.jalise.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;

/**
 * Class to hold a contact (phone number & name) .
 */
public class Contact implements Serializable{

    private String name;
    private String number;
    private String type;
    private String imageURI;

    /**
     * Expects the cursor to be positioned on a row whose projection includes the display-name,
     * number, photo-URI and type columns; getColumnIndex gives -1 for an absent column.
     */
    public static Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact();
        contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        contact.setNumber(CommonStuff.getProperFormattedTelephoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
        if (uri !=null ){
            contact.setImageURI(Uri.parse(uri));
        }
        // Example: a TYPE value of "2" becomes "Mobile", while "0" or "7" both become "Other".
        String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        // Only the codes "1", "2" and "3" get their own label; any other code becomes "Other".
        if (type.equals("3")){
            type = "Work";
        } else if (type.equals("1")){
            type = "Home";
        } else if (type.equals("2")){
            type = "Mobile";
        } else
            type = "Other";
        contact.setType(type);
        return contact;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getImageURI() {
        // Both null and the empty string read back as null rather than as an empty Uri.
        return imageURI != null && !"".equals(imageURI) ? Uri.parse(imageURI) : null;
    }

    public void setImageURI(Uri imageURI) {
        // Stores the Uri's string form, and passing null clears any earlier photo.
        if (imageURI != null) {
            this.imageURI = imageURI.toString();
        } else {
            this.imageURI = null;
        }
    }
}
