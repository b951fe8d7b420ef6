package com.ralvenia.spotlight.jalise.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Read-only queries over the review tables. Each call takes the lock, opens the database, runs one
 * query, maps every row into a model, then closes the cursor and the database. Exceptions are
 * logged and swallowed, so callers always get a list, possibly empty or partly filled, and never
 * an exception.
 */
public class PCCDbSource {
    private final String TAG = getClass().getSimpleName();
    /**
     * Used only between openDatabase and closeDatabase inside the lock.
     */
    private SQLiteDatabase sqLiteDatabase;

    private final Object lock;

    public List<SubjectMatterCategoryReviewSummary> getCategoriesForReviewForSubjectMatter(SubjectMatter submatter) {

        Log.d("Spotlight Log: ",TAG+"> getCategoriesForReviewForSubjectMatter");

        List<SubjectMatterCategoryReviewSummary> rcList = new ArrayList<>();

        Cursor cursor = null;
        // The lock covers the whole open, query, close sequence, so two calls through this object
        // cannot interleave and close the database under each other.
        synchronized (lock) {
            try {
                openDatabase();
                // GROUP BY yields one row per category of the subject matter. Its phone numbers
                // are merged by GROUP_CONCAT(DISTINCT ...) into one comma-separated string.
                // Because the join to subject_matter_numbers is INNER, a subject matter with no
                // number rows returns no rows at all.
                String selectQuery = "SELECT rc.*, c.title,c.alias, c.parent_category_id," +
                        "c.category_type, s.subjectmattername, sn.subject_matter_id, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id " +
                        "WHERE rc.subject_matter_id =?" +
                        " GROUP BY sn.subject_matter_id,  rc.category_id";

                // A null submatter fails here inside the try, so the result is an empty list
                // rather than a thrown exception.
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{submatter.getUniqueID()});
                // moveToFirst is false on an empty result. The do-while then reads the first row
                // before advancing, so no row is skipped.
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategoryReviewSummary rc = new SubjectMatterCategoryReviewSummary();

                        // The subject id comes from the argument, not from the cursor.
                        rc.setSubject_matter_uniqueid(submatter.getUniqueID());
                        // If a named column is absent, getColumnIndex yields -1. The read then
                        // fails into the catch, and rows mapped so far are still returned.
                        rc.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));

                        rc.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        rc.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        rc.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        rc.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        rc.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        rc.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        rc.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        rc.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));

                        String supdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        rc.setLastUpdateDate(updateDate);

                        // all is the number of ratings and totalval is the star-weighted sum. For
                        // example, 2 five-star and 1 three-star ratings give all = 3 and totalval
                        // = 13.
                        long all = rc.getFive_stars() + rc.getFour_stars() + rc.getThree_stars() + rc.getTwo_stars() + rc.getOne_stars();
                        long totalval = (rc.getFive_stars() * 5) + (rc.getFour_stars() * 4) + (rc.getThree_stars() * 3) + (rc.getTwo_stars() * 2) + (rc.getOne_stars());

                        rc.setRatingsCount(all);
                        // The 1.0 factor forces floating-point division: 13 / 3 gives 4.333
                        // instead of 4. When all five counts are zero this is 0.0 / 0, which
                        // yields NaN, not an exception.
                        rc.setStarRating((float) (1.0 * totalval / all));

                        rcList.add(rc);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }


            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // Closing the cursor has its own try so that a failure there still lets
                // closeDatabase run.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {

                }
                // This runs on both success and failure, so the database never stays open after a
                // call.
                closeDatabase();
            }

            // The return sits after the finally block, so the list is returned even when the query
            // or mapping threw part way through.
            return rcList;
        }
    }

    public List<CategoryReview> getCategoriesForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCategoriesForReview");

        List<CategoryReview> rcList = new ArrayList<>();
        Cursor cursor = null;
        synchronized (lock) {
        try {
            openDatabase();
            // DISTINCT drops exact duplicate rows produced by the join.
            String selectQuery =
                    "SELECT distinct rc.*, c.title,c.alias,c.category_type,c.parent_category_id FROM reviews_categories rc " +
                    " INNER JOIN Categories c " +
                    " ON rc.category_id= c.uniqueID WHERE review_id =?";

            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{reviewUniqueID});
            if (cursor.moveToFirst()) {
                do {

                    CategoryReview rc = new CategoryReview();

                    rc.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    rc.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    rc.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                    rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                    rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                    // Column names differ between tables (lastSyncTime, createdDate, updateDate
                    // here). Each mapper must use its own table's names.
                    String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    rc.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                    rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                    String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    rc.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    rc.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    rc.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    rc.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    rc.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));



                    rcList.add(rc);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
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
            closeDatabase();
        }

        return rcList;
        }
    }

    public List<SubjectMatterCategoryReviewSummary> getSubjectMatterCategoriesForReview(String subjectMatterUniqueID, String categoryUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCommentsForReview");
        List<SubjectMatterCategoryReviewSummary> rcList = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // Both subject and category are fixed by the WHERE clause, and the rows are
                // grouped by subject matter, so this returns at most one summary row.
                String selectQuery = "SELECT rc.*, c.title,c.alias, c.category_type,c.parent_category_id, " +
                        "s.subjectmattername, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id " +
                        "WHERE rc.subject_matter_id =? AND category_id =? " +
                        " GROUP BY rc.subject_matter_id";
                Log.d("Spotlight Log: ", selectQuery);
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{subjectMatterUniqueID, categoryUniqueID});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategoryReviewSummary rc = new SubjectMatterCategoryReviewSummary();

                        // Both ids are taken from the arguments, not read back from the cursor.
                        rc.setSubject_matter_uniqueid(subjectMatterUniqueID);
                        rc.setCategory_uniqueid(categoryUniqueID);
                        rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));

                        rc.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        rc.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rc.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));

                        rc.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        rc.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        rc.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        rc.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        rc.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));

                        String supdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        rc.setLastUpdateDate(updateDate);

                        long all = rc.getFive_stars() + rc.getFour_stars() + rc.getThree_stars() + rc.getTwo_stars() + rc.getOne_stars();
                        long totalval = (rc.getFive_stars() * 5) + (rc.getFour_stars() * 4) + (rc.getThree_stars() * 3) + (rc.getTwo_stars() * 2) + (rc.getOne_stars());

                        rc.setRatingsCount(all);
                        // Same rating as above: the weighted sum divided by the count, or NaN when
                        // there are no ratings.
                        rc.setStarRating((float) (1.0 * totalval / all));

                        rcList.add(rc);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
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
                closeDatabase();
            }

            return rcList;
        }
    }

    public List<Comment> getCommentsForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCommentsForReview");
        List<Comment> comList = new ArrayList<Comment>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // DESC applies only to commentDate. Rows are sorted by updatedDate ascending
                // first, and commentDate breaks ties newest first.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE review_id =? ORDER BY updatedDate,commentDate DESC", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Comment comment = new Comment();
                        comment.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        comment.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                        comment.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));

                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        comment.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        comment.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        comment.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        comment.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));

                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        comment.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        comment.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        comment.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        comment.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        comment.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        // Adding comment to list
                        comList.add(comment);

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
           closeDatabase();
        }

        return comList;
      }
    }

    public List<Like> getLikesForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getLikesForReview");
        List<Like> likeList = new ArrayList<Like>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // There is no ORDER BY, so the order of likes is whatever SQLite returns.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE review_id =?", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Like like = new Like();
                        like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        like.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        like.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        like.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        // In the likes table the creation date is stored under commentDate and the
                        // update date under updatedDate.
                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        like.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        like.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

                        like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        // Adding like to list
                        likeList.add(like);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Like Data is empty!");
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
            closeDatabase();
        }

        return likeList;
      }
    }

    public List<ReviewView> getViewsForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getViewsForReview");
        List<ReviewView> viewList = new ArrayList<ReviewView>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // There is no ORDER BY, so the order of views is whatever SQLite returns.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM views WHERE review_id =?", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        ReviewView view = new ReviewView();
                        view.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        view.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        view.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        view.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        // In the views table the creation date is commentDate but the update date
                        // is updateDate, unlike likes and comments, which use updatedDate.
                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        view.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        view.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

                        view.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        view.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        view.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        // Adding view to list
                        viewList.add(view);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "View Data is empty!");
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
            closeDatabase();
        }

        return viewList;
      }
    }

}
