/*
 * A social profile extended with app data: phone number, verification flag, timestamps, GPS
 * strings and graph counts. Instances are built in three ways: from a SocialPerson, from JSON
 * through getFromJson, or from a contacts Cursor row through fromCursor. toString writes the
 * object back to JSON with Jackson, which reads through the public getters, so derived getter
 * values are what get serialized. getUniqueID and setUniqueID are aliases for the inherited id
 * field.
 */
package com.ralvenia.spotlight.jalise.models;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.ralvenia.spotlight.jalise.utils.Constants;

import java.io.Serializable;
import java.io.StringWriter;

import org.joda.time.DateTime;

@SuppressLint("ParcelCreator")
public class User extends SocialPerson implements Serializable {

    private String mobileNo;
    private String gcm_message_id;
    /**
     * A new user starts unverified until setVerified(true) is called.
     */
    private boolean verified = false;
    private DateTime createdDate;
    private DateTime updatedDate;
    private long updateSequenceNumber;
    private int type;
    private String gps_full_address;
    private String gps_location;
    private String gps_lat_long;
    private int distance_to_current_user;
    private int know_to_how_many_others;
    private int status;
    private String path_to_current_user;
    private int knows_how_many_users;

    /**
     * A fixed id keeps Java-serialized users readable after compatible class changes.
     */
    private static final long serialVersionUID = 6470090944414208496L;

    public User(){

    }

    /**
     * Copies only id, name, email, avatarURL and profileURL; every app-specific field keeps its
     * default (null, 0 or false).
     */
    public User(SocialPerson socialPerson) {
        this.id = socialPerson.id;
        this.name = socialPerson.name;
        this.email = socialPerson.email;
        this.avatarURL = socialPerson.avatarURL;
        this.profileURL = socialPerson.profileURL;
    }


    /**
     * Parses with a fresh ObjectMapper on each call, and any parse or mapping exception is
     * swallowed, so callers get null rather than an error and must check for it.
     */
    public static User getFromJson(String json ){
        User obj = null;

        ObjectMapper mapper = new ObjectMapper();
        try {
            obj = mapper.readValue(json, User.class );
        }
        catch (Exception e){
        }
        return obj;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(DateTime createdDate) {
        this.createdDate = createdDate;
    }

    public DateTime getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(DateTime updatedDate) {
        this.updatedDate = updatedDate;
    }

    public long getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    public void setUpdateSequenceNumber(long updateSequenceNumber) {
        this.updateSequenceNumber = updateSequenceNumber;
    }

    @Override
    public String toString() {
        // Jackson serializes through the getters, so a stored distance of 0 is written as 1 here.
        // A round trip through getFromJson therefore returns 1, not 0.
        ObjectMapper mapper = new ObjectMapper();
        StringWriter stringEmp = new StringWriter();

        String jsonString = "";

        try {
            // convert user object to json string
            mapper.writeValue(stringEmp, this);

            StringBuffer bufferValue = stringEmp.getBuffer();
            jsonString = bufferValue.toString();

        } catch (Exception e) {
            // On failure the stack trace is printed and jsonString keeps its initial value, so
            // toString never throws.
            e.printStackTrace();
        }

        return jsonString;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGps_location() {
        return gps_location;
    }

    public void setGps_location(String gps_location) {
        this.gps_location = gps_location;
    }

    public String getGps_full_address() {
        return gps_full_address;
    }

    public void setGps_full_address(String gps_full_address) {
        this.gps_full_address = gps_full_address;
    }

    public String getGps_lat_long() {
        return gps_lat_long;
    }

    public void setGps_lat_long(String gps_lat_long) {
        this.gps_lat_long = gps_lat_long;
    }

    public int getDistance_to_current_user() {
        // Clamps the value to a minimum of 1. For example, 0 and -3 both return 1, while 4 returns
        // 4. The raw field itself is left unchanged.
        return distance_to_current_user < 1 ? 1 : distance_to_current_user;
    }

    public void setDistance_to_current_user(int distance_to_current_user) {
        this.distance_to_current_user = distance_to_current_user;
    }

    public int getKnow_to_how_many_others() {
        return know_to_how_many_others;
    }

    public void setKnow_to_how_many_others(int know_to_how_many_others) {
        this.know_to_how_many_others = know_to_how_many_others;
    }

    /**
     * Reads and writes the inherited id field, so setUniqueID and the SocialPerson id are the same
     * value.
     */
    public String getUniqueID(){
        return id;
    }

    public void setUniqueID(String uniqueID){
        this.id = uniqueID;
    }

    /**
     * The cursor must already be positioned on a row and must contain the display-name, phone,
     * user-id and photo-url columns. Only those four fields are set; everything else keeps its
     * default.
     */
    public static User fromCursor(Cursor cursor){

        User t = new User();

        t.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY)));
        t.setMobileNo(cursor.getString(cursor.getColumnIndex(Constants.phoneColumn)));
        t.setUniqueID(cursor.getString(cursor.getColumnIndex(Constants.userIDColumn)));
        t.avatarURL = cursor.getString(cursor.getColumnIndex(Constants.PhotoUrlColumn));
        return t;
    }

    public String getGcm_message_id() {
        return gcm_message_id;
    }

    public void setGcm_message_id(String gcm_message_id) {
        this.gcm_message_id = gcm_message_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath_to_current_user() {
        return path_to_current_user;
    }

    public void setPath_to_current_user(String path_to_current_user) {
        this.path_to_current_user = path_to_current_user;
    }

    public int getKnows_how_many_users() {
        return knows_how_many_users;
    }

    public void setKnows_how_many_users(int knows_how_many_users) {
        this.knows_how_many_users = knows_how_many_users;
    }
}
