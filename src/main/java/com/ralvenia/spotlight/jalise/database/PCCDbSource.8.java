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
 * Reads paged review lists from the local SQLite database. Every query runs inside a lock on
 * "lock", with openDatabase() at the start and closeDatabase() in finally, so each open/close pair
 * stays within one critical section.
 */
public class PCCDbSource {

    private SQLiteDatabase sqLiteDatabase;

    private final String TAG = getClass().getSimpleName();

    private final Object lock;

    // get all reviews for a particular subject matter, category and location
    public ReviewsResult getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID, String loc, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsForSubjectMatterAndCategory");
        ReviewsResult results = new ReviewsResult();
        ArrayList<Review> reviews = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The count uses the same joins and filters as the page query below, so
                // total_items is the total over all pages, not the size of this page. Reviews with
                // no matching subject_matters row or no category link are left out of both.
                cursor = sqLiteDatabase.rawQuery("SELECT count(r._id) total_items" +
                                " FROM subject_matters sm " +
                                " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id" +
                                " INNER JOIN reviews_categories rc  ON r.uniqueID = rc.review_id" +
                                " WHERE r.subject_matter_id=? AND rc.category_id=? AND r.gps_location=?",
                        new String[] {subjectMatterID, categoryID, loc});
                // count() always yields exactly one row, so moveToFirst() succeeds even when
                // nothing matches, and total_items is then 0.
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);

                // close the cursor
                cursor.close();
                // The cursor variable is reused for this query. The count cursor is closed first
                // so it is not left open, because finally only sees the last cursor assigned.
                String sql = "SELECT r.*" +
                        " FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id" +
                        " INNER JOIN reviews_categories rc  ON r.uniqueID = rc.review_id" +
                        " WHERE r.subject_matter_id=? AND rc.category_id=? AND r.gps_location=?";
                // sorting order by default
                sql = sql + " order by r.review_rank, r.creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // The sort is review_rank ascending, then newest creationDate first within equal
                // ranks, because "desc" applies only to creationDate. The page size is fixed at
                // 10, and offset counts rows, not pages: the third page is offset 20. If
                // total_items is 23, offset 20 returns 3 rows. Both values are bound as text, and
                // SQLite converts them to integers for LIMIT and OFFSET.
                cursor = sqLiteDatabase.rawQuery(sql, new String[] {subjectMatterID, categoryID, loc, String.valueOf(10), String.valueOf(offset)});

                // An offset past the end gives an empty page while total_items can still be
                // non-zero. The caller gets an empty list, not an error.
                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        // This nested lookup, like the comment, like, view and category lookups
                        // below, runs one more query per row while this cursor is still open and
                        // the lock is held.
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);
                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        // The count comes from the stored column, not from lc.size(), so the two
                        // are not recomputed against each other here.
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // If the second rawQuery throws, "cursor" still refers to the count cursor, which
                // is already closed. The isClosed() check avoids closing it twice. Errors from
                // close() are ignored so that closeDatabase() still runs.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block

        // This is set outside the lock because the list is local to this call. It is never null,
        // only possibly empty.
        results.reviews = reviews;
        return results;
    }

    // get all reviews for a particular subject matter
    public ReviewsResult getReviewsForSubjectMatter(String subjectMatterID, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsForSubjectMatter");
        ReviewsResult results = new ReviewsResult();

        ArrayList<Review> reviews = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // total_items counts every matching review, independent of offset.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT count(_id) total_items FROM reviews WHERE subject_matter_id =?",
                        new String[] {subjectMatterID });
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);
                // close the cursor
                cursor.close();

                // The cursor variable is reused here. The count cursor above was closed first,
                // because finally only closes the last one assigned.
                String sql = "SELECT * FROM reviews WHERE subject_matter_id =?";
                // sorting order by default
                sql = sql + " order by review_rank,creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // Ten rows per page. The offset is a row count, so the second page is offset 10.
                cursor = sqLiteDatabase.rawQuery(sql,
                        new String[] { subjectMatterID, String.valueOf(10), String.valueOf(offset) });

                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));

                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);

                        // The request link is read here and in getReviewsByUser, but not by the
                        // category query.
                        rv.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only a stored 1 marks the review as coming from a request.
                        boolean b2 = cursor.getInt(cursor.getColumnIndex("from_request")) == 1;
                        rv.setIsFromReview(b2);

                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // After a failure in the page query, "cursor" may still be the closed count
                // cursor. The isClosed() check skips a second close.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block

        results.reviews = reviews;

        return results;
    }

    // Get Reviews posted by a particular user ID
    public ReviewsResult getReviewsByUser(String userID, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsByUser");

        ArrayList<Review> reviews = new ArrayList<Review>();
        ReviewsResult results = new ReviewsResult();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // total_items covers all of this user's reviews, not just the current page.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT count(_id) total_items FROM reviews WHERE created_by_user_id =?",
                        new String[] {userID });
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);

                // close the cursor
                cursor.close();

                String sql = "SELECT * FROM reviews WHERE created_by_user_id =?";
                // sorting order by default
                sql = sql + " order by review_rank,creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // The offset is a row count: offset 0 is the first ten reviews and offset 10 is
                // the next ten.
                cursor = sqLiteDatabase.rawQuery(sql,
                        new String[] { userID, String.valueOf(10), String.valueOf(offset) });

                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);

                        // The request link is read for this query, as in
                        // getReviewsForSubjectMatter.
                        rv.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        boolean b2 = cursor.getInt(cursor.getColumnIndex("from_request")) == 1;
                        rv.setIsFromReview(b2);

                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // The isClosed() check covers the case where the count cursor, already closed, is
                // still the one held here.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block
        results.reviews = reviews;
        return results;
    }

}
