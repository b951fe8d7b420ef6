/*
 * Joins one user to one review request by their ids, and adds its own unique id and a
 * gcm_message_id string. The unique id accessors override those of DbObject, so they read and
 * write only this class's uniqueID field.
 */
package com.ralvenia.spotlight.jalise.models;

public class ReviewRequestUser extends DbObject {
    private String reviewRequestID;
    private String uniqueID;
    private String gcm_message_id;
    private String userID;

    public String getReviewRequestID() {
        return reviewRequestID;
    }
    public void setReviewRequestID(String reviewID) {
        this.reviewRequestID = reviewID;
    }
    @Override
    public String getUniqueID() {
        return uniqueID;
    }
    @Override
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
    public String getGcm_message_id() {
        return gcm_message_id;
    }
    public void setGcm_message_id(String gcm_message_id) {
        this.gcm_message_id = gcm_message_id;
    }
    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
