package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Provider that builds review snippet rows from the local tables and keeps the comments table in
 * step with the server by update sequence number.
 */
public class PCCDataContentProvider extends ContentProvider {
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();
    public static Uri COMMENTS_URI = Uri.withAppendedPath(CONTENT_URI, "comments");
    public static final Uri REVIEW_SNIPPETS_URI = Uri.withAppendedPath(CONTENT_URI, "reviewSnippets");
    ServerFunctionality service = null;
    Context mContext;
    private SQLiteDatabase sqLiteDatabase;

    public void createSnippetForReview(long key) {
        // The key must map to a Review or ReviewSnippet in the cache. This runs before the try, so
        // a missing or other item throws to the caller rather than being logged.
        Object itm = PCCCommonCache.get(key);

        String uniqueID = null;
        if (itm instanceof Review) {
            uniqueID = ((Review) itm).getUniqueID();
        } else {
            uniqueID = ((ReviewSnippet) itm).uniqueID;
        }

        Cursor cursor = null;
        User currentUser;
        try {
            // One row per review: subject numbers, categories, comments, likes and views are all
            // one-to-many joins, so the rows multiply before grouping. With 2 numbers, 3
            // categories and 4 comments the group holds 24 rows, and only the DISTINCT inside
            // COUNT and GROUP_CONCAT brings commentcount back to 4. The INNER JOINs mean a review
            // with no subject number, category or matching user yields no row, so no snippet is
            // written for it.
            String query = "SELECT  " +
                    "r.uniqueID AS uniqueID, " +
                    "r.reviewtext AS reviewtext, " +
                    "r.stars AS stars, " +
                    "r.status AS status, " +
                    "r.hasImage AS hasImage, " +
                    "r.path AS path, " +
                    "r.creationDate AS creationDate, " +
                    "r.created_by_user_id AS created_by_user_id, " +
                    "r.review_rank AS review_rank, " +
                    "r.gps_location AS gps_location, " +
                    "r.from_request AS from_request, " +
                    "r.requestID AS requestID, " +
                    "r.requestID AS requestID, " +
                    "s.subjectmattername AS subject_matter_name, " +
                    "s.uniqueID AS subject_matter_id, " +
                    "s.photopath AS subject_matter_avatar, " +
                    "u.name AS created_by_user_name, " +
                    "u.avatarURL AS created_by_user_avatar, " +
                    "u.distance_to_current_user AS created_by_user_distance, " +
                    "GROUP_CONCAT(DISTINCT sn.telephonenumber) AS subject_matter_numbers, " +
                    "GROUP_CONCAT(DISTINCT c.title) AS  reviewCategoriesNames, " +
                    "GROUP_CONCAT(DISTINCT c.uniqueID) AS  reviewCategoriesIds, " +
                    "COUNT(DISTINCT l.uniqueID) AS likecount, " +
                    "COUNT(DISTINCT cm.uniqueID) AS commentcount, " +
                    "CASE WHEN COUNT(DISTINCT l2.uniqueID) > 0 THEN 1 ELSE 0 END AS has_been_liked_by_current_user, " +
                    "COUNT(DISTINCT v.uniqueID) AS viewcount " +
                    "FROM reviews r " +
                    " INNER JOIN subject_matters s " +
                    " ON r.subject_matter_id= s.uniqueID" +
                    " INNER JOIN subject_matter_numbers sn " +
                    " ON s.uniqueID= sn.subject_matter_id" +
                    " INNER JOIN reviews_categories rc " +
                    " ON r.uniqueID= rc.review_id" +
                    " INNER JOIN Categories c " +
                    " ON rc.category_id= c.uniqueID" +
                    " INNER JOIN users u " +
                    " ON r.created_by_user_id= u._id" +
                    " LEFT JOIN comments cm " +
                    " ON r.uniqueID= cm.review_id" +
                    " LEFT JOIN likes l " +
                    " ON r.uniqueID= l.review_id" +
                    " LEFT JOIN likes l2 " +
                    " ON (r.uniqueID= l2.review_id AND l2.created_by_user_id=?)" +
                    " LEFT JOIN views v " +
                    " ON r.uniqueID= v.review_id" +
                    " WHERE r.uniqueID =?" +
                    " GROUP BY "
                    + " r.uniqueID,"
                    + " r.reviewtext,"
                    + " r.stars,"
                    + " r.status,"
                    + " r.hasImage,"
                    + " r.path,"
                    + " r.creationDate,"
                    + " r.created_by_user_id,"
                    + " r.review_rank,"
                    + " r.gps_location,"
                    + " r.from_request,"
                    + " r.requestID,"
                    + " s.subjectmattername,"
                    + " s.uniqueID,"
                    + " s.photopath,"
                    + " u.name,"
                    + " u.avatarURL,"
                    + " u.distance_to_current_user";

            Log.d(TAG, query);
            // The current user must be set, since its id is bound into the query.
            currentUser = Settings.getCurrentUser();
            // Placeholder order matters: the first ? is the current user's id inside the l2 join,
            // the second is the review id in WHERE.
            cursor = sqLiteDatabase.rawQuery(query, new String[]{currentUser.getUniqueID(), uniqueID});
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                String reviewId = cursor.getString(cursor.getColumnIndex("uniqueID"));
                values.put("uniqueID", reviewId);
                values.put("reviewtext", cursor.getString(cursor.getColumnIndex("reviewtext")));
                values.put("stars", cursor.getString(cursor.getColumnIndex("stars")));
                values.put("status", cursor.getString(cursor.getColumnIndex("status")));
                values.put("hasImage", cursor.getString(cursor.getColumnIndex("hasImage")));
                // 1 when the current user has at least one like on this review, else 0, because l2
                // only joins that user's likes.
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
                values.put("subject_matter_numbers", cursor.getString(cursor.getColumnIndex("subject_matter_numbers")));
                values.put("reviewCategoriesNames", cursor.getString(cursor.getColumnIndex("reviewCategoriesNames")));
                values.put("reviewCategoriesIds", cursor.getString(cursor.getColumnIndex("reviewCategoriesIds")));
                values.put("likecount", cursor.getString(cursor.getColumnIndex("likecount")));
                values.put("commentcount", cursor.getString(cursor.getColumnIndex("commentcount")));
                values.put("viewcount", cursor.getString(cursor.getColumnIndex("viewcount")));
                values.put("requestID", cursor.getString(cursor.getColumnIndex("requestID")));
                values.put("from_request", cursor.getString(cursor.getColumnIndex("from_request")));

                // The first element drives updateDate. Comment 2 columns are only filled when
                // there are two comments, and with none updateDate falls back to the stored
                // creation date string.
                List<Comment> comments = getLast2CommentsForReview(reviewId);
                // ZZ prints the zone offset with a colon, for example +01:00, matching the format
                // used when comments are saved.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                // Set update date from the first returned comment, or the review's creation date
                if (comments.size() == 1) {
                    Comment comment1 = comments.get(0);
                    User comment1User = getUserFromCache(comment1.getCreated_by_user_id());
                    values.put("comment1Avatar", comment1User.avatarURL);
                    values.put("comment1Text", comment1.getCommentText());
                    values.put("comment1UserName", comment1User.name);
                    values.put("updateDate", fmt.print(comment1.getCreatedDate()));
                    values.put("comment1Distance", Integer.valueOf(comment1User.getDistance_to_current_user()));
                } else if (comments.size() == 2) {
                    Comment comment1 = comments.get(0);
                    User comment1User = getUserFromCache(comment1.getCreated_by_user_id());
                    Comment comment2 = comments.get(1);
                    User comment2User = getUserFromCache(comment2.getCreated_by_user_id());

                    values.put("comment1Avatar", comment1User.avatarURL);
                    values.put("comment1Text", comment1.getCommentText());
                    values.put("comment1UserName", comment1User.name);
                    values.put("comment1Distance", Integer.valueOf(comment1User.getDistance_to_current_user()));
                    values.put("updateDate", fmt.print(comment1.getCreatedDate()));

                    values.put("comment2Avatar", comment2User.avatarURL);
                    values.put("comment2Text", comment2.getCommentText());
                    values.put("comment2UserName", comment2User.name);
                    values.put("comment2Distance", Integer.valueOf(comment2User.getDistance_to_current_user()));

                } else {
                    values.put("updateDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                }

                // Upsert by review id keeps at most one snippet row per review.
                if (snippetExistsForReview(reviewId)) {
                    update(REVIEW_SNIPPETS_URI, values, "uniqueID = ? ", new String[]{reviewId});
                } else {
                    insert(REVIEW_SNIPPETS_URI, values);
                }
                cursor.moveToNext();
            } else {
                Log.w("Spotlight Log: ", "Review does not exist is empty!");
            }

            // Observers are notified even when the review was not found.
            ContentResolver contentResolver = mContext.getContentResolver();
            if (null != contentResolver) {
                contentResolver.notifyChange(REVIEW_SNIPPETS_URI, null /* observer */);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
        } finally {
            try {
                if(cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Stores a new comment as pending, tells the UI through sticky broadcasts, then syncs comments
     * at once.
     */
    public void saveComment(long key, String commentText) {
        Intent intnt = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS");
        intnt.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_saving_comment));
        mContext.sendStickyBroadcast(intnt);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        User currentUser = Settings.getCurrentUser();
        // The same cache precondition applies: the key must resolve to a Review or ReviewSnippet,
        // and this runs outside the try.
        Object itm = PCCCommonCache.get(key);

        String uniqueID = null;
        if (itm instanceof Review) {
            uniqueID = ((Review) itm).getUniqueID();
        } else {
            uniqueID = ((ReviewSnippet) itm).uniqueID;
        }
        DateTime today = DateTime.now();
        String uniqueidcomment = UUID.randomUUID().toString();
        // The new row gets the stored mark plus one so the next unsynced query, which selects rows
        // strictly above the mark, picks it up. A stored 41 gives the row 42, and "> 41" includes
        // it. A non-numeric USN throws here, outside the try, after the in-progress broadcast has
        // already gone out.
        String commentUSN = getCommentUSN();
        long commentUSNlong = Long.parseLong(commentUSN);
        commentUSNlong = commentUSNlong + 1;
        try {
            ContentValues values = new ContentValues();
            values.put("uniqueID", uniqueidcomment);
            values.put("review_id", uniqueID);
            values.put("CommentText", commentText);
            values.put("commentDate", today.toString(fmt));
            values.put("updatedDate", today.toString(fmt));
            values.put("created_by_user_id", currentUser.id);
            values.put("updated_by_user_id", currentUser.id);
            values.put("updateSequenceNumber", commentUSNlong);
            // Marks the row as written locally but not yet confirmed by the server.
            values.put("pending", true);
            values.put("gps_location", "");
            values.put("gps_lat_long", "");
            values.put("gps_full_address", "");


            insert(COMMENTS_URI, values);

            ContentResolver contentResolver = mContext.getContentResolver();
            if (null != contentResolver) {
                contentResolver.notifyChange(COMMENTS_URI, null /* observer */);
            }
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_saved_success));
            intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", true);
            mContext.sendStickyBroadcast(intent);
        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_comment_failed));
            intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
            mContext.sendStickyBroadcast(intent);

        }
        // Sync runs whether or not the insert succeeded, and after the success broadcast has
        // already been sent. A sync failure sends a second, error broadcast.
        try {
            syncComments();
        } catch (Exception exc2) {
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_sync_failed));
            mContext.sendStickyBroadcast(intent);
        }
    }

    public List<Comment> getComments(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getComments");

        List<Comment> tempU = new ArrayList<Comment>();
        Cursor cursor = null;
        try {
            // build the query
            String query = "SELECT * FROM comments WHERE updateSequenceNumber >?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

            // No rows gives an empty list. On an exception the rows read so far are returned.
            if (cursor.moveToFirst()) {
                do {
                    Comment item = new Comment();
                    item.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    item.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                    item.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    item.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                    item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    item.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                    item.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                    String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    item.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    item.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    item.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    item.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    item.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    tempU.add(item);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
        } finally {
            try {
                if(cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
        return tempU;
    }

    /**
     * Unsynced means an updateSequenceNumber above the stored comment USN.
     */
    public List<Comment> getUnsycnedCommentsList() {
        String commentUSN = getCommentUSN();
        return getComments(commentUSN);
    }

    private List<Comment> getlocalCommentsList() {
        return getUnsycnedCommentsList();
    }

    private ServerResponse<Comment> getCommentsListFromServer() {
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String usn = getCommentUSN();
        // This call is synchronous; a network failure surfaces as a RetrofitError to syncComments.
        ServerResponse<Comment> items = service.getComments(usn);

        return items;
    }

    /**
     * Every incoming comment is stamped with the server USN before saving, so the next unsynced
     * query, which selects rows above the mark, no longer returns it once the mark reaches that
     * value.
     */
    private void saveCommentsLocal(List<Comment> forlocalUpdate, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveCommentsLocal > forlocalUpdate " + forlocalUpdate.size());
        for (Comment item : forlocalUpdate) {
            item.setUpdateSequenceNumber(usn);
            saveComment(item);
        }
    }

    /**
     * The upload is asynchronous. The comment USN advances only in the success callback, so after
     * a failure, or with no current user, the mark stays put and the same local rows are offered
     * again on the next sync.
     */
    private void saveCommentsRemote(List<Comment> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveCommentsRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        User currentUser = Settings.getCurrentUser();

        if (currentUser != null) {
            Log.d("Spotlight Log: ", TAG + "> saveCommentsRemote> inserting " + forserverInsert.size());
            service.saveComments(forserverInsert, new Callback<ServerResponse<Comment>>() {
                @Override
                public void success(ServerResponse<Comment> comment, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveCommentsRemote> inserted successfully");
                    saveCommentUSN(usn);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Spotlight Log: ", TAG + "> saveCommentsRemote> failed " + error.getMessage());
                    error.printStackTrace();
                    Crashlytics.logException(error);
                }
            });
        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }

    /**
     * Two-way merge keyed on uniqueID: newer updatedDate wins, local-only rows go up and
     * server-only rows come down.
     */
    public void syncComments() {
        try {
            List<Comment> localItemsList = getlocalCommentsList();
            Log.d("Spotlight Log: ", TAG + "> syncComments > getlocalCommentsList " + localItemsList.size());
            HashMap<String, Comment> localItemsMap = new HashMap<String, Comment>();
            for (Comment comment : localItemsList) {
                localItemsMap.put(comment.getUniqueID(), comment);
            }

            ServerResponse<Comment> returnVal = getCommentsListFromServer();
            List<Comment> serverList = returnVal.getReturnedData();

            Log.d("Spotlight Log: ", TAG + "> syncComments > getCommentsListFromServer " + serverList.size());

            HashMap<String, Comment> serverItemsMap = new HashMap<String, Comment>();
            for (Comment comments : serverList) {
                serverItemsMap.put(comments.getUniqueID(), comments);
            }

            List<Comment> forserverInsert = new ArrayList<Comment>();
            List<Comment> forlocalInsert = new ArrayList<Comment>();

            // A local comment missing from the server is queued for upload. When both sides have
            // it, the server copy wins only if its updatedDate is strictly later, or if only the
            // server has a date. Equal dates, or no dates on either side, leave both untouched.
            for (Comment localcomment : localItemsList) {
                Comment servercopy = serverItemsMap.remove(localcomment.getUniqueID());
                if (servercopy != null) {
                    //compare DateTime
                    DateTime updateDate = localcomment.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    if ((updateDate == null && server_updateDate != null) || (
                            (updateDate != null && server_updateDate != null) && (server_updateDate.isAfter(updateDate))
                    )) {
                        //replace local data with server Data

                        forlocalInsert.add(servercopy);
                    }
                } else {
                    //new data, we need to add it to the server
                    forserverInsert.add(localcomment);
                }
            }

            // This loop walks the server list, not the map emptied above. Because isAfter is
            // strict in both loops, a comment found on both sides lands in at most one of the two
            // lists.
            for (Comment serverCopy : serverList) {
                Comment localcopy = localItemsMap.remove(serverCopy.getUniqueID());
                if (localcopy != null) {

                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    if ((server_updateDate == null && updateDate != null) || (
                            (updateDate != null && server_updateDate != null) && (updateDate.isAfter(server_updateDate))
                    )) {
                        //replace server with local data
                        forserverInsert.add(localcopy);
                    }
                } else {
                    //the one from the server is not found locally so copy to local
                    forlocalInsert.add(serverCopy);
                }
            }
            //update local with new data from the server
            if (forlocalInsert.size() > 0) {
                // Local rows are stamped with the server's USN, and snippets are rebuilt because
                // they show the latest comment texts.
                saveCommentsLocal(forlocalInsert, returnVal.getUsn());
                computeSnippetForReviews();
            }

            //update the server with new content from the local db
            if (forserverInsert.size() > 0) {
                // When there is something to upload, the USN is saved only once the server accepts
                // it. Otherwise it is saved right away.
                saveCommentsRemote(forserverInsert, returnVal.getUsn());
            } else {
                saveCommentUSN(returnVal.getUsn());
            }

        } catch (RetrofitError rfe) {
            throw rfe;
        } catch (final Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncComments > Error parsing feed: " + e.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG + "> syncComments > done");
    }
}
