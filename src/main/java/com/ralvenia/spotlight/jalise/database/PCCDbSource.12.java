package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads and writes the callerInfo, users and aggreg_loc_reviews_categories_subject tables. Each
 * method opens the database and closes it in finally. Exceptions are logged to Crashlytics and
 * never rethrown, so callers get only a null result, a false result or nothing.
 */
public class PCCDbSource {
    private final String TAG = this.getClass().getSimpleName();
    private SQLiteDatabase sqLiteDatabase;
    private final Object lock;

    public void saveCaller(Caller caller) {

        // ZZ prints the zone offset with a colon, e.g. "+01:00" after the milliseconds. getUser
        // reads these strings back through CommonStuff.parseDateTime, so both sides must agree on
        // the format.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        boolean retval;

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", caller.getUniqueID());
        contentValues.put("subjectmattername", caller.getSubjectmattername());
        contentValues.put("telephoneNumber", caller.getTelephoneNumber());
        contentValues.put("photopath", caller.getPhotopath());
        contentValues.put("ypID", caller.getYp_id());
        contentValues.put("website", caller.getWebsite());
        contentValues.put("video", caller.getVideo());
        contentValues.put("title", caller.getTitle());
        contentValues.put("nic", caller.getNic());
        contentValues.put("mapTooltip", caller.getMapTooltip());
        contentValues.put("longitude", caller.getLongitude());
        contentValues.put("latitude", caller.getLatitude());
        contentValues.put("nExtras", caller.getnExtras());
        contentValues.put("logoURL", caller.getLogoUrl());
        contentValues.put("address", caller.getAddress());
        contentValues.put("description", caller.getDescription());
        contentValues.put("local", caller.getLocal());

        contentValues.put("all_five_star", caller.getAll_five_star());
        contentValues.put("all_four_star", caller.getAll_four_star());
        contentValues.put("all_three_star", caller.getAll_three_star());
        contentValues.put("all_two_star", caller.getAll_two_star());
        contentValues.put("all_one_star", caller.getAll_one_star());

        contentValues.put("created_by_user_id", caller.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", caller.getUpdated_by_user_id());

        DateTime createddate = caller.getCreatedDate();
        DateTime updateDate = caller.getUpdatedDate();
        DateTime lastsynchedtime = caller.getLastsynchedtime();

        // A null date leaves its column out. An insert then gets the column default, and an update
        // keeps the stored value instead of clearing it.
        if (createddate != null) {
            contentValues.put("createdDate", createddate.toString(dtf));
        }
        if (updateDate != null) {
            contentValues.put("updatedDate", updateDate.toString(dtf));
        }
        if (lastsynchedtime != null) {
            contentValues.put("lastSyncTime", lastsynchedtime.toString(dtf));
        }

        contentValues.put("updateSequenceNumber", Long.valueOf(caller.getUpdateSequenceNumber()));

        try {
            openDatabase();

            // The existence check matches on telephoneNumber, while the update below matches rows
            // by uniqueID.
            if (isCallerAlreadyInDB(caller)) {
                // update returns the number of rows changed, so zero rows still passes the > -1
                // test.
                if (sqLiteDatabase.update("callerInfo", contentValues, "uniqueID=?", new String[]{caller.getUniqueID()}) > -1) {
                    retval = true;
                } else {
                    retval = false;
                }
            } else {
                // insertOrThrow throws on a failed insert rather than returning -1. That case
                // lands in the outer catch, not in the retval check.
                if (sqLiteDatabase.insertOrThrow("callerInfo", null, contentValues) > -1) {
                    retval = true;
                } else {
                    retval = false;
                }
            }
            if (retval == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
            // Also store the caller's rating summary, if it has one
            SubjectMatterCategoryReviewSummary rating = caller.getCallerRating();
            if (rating != null) {

                float starRating = rating.getStarRating();
                long ratingsCount = rating.getRatingCount();

                long one_stars = rating.getOne_stars();
                long two_stars = rating.getTwo_stars();
                long three_stars = rating.getThree_stars();
                long four_stars = rating.getFour_stars();
                long five_stars = rating.getFive_stars();

                String title = rating.getTitle();
                String gps_location = rating.getGps_location();
                // The summary row is keyed by the caller's uniqueID in subject_matter_id.
                String lastUpdateDate = dtf.print(rating.getLastUpdateDate());

                ContentValues contentValues1 = new ContentValues();
                // This inner catch keeps a summary failure from reaching the outer handler. The
                // caller save is still logged as done.
                try {
                    contentValues1.put("subject_matter_id", caller.getUniqueID());
                    contentValues1.put("gps_location", gps_location);
                    contentValues1.put("subjectmattername", caller.getSubjectmattername());

                    contentValues1.put("five_stars", five_stars);
                    contentValues1.put("four_stars", four_stars);
                    contentValues1.put("three_stars", three_stars);
                    contentValues1.put("two_stars", two_stars);
                    contentValues1.put("one_stars", one_stars);
                    contentValues1.put("total", ratingsCount);
                    contentValues1.put("average_stars", starRating);
                    contentValues1.put("title", title);
                    contentValues1.put("lastUpdateDate", lastUpdateDate);

                    if (isIndivSummaryLocExist(caller.getUniqueID())) {
                        sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", contentValues1, "subject_matter_id=?", new String[]{caller.getUniqueID()});
                    } else {
                        sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", contentValues1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }

        Log.d("Spotlight Log: ", TAG + "> saveCaller");
    }


    /**
     * Returns true when a users row with the user's _id exists. Any exception gives false, so
     * saveUser then tries an insert.
     */
    private boolean isUserAlreadyInDB(User user) {
        boolean res = false;
        Cursor c = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery("SELECT * FROM users WHERE _id=?", new String[]{user.id});
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return res;
    }

    /**
     * Returns true when any callerInfo row has the same telephoneNumber. uniqueID is not checked.
     * Any exception gives false, so saveCaller then tries an insert.
     */
    private boolean isCallerAlreadyInDB(Caller caller) {
        boolean res = false;
        Cursor c = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo WHERE telephoneNumber=?", new String[]{caller.getTelephoneNumber()});
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return res;
    }


    /**
     * Returns the user whose _id equals userID. It returns null when no row matches or when the
     * query itself fails.
     */
    public User getUser(String userID) {
        Log.d("Spotlight Log: ", TAG + "> getUsers");

        String SELECT_SQL = "SELECT * FROM users WHERE _id =?";
        Cursor c = null;
        User person = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery(SELECT_SQL, new String[]{userID});
                if (c != null)
                    c.moveToFirst();
                // only the first matching row is read
                if (c != null && !c.isAfterLast()) {
                    // person is assigned before its fields are read. If a column lookup throws
                    // partway, the catch logs it and a partly filled User is returned.
                    person = new User();
                    person.id = c.getString(c.getColumnIndex("_id"));
                    person.name = c.getString(c.getColumnIndex("name"));
                    person.avatarURL = c.getString(c.getColumnIndex("avatarURL"));
                    person.email = c.getString(c.getColumnIndex("email"));
                    person.profileURL = c.getString(c.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(c.getInt(c.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(c.getInt(c.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(c.getInt(c.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(c.getString(c.getColumnIndex("path_to_current_user")));
                    person.setStatus(c.getInt(c.getColumnIndex("reg_status")));
                    person.setGcm_message_id(c.getString(c.getColumnIndex("gcm_message")));
                    person.setMobileNo(c.getString(c.getColumnIndex("mobileNo")));


                    DateTime createdDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);

                    person.setType(c.getInt(c.getColumnIndex("type")));
                    person.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    // The verified flag is stored in updated_by_user_id, as saveUser writes it. 1
                    // means verified, and any other value, including 0, means not verified.
                    Integer i = c.getInt(c.getColumnIndex("updated_by_user_id"));
                    person.setVerified(i == 1 ? true : false);
                    person.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));

                    c.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return person;
    }

    /**
     * mobileNo is matched exactly as given. When several users share a number, whichever row
     * SQLite returns first is used.
     */
    public User getUserByNumber(String mobileNo) {
        Log.d("Spotlight Log: ", TAG + "> getUserByNumber");

        String SELECT_SQL = "SELECT * FROM users WHERE mobileNo =?";
        Cursor c = null;
        User person = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery(SELECT_SQL, new String[]{mobileNo});
                if (c != null)
                    c.moveToFirst();
                // only the first matching row is read
                if (c != null && !c.isAfterLast()) {
                    person = new User();
                    person.id = c.getString(c.getColumnIndex("_id"));
                    person.name = c.getString(c.getColumnIndex("name"));
                    person.avatarURL = c.getString(c.getColumnIndex("avatarURL"));
                    person.email = c.getString(c.getColumnIndex("email"));
                    person.profileURL = c.getString(c.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(c.getInt(c.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(c.getInt(c.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(c.getInt(c.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(c.getString(c.getColumnIndex("path_to_current_user")));
                    person.setStatus(c.getInt(c.getColumnIndex("reg_status")));
                    person.setGcm_message_id(c.getString(c.getColumnIndex("gcm_message")));
                    person.setMobileNo(c.getString(c.getColumnIndex("mobileNo")));


                    DateTime createdDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);

                    person.setType(c.getInt(c.getColumnIndex("type")));
                    person.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    Integer i = c.getInt(c.getColumnIndex("updated_by_user_id"));
                    person.setVerified(i == 1 ? true : false);
                    person.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));

                    c.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return person;
    }

    /**
     * Inserts the user, or updates the row with the same _id. Failures are only logged, and the
     * method gives the caller no result.
     */
    public void saveUser(User user) {

        boolean retval = false;

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", user.id);
        contentValues.put("avatarURL", user.avatarURL);
        contentValues.put("name", user.name);
        contentValues.put("email", user.email);
        contentValues.put("profileURL", user.profileURL);
        contentValues.put("type", user.getType());
        contentValues.put("distance_to_current_user", user.getDistance_to_current_user());
        contentValues.put("known_to_how_many_others", user.getKnow_to_how_many_others());
        contentValues.put("path_to_current_user", user.getPath_to_current_user());
        contentValues.put("knows_how_many_users", user.getKnows_how_many_users());
        contentValues.put("gcm_message", user.getGcm_message_id());
        contentValues.put("reg_status", user.getStatus());
        contentValues.put("mobileNo", user.getMobileNo());
        // dwtrrr is always written as 0, on insert and on update alike.
        contentValues.put("dwtrrr", 0);
        contentValues.put("gps_location", user.getGps_location());

        if (user.getCreatedDate() != null)
            contentValues.put("createdDate", user.getCreatedDate().toString(dtf));
        if (user.getUpdatedDate() != null)
            contentValues.put("updatedDate", user.getUpdatedDate().toString(dtf));

        // updated_by_user_id holds the verified flag as 1 or 0, which getUser and getUserByNumber
        // read back with i == 1.
        contentValues.put("updated_by_user_id", user.isVerified() ? 1 : 0);
        contentValues.put("updateSequenceNumber", Long.valueOf(user.getUpdateSequenceNumber()));

        try {
            openDatabase();
            // Existence here is decided by _id, the same key the update uses, unlike saveCaller.
            if (isUserAlreadyInDB(user)) {
                if (sqLiteDatabase.update("users", contentValues, "_id=?", new String[]{user.id}) > -1) {
                    retval = true;
                }
            } else {
                if (sqLiteDatabase.insertOrThrow("users", null, contentValues) > -1) {
                    retval = true;
                }
            }
            if (retval == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        Log.d("Spotlight Log: ", TAG + "> saveUser");
    }

}
