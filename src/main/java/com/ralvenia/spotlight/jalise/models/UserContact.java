/*
 * A DbObject subtype for one phone contact record: phone type and number, raw contact id, display
 * name, photo URL, a modification time and three user id strings that link the contact to users.
 * It is a plain holder with getters and setters only. No field is validated, and each starts out
 * null.
 */
package com.ralvenia.spotlight.jalise.models;

import org.joda.time.DateTime;

public class UserContact extends DbObject {

    private String phonetype;
    private String phonenumber;
    private String contactRawID;
    private String contactname;

    /**
     * The class sets no rule tying these three ids together, so callers decide which ones are
     * filled and what each one refers to.
     */
    private String user_id;
    private String subject_matter_user_id;
    private String other_user_id;
    /**
     * Joda DateTime is immutable, so sharing it through the getter and setter cannot change this
     * record's time behind its back.
     */
    private DateTime dateModified;
    private String photoUrl;

    public String getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getContactRawID() {
        return contactRawID;
    }

    public void setContactRawID(String contactRawID) {
        this.contactRawID = contactRawID;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSubject_matter_user_id() {
        return subject_matter_user_id;
    }

    public void setSubject_matter_user_id(String subject_matter_user_id) {
        this.subject_matter_user_id = subject_matter_user_id;
    }

    public String getOther_user_id() {
        return other_user_id;
    }

    public void setOther_user_id(String other_user_id) {
        this.other_user_id = other_user_id;
    }

    public DateTime getDateModified() {
        return dateModified;
    }

    public void setDateModified(DateTime dateModified) {
        this.dateModified = dateModified;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
