/*
 * A notification sent by a user, with message text, sent time, a type code, a seen flag and an id.
 * fromCursor builds one from a database row and resolves the sender through PCUserManager's buddy
 * cache by the row's user id. JSON reading ignores unknown properties, and writing uses
 * NON_DEFAULT inclusion.
 */
package com.ralvenia.spotlight.jalise.models;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class NotificationHeader implements Serializable{
	private User from;
	private String message;
	/**
	 * Kept as the raw stored string; it is never parsed into a date here.
	 */
	private String timeSent;
	private int notificationType;

	public User getFrom() {
		return from;
	}
	public void setFrom(User from) {
		this.from = from;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTimeSent() {
		return timeSent;
	}
	public void setTimeSent(String timeSent) {
		this.timeSent = timeSent;
	}
	public boolean isSeen() {
		return seen;
	}
	public void setSeen(boolean seen) {
		this.seen = seen;
	}
	private boolean seen;
	private String uniqueID;
	public String getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public int getNotificationType() {
		return notificationType;
	}
	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public static NotificationHeader fromCursor(Cursor cursor) {
		NotificationHeader notification = new NotificationHeader();
		// Seen is stored as an integer, and only exactly 1 counts as seen; 0 or any other value
		// yields false.
		notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")) == 1);
		// NotificationList reads getFrom().id on every notification, so if the cache returns null
		// for this id, grouping and filtering there will throw.
		notification.setFrom(PCUserManager.getInstance()
				.getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
		notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
		notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
		notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
		notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
		return notification;
	}
	
	
}
