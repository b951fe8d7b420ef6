package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.managers.ReviewsResult;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Local SQLite store for reviews, categories, likes and comments. Methods that take lock use
 * Java's re-entrant monitors, so a method holding lock can call another that locks it again
 * without blocking itself.
 */
public class PCCDbSource {
    private SQLiteDatabase sqLiteDatabase;
    private final String TAG = getClass().getSimpleName();
    private final Object  lock;

    /**
     * True when a like with the same uniqueID is stored. Any exception is logged and reported as
     * false.
     */
    private boolean subjectMatterLikeExist(SubjectMatterLike like){
        Log.d("Spotlight Log: ", TAG + "> subjectMatterLikeExist");
        Cursor cursor = null;
        Boolean datafound = false;
        try{
            openDatabase();
            String sql = "SELECT * FROM subject_matter_likes WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{like.getUniqueID()});
            // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
            // marks "no match".
            cursor.moveToFirst();
            datafound = !cursor.isAfterLast();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }finally {
            try{
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }catch (Exception om){}

            closeDatabase();
        }
        return datafound;
    }

    /**
     * True when a comment with the same uniqueID is stored. Any exception gives false.
     */
    private boolean commentExist(Comment comment){
        Log.d("Spotlight Log: ", TAG + "> commentExist");
        Cursor cursor = null;
        Boolean datafound = false;
        try{
            openDatabase();
            String sql = "SELECT * FROM comments WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{comment.getUniqueID()});
            cursor.moveToFirst();
            datafound = !cursor.isAfterLast();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }finally {
            try{
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }catch (Exception om){}

            closeDatabase();
        }
        return datafound;
    }

    /**
     * Saves only entries that are SubjectMatterCategory; other CategoryBase kinds are skipped. A
     * null category list saves nothing. The lock is held across the whole loop, so the set is
     * written as one unit against other locked callers.
     */
    private void saveCategoriesForSubjectMatter(SubjectMatter mSubjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForSubjectMatter");
        synchronized (lock) {
            if (mSubjectMatter.getCategories() != null) {
                for (CategoryBase cat: mSubjectMatter.getCategories()) {
                    if(cat instanceof SubjectMatterCategory) {
                        saveSCategory((SubjectMatterCategory) cat);
                    }
                }
            }
        }
    }

    /**
     * Upsert keyed by the (categoryID, subjectMatterID) pair, not by ypID.
     */
    public void saveSCategory(SubjectMatterCategory cat) {
        openDatabase();
        // ZZ writes the zone offset with a colon, such as "+01:00", after milliseconds.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues scatvalues = new ContentValues();

        String categoryID = cat.getCategory_uniqueid();
        String subject_matter_ID = cat.getSubject_matter_uniqueid();
        scatvalues.put("categoryID", categoryID);
        scatvalues.put("subjectMatterID", subject_matter_ID);
        scatvalues.put("ypID", cat.getYp_cat_id());

        // With no updated date, the column is left out of the values. An update then keeps the
        // stored date, and an insert leaves the column at its default.
        if (cat.getUpdatedDate() != null) {
            scatvalues.put("updatedDate", cat.getUpdatedDate().toString(formatter));
        }

        // The existence check reports false on any exception, so a failed lookup leads to an
        // insert.
        if (subjectCatsExistsForSubjectMatter(categoryID, subject_matter_ID))
            sqLiteDatabase.update("subject_matters_categories", scatvalues,
                    "categoryID=? and subjectMatterID=?", new String[]{categoryID, subject_matter_ID});
        else {
            // insertOrThrow raises SQLException when the insert fails instead of returning -1.
            sqLiteDatabase.insertOrThrow("subject_matters_categories", "_id", scatvalues);
        }
        closeDatabase();
    }

    /**
     * Matches on both IDs together. A row with only one of them equal does not count.
     */
    private boolean subjectCatsExistsForSubjectMatter(String categoryID, String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> subjectCatsExistsForSubjectMatter");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters_categories WHERE ( categoryID=? AND subjectMatterID=?)", new String[]{categoryID, subjectMatterID});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * A null category list saves nothing. Each entry is written under one hold of lock.
     */
    private void saveCategoriesForReview(Review mReview) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReview");
        synchronized (lock) {
            if (mReview.getCategories() != null) {
                for (CategoryReview cat: mReview.getCategories()) {
                    saveRCategory(cat);
                }
            }
        }
    }

    /**
     * Writes the link row in reviews_categories. It first adds the category itself to Categories
     * when a title is present and no row has that uniqueID.
     */
    public void saveRCategory(CategoryReview cat) {
        openDatabase();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        // An empty or null title skips the Categories insert. The link row is still written.
        if (!TextUtils.isEmpty(cat.getTitle())) {

            // add the category itself when it is not stored yet
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?", new String[]{cat.getCategory_uniqueid()});
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                ContentValues catvalues = new ContentValues();
                catvalues.put("title", cat.getTitle());
                catvalues.put("alias", cat.getAlias());
                catvalues.put("uniqueID", cat.getCategory_uniqueid());
                DateTime createddate = null;
                DateTime updateDate = null;
                if (cat.getCreatedDate() != null) {
                    createddate = cat.getCreatedDate();
                }
                if (cat.getUpdatedDate() != null) {
                    updateDate = cat.getUpdatedDate();
                }
                // A new category starts unassigned, with a review_count of 0.
                catvalues.put("hasBeenAssignedToPlace", 0);

                if (createddate != null)
                    catvalues.put("creationDate", createddate.toString(formatter));
                if (updateDate != null)
                    catvalues.put("updateDate", updateDate.toString(formatter));

                catvalues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());
                catvalues.put("review_count", 0);
                // insert returns -1 on failure rather than throwing, so a failed category insert
                // does not stop the link row below.
                sqLiteDatabase.insert("Categories", "_id", catvalues);
            }
            cursor.close();
        }

        ContentValues rcatvalues = new ContentValues();
        rcatvalues.put("category_id", cat.getCategory_uniqueid());
        rcatvalues.put("review_id", cat.getReview_uniqueid());
        rcatvalues.put("uniqueID", cat.getUniqueID());

        DateTime createddate = null;
        DateTime updateDate = null;
        if (cat.getCreatedDate() != null) {
            createddate = cat.getCreatedDate();
        }
        if (cat.getUpdatedDate() != null) {
            updateDate = cat.getUpdatedDate();
        }
        cat.getLastsynchedtime();


        if (createddate != null)
            rcatvalues.put("createdDate", createddate.toString(formatter));
        if (updateDate != null)
            rcatvalues.put("updateDate", updateDate.toString(formatter));

        // pending takes the sync state as given.
        rcatvalues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

        rcatvalues.put("pending", cat.getSync_state());
        rcatvalues.put("gps_location", cat.getGps_location());

        // A row counts as existing when either its uniqueID or its (category, review) pair is
        // stored. The update targets rows by uniqueID only.
        if (categoryExistsForReview(cat))
            sqLiteDatabase.update("reviews_categories", rcatvalues, "uniqueID=?", new String[]{cat.getUniqueID()});
        else {
            sqLiteDatabase.insertOrThrow("reviews_categories", "_id", rcatvalues);
        }
        closeDatabase();
    }

    /**
     * Upsert of per-subject star totals keyed by the (category_id, subject_matter_id) pair.
     */
    public void saveSubjectReviewCategory(SubjectMatterCategoryReviewSummary cat) {
        openDatabase();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues scatvalues = new ContentValues();
        String categoryID = cat.getCategory_uniqueid();
        String subject_matter_ID = cat.getSubject_matter_uniqueid();
        scatvalues.put("category_id", categoryID);
        scatvalues.put("subject_matter_id", subject_matter_ID);
        scatvalues.put("average_stars", cat.getStarRating());
        scatvalues.put("five_stars", cat.getFive_stars());
        scatvalues.put("four_stars", cat.getFour_stars());
        scatvalues.put("three_stars", cat.getThree_stars());
        scatvalues.put("two_stars", cat.getTwo_stars());
        scatvalues.put("one_stars", cat.getOne_stars());
        // A null lastUpdateDate leaves the stored value unchanged on update.
        if (cat.getLastUpdateDate() != null) {
            scatvalues.put("lastUpdateDate", cat.getLastUpdateDate().toString(formatter));
        }

        if (subjectCatsExistsForReviews(categoryID, subject_matter_ID))
            sqLiteDatabase.update("reviews_categories_subject", scatvalues,
                    "category_id=? and subject_matter_id=?", new String[]{categoryID, subject_matter_ID});
        else {
            sqLiteDatabase.insertOrThrow("reviews_categories_subject", "_id", scatvalues);
        }
        closeDatabase();
    }

    /**
     * Matches on both IDs together. Any exception gives false.
     */
    private boolean subjectCatsExistsForReviews(String categoryID, String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> subjectCatsExistsForReviews");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories_subject WHERE ( category_id=? AND subject_matter_id=?)", new String[]{categoryID, subjectMatterID});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * Matches by uniqueID, or by the same category and review pair even under another uniqueID.
     */
    private boolean categoryExistsForReview(CategoryReview cat) {
        Log.d("Spotlight Log: ", TAG + "> categoryExistsForReview");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories WHERE uniqueID=? OR ( category_id=? AND review_id=?)", new String[]{cat.getUniqueID(), cat.getCategory_uniqueid(), cat.getReview_uniqueid()});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * Returns up to 10 reviews plus the total row count of the reviews table. On an exception, the
     * result still holds what was read before it, possibly a count with a partial list.
     * getColumnIndex gives -1 for an absent column, and reading index -1 throws into that path.
     */
    public ReviewsResult getAllReviews(int page) {
        Log.d("Spotlight Log: ", TAG + "> getAllReviews");
        Cursor cursor = null;
        ReviewsResult result = new ReviewsResult();
        ArrayList<Review> list = new ArrayList<Review>();
        synchronized (lock) {
            try {
                openDatabase();

                // get count first
                cursor = sqLiteDatabase.rawQuery("SELECT count(_id) total_items FROM reviews", null);
                // The count covers every review, independent of page.
                cursor.moveToFirst();
                result.total_items = cursor.getInt(0);

                String sql = "SELECT * FROM reviews";

                // set order clause
                sql += " order by review_rank,creationDate desc";

                // pagination
                sql += " LIMIT ? OFFSET ? ";

                // page is a row offset and is not multiplied by the page size. For example, page
                // 20 skips the first 20 rows and returns rows 21 to 30.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(10), String.valueOf(page)});

                if (cursor.moveToFirst()) {
                    do {
                        Review rev = new Review();
                        rev.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rev.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        rev.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rev.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rev.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rev.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only 1 maps to true. 0, 2 or NULL (read as 0) give false.
                        rev.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1 ? true : false);
                        rev.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));
                        rev.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1 ? true : false);
                        rev.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        rev.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime startDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        rev.setTask_start_date(startDate);
                        DateTime endDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        rev.setTask_end_date(endDate);
                        rev.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // These per-row lookups run while this cursor is open and lock is held.
                        SubjectMatter mSubjectMatter = getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rev.setSubjectMatter(mSubjectMatter);
                        rev.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> comments = getCommentsForReview(rev.getUniqueID());
                        // The count comes from the stored column, not from the size of the
                        // comments list, so the two can differ.
                        rev.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rev.setComments(comments);

                        List<Like> likes = getLikesForReview(rev.getUniqueID());
                        rev.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rev.setLikes(likes);

                        List<ReviewView> reviewViews = getViewsForReview(rev.getUniqueID());
                        rev.setReviewViews(reviewViews);
                        rev.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> categories = getCategoriesForReview(rev.getUniqueID());
                        rev.setCategories(categories);

                        rev.setSync_state(cursor.getInt(cursor.getColumnIndex("lastSyncTime")));
                        String Lastsychtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        rev.setLastsynchedtime(CommonStuff.parseDateTime(Lastsychtime));
                        rev.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rev.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rev.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String cdate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String udate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        rev.setCreatedDate(CommonStuff.parseDateTime(cdate));
                        rev.setUpdatedDate(CommonStuff.parseDateTime(udate));
                        rev.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rev.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        rev.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rev.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));


                        list.add(rev);

                    } while (cursor.moveToNext());

                } else Log.d("Spotlight Log: ", "Category Data is empty!");

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        // The list is always set, and is empty when no rows were read.
        result.reviews = list;
        return result;
    }
}
