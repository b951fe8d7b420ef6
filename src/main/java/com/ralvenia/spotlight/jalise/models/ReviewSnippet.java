/*
 * Serializable flat snapshot of one review, filled from one row of an Android Cursor by
 * fromCursor. Its fields are public and have no accessors. Up to two comment previews are carried
 * inline as separate field groups rather than a list. fromCursor looks up each column by name,
 * turns integer flag columns into booleans and parses the two date strings with
 * CommonStuff.parseDateTime.
 */
package com.ralvenia.spotlight.jalise.models;

import android.database.Cursor;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ReviewSnippet implements Serializable {
    public String uniqueID, reviewRequestID;
    public boolean isFromRequest;
    public boolean hasBeenLikedByCurrentUser;
    public String reviewtext;
    public int stars;
    public int commentcount, viewcount, likecount;
    public boolean hasImage;
    public float review_rank;
    public String path;
    /**
     * Each comment preview spreads over four strings with matching numbers, so a third preview
     * would need a new field group and new cursor reads.
     */
    public String comment1Text, comment1UserName, comment1Avatar, comment1Distance;
    public String comment2Text, comment2UserName, comment2Avatar, comment2Distance;

    public String subject_matter_id, subject_matter_name, subject_matter_avatar, subject_matter_numbers;

    public String reviewCategoriesIds, reviewCategoriesNames;
    public String gps_location;
    public String distance_to_current_user;

    public int status;

    public DateTime creationDate;
    public DateTime updateDate;

    public String created_by_user_id;
    public String created_by_user_avatar;
    public String created_by_user_name;

    /**
     * The cursor must already sit on a row, and this method neither moves nor closes it.
     * getColumnIndex gives -1 for a name not in the result, so every column named below must be
     * selected by the query.
     */
    public static ReviewSnippet fromCursor(Cursor c1) {
        ReviewSnippet rs = new ReviewSnippet();
        rs.uniqueID = c1.getString(c1.getColumnIndex("uniqueID"));
        // The column is named requestID, not reviewRequestID.
        rs.reviewRequestID = c1.getString(c1.getColumnIndex("requestID"));
        // Flag columns count as true only when they hold exactly 1, so 0 and any other number such
        // as 2 give false. hasImage and the like flag work the same way.
        rs.isFromRequest = c1.getInt(c1.getColumnIndex(("from_request"))) == 1;
        rs.reviewtext = c1.getString(c1.getColumnIndex("reviewtext"));
        rs.stars = c1.getInt(c1.getColumnIndex("stars"));
        rs.hasImage = c1.getInt(c1.getColumnIndex("hasImage")) == 1;
        rs.review_rank = c1.getFloat(c1.getColumnIndex("review_rank"));
        rs.path = c1.getString(c1.getColumnIndex("path"));
        rs.viewcount = c1.getInt(c1.getColumnIndex("viewcount"));
        rs.commentcount = c1.getInt(c1.getColumnIndex("commentcount"));
        rs.likecount = c1.getInt(c1.getColumnIndex("likecount"));
        rs.comment1Text = c1.getString(c1.getColumnIndex("comment1Text"));
        rs.comment2Text = c1.getString(c1.getColumnIndex("comment2Text"));
        rs.comment1UserName = c1.getString(c1.getColumnIndex("comment1UserName"));
        rs.comment1Distance = c1.getString(c1.getColumnIndex("comment1Distance"));
        rs.comment2UserName = c1.getString(c1.getColumnIndex("comment2UserName"));
        rs.comment1Avatar = c1.getString(c1.getColumnIndex("comment1Avatar"));
        rs.comment2Avatar = c1.getString(c1.getColumnIndex("comment2Avatar"));
        rs.comment2Distance = c1.getString(c1.getColumnIndex("comment2Distance"));
        rs.subject_matter_id = c1.getString(c1.getColumnIndex("subject_matter_id"));
        rs.subject_matter_name = c1.getString(c1.getColumnIndex("subject_matter_name"));
        rs.subject_matter_avatar = c1.getString(c1.getColumnIndex("subject_matter_avatar"));
        rs.subject_matter_numbers = c1.getString(c1.getColumnIndex("subject_matter_numbers"));
        // The like flag is read from the has_been_liked_by_current_user column.
        rs.hasBeenLikedByCurrentUser = c1.getInt(c1.getColumnIndex("has_been_liked_by_current_user")) == 1;
        rs.status = c1.getInt(c1.getColumnIndex("status"));

        // Both dates come out of the cursor as strings and become DateTime values only through
        // CommonStuff.parseDateTime.
        String creationDate = c1.getString(c1.getColumnIndex("creationDate"));
        String updateDate = c1.getString(c1.getColumnIndex("updateDate"));

        rs.creationDate = CommonStuff.parseDateTime(creationDate);
        rs.updateDate = CommonStuff.parseDateTime(updateDate);

        rs.created_by_user_id = c1.getString(c1.getColumnIndex("created_by_user_id"));
        rs.created_by_user_avatar = c1.getString(c1.getColumnIndex("created_by_user_avatar"));
        rs.created_by_user_name = c1.getString(c1.getColumnIndex("created_by_user_name"));
        rs.reviewCategoriesIds = c1.getString(c1.getColumnIndex("reviewCategoriesIds"));
        rs.reviewCategoriesNames = c1.getString(c1.getColumnIndex("reviewCategoriesNames"));
        rs.gps_location = c1.getString(c1.getColumnIndex("gps_location"));
        // This field is filled from the created_by_user_distance column, because the cursor has no
        // column with the field's own name.
        rs.distance_to_current_user = c1.getString(c1.getColumnIndex("created_by_user_distance"));

        return rs;
    }
}
