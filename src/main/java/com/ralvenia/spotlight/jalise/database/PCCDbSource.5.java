package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Local SQLite store for categories, reviews and the comments, likes and views attached to them.
 * Every public entry point opens the database, works, then closes it again, and `lock` serialises
 * those sequences.
 */
public class PCCDbSource {

    private final String TAG = getClass().getSimpleName();

    private SQLiteDatabase sqLiteDatabase;
    /**
     * Monitor for all synchronized blocks here. Java monitors are reentrant, so a locked method
     * can call another locked method on the same thread without deadlocking, as saveReview does
     * through isReviewExist and the save*ForReview helpers.
     */
    private final Object lock;

//    =======================================================================================
//    CATEGORY SECTION
//    =======================================================================================

    public List<Category> getHierchialCategory() {
        // Returns only the top-level categories, each carrying its child list from
        // getChildCategories. On any failure the list built so far is returned, never null.
        Log.d("Spotlight Log: ", TAG + "> getCategory");
        Cursor cursor = null;
        List<Category> mCategories = new ArrayList<>();
        synchronized (lock) {
            try {
                openDatabase();
                // Only want top level category
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE parent_category_id is null", null);

                // moveToFirst is false on an empty result, so an empty table yields an empty list
                // and only a log line.
                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));

                        String createddatevalue = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedatevalue = cursor.getString(cursor.getColumnIndex("updateDate"));
                        int hasBeenAssigned = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        // SQLite has no boolean type, so flags are stored as integers. Only 1 maps
                        // to true; 0, any other value, or a NULL column (read as 0) maps to false.
                        category.setHasBeenAssignedToPlace(hasBeenAssigned == 1);

                        category.setCreatedDate(CommonStuff.parseDateTime(createddatevalue));
                        category.setUpdatedDate(CommonStuff.parseDateTime(updatedatevalue));


                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        int isLocalized = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        if(isLocalized == 1)
                            category.setIsLocalized(true);
                        else category.setIsLocalized(false);

                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                        int active = cursor.getInt(cursor.getColumnIndex("active"));
                        if(active == 1)
                            category.setActive(true);
                        else category.setActive(false);

                        // The child lookup runs while this cursor is still open and inside the
                        // same lock, which is possible because the lock is reentrant.
                        List<Category> hierchial_problemuniqueid = getChildCategories(category.getUniqueID());
                        category.setCategory(hierchial_problemuniqueid);
                        mCategories.add(category);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The exception is reported and swallowed, so callers cannot tell a failed read
                // from an empty table.
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                // Runs on every path, including after an exception, so each call leaves the
                // database closed.
                closeDatabase();
            }
        }
        return mCategories;
    }

    /**
     * Upsert keyed on uniqueID: an existing row in `reviews` is updated in place, otherwise a new
     * row is inserted. Returns true on success as judged below.
     */
    public boolean saveReview(Review review){
        boolean value = true;
        Log.d("Spotlight Log: ", TAG + "> updateCategory");
        long returngtype = -1;
        // The existence check and the write happen under one lock, so no other locked caller can
        // insert the same uniqueID in between.
        synchronized (lock) {

            openDatabase();
            // ISO-8601 style text with milliseconds; ZZ writes the zone offset with a colon, such
            // as +01:00. Rows written by this class use this same pattern.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

            ContentValues contentValues = new ContentValues();
            contentValues.put("reviewtext", review.getReviewtext());
            contentValues.put("uniqueID", review.getUniqueID());

            // A null date leaves the column out of the values. An insert then gets the column
            // default, and an update keeps the stored value instead of clearing it.
            if (review.getTask_end_date() != null)
                contentValues.put("task_end_date", review.getTask_end_date().toString(dtf));

            if (review.getTask_end_date() != null)
                contentValues.put("task_start_date", review.getTask_end_date().toString(dtf));

            contentValues.put("task_no_of_days", review.getTask_no_of_days());

            contentValues.put("stars", review.getStars());

            contentValues.put("path", review.getImageUri());
            // Booleans are stored as 1/0 to match the integer flags read back elsewhere.
            contentValues.put("hasImage", (review.getHasImage() ? 1 : 0));

            contentValues.put("requestID", review.getReviewRequestID());
            contentValues.put("from_request", (review.getIsFromReview() ? 1 : 0));
            contentValues.put("review_rank", review.getReview_rank());
            contentValues.put("subject_matter_id", review.getSubject_matter_uniqueid());

            contentValues.put("edited", review.getEdited());
            contentValues.put("status", review.getStatus());

            contentValues.put("likecount", review.getLikecount());
            contentValues.put("viewcount", review.getViewCount());
            contentValues.put("commentcount", review.getCommentcount());

            // Child rows are written before the review row. Each helper upserts by its own
            // uniqueID. An exception thrown there propagates out of this method, so the review row
            // itself is then never written.
            saveCategoriesForReview(review);
            saveCommentsForReview(review);
            saveViewsForReview(review);
            saveLikesForReview(review);

            DateTime createddatevalue = review.getCreatedDate();
            DateTime updatedatevalue = review.getUpdatedDate();

            if (createddatevalue != null) {
                contentValues.put("creationDate", createddatevalue.toString(dtf));
            }
            if (updatedatevalue != null) {
                contentValues.put("updateDate", updatedatevalue.toString(dtf));
            }

            contentValues.put("created_by_user_id", review.getCreated_by_user_id());
            contentValues.put("updated_by_user_id", review.getUpdated_by_user_id());
            // The `pending` column holds the object's sync state.
            contentValues.put("pending", review.getSync_state());
            contentValues.put("gps_location", review.getGps_location());
            contentValues.put("gps_lat_long", review.getGps_lat_long());
            contentValues.put("gps_full_address", review.getGps_full_address());

            contentValues.put("updateSequenceNumber", review.getUpdateSequenceNumber());

            // If the existence query itself fails, isReviewExist reports false, so this falls
            // through to an insert.
            if (isReviewExist(review))
            {
                String[] whereArgums = new String[1];
                whereArgums[0] = review.getUniqueID();
                returngtype = sqLiteDatabase.update("reviews",
                        contentValues,
                        "uniqueID=?",
                        whereArgums);
                // update returns the number of rows changed, so any non-negative result counts as
                // success here, including zero rows.
                if (returngtype > -1) {
// success
                    value = true;
                } else {
// error
                    value = false;
                }
            }
            else {
                // insertOrThrow returns the new row id and throws SQLException on failure instead
                // of returning -1. The "_id" null-column hack only matters for empty values, and
                // these never are empty because every key is put, even with a null value.
                returngtype = sqLiteDatabase.insertOrThrow("reviews", "_id", contentValues);
                if (returngtype > 1) {
// success
                    value = true;
                } else {
// error
                    value = false;
                }
            }
            closeDatabase();
        }
        return value;
    }
    /**
     * True when at least one row has this uniqueID. Any exception is logged and reported as false.
     */
    private boolean isReviewExist(Review review) {
        Log.d("Spotlight Log: ", TAG + "> isReviewExist");
        Boolean value = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM reviews WHERE uniqueID=?",
                        new String[]{review.getUniqueID()});
                // On an empty cursor moveToFirst leaves the position after the last row, so
                // isAfterLast tells an empty result from a non-empty one.
                cursor.moveToFirst();
                value = !cursor.isAfterLast();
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
                closeDatabase();
            }
        }
        return value;
    }
    /**
     * A null comment list is skipped. An empty list writes nothing.
     */
    private void saveCommentsForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReview");
        synchronized (lock) {
            if(review.getComments()!=null) {
                for (Comment comment : review.getComments()) {
                    saveComment(comment);
                }
            }
        }
    }
    /**
     * Upsert of one comment into `comments`, keyed on uniqueID. It takes no lock itself; when
     * reached through saveCommentsForReview it runs under the caller's lock.
     */
    public boolean saveComment(Comment comment){

        boolean value = true;
        long returnType = -1;
        ContentValues contentValues = new ContentValues();
        openDatabase();
        contentValues.put("uniqueID", comment.getUniqueID());
        contentValues.put("review_id", comment.getReview_uniqueid());
        contentValues.put("CommentText", comment.getCommentText());

        DateTime createddatevalue = comment.getCreatedDate();
        DateTime updatedatevalue = comment.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", comment.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", comment.getUpdated_by_user_id());
        contentValues.put("updateSequenceNumber", comment.getUpdateSequenceNumber());
        contentValues.put("pending", comment.getSync_state());
        contentValues.put("gps_location", comment.getGps_location());
        contentValues.put("gps_lat_long", comment.getGps_lat_long());
        contentValues.put("gps_full_address", comment.getGps_full_address());

        // The same decide-then-write pattern as saveReview: the existence check picks update or
        // insert.
        if (commentExist(comment))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = comment.getUniqueID();
            returnType = sqLiteDatabase.update("comments",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("comments", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * A null like list is skipped, so nothing is written.
     */
    private void saveLikesForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveLikesForReview");
        synchronized (lock) {
            if(review.getLikes()!=null) {
                for (Like like : review.getLikes()) {
                    saveLike(like);
                }
            }
        }
    }
    /**
     * Upsert of one review like into `likes`, keyed on uniqueID. It takes no lock itself.
     */
    public boolean saveLike(Like like){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", like.getUniqueID());
        contentValues.put("review_id", like.getReview_uniqueid());

        DateTime createddatevalue = like.getCreatedDate();
        DateTime updatedatevalue = like.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", like.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
        contentValues.put("pending", like.getSync_state());
        contentValues.put("gps_location", like.getGps_location());

        if (likeExist(like))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = like.getUniqueID();
            returnType = sqLiteDatabase.update("likes",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("likes", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * Upsert of one subject-matter like into `subject_matter_likes`, keyed on uniqueID and linked
     * through the subject_matter_Id column. It takes no lock.
     */
    public boolean saveSubjectMatterLike(SubjectMatterLike like){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", like.getUniqueID());
        contentValues.put("subject_matter_Id", like.getSubject_matter_uniqueid());

        DateTime createddatevalue = like.getCreatedDate();
        DateTime updatedatevalue = like.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("likeDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", like.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
        contentValues.put("pending", like.getSync_state());
        contentValues.put("gps_location", like.getGps_location());

        // If subjectMatterLikeExist reports false, including after a failed query, this falls
        // through to an insert.
        if (subjectMatterLikeExist(like))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = like.getUniqueID();
            returnType = sqLiteDatabase.update("subject_matter_likes",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("subject_matter_likes", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * A null view list is skipped.
     */
    private void saveViewsForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveViewsForReview");
        synchronized (lock) {
            if(review.getReviewViews()!=null) {
                for (ReviewView view : review.getReviewViews()) {
                    saveView(view);
                }
            }
        }
    }

    /**
     * Upsert of one review view into `views`, keyed on uniqueID. It takes no lock itself;
     * saveViewsForReview supplies it.
     */
    public boolean saveView(ReviewView view){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", view.getUniqueID());
        contentValues.put("review_id", view.getReview_uniqueid());

        DateTime createddatevalue = view.getCreatedDate();
        DateTime updatedatevalue = view.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updateDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", view.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", view.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", view.getUpdateSequenceNumber());
        contentValues.put("pending", view.getSync_state());
        contentValues.put("gps_location", view.getGps_location());

        if (viewExist(view))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = view.getUniqueID();
            returnType = sqLiteDatabase.update("views",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("views", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * Writes each view of the subject matter under the lock. A null list writes nothing.
     */
    private void saveViewsForSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveViewsForSubjectMatter");
        synchronized (lock) {
            if(subjectMatter.getViews()!=null) {
                for (SubjectMatterView view : subjectMatter.getViews()) {
                    saveSubjectMatterView(view);
                }
            }
        }
    }

    /**
     * Upsert of one subject-matter view into `subject_matter_views`, keyed on uniqueID. It takes
     * no lock itself.
     */
    public boolean saveSubjectMatterView(SubjectMatterView view){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", view.getUniqueID());
        contentValues.put("subject_matter_Id", view.getSubject_matter_uniqueid());

        DateTime createddatevalue = view.getCreatedDate();
        DateTime updatedatevalue = view.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updateDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", view.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", view.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", view.getUpdateSequenceNumber());
        contentValues.put("pending", view.getSync_state());
        contentValues.put("gps_location", view.getGps_location());

        if (subjectMatterViewExist(view))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = view.getUniqueID();
            returnType = sqLiteDatabase.update("subject_matter_views",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("subject_matter_views", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * True when a row in `views` has this uniqueID. It takes no lock, so callers hold `lock` if
     * they need the check and the following write to stay together. A query failure is logged and
     * reported as false.
     */
    private boolean viewExist(ReviewView view) {
        Log.d("Spotlight Log: ", TAG + "> viewExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM views WHERE uniqueID=?",
                    new String[]{view.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

    /**
     * The same existence check against `subject_matter_views`. A failure returns false, which
     * makes the caller insert.
     */
    private boolean subjectMatterViewExist(SubjectMatterView view) {
        Log.d("Spotlight Log: ", TAG + "> subjectMatterViewExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String query = "SELECT * FROM subject_matter_views WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{view.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

    /**
     * The same existence check against `likes`. It takes no lock and reports false on any
     * exception.
     */
    private boolean likeExist(Like like) {
        Log.d("Spotlight Log: ", TAG + "> likeExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM likes WHERE uniqueID=?",
                    new String[]{like.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

}
