/*
 * Holds a comment attached to a review and builds one from a database row. fromCursor reads each
 * column by name, filling both the comment's own fields and the shared DbObject fields, and turns
 * stored date strings into DateTime values through CommonStuff.parseDateTime. The cursor must
 * already sit on a row; the method neither moves nor closes it.
 */
package com.ralvenia.spotlight.jalise.models;

import android.database.Cursor;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public class Comment extends DbObject implements Serializable {

	private String commentText;
	private String review_uniqueid;

	public String getCommentText() {
		return commentText;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
	public String getReview_uniqueid() {
		return review_uniqueid;
	}
	public void setReview_uniqueid(String review_uniqueid) {
		this.review_uniqueid = review_uniqueid;
	}

	/**
	 * Every column named here must be in the query's projection; getColumnIndex returns -1 for an
	 * absent name, which the following read cannot use.
	 */
	public static Comment fromCursor(Cursor findById) {
		Comment comment = new Comment();

	    comment.setUniqueID(findById.getString(findById.getColumnIndex("uniqueID")));
	    comment.setCommentText(findById.getString(findById.getColumnIndex("CommentText")));
	    // The owning review's id comes from the "review_id" column.
	    comment.setReview_uniqueid(findById.getString(findById.getColumnIndex("review_id")));

	    String lastsynchedtime = findById.getString(findById.getColumnIndex("lastSyncTime"));
	    comment.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
	    comment.setGps_location(findById.getString(findById.getColumnIndex("gps_location")));
	    comment.setGps_full_address(findById.getString(findById.getColumnIndex("gps_full_address")));
	    comment.setGps_lat_long(findById.getString(findById.getColumnIndex("gps_lat_long")));
	    // The creation time is read from "commentDate"; there is no separate created-date column
	    // here.
	    String createdDate = findById.getString(findById.getColumnIndex("commentDate"));
	    String updatedDate = findById.getString(findById.getColumnIndex("updatedDate"));
	    comment.setCreatedDate(CommonStuff.parseDateTime(createdDate));
	    comment.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

	    comment.setUpdated_by_user_id(findById.getString(findById.getColumnIndex("updated_by_user_id")));
	    comment.setCreated_by_user_id(findById.getString(findById.getColumnIndex("created_by_user_id")));
	    // Read as an int and widened into the long field.
	    comment.setUpdateSequenceNumber(findById.getInt(findById.getColumnIndex("updateSequenceNumber")));

		return comment;
	}

}
