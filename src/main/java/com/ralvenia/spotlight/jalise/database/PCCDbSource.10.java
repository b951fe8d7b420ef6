package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Data access for the local review tables. Each method takes the shared lock and opens and closes
 * the database around its own work. A method may call another one that also locks, because a Java
 * monitor can be re-entered by the thread that already holds it.
 */
public class PCCDbSource {
    private SQLiteDatabase sqLiteDatabase;
    private final String TAG = getClass().getSimpleName();
    private final Object lock;

    /**
     * Returns view rows whose updateSequenceNumber is above usn, for incremental sync. It returns
     * an empty list when nothing matches. If an error occurs, the list holds only the rows read
     * before it.
     */
    public List<ReviewView> getReviewViews(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getReviewViews");
        List<ReviewView> reviewViewList = new ArrayList<ReviewView>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The comparison is strict, so passing the last sequence number already synced
                // returns only later changes.
                String query = "SELECT * FROM views WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                // moveToFirst returns false on an empty result, so the loop body runs only when at
                // least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        ReviewView reviewView = new ReviewView();
                        // getColumnIndex gives -1 for a column missing from the table, and reading
                        // index -1 throws. The catch below then ends the loop early.
                        reviewView.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewView.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        reviewView.setLastsynchedtime(lastSycTime);
                        reviewView.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        String createdDateStr = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));

                        reviewView.setCreatedDate(CommonStuff.parseDateTime(createdDateStr));
                        reviewView.setUpdatedDate(CommonStuff.parseDateTime(updatedDateStr));
                        reviewView.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        reviewView.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewView.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        reviewViewList.add(reviewView);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "View Data is empty!");
                }
            } catch (Exception e) {
                // Errors are logged and reported but not rethrown, so callers always get a list
                // back, never an exception.
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // The cursor is closed before the database, and close errors are swallowed so that
                // closeDatabase still runs.
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return reviewViewList;
    }

    /**
     * Inserts or updates the star-count summary for one subject matter and category pair. A row
     * counts as existing when it matches both ids.
     */
    public boolean saveSubjectMatterCategoryReviewSummary(SubjectMatterCategoryReviewSummary subjectMatterCatReview) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterCategoryReviewSummary");
        boolean status = true;
        long rowID = 0;
        // This produces text such as yyyy-MM-dd, then T, the time with milliseconds, and the zone
        // offset written with a colon (for example +01:00).
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        // The existence check and the write happen under the same lock. No other caller using this
        // lock can insert the same pair between the check and the insert.
        synchronized (lock) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("subject_matter_id", subjectMatterCatReview.getSubject_matter_uniqueid());
            values.put("category_id", subjectMatterCatReview.getCategory_uniqueid());
            values.put("five_stars", subjectMatterCatReview.getFive_stars());
            values.put("four_stars", subjectMatterCatReview.getFour_stars());
            values.put("three_stars", subjectMatterCatReview.getThree_stars());
            values.put("two_stars", subjectMatterCatReview.getTwo_stars());
            values.put("one_stars", subjectMatterCatReview.getOne_stars());
            // When the date is null the column is left out of values. An update then keeps the
            // stored date, and an insert leaves the column unset.
            if (subjectMatterCatReview.getLastUpdateDate() != null)
                values.put("lastUpdateDate", subjectMatterCatReview.getLastUpdateDate().toString(formatter));

            //row exists, so update
            if (isSummaryExist(subjectMatterCatReview)) {
                // These two ids must match the pair that isSummaryExist looked up, or the update
                // would miss the row that was found.
                String whereClause = "subject_matter_id=? AND category_id=? ";
                String[] whereArgs = {subjectMatterCatReview.getSubject_matter_uniqueid(), subjectMatterCatReview.getCategory_uniqueid()};
                int update = sqLiteDatabase.update("reviews_categories_subject", values, whereClause, whereArgs);
                if (update <= -1)
                    status = false;
                else
                    status = true;
            } else {//else row needs to be added
                // insertOrThrow signals failure by throwing SQLException. This method does not
                // catch it, so it reaches the caller.
                rowID = sqLiteDatabase.insertOrThrow("reviews_categories_subject", null, values);
                if (rowID <= -1) {
                    status = false;
                } else {
                    status = true;
                }
            }
            closeDatabase();
        }
        return status;
    }

    /**
     * Returns true when at least one summary row matches both ids. It returns false when there is
     * no match and also when the query throws. A failed check therefore leads the caller to
     * insert.
     */
    private boolean isSummaryExist(SubjectMatterCategoryReviewSummary subjectMatterCatReview) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean rowExists = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String whereClause = "subject_matter_id=? AND category_id=?";
                String[] whereArgs = {subjectMatterCatReview.getSubject_matter_uniqueid(), subjectMatterCatReview.getCategory_uniqueid()};
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories_subject WHERE " + whereClause, whereArgs);
                cursor.moveToFirst();
                // For an empty result moveToFirst fails and isAfterLast is true, so this yields
                // false without reading any column.
                rowExists = cursor.isAfterLast() ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return rowExists;
    }

    /**
     * Like isSummaryExist, but for the location aggregate table, keyed by subject_matter_id alone.
     * Any exception also yields false here.
     */
    private boolean isIndivSummaryLocExist(String uniqueID) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean rowExists = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String whereClause = "subject_matter_id=?";
                String[] whereArgs = {uniqueID};
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM aggreg_loc_reviews_categories_subject WHERE " + whereClause, whereArgs);
                cursor.moveToFirst();
                rowExists = cursor.isAfterLast() ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return rowExists;
    }

    /**
     * Returns reviews with updateSequenceNumber above usn, each with its subject matter,
     * categories, comments and likes attached. An empty result gives an empty list, and an error
     * gives the rows read before it.
     */
    public List<Review> getAllReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllReviews");
        List<Review> reviewItems = new ArrayList<Review>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                if (cursor.moveToFirst()) {
                    do {
                        Review reviewObj = new Review();

                        String uniqueKey = cursor.getString(cursor.getColumnIndex("uniqueID"));
                        reviewObj.setUniqueID(uniqueKey);
                        reviewObj.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        reviewObj.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        reviewObj.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        // The nested lookups run while this cursor is still open and the lock is
                        // held. They depend on the lock being reentrant for this thread.
                        reviewObj.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        reviewObj.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        reviewObj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime taskStartDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        reviewObj.setTask_start_date(taskStartDate);
                        DateTime taskEndDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        reviewObj.setTask_end_date(taskEndDate);
                        reviewObj.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        reviewObj.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));
                        reviewObj.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only the stored value 1 maps to true; 0 and any other value give false.
                        reviewObj.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        // Child records are looked up by this row's uniqueID, so each review gets
                        // only its own categories, comments and likes.
                        List<CategoryReview> listCategories = getCategoriesForReview(uniqueKey);
                        reviewObj.setCategories(listCategories);
                        List<Comment> comments = getCommentsForReview(uniqueKey);
                        reviewObj.setComments(comments);
                        List<Like> likes = getLikesForReview(uniqueKey);
                        reviewObj.setLikes(likes);
                        reviewObj.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        reviewObj.setLastsynchedtime(lastSycTime);
                        reviewObj.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        reviewObj.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        reviewObj.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String createDateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updateDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        reviewObj.setCreatedDate(CommonStuff.parseDateTime(createDateStr));
                        reviewObj.setUpdatedDate(CommonStuff.parseDateTime(updateDateStr));
                        reviewObj.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewObj.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        // As with from_request, only 1 counts as having an image.
                        reviewObj.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        reviewObj.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        reviewObj.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviewItems.add(reviewObj);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Review Data is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return reviewItems;
    }

    /**
     * Returns category ratings with updateSequenceNumber above usn, using the same strict
     * comparison as the other sync reads. An empty result or an early error gives an empty or
     * partial list.
     */
    public List<CategoryReview> getAllCategoryReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllCategoryReviewsForUSN");
        List<CategoryReview> categoryList = new ArrayList<CategoryReview>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews_categories WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                if (cursor.moveToFirst()) {
                    do {
                        CategoryReview categoryReview = new CategoryReview();
                        categoryReview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        categoryReview.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        categoryReview.setLastsynchedtime(lastSycTime);
                        categoryReview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // This table stores creation time under createdDate. The reviews table
                        // uses creationDate, so the names are not interchangeable across tables.
                        String createdDateStr = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        categoryReview.setCreatedDate(CommonStuff.parseDateTime(createdDateStr));
                        categoryReview.setUpdatedDate(CommonStuff.parseDateTime(updatedDateStr));
                        categoryReview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        categoryList.add(categoryReview);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return categoryList;
    }

    /**
     * Returns the review whose uniqueID equals reviewID, or null when no row matches. It also
     * returns null when the query throws before the object is built.
     */
    public Review getReviewByReviewID(String reviewID) {
        Log.d("Spotlight Log: ", TAG + "> getReviewByReviewID");
        Cursor cursor = null;
        Review r = null;

        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews WHERE uniqueID=?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});
                // Only the first matching row is used. A second row with the same uniqueID would
                // be ignored.
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        r = new Review();
                        r.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        r.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        r.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        r.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        r.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        r.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        r.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        r.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        r.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime taskStartDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        r.setTask_start_date(taskStartDate);
                        DateTime taskEndDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        r.setTask_end_date(taskEndDate);
                        r.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        r.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        // Child lists are loaded with the requested reviewID, which equals this
                        // row's uniqueID because the query matched on it.
                        List<Comment> commentsList = getCommentsForReview(reviewID);
                        // The count is read from its stored column, not taken from the size of the
                        // loaded list, so the two can differ.
                        r.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        r.setComments(commentsList);
                        List<Like> likesList = getLikesForReview(reviewID);
                        r.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        r.setLikes(likesList);
                        getViewsForReview(reviewID);
                        r.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> listCategories = getCategoriesForReview(reviewID);
                        r.setCategories(listCategories);
                        r.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        r.setLastsynchedtime(lastSycTime);
                        r.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        r.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        r.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String createDateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updateDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        r.setCreatedDate(CommonStuff.parseDateTime(createDateStr));
                        r.setUpdatedDate(CommonStuff.parseDateTime(updateDateStr));
                        r.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        r.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        r.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        r.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        cursor.moveToNext();
                    } else {
                        Log.d("Spotlight Log: ", "Review Data is empty!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return r;
    }

}
