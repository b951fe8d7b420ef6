/*
 * Holds one notification as a Serializable bean with plain getters and setters that check nothing,
 * so null and any value are taken as given. Serializing an instance also writes its User, Review
 * and ReviewRequest fields, and default serialization fails if one of those objects is not
 * Serializable. No serialVersionUID is declared, so the stream version is computed from the class
 * shape, and changing the fields can make earlier serialized copies unreadable.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

/**
 * One row of the notifications table, built from a push message or read back from the database.
 * Dates and the update sequence number are kept as the text stored in the table.
 */
public class AppNotification implements Serializable {

    private long notificationId;
    private String uniqueID;
    private User from;
    private String message;
    /**
     * Kept as a raw number; nothing here maps it to a kind of notification.
     */
    private int notificationType;
    private String ownerID;
    /**
     * False until set, so a newly built notification counts as unseen.
     */
    private boolean seen;
    /**
     * Kept as text; nothing here parses or checks the format, which is whatever the writer stored.
     */
    private String timeSent;
    private String timeSeen;
    private String createdDate;
    private String updatedDate;
    private String updateSequenceNumber;
    /**
     * Nothing ties reviewID and reviewText to the review object below; callers set each one
     * separately.
     */
    private String reviewID;
    private String reviewText;
    private Review review;
    /**
     * Likewise, reviewRequestText and reviewRequest are set independently of each other.
     */
    private String reviewRequestText;
    private ReviewRequest reviewRequest;

    public long getNotificationId() { return notificationId; }
    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }
    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    public User getFrom() { return from; }
    public void setFrom(User from) { this.from = from; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getNotificationType() { return notificationType; }
    public void setNotificationType(int notificationType) { this.notificationType = notificationType; }
    public String getOwnerID() { return ownerID; }
    public void setOwnerID(String ownerID) { this.ownerID = ownerID; }
    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
    public String getTimeSent() { return timeSent; }
    public void setTimeSent(String timeSent) { this.timeSent = timeSent; }
    public String getTimeSeen() { return timeSeen; }
    public void setTimeSeen(String timeSeen) { this.timeSeen = timeSeen; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public void setUpdatedDate(String updatedDate) { this.updatedDate = updatedDate; }
    public String getUpdateSequenceNumber() { return updateSequenceNumber; }
    public void setUpdateSequenceNumber(String updateSequenceNumber) { this.updateSequenceNumber = updateSequenceNumber; }
    public String getReviewID() { return reviewID; }
    public void setReviewID(String reviewID) { this.reviewID = reviewID; }
    public String getReviewText() { return reviewText; }
    public void setReviewText(String reviewText) { this.reviewText = reviewText; }
    public Review getReview() { return review; }
    public void setReview(Review review) { this.review = review; }
    public String getReviewRequestText() { return reviewRequestText; }
    public void setReviewRequestText(String reviewRequestText) { this.reviewRequestText = reviewRequestText; }
    public ReviewRequest getReviewRequest() { return reviewRequest; }
    public void setReviewRequest(ReviewRequest reviewRequest) { this.reviewRequest = reviewRequest; }
}
