package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterCategoryReviewSummaryResult;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Data access over the local SQLite database. Each public method takes lock, opens the database,
 * runs its query and closes the database again, so calls from different threads run one at a time.
 */
public class PCCDbSource {

    private final Object lock;
    private final String TAG = this.getClass().getSimpleName();

    private SQLiteDatabase sqLiteDatabase;

    /**
     * Builds a SubjectMatter with the given uniqueID. If no row matches, or any read throws, the
     * empty SubjectMatter from the first line is returned, never null. Exceptions are logged to
     * Crashlytics and not rethrown.
     */
    public SubjectMatter getSubjectMatterByID(String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterByID");
        SubjectMatter subjectMatter = new SubjectMatter();
        Cursor cursor = null;
        // Java intrinsic locks are reentrant, so the helper calls below on this object can take
        // lock again without blocking.
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT * FROM subject_matters WHERE uniqueID=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectMatterID});
                // Each pass replaces subjectMatter, so if several rows share the uniqueID only the
                // last one is returned.
                if (cursor.moveToFirst()) {
                    do {
                        subjectMatter = new SubjectMatter();
                        subjectMatter.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        subjectMatter.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        subjectMatter.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        // The phone numbers and categories are loaded while this cursor is still
                        // open and lock is held.
                        subjectMatter.setPhoneNumberList(getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                        subjectMatter.setCategories(getSubjectMatterCategories(subjectMatter.getUniqueID()));
                        // isBusiness is stored as an integer, and only the value 1 maps to true.
                        subjectMatter.setIsBusiness(cursor.getInt(cursor.getColumnIndex("isBusiness"))==1);
                        subjectMatter.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        subjectMatter.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                        subjectMatter.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                        subjectMatter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        subjectMatter.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                        subjectMatter.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                        subjectMatter.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                        subjectMatter.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                        subjectMatter.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                        subjectMatter.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                        subjectMatter.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        subjectMatter.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        subjectMatter.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                        subjectMatter.setBanner(cursor.getString(cursor.getColumnIndex("urlBanner")));
                        subjectMatter.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        subjectMatter.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                        subjectMatter.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                        subjectMatter.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                        subjectMatter.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                        subjectMatter.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                        subjectMatter.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                        subjectMatter.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                        subjectMatter.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                        subjectMatter.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));
                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdatedDate = cursor.getString(cursor.getColumnIndex("updated_by_user_id"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                        subjectMatter.setUpdatedDate(updatedDate);
                        subjectMatter.setCreatedDate(createddate);
                        subjectMatter.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        subjectMatter.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        subjectMatter.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        subjectMatter.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // The sync state comes from the "pending" column, the same column
                        // saveSubjectMatterNumber writes from getSync_state.
                        subjectMatter.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // Errors from closing the cursor are swallowed so that closeDatabase still runs.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }

            return subjectMatter;
        }
    }

    /**
     * This method gets a list of subject matters for a category.
     *
     * @param category A Category Object
     */
    public SubjectMatterCategoryReviewSummaryResult getSubjectMattersForCategory(Category category, int offset) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMattersForCategory");

        ArrayList<SubjectMatterCategoryReviewSummary> result = new ArrayList<>();
        SubjectMatterCategoryReviewSummaryResult res = new SubjectMatterCategoryReviewSummaryResult();
        Cursor cursor = null;

        synchronized (lock) {
            try {
                openDatabase();
                // The INNER JOIN on subject_matter_numbers drops any subject matter with no phone
                // number row. GROUP_CONCAT(DISTINCT ...) folds its numbers into one
                // comma-separated string, and the GROUP BY gives one row per subject matter and
                // category.
                String sql = "SELECT rc.*, c.title, c.alias, c.parent_category_id, c.category_type, s.subjectmattername, sn.subject_matter_id, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID" +
                        " INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID" +
                        " INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id" +
                        " WHERE rc.category_id =?" +
                        " GROUP BY sn.subject_matter_id, " + " rc.category_id";

                // A null category throws here, inside the try, so the caller gets an empty list
                // instead of an exception.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{category.getUniqueID()});

                if (cursor.moveToFirst()) {
                    do {
                        SubjectMatterCategoryReviewSummary categoryReview = new SubjectMatterCategoryReviewSummary();
                        categoryReview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        categoryReview.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        categoryReview.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        categoryReview.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        categoryReview.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        categoryReview.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        categoryReview.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        categoryReview.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        categoryReview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        categoryReview.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        categoryReview.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        categoryReview.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        categoryReview.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        categoryReview.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                        String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                        categoryReview.setLastUpdateDate(updatedDate);
                        // Star counts are read from the row, not computed in SQL, and the average
                        // is derived here. Example: 3 five-star and 1 four-star give a count of 4,
                        // a total of 15 + 4 = 19, and a rating of 19 / 4 = 4.75.
                        long ratingCount = categoryReview.getFive_stars() + categoryReview.getFour_stars()
                                + categoryReview.getThree_stars() + categoryReview.getTwo_stars()
                                + categoryReview.getOne_stars();
                        long totalStarsCount = (categoryReview.getFive_stars() * 5) + (categoryReview.getFour_stars() * 4)
                                + (categoryReview.getThree_stars() * 3) + (categoryReview.getTwo_stars() * 2)
                                + (categoryReview.getOne_stars() * 1);
                        categoryReview.setRatingsCount(ratingCount);
                        // The 1.0 factor makes this a floating-point division. When every count is
                        // zero the result is 0.0 / 0, which is NaN, not an exception.
                        categoryReview.setStarRating((float) (((totalStarsCount * 1.0) / ratingCount)));

                        result.add(categoryReview);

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

            res.list = result;
            return res;
        }
    }

    /**
     * Get aggregated stats by phone number.
     */
    public SubjectMatterCategoryReviewSummary getAggregatedForNumber(String number) {
        Log.d("Spotlight Log: ", TAG + "> getAggregatedForNumber");
        SubjectMatterCategoryReviewSummary result = new SubjectMatterCategoryReviewSummary();
        Cursor cursor = null;
        synchronized (lock) {
            // The database is opened before the try, so an exception from openDatabase is not
            // caught here.
            openDatabase();
            try {
                String sql = "SELECT a.* FROM aggreg_loc_reviews_categories_subject a " +
                        " INNER JOIN subject_matter_numbers sn ON a.subject_matter_id = sn.subject_matter_id" +
                        " WHERE sn.telephonenumber =?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{number});
                if (cursor.moveToFirst()) {


                    result = new SubjectMatterCategoryReviewSummary();
                    result.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    result.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    result.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    result.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    result.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    result.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                    result.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                    result.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                    result.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                    result.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                    // Here the count and average come from the stored "total" and "average_stars"
                    // columns, not from summing the star counts as getSubjectMattersForCategory
                    // does.
                    result.setRatingsCount(cursor.getInt(cursor.getColumnIndex("total")));
                    result.setStarRating(cursor.getInt(cursor.getColumnIndex("average_stars")));

                    String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                    DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                    result.setLastUpdateDate(updatedDate);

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
            closeDatabase();

            return result;
        }
    }

    /**
     * Get aggregated stats by subject matter ID.
     */
    public SubjectMatterCategoryReviewSummary getAggregatedForSubjectID(String subjectmatterID) {
        Log.d("Spotlight Log: ", TAG + "> getAggregatedForSubjectID");
        SubjectMatterCategoryReviewSummary result = new SubjectMatterCategoryReviewSummary();
        Cursor cursor = null;
        synchronized (lock) {
            openDatabase();
            try {
                String sql = "SELECT * FROM aggreg_loc_reviews_categories_subject" +
                        " where subject_matter_id = ?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterID});
                if (cursor.moveToFirst()) {


                    result = new SubjectMatterCategoryReviewSummary();
                    result.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    result.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    result.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    result.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    result.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    result.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                    result.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                    result.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                    result.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                    result.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                    result.setRatingsCount(cursor.getInt(cursor.getColumnIndex("total")));
                    result.setStarRating(cursor.getInt(cursor.getColumnIndex("average_stars")));

                    String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                    DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                    result.setLastUpdateDate(updatedDate);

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
            closeDatabase();

            return result;
        }
    }

    /**
     * Writes the phone number keyed by its uniqueID. It updates the row when isExistingNumber
     * finds one and inserts it otherwise.
     */
    public boolean saveSubjectMatterNumber(PhoneNumber subjectMatterNumbers) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterNumber");
        Boolean result = true;
        // Dates are written as date, 'T', time with milliseconds, then the offset with a colon,
        // for example "+01:00". Joda's ZZ produces that offset form.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        synchronized (lock) {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("telephonenumber", subjectMatterNumbers.getTelephonenumber());
            contentValues.put("subject_matter_id", subjectMatterNumbers.getSubject_matter_uniqueid());
            contentValues.put("typeOfNumber", subjectMatterNumbers.getPhonetype());
            contentValues.put("uniqueID", subjectMatterNumbers.getUniqueID());
            DateTime createddate = subjectMatterNumbers.getCreatedDate();
            DateTime updatedDate = subjectMatterNumbers.getUpdatedDate();
            // A null date leaves its column out of the values. On update the stored value is kept,
            // and on insert the column takes the table default.
            if (createddate != null) {
                contentValues.put("createdDate", createddate.toString(dtf));
            }
            if (updatedDate != null) {
                contentValues.put("updatedDate", updatedDate.toString(dtf));
            }

            contentValues.put("updateSequenceNumber", Long.valueOf(subjectMatterNumbers.getUpdateSequenceNumber()));
            contentValues.put("gps_location", subjectMatterNumbers.getGps_location());
            contentValues.put("created_by_user_id", subjectMatterNumbers.getCreated_by_user_id());
            contentValues.put("updated_by_user_id", subjectMatterNumbers.getUpdated_by_user_id());
            contentValues.put("pending", Integer.valueOf(subjectMatterNumbers.getSync_state()));
            // The existence check runs with lock held and the database already open, so no other
            // call on this object can insert the same number between the check and the write.
            boolean isExisting = isExistingNumber(subjectMatterNumbers);
            if (isExisting) {
                // The update matches on uniqueID only, so the other columns, including
                // subject_matter_id, are overwritten from the given object.
                int updatedRows = sqLiteDatabase.update("subject_matter_numbers", contentValues, "uniqueID=?", new String[]{subjectMatterNumbers.getUniqueID()});
                if (updatedRows > -1) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // "_id" is the null-column hack, which only matters when contentValues is empty.
                // That never happens here because several keys are always put. insertOrThrow
                // raises SQLException on a constraint failure, which is not caught here and
                // reaches the caller. Leaving the synchronized block still releases lock.
                long insertedId = sqLiteDatabase.insertOrThrow("subject_matter_numbers", "_id", contentValues);
                long idCount = 1;
                if (insertedId > idCount) {
                    result = true;
                } else {
                    result = false;
                }
            }
            closeDatabase();
            return result;
        }
    }

}
