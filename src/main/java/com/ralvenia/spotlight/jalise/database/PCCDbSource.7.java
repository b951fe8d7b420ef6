package com.ralvenia.spotlight.jalise.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.managers.ReviewsResult;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Reads reviews from the local SQLite database. Each public method opens the database, runs its
 * queries and closes it again, all while holding the lock, so reads never overlap an open or close
 * from another caller.
 */
public class PCCDbSource {

    /** The log tag. */
    private final String TAG = getClass().getSimpleName();

    /** The sqlite_database. */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Guards sqLiteDatabase for the whole span between openDatabase() and closeDatabase().
     */
    private final Object     lock;

/**
     * Gets all the reviews for a Subject Matter and Category and is dynamically
     * loaded (limit and offset)
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @param offset the offset
     * @return the total item count and the page of reviews for subject matter and category
     */
    public ReviewsResult getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID,int offset) {

        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");
        ReviewsResult results = new ReviewsResult();
        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        // Java monitors are reentrant, so helpers called from the row loop can take this same lock
        // again without blocking.
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";
                // The count uses the same joins and filters as the page query below, so
                // total_items matches the full set that the pages walk through. The caller can
                // compare it with its offset to decide whether another page exists.
                querystr = "SELECT count(r._id) total_items " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=? AND rc.category_id=?";

                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID});
                // An aggregate query always returns exactly one row, so this moveToFirst succeeds
                // even when nothing matches, and total_items is then 0.
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);


                // Only r.* is selected, so names like uniqueID and subject_matter_id below refer
                // to the review row and never to subject_matters. The inner join to
                // subject_matters drops any review whose subject matter row is missing, even
                // though the filter is on r.subject_matter_id.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=? AND rc.category_id=?";

                // The order is review_rank ascending, with newest first among equal ranks. Offset
                // paging depends on this order being identical on every call; changing it here
                // alone would make pages skip or repeat rows.
                querystr+=" order by r.review_rank, r.creationDate desc";

                // The page size is fixed at 10 and the offset counts rows, not pages. For example,
                // offset 20 returns the 21st to 30th rows. An offset past the end gives an empty
                // page, not an error.
                querystr+=" LIMIT ? OFFSET ? ";

                // pages of 10 reviews
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID,String.valueOf(10),String.valueOf(offset)});


                // No rows leaves the list empty rather than null. For the paged call this also
                // happens when the offset is beyond total_items.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        // Column names must match the reviews table exactly, because every value
                        // is looked up by name, not by position.
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        // Each row triggers further lookups for its subject matter, comments,
                        // likes, views and categories. The cost of one page therefore grows with
                        // the page size times those lookups.
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","Category Data is empty!");
                }


            } catch (Exception ex) {
                // Any failure is logged and swallowed. The caller gets whatever rows were read
                // before the failure, possibly none, and total_items keeps whatever value it had
                // reached.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // The cursor close is wrapped in its own try, so a failure there cannot stop
                // closeDatabase() from running.
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                closeDatabase();
            }
        }


        // This is assigned after the lock is released, because only local objects are touched
        // here.
        results.reviews = listreview;
        return results;
    }

    /**
     * Gets the review list for a Subject Matter, Category and location
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @param loc the gps location
     * @return the reviews for subject matter, category and location
     */
    public ArrayList<Review> getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID,String loc) {

        // This variant has no paging and returns every match. A review must also match the given
        // gps_location exactly as stored.
        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");

        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";

                // This is the same join and order as the paged query, with an extra exact-match
                // filter on gps_location.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=?  AND rc.category_id=? AND r.gps_location=?";

                querystr+=" order by r.review_rank, r.creationDate desc";

                Log.d("Spotlight Log: ", querystr);
                // rawQuery binds every argument as a string. A null subjectMatterID, categoryID or
                // loc makes the binding throw, which ends in the catch below with an empty list.
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID,loc});


                // Each row is mapped field by field, the same way as in the paged variant. Keep
                // the three mappings in step when columns change.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                closeDatabase();
            }

            // Returning inside the synchronized block still runs the finally first, so the
            // database is always closed before the lock is released.
            return listreview;
        }
    }



    /**
     * Gets the review list for a Subject Matter and Category
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @return the reviews for subject matter and category
     */
    public ArrayList<Review> getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID) {

        // This variant has no paging and no location filter. It returns every review linked to the
        // subject matter and category, in one list.
        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");

        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";

                // This is the same join and filters as the paged query, so each page of that
                // method is a slice of this result in the same order.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=?  AND rc.category_id=?";

                querystr+=" order by r.review_rank, r.creationDate desc";

                Log.d("Spotlight Log: ", querystr);
                // Only two arguments are bound, matching the two placeholders. Adding a filter
                // means adding its value here in the same position.
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID});


                // Every row is fully built, including its nested lookups, before the next one is
                // read. A large category is therefore slower here than with paging.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","REview Data is empty!");
                }


            } catch (Exception ex) {
                // Failures are logged, not thrown. An empty list can mean either no matching
                // reviews or an error that was already reported.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                // The database is closed on every path, so callers never get an open handle back
                // from this class.
                closeDatabase();
            }

            return listreview;
        }
    }
}
