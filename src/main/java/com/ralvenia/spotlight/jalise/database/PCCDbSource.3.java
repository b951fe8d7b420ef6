package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Data-access helper for the subject matter tables and Categories. Each public method does one
 * query or write while holding lock, opening the database before it and closing it after.
 */
public class PCCDbSource {
    private SQLiteDatabase sqLiteDatabase;
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared monitor for all database work done through this instance.
     */
    private final Object lock;

    /**
     * Get phone numbers belonging to a subject matter.
     */
    public List<PhoneNumber> getSubjectMatterNumbersByID(String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterNumbersByID");

        List<PhoneNumber> phoneNumbers = new ArrayList<>();

        Cursor cursor = null;
        // Every access runs under lock and opens and closes the database around its own query, so
        // calls through this instance never overlap.
        synchronized (lock) {
            try {
                openDatabase();
                // The id is bound as a parameter, not spliced into the SQL. A null id makes
                // rawQuery throw, which is caught, so the method returns an empty list.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE subject_matter_id=?",
                        new String[]{subjectMatterID});
                // getColumnIndex returns -1 for a missing column, and the getter then throws. That
                // exception is caught below, so the list holds only the rows read before the
                // failure.
                if (cursor.moveToFirst()) {
                    do {

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                        phoneNumber.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));
                        phoneNumber.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        phoneNumber.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        phoneNumber.setUpdatedDate(updateDate);
                        phoneNumber.setCreatedDate(createddate);
                        phoneNumber.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        phoneNumber.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        phoneNumber.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        phoneNumber.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // The sync state is read from the "pending" column.
                        phoneNumber.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        phoneNumbers.add(phoneNumber);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }


            } catch (Exception ex) {
                // Failures are logged and reported to Crashlytics, not rethrown. Callers cannot
                // tell an error from an empty result.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // Closing the cursor has its own guard so that a failure there still lets
                // closeDatabase run.
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            // This return is reached after finally has closed the cursor and the database. The
            // list is never null.
            return phoneNumbers;
        }

    }

    /**
     * Get categories associated with a subject matter.
     */
    public List<SubjectMatterCategory> getSubjectMatterCategories(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterCategories");

        List<SubjectMatterCategory> categories = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The inner join drops links whose categoryID has no row in Categories. DISTINCT
                // collapses rows that come out identical.
                String sql = "SELECT distinct sc.*, c.title"
                        + "," + "c.alias" + ","
                        + "c.category_type" + ","
                        + "c.parent_category_id"
                        + " FROM subject_matters_categories sc "
                        + " INNER JOIN Categories c "
                        + " ON sc.categoryID="
                        + " c.uniqueID"
                        + " WHERE subjectMatterID =?";

                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategory category = new SubjectMatterCategory();

                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        category.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setYp_cat_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("parent_category_id")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        category.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subjectMatterID")));
                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);
                        category.setCreatedDate(createddate);
                        category.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        category.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        categories.add(category);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return categories;
        }

    }

    /**
     * Get subject matter views associated with a subject matter.
     */
    public List<SubjectMatterView> getSubjectMatterViews(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterViews");

        List<SubjectMatterView> views = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT sc.* FROM subject_matter_views sc "
                        + " WHERE subject_matter_Id =?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterView view = new SubjectMatterView();
                        view.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));
                        view.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        view.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));

                        // This table keeps its creation time in commentDate and its update time in
                        // updateDate, not in the createdDate/updatedDate pair used by the number
                        // and category tables.
                        String screateddate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        view.setUpdatedDate(updateDate);
                        view.setCreatedDate(createddate);
                        view.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        view.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        view.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        views.add(view);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return views;
        }

    }

    /**
     * Get subject matter likes associated with a subject matter.
     */
    public List<SubjectMatterLike> getSubjectMatterLikes(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterLikes");

        List<SubjectMatterLike> likes = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT * FROM subject_matter_likes sc "
                        + " WHERE subject_matter_Id =?";

                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterLike category = new SubjectMatterLike();
                        category.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        category.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));

                        // Likes use likeDate as their creation time.
                        String screateddate = cursor.getString(cursor.getColumnIndex("likeDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);
                        category.setCreatedDate(createddate);
                        category.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        category.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        likes.add(category);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return likes;
        }

    }

    /**
     * Get all subject matter numbers whose update sequence number is greater than the given one.
     */
    public List<PhoneNumber> getAllSubjectMatterNumbers(String greaterThanThisUSN) {
        Log.d("Spotlight Log: ", TAG + "> getAllSubjectMatterNumbers");

        List<PhoneNumber> phoneNumbers = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The comparison is strict. Passing "10" returns rows with sequence 11 and up and
                // leaves out 10 itself, so passing the highest number already held fetches only
                // newer rows.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE updateSequenceNumber>?",
                        new String[]{greaterThanThisUSN});
                if (cursor.moveToFirst()) {
                    do {

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                        phoneNumber.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));
                        phoneNumber.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        phoneNumber.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        phoneNumber.setUpdatedDate(updateDate);
                        phoneNumber.setCreatedDate(createddate);
                        phoneNumber.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        phoneNumber.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        phoneNumber.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        phoneNumber.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        phoneNumber.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        phoneNumbers.add(phoneNumber);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }
            return phoneNumbers;
        }

    }

    /**
     * Checks if a number provided exists in the database.
     *
     * @param possiblyAnExistingNumber Number to check for.
     * @return True is number exists, false otherwise.
     */
    public Boolean isExistingNumber(PhoneNumber possiblyAnExistingNumber) {
        Log.d("Spotlight Log: ", TAG + "> isExistingNumber");
        // Starts false, so an exception reports the number as absent.
        Boolean dataExist = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // A match needs both the telephone number and the subject matter id, so the same
                // number under another subject matter counts as absent.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE telephonenumber=? AND subject_matter_id=?",
                        new String[]{possiblyAnExistingNumber.getTelephonenumber(), possiblyAnExistingNumber.getSubject_matter_uniqueid()});

                cursor.moveToFirst();

                // An empty cursor reports isAfterLast() even after moveToFirst(), so dataExist
                // becomes true only when at least one row matches.
                dataExist = !cursor.isAfterLast();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
        }

        return dataExist;
    }

    /**
     * Checks if a category exists in the database.
     *
     * @param category Category to check for.
     * @return True is category exists, false otherwise.
     */
    public boolean isCategoryExist(Category category) {
        Log.d("Spotlight Log: ", TAG + "> isCategoryExist");
        Boolean dataExist = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?",
                        new String[]{category.getUniqueID()});

                cursor.moveToFirst();

                // Same empty-cursor rule as isExistingNumber: true only if the uniqueID has a row.
                // Any exception leaves it false.
                dataExist = !cursor.isAfterLast();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
        }

        return dataExist;
    }

    /**
     * Saves a category.
     *
     * @param category Category to insert.
     * @return True if insert was successful, false otherwise.
     */
    public boolean saveCategory(Category category) {
        // isTrue starts true and is cleared only when update or insert reports a negative result.
        boolean isTrue = true;
        Log.d("Spotlight Log: ", TAG + "> saveCategory");

        // Dates are written as ISO-8601 with milliseconds and a colon-separated offset. ZZ prints
        // +01:00 rather than +0100.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        synchronized (lock) {
            // Unlike the readers, this method has no try/catch. An SQLException from insertOrThrow
            // or update reaches the caller instead of being logged and turned into false.
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", category.getTitle());
            values.put("alias", category.getAlias());
            values.put("parent_category_id", category.getParent_category_uniqueID());
            values.put("uniqueID", category.getUniqueID());
            values.put("ypID", category.getYp_id());
            values.put("url", category.getUrl());
            values.put("quickExploreID", category.getQuick_expore_search_type());
            values.put("category_type", category.getCategory_type());
            // SQLite has no boolean type, so flags are stored as 1 or 0.
            values.put("isLocalized", category.getIsLocalized() ? 1 : 0);
            values.put("active", category.getIsActive() ? 1 : 0);
            values.put("hasBeenAssignedToPlace", category.getHasBeenAssignedToPlace() ? 1 : 0);

            DateTime createddate = category.getCreatedDate();
            DateTime updateDate = category.getUpdatedDate();
            // A null date is left out of values. An update then keeps the stored column as it is,
            // and an insert leaves it to the table default.
            if (createddate != null) {
                values.put("creationDate", createddate.toString(dtf));
            }
            if (updateDate != null) {
                values.put("updateDate", updateDate.toString(dtf));
            }
            values.put("updateSequenceNumber", category.getUpdateSequenceNumber());
            values.put("review_count", category.getReviewCount());

            // synchronized is reentrant, so this nested check can take the same lock, and open the
            // database on its own, without deadlocking against the enclosing block.
            if (isCategoryExist(category))

            {
                // An existing category is updated in place by uniqueID, and every column present
                // in values is overwritten.
                int rows = sqLiteDatabase.update(
                        "Categories",
                        values,
                        "uniqueID=?",
                        new String[]{category.getUniqueID()});
                if (rows <= -1) {
                    isTrue = false;
                }
            } else {
                long l = sqLiteDatabase.insertOrThrow("Categories", "_id", values);
                // insert returns -1 on failure, otherwise the new row id
                if (l <= -1) {
                    isTrue = false;
                }
            }


            closeDatabase();
            return isTrue;
        }
    }
}
