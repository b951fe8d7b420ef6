package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Upserts views, subject matters and review snippets into sqLiteDatabase. Each save first looks
 * for a row with the same uniqueID, then updates it or inserts a new one. sqLiteDatabase must be
 * set before any of these methods run.
 */
public class PCCDataContentProvider extends ContentProvider {
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    public static final Uri SUBJECT_MATTER_URI = Uri.withAppendedPath(
            CONTENT_URI, "subject_matters");
    public static Uri VIEWS_URI = Uri.withAppendedPath(CONTENT_URI,
            "views");
    public static final Uri REVIEW_SNIPPETS_URI = Uri.withAppendedPath(
            CONTENT_URI, "reviewSnippets");

    /**
     * Used to reach the ContentResolver for change notifications.
     */
    Context mContext;

    private SQLiteDatabase sqLiteDatabase;

    /**
     * Records a view of the review held in the cache under reviewKey. Anything there that is not a
     * Review is cast to ReviewSnippet.
     */
    public void saveViewForReview(long reviewKey) {

        Object holdingObject = PCCCommonCache.get(reviewKey);

        String reviewID;
        if (holdingObject instanceof Review) {
            reviewID = ((Review) holdingObject).getUniqueID();
        } else {
            reviewID = ((ReviewSnippet) holdingObject).uniqueID;
        }
        User currentUser = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String id = UUID.randomUUID().toString();

            // The new row takes the stored view sequence number plus one, e.g. "41" gives 42. A
            // string that is not a number throws NumberFormatException; the catch below absorbs it
            // and no view is inserted.
            String existingUpdateSequenceNumberStr = getViewUSN();
            Long existingUpdateSequenceNumberInt = Long
                    .parseLong(existingUpdateSequenceNumberStr);
            Long newUpdateSequenceNumber = existingUpdateSequenceNumberInt + 1L;

            ContentValues values = new ContentValues();
            values.put("uniqueID", id);
            values.put("review_id", reviewID);
            // Created and updated dates share the same instant.
            DateTime dt = now;
            DateTime dt3 = now;
            // ZZ prints the zone offset with a colon, such as +01:00. The same pattern is used for
            // every date this class writes.
            DateTimeFormatter parser = DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
            if (dt != null) {
                // In the views table the creation date lives in the commentDate column.
                values.put("commentDate", dt.toString(parser));
            }
            if (dt3 != null) {
                values.put("updateDate", dt3.toString(parser));
            }
            values.put("created_by_user_id", currentUser.id);
            values.put("updated_by_user_id", currentUser.id);

            values.put("updateSequenceNumber", newUpdateSequenceNumber);
            // 0 in pending marks the row as not awaiting upload.
            values.put("pending", 0);
            values.put("gps_location", "");
            insert(VIEWS_URI, values);
        } catch (Exception e) {

        }

    }

    /**
     * Writes a view with the fields it already carries, overwriting the row with the same uniqueID
     * if one exists. A null date is left out of values, so an update keeps that column's old
     * value.
     */
    public void saveView(ReviewView reviewView) {

        ContentValues values = new ContentValues();
        values.put("uniqueID", reviewView.getUniqueID());
        values.put("review_id", reviewView.getReview_uniqueid());
        DateTime dt = reviewView.getCreatedDate();
        DateTime dt3 = reviewView.getUpdatedDate();
        DateTimeFormatter parser = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        if (dt != null) {
            values.put("commentDate", dt.toString(parser));
        }
        if (dt3 != null) {
            values.put("updateDate", dt3.toString(parser));
        }
        values.put("created_by_user_id", reviewView.getCreated_by_user_id());
        values.put("updated_by_user_id", reviewView.getUpdated_by_user_id());

        values.put("updateSequenceNumber", reviewView.getUpdateSequenceNumber());
        // The sync state is stored in the pending column.
        values.put("pending", reviewView.getSync_state());
        values.put("gps_location", reviewView.getGps_location());

        if (viewExist(reviewView)) {
            update(VIEWS_URI, values, "uniqueID=?",
                    new String[]{reviewView.getUniqueID()});
        } else {
            insert(VIEWS_URI, values);

        }
    }

    /**
     * True only if a views row with this uniqueID exists. An empty result or a query error gives
     * false, which makes saveView insert.
     */
    private boolean viewExist(ReviewView reviewView) {
        Log.d("Spotlight Log: ", TAG + "> viewExist");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM views WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{reviewView.getUniqueID()});
            // On an empty cursor moveToFirst fails and isAfterLast reports true, so no rows gives
            // false.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Upserts a subject matter by uniqueID, using the same exists-then-update-or-insert order as
     * saveView.
     */
    public void saveSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatter");
        DateTimeFormatter parser = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues values = new ContentValues();
        values.put("subjectmattername", subjectMatter.getSubjectmattername());
        values.put("all_five_star", subjectMatter.getAll_five_star());
        values.put("uniqueID", subjectMatter.getUniqueID());
        values.put("photopath", subjectMatter.getPhotopath());
        values.put("created_by_user_id", subjectMatter.getCreated_by_user_id());
        values.put("updated_by_user_id", subjectMatter.getUpdated_by_user_id());
        // The boolean is stored as 1 or 0.
        values.put("isBusiness", subjectMatter.getIsBusiness() ? 1 : 0);
        values.put("ypID", subjectMatter.getYp_id());
        values.put("website", subjectMatter.getWebsite());
        values.put("video", subjectMatter.getVideo());
        values.put("title", subjectMatter.getTitle());
        values.put("nic", subjectMatter.getNic());
        values.put("mapTooltip", subjectMatter.getMapTooltip());
        values.put("longitude", subjectMatter.getLongitude());
        values.put("latitude", subjectMatter.getLatitude());
        values.put("nExtras", subjectMatter.getnExtras());
        values.put("logoURL", subjectMatter.getLogoUrl());
        values.put("address", subjectMatter.getAddress());
        values.put("description", subjectMatter.getDescription());
        values.put("local", subjectMatter.getLocal());
        DateTime dt = subjectMatter.getCreatedDate();
        DateTime dt2 = subjectMatter.getUpdatedDate();
        // Null dates are omitted rather than written as null. An update then leaves the stored
        // dates unchanged.
        if (dt != null) {
            values.put("createdDate", dt.toString(parser));
        }
        if (dt2 != null) {
            values.put("updatedDate", dt2.toString(parser));
        }

        values.put("gps_location", subjectMatter.getGps_location());
        values.put("gps_full_address", subjectMatter.getGps_full_address());
        values.put("gps_lat_long", subjectMatter.getGps_lat_long());

        values.put("updateSequenceNumber",
                subjectMatter.getUpdateSequenceNumber());

        if (isExistsSubjectMatter(subjectMatter)) {
            update(SUBJECT_MATTER_URI, values,
                    "uniqueID=?",
                    new String[]{subjectMatter.getUniqueID()});
        } else {
            insert(SUBJECT_MATTER_URI, values);

        }
    }

    /**
     * True only if a subject_matters row with this uniqueID exists. An empty result or a query
     * error gives false.
     */
    public boolean isExistsSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> isExistingNumber");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM subject_matters WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{subjectMatter.getUniqueID()});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Builds or refreshes one snippet row per review, keyed by the review's uniqueID. A review
     * drops out of the result unless it has a subject matter, at least one subject matter number,
     * at least one category and a creating user, because those five joins are INNER.
     */
    public void computeSnippetForReviews() {

        // The joins fan out: a review with 2 numbers, 3 categories and 4 likes yields 2 × 3 × 4 =
        // 24 joined rows. That is why every COUNT and GROUP_CONCAT uses DISTINCT; COUNT(DISTINCT
        // l.uniqueID) still reports 4.
        String baseQuery = "SELECT  r.uniqueID AS uniqueID, "
                + "r.reviewtext AS reviewtext, "
                + "r.stars AS stars, "
                + "r.status AS status, "
                + "r.hasImage AS hasImage, "
                + "r.path AS path, "
                + "r.creationDate AS creationDate, "
                + "r.created_by_user_id AS created_by_user_id, "
                + "r.review_rank AS review_rank, "
                + "r.gps_location AS gps_location, "
                + "r.from_request AS from_request, "
                + "r.requestID AS requestID, "
                + "s.subjectmattername AS subject_matter_name, "
                + "s.uniqueID AS subject_matter_id, "
                + "s.photopath AS subject_matter_avatar, "
                + "u.name AS created_by_user_name, "
                + "u.avatarURL AS created_by_user_avatar, "
                + "u.distance_to_current_user AS created_by_user_distance, "
                + "GROUP_CONCAT(DISTINCT sn.telephonenumber) AS subject_matter_numbers, "
                + "GROUP_CONCAT(DISTINCT c.title) AS  reviewCategoriesNames, "
                + "GROUP_CONCAT(DISTINCT c.uniqueID) AS  reviewCategoriesIds, "
                + "COUNT(DISTINCT l.uniqueID) AS likecount, "
                + "CASE WHEN COUNT(DISTINCT l2.uniqueID) > 0"
                + " THEN 1 ELSE 0 END AS has_been_liked_by_current_user, "
                + "COUNT(DISTINCT cm.uniqueID) AS commentcount, "
                + "COUNT(DISTINCT v.uniqueID) AS viewcount "
                + "FROM reviews r "
                + " INNER JOIN subject_matters s  ON r.subject_matter_id= s.uniqueID"
                + " INNER JOIN subject_matter_numbers sn  ON s.uniqueID= sn.subject_matter_id"
                + " INNER JOIN reviews_categories rc  ON r.uniqueID= rc.review_id"
                + " INNER JOIN Categories c  ON rc.category_id= c.uniqueID"
                + " INNER JOIN users u  ON r.created_by_user_id= u._id"
                + " LEFT JOIN comments cm  ON r.uniqueID= cm.review_id"
                + " LEFT JOIN likes l  ON r.uniqueID= l.review_id"
                + " LEFT JOIN likes l2  ON (r.uniqueID= l2.review_id AND l2.created_by_user_id=?)"
                + " LEFT JOIN views v  ON r.uniqueID= v.review_id"
                + " GROUP BY  r.uniqueID, r.reviewtext, r.stars, r.status, r.hasImage, r.path, "
                + "r.creationDate, r.created_by_user_id, r.review_rank, r.gps_location, "
                + "r.requestID, r.from_request, s.subjectmattername, s.uniqueID, s.photopath, "
                + "u.name, u.avatarURL, u.distance_to_current_user";

        Log.d(TAG, baseQuery);
        User user = Settings.getCurrentUser();
        String userId = user.getUniqueID();

        // The single ? is the l2 join filter, so has_been_liked_by_current_user is 1 only if this
        // user has at least one like on the review.
        Cursor cursor = sqLiteDatabase.rawQuery(baseQuery, new String[]{userId});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                ContentValues values = new ContentValues();

                // The snippet's uniqueID is the review's uniqueID, so each review maps to at most
                // one snippet.
                String snippetID = cursor.getString(cursor.getColumnIndex("uniqueID"));

                values.put("uniqueID", snippetID);
                values.put("reviewtext", cursor.getString(cursor.getColumnIndex("reviewtext")));
                // Every column is copied as a string, including the counts and flags.
                values.put("stars", cursor.getString(cursor.getColumnIndex("stars")));
                values.put("status", cursor.getString(cursor.getColumnIndex("status")));

                values.put("hasImage", cursor.getString(cursor.getColumnIndex("hasImage")));
                values.put("has_been_liked_by_current_user", cursor.getString(cursor.getColumnIndex("has_been_liked_by_current_user")));
                values.put("path", cursor.getString(cursor.getColumnIndex("path")));
                values.put("created_by_user_id", cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                values.put("review_rank", cursor.getString(cursor.getColumnIndex("review_rank")));
                values.put("gps_location", cursor.getString(cursor.getColumnIndex("gps_location")));
                values.put("creationDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                values.put("subject_matter_name", cursor.getString(cursor.getColumnIndex("subject_matter_name")));
                values.put("subject_matter_id", cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                values.put("subject_matter_avatar", cursor.getString(cursor.getColumnIndex("subject_matter_avatar")));
                values.put("created_by_user_name", cursor.getString(cursor.getColumnIndex("created_by_user_name")));
                values.put("created_by_user_avatar", cursor.getString(cursor.getColumnIndex("created_by_user_avatar")));

                values.put("created_by_user_distance", cursor.getString(cursor.getColumnIndex("created_by_user_distance")));
                // GROUP_CONCAT joins the distinct values with commas.
                values.put("subject_matter_numbers", cursor.getString(cursor.getColumnIndex("subject_matter_numbers")));
                values.put("reviewCategoriesNames", cursor.getString(cursor.getColumnIndex("reviewCategoriesNames")));
                values.put("reviewCategoriesIds", cursor.getString(cursor.getColumnIndex("reviewCategoriesIds")));
                values.put("likecount", cursor.getString(cursor.getColumnIndex("likecount")));
                values.put("commentcount", cursor.getString(cursor.getColumnIndex("commentcount")));
                values.put("viewcount", cursor.getString(cursor.getColumnIndex("viewcount")));
                values.put("requestID", cursor.getString(cursor.getColumnIndex("requestID")));
                values.put("from_request", cursor.getString(cursor.getColumnIndex("from_request")));

                // The list is newest first, so comment1 is always the latest comment and comment2
                // the one before it.
                List<Comment> top2Comments = getLast2CommentsForReview(snippetID);
                DateTimeFormatter parser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                if (top2Comments.size() == 1) {
                    Comment firstComment = top2Comments.get(0);
                    User firstCommentUser = getUserFromCache(firstComment.getCreated_by_user_id());

                    values.put("comment1Avatar", firstCommentUser.avatarURL);
                    values.put("comment1Text", firstComment.getCommentText());
                    values.put("comment1UserName", firstCommentUser.name);
                    values.put("comment1Distance", firstCommentUser.getDistance_to_current_user());
                    // With comments present, updateDate is the newest comment's creation time;
                    // with none it falls back to the review's creationDate.
                    values.put("updateDate", parser.print(firstComment.getCreatedDate()));
                } else if (top2Comments.size() == 2) {
                    Comment firstComment = top2Comments.get(0);
                    User firstCommentUser = getUserFromCache(firstComment.getCreated_by_user_id());

                    Comment secondComment = top2Comments.get(1);
                    User secondCommentUser = getUserFromCache(secondComment.getCreated_by_user_id());

                    values.put("comment1Avatar", firstCommentUser.avatarURL);
                    values.put("comment1Text", firstComment.getCommentText());
                    values.put("comment1UserName", firstCommentUser.name);
                    values.put("comment1Distance", firstCommentUser.getDistance_to_current_user());
                    values.put("updateDate", parser.print(firstComment.getCreatedDate()));

                    values.put("comment2Avatar", secondCommentUser.avatarURL);
                    values.put("comment2Text", secondComment.getCommentText());
                    values.put("comment2UserName", secondCommentUser.name);
                    values.put("comment2Distance", secondCommentUser.getDistance_to_current_user());
                } else {
                    values.put("updateDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                }

                // An existing snippet is updated in place, and only the columns put above change.
                if (snippetExistsForReview(snippetID)) {
                    update(REVIEW_SNIPPETS_URI,
                            values,
                            "uniqueID = ? ",
                            new String[]{snippetID});
                } else {
                    insert(REVIEW_SNIPPETS_URI, values);
                }
            } while (cursor.moveToNext());

            // Make sure we close our Cursor when we are done with it
            cursor.close();

            // Observers are notified once, after every row is written, not per row. An empty
            // result notifies nobody.
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(REVIEW_SNIPPETS_URI, null);
            }
        } else {
            cursor.close();
            Log.w("Spotlight Log: ", "Review does not exist is empty!");
        }
    }

    /**
     * Returns at most the two newest comments for reviewID. On no rows or on any exception the
     * list is empty, never null, which computeSnippetForReviews relies on when it calls size().
     */
    public List<Comment> getLast2CommentsForReview(String reviewID) {

        Log.d("Spotlight Log: ", TAG + "> getLast2CommentsForReview");
        Cursor cursor = null;
        List<Comment> listComments = new ArrayList<Comment>();
        try {
            // LIMIT 2 after ORDER BY commentDate DESC keeps the two latest comments.
            String selectQuery = "SELECT * FROM comments"
                    + " WHERE review_id =? "
                    + "ORDER BY commentDate"
                    + " DESC " + " LIMIT 2";

            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{reviewID});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Comment comment = new Comment();
                    comment.setUniqueID(cursor.getString(cursor
                            .getColumnIndex("uniqueID")));
                    comment.setCommentText(cursor.getString(cursor
                            .getColumnIndex("CommentText")));
                    comment.setReview_uniqueid(cursor.getString(cursor
                            .getColumnIndex("review_id")));

                    String lastSyncTime = cursor.getString(cursor
                            .getColumnIndex("lastSyncTime"));
                    comment.setLastsynchedtime(CommonStuff
                            .parseDateTime(lastSyncTime));
                    comment.setGps_location(cursor.getString(cursor
                            .getColumnIndex("gps_location")));
                    comment.setGps_full_address(cursor
                            .getString(cursor
                                    .getColumnIndex("gps_full_address")));
                    comment.setGps_lat_long(cursor.getString(cursor
                            .getColumnIndex("gps_lat_long")));

                    String commentDate = cursor.getString(cursor
                            .getColumnIndex("commentDate"));
                    String lastModifiedDate = cursor.getString(cursor
                            .getColumnIndex("updatedDate"));
                    comment.setCreatedDate(CommonStuff
                            .parseDateTime(commentDate));
                    comment.setUpdatedDate(CommonStuff
                            .parseDateTime(lastModifiedDate));

                    comment.setUpdated_by_user_id(cursor
                            .getString(cursor
                                    .getColumnIndex("updated_by_user_id")));
                    comment.setCreated_by_user_id(cursor
                            .getString(cursor
                                    .getColumnIndex("created_by_user_id")));

                    // The sequence number is read as an int here.
                    comment.setUpdateSequenceNumber(cursor.getInt(cursor
                            .getColumnIndex("updateSequenceNumber")));

                    // Adding comment to list
                    listComments.add(comment);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return listComments;
    }

    /**
     * Checks the reviewSnippets table by uniqueID, selecting only _id because just the presence of
     * a row matters. An empty result or a query error gives false, so the caller inserts.
     */
    private boolean snippetExistsForReview(String snippetID) {
        Log.d("Spotlight Log: ", TAG + "> snippetExistsForReview");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT _id FROM reviewSnippets WHERE uniqueID=? ";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{snippetID});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }
}
