package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.LastSeenLocation;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Reads and writes update sequence numbers, the last recorded location and caller rows. Each call
 * opens the database and closes it again in a finally block. Exceptions are logged to Crashlytics
 * and not rethrown, so callers get a default value ("0", null or a possibly partial list) instead
 * of an error.
 */
public class PCCDbSource {
    private final String TAG = getClass().getSimpleName();
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Held by the read methods for the whole open, query, close sequence. The return happens
     * inside the synchronized block, so the lock is released only after the database is closed.
     */
    private final Object lock;

    /**
     * Writes the number for tblRef, stamped with the current date. A failure is logged and
     * swallowed, so the caller cannot tell whether the write happened.
     */
    public void saveUSN(final String tblRef, long usn) {
        Log.d("Spotlight Log: ", TAG + "> saveUSN");

        try {
            openDatabase();
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("UpdateSequenceNumber", usn);
            values.put("ReferenceTable", tblRef);
            values.put("UpdateDate", sdate);

            // an existing row for the table is updated, otherwise a new one is inserted
            String retrievedTblUSNVal = getUSNForTable(tblRef);
            // getUSNForTable gives "0" for a missing row, a null or empty value, a stored 0 and
            // any read error. Only a nonzero stored number leads to an update. Every other case
            // inserts a new row.
            if (!"0".equals(retrievedTblUSNVal)) {
                long result = sqLiteDatabase.update("UpdateSequenceNumbers", values, "ReferenceTable = ?",
                        new String[]{tblRef});
            } else {
                // insertOrThrow raises on a constraint failure. The catch below logs it, so it
                // never reaches the caller.
                sqLiteDatabase.insertOrThrow("UpdateSequenceNumbers", "_id", values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the stored number as text for tblRef, or "0" when there is no row, the value is null
     * or empty, or the query fails. Only the first matching row is read.
     */
    public String getUSNForTable(String tblRef) {

        Log.d("Spotlight Log: ", TAG + "> getUSNForTable");

        String usn = "0";

        synchronized (lock) {
            Cursor cursor = null;
            openDatabase();
            try {
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM UpdateSequenceNumbers WHERE ReferenceTable =?", new String[]{tblRef});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                if (cursor != null && !cursor.isAfterLast()) {

                    // If the column is missing, getColumnIndex gives -1 and getString throws. That
                    // is caught below and "0" is kept.
                    usn = cursor.getString(cursor.getColumnIndex("UpdateSequenceNumber"));

                    if (usn == null || "".equals(usn))
                        usn = "0";

                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // The cursor is closed before closeDatabase so it is not left open on a closed
                // database. Errors while closing are ignored so closeDatabase still runs.
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return usn;
        }
    }

    /**
     * ***********************************************************
     * START OF LAST SEEN LOCATIONS
     *  ***********************************************************
     */

    public LastSeenLocation getLastSeenLocation() {
        // Throwables not caught by the inner Exception handler, such as Errors, reach the outer
        // catch.
        try {
            Log.d("Spotlight Log: ", TAG + "> getLastSeenLocation");
            // Stays null when the table is empty or the query fails, so callers must handle a null
            // result.
            LastSeenLocation lastSeenLocation = null;
            synchronized (lock) {
                Cursor cursor = null;
                openDatabase();
                try {
                    // Only the row with the greatest creationDate is loaded. The order follows how
                    // SQLite compares the stored creationDate values.
                    cursor = sqLiteDatabase.rawQuery("SELECT * FROM lastRecordedLocation ORDER BY creationDate DESC  LIMIT 1 OFFSET 0", null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                    }

                    if (cursor != null && !cursor.isAfterLast()) {

                        lastSeenLocation = new LastSeenLocation();
                        lastSeenLocation.setJson(cursor.getString(cursor.getColumnIndex("json")));
                        lastSeenLocation.setCreatedDate(CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("creationDate"))));
                        lastSeenLocation.setId(cursor.getString(cursor.getColumnIndex("_id")));

                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                } finally {

                    try {
                        if (cursor != null) {
                            if (!cursor.isClosed())
                                cursor.close();
                        }
                    } catch (Exception cex) {

                    }

                    closeDatabase();
                }
                return lastSeenLocation;
            }
        } catch (Throwable thrown) {
            // Covers anything that escaped the inner handler, which only catches Exception.
            throw rethrow$(thrown);
        }
    }

    /**
     *  **********************************************************
     * END OF LAST SEEN LOCATIONS
     *  ***********************************************************
     */


    /**
     * ***********************************************************
     * START OF CALLER TABLE
     *  ***********************************************************
     */
    public List<Caller> queryCallerInfo(String saPhoneNo) {
        Log.d("Spotlight Log: ", TAG + "> queryCallerInfo");

        // Callers read before a failure stay in the list, so a partial list can be returned
        // without any error.
        List<Caller> cList = new ArrayList<Caller>();
        synchronized (lock) {
            openDatabase();
            Cursor cursor = null;
            try {
                // Matches the number as given and with every '+' removed. For example, "+254700"
                // also finds rows stored as "254700". A null number throws here, the catch logs
                // it, and an empty list is returned.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo where telephoneNumber =? OR telephoneNumber=?", new String[]{saPhoneNo, saPhoneNo.replace("+", "")});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                while (cursor != null && !cursor.isAfterLast()) {


                    Caller caller = new Caller();

                    String uniqueiD = cursor.getString(cursor.getColumnIndex("uniqueID"));

                    caller.setUniqueID(uniqueiD);
                    caller.setTelephoneNumber(cursor.getString(cursor.getColumnIndex("telephoneNumber")));
                    caller.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    caller.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    caller.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    caller.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    caller.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    caller.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    caller.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                    caller.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                    caller.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    caller.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    caller.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                    caller.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                    caller.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    caller.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    caller.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                    caller.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    caller.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                    caller.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                    caller.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                    caller.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                    caller.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    caller.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    caller.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    caller.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    caller.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                    DateTime theDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("createdDate")));
                    DateTime updatedDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("updatedDate")));

                    caller.setCreatedDate(theDate);
                    caller.setUpdatedDate(updatedDate);
                    caller.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    caller.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    DateTime theLastSyncDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
                    caller.setLastsynchedtime(theLastSyncDate);
                    caller.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    caller.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    caller.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                    // One extra query runs per caller. Only the first matching summary row is
                    // used. A caller with no summary row keeps whatever rating the Caller object
                    // starts with.
                    String query = "SELECT * FROM aggreg_loc_reviews_categories_subject where subject_matter_id = ?";
                    Cursor caller_categories_reviews_cursor = sqLiteDatabase.rawQuery(query, new String[]{uniqueiD});
                    boolean is_data_ok = caller_categories_reviews_cursor.moveToFirst();

                    //load up the caller rating
                    if (is_data_ok) {
                        SubjectMatterCategoryReviewSummary rating = new SubjectMatterCategoryReviewSummary();
                        rating.setSubject_matter_uniqueid(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("subject_matter_id")));
                        rating.setSubjectmattername(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("subjectmattername")));
                        rating.setTitle(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("title")));
                        rating.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        rating.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        rating.setGps_location(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("gps_location")));
                        rating.setFive_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("five_stars")));
                        rating.setFour_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("four_stars")));
                        rating.setThree_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("three_stars")));
                        rating.setTwo_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("two_stars")));
                        rating.setOne_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("one_stars")));
                        rating.setRatingsCount(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("total")));
                        rating.setStarRating(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("average_stars")));
                        String theupdatedDate = caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("lastUpdateDate"));
                        // The caller's updated date was already set from this variable above.
                        // Reassigning it here changes only the rating's date.
                        updatedDate = CommonStuff.parseDateTime(theupdatedDate);
                        rating.setLastUpdateDate(updatedDate);

                        caller.setCallerRating(rating);
                    }

                    // Closed on every normal pass through the loop, so the next caller's query
                    // does not leave this cursor open.
                    caller_categories_reviews_cursor.close();
                    cList.add(caller);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {

                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return cList;
        }
    }

    /**
     * Returns callers whose updateSequenceNumber is above lastUSN, as the query compares it. For
     * example, "15" returns rows numbered 16 and up. Unlike queryCallerInfo, no rating summary is
     * loaded for these callers.
     */
    public List<Caller> queryLatestCallerInfo(String lastUSN) {
        Log.d("Spotlight Log: ", TAG + "> queryCallerInfo");

        List<Caller> cList = new ArrayList<Caller>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Opened inside the try, so a failure to open is logged and an empty list is
                // returned.
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo where updateSequenceNumber >?", new String[]{lastUSN});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                while (cursor != null && !cursor.isAfterLast()) {


                    Caller caller = new Caller();
                    String uniqueiD = cursor.getString(cursor.getColumnIndex("uniqueID"));
                    caller.setUniqueID(uniqueiD);
                    caller.setTelephoneNumber(cursor.getString(cursor.getColumnIndex("telephoneNumber")));
                    caller.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    caller.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    caller.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    caller.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    caller.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    caller.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    caller.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                    caller.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                    caller.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    caller.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    caller.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                    caller.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                    caller.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    caller.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    caller.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                    caller.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    caller.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                    caller.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                    caller.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                    caller.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                    caller.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    caller.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    caller.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    caller.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    caller.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                    DateTime theDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("createdDate")));
                    DateTime updatedDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("updatedDate")));

                    caller.setCreatedDate(theDate);
                    caller.setUpdatedDate(updatedDate);
                    caller.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    caller.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    DateTime theLastSyncDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
                    caller.setLastsynchedtime(theLastSyncDate);
                    caller.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    caller.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    caller.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                    cList.add(caller);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {

                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return cList;
        }
    }
}
