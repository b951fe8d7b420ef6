package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Content provider that also offers direct helpers for storing notifications, users and per-table
 * update sequence numbers (USNs). Most helpers catch their own exceptions and report them to
 * Crashlytics, so callers see no failure, only a missing write.
 */
public class PCCDataContentProvider extends ContentProvider {

    public static Uri USERS_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "users");
    public static Uri NOTIFICATIONS_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "notifications");
    public static Uri USN_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "UpdateSequenceNumbers");
    public static Uri SUBJECT_MATTER_LIKES_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "subject_matter_likes");
    public static Uri SUBJECT_MATTER_VIEWS_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "subject_matter_views");

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    Context mContext;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Per-instance caches keyed by id; see getSubjectMatterFromCache and getUserFromCache for the
     * fill rules.
     */
    HashMap<String, SubjectMatter> smcache = new HashMap<String, SubjectMatter>();
    HashMap<String, User> buddies = new HashMap<String, User>();

    // ================ Notifications ============================
    public void saveNotificationSeen(AppNotification apn) {
        Log.d("Spotlight Log: ", TAG + "> saveNotificationSeen");
        // A notification already marked seen is never rewritten, so its first seen time is the one
        // kept.
        if(apn.isSeen()){
            return;
        }

        try {

            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("seen", 1);
            values.put("seenDateTime", apn.getTimeSeen());
            values.put("updatedDate", sdate);
            values.put("uniqueID", apn.getUniqueID());
            values.put("updateSequenceNumber", apn.getUpdateSequenceNumber());

            // Writes straight to the database rather than through update(), matching on uniqueID.
            // If no row matches, nothing changes, but the change notification below still fires.
            sqLiteDatabase.update("notifications", values,
                    "uniqueID = ? ", new String[]{apn.getUniqueID()});

            mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    public void saveNotification(AppNotification notification) {
        Log.d("Spotlight Log: ", TAG + "> saveNotification");
        try {
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("fromName", notification.getFrom().getName());
            values.put("user_Id", notification.getFrom().id);

            // The sender is saved first, so the users row referenced by user_Id exists or is
            // refreshed before the notification row is written. A null getFrom() throws here, and
            // the catch below skips the whole save.
            saveUser(notification.getFrom());

            values.put("messageText", notification.getMessage());
            values.put("reviewRequest", notification.getReviewRequestText());
            values.put("reviewText", notification.getReviewText());
            values.put("seen", notification.isSeen() ? 1 : 0);
            values.put("seenDateTime", notification.getTimeSeen());
            values.put("sentDateTime", notification.getTimeSent());
            values.put("to_Id", notification.getNotificationId());
            values.put("notificationType", notification.getNotificationType());
            values.put("uniqueID", notification.getUniqueID());
            values.put("ownerID", notification.getOwnerID());
            values.put("updateSequenceNumber", notification.getUpdateSequenceNumber());
            values.put("NewsID", notification.getReviewID());
            values.put("updateSequenceNumber", notification.getUpdateSequenceNumber());

            // Upsert keyed on uniqueID: createdDate is set only on insert and updatedDate only on
            // update. A lookup failure reports "not existing", so an insert is attempted.
            if (doesNotificationExist(notification.getUniqueID())) {

                values.put("updatedDate", sdate);
                update(NOTIFICATIONS_URI, values, "uniqueID = ? ", new String[]{notification.getUniqueID()});
            } else {

                values.put("createdDate", sdate);
                insert(NOTIFICATIONS_URI, values);
            }

            mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    public void deleteNotification(NotificationHeader apn) {


        // Unlike the other helpers, this delete has no try/catch, so database errors reach the
        // caller.
        sqLiteDatabase.delete("notifications", "uniqueID=?", new String[]{apn.getUniqueID()});

        mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

    }

    /**
     * Returns true when at least one row has this uniqueID. Any exception makes it return false,
     * which callers treat as "insert".
     */
    public boolean doesNotificationExist(String notificationID) {

        Cursor csr = null;
        boolean exists = true;
        Log.d("Spotlight Log: ", TAG + "> doesNotificationExist");

        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM notifications where uniqueID=?", new String[]{notificationID});
            if (csr != null) {
                csr.moveToFirst();
            }

            if (csr.isAfterLast()) {
                exists = false;
            } else {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return false;
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }
        return exists;
    }


    // ================ Users ====================================
    public void saveUser(User p) {

        // Joda pattern with milliseconds and a colon-separated offset, such as "+01:00". getUsers
        // reads these columns back through CommonStuff.parseDateTime.
        String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
        DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);

        ContentValues values = new ContentValues();
        values.put("_id", p.id);
        values.put("avatarURL", p.avatarURL);
        values.put("name", p.name);
        values.put("email", p.email);
        values.put("profileURL", p.profileURL);
        values.put("type", p.getType());
        values.put("distance_to_current_user", p.getDistance_to_current_user());
        values.put("known_to_how_many_others", p.getKnow_to_how_many_others());
        values.put("path_to_current_user", p.getPath_to_current_user());
        values.put("knows_how_many_users", p.getKnows_how_many_users());
        values.put("gcm_message", p.getGcm_message_id());
        values.put("reg_status", p.getStatus());
        values.put("mobileNo", p.getMobileNo());
        // This column is always written as 0 here.
        values.put("dwtrrr", 0);
        values.put("gps_location", p.getGps_location());

        if (p.getCreatedDate() != null) {
            values.put("createdDate", p.getCreatedDate().toString(dtf));
        }

        if (p.getUpdatedDate() != null) {
            values.put("updatedDate", p.getUpdatedDate().toString(dtf));
        }

        // The verified flag is stored in updated_by_user_id as 1 or 0. getUsers maps only 1 back
        // to verified, so the two must stay in step.
        values.put("updated_by_user_id", p.isVerified() ? 1 : 0);
        values.put("updateSequenceNumber", p.getUpdateSequenceNumber());

        try {
            // Upsert keyed on _id. If the existence check fails, it returns false and an insert is
            // attempted.
            if (isUserAlreadyInDB(p)) {
                update(USERS_URI, values, "_id=?", new String[]{p.id});
            } else {
                insert(USERS_URI, values);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        Log.d("Spotlight Log: ", TAG + "> saveUser");
    }

    /**
     * True only when a users row with this _id was found; any exception yields false.
     */
    private boolean isUserAlreadyInDB(User u) {

        boolean res = false;
        Cursor csr = null;
        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM users WHERE _id=?", new String[]{u.id});
            csr.moveToFirst();
            if (!csr.isAfterLast()) {
                res = true;
            }else{
                res = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return res;
    }

    // ================ USNs =====================================
    public void saveUSN(String tableName, long usn) {
        Log.d("Spotlight Log: ", TAG + "> saveUSN");
        try {
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("UpdateSequenceNumber", usn);
            values.put("ReferenceTable", tableName);
            values.put("UpdateDate", sdate); //ISO format

            // getUSNForTable returns "0" both when no row exists and when the stored value is null
            // or empty, so any of these cases takes the insert branch.
            if (!"0".equals(getUSNForTable(tableName))) {
                update(USN_URI, values, "ReferenceTable=?", new String[]{ tableName });
            } else {
                insert(USN_URI, values);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns the stored USN as a string, or "0" when there is no row, the value is null or empty,
     * or the query fails. Callers parse it as a number and use it as a lower bound.
     */
    public String getUSNForTable(String tableName) {
        Log.d("Spotlight Log: ", TAG + "> getUSNForTable");
        Cursor csr = null;
        String usn = "0";
        try {
            csr = sqLiteDatabase.rawQuery("SELECT * FROM UpdateSequenceNumbers WHERE ReferenceTable =?", new String[]{tableName});

            if (csr != null) {
                csr.moveToFirst();
            }

            // only the first matching row is read
            if (csr != null && !csr.isAfterLast()) {

                usn = csr.getString(csr.getColumnIndex("UpdateSequenceNumber"));

                if (usn == null || "".equals(usn)) {
                    usn = "0";
                }
                // Moving on has no effect on the result, since the cursor is closed right after.
                csr.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return usn;
    }

    public String getCallerUSN() {
        return getUSNForTable("callerInfo");
    }

    public void saveCallerUSN(long usn) {
        saveUSN("callerInfo", usn);
    }

    public String getUserUSN() {
        return getUSNForTable("users");
    }

    public void saveUserUSN(long usn) {
        saveUSN("users", usn);
    }

    public String getCategoryUSN() {
        return getUSNForTable("Categories");
    }

    public void saveCategoryUSN(long usn) {
        saveUSN("Categories", usn);
    }

    public String getCommentUSN() {
        return getUSNForTable("comments");

    }

    public void saveCommentUSN(long usn) {
        saveUSN("comments", usn);
    }

    public String getLikeUSN() {
        return getUSNForTable("likes");
    }

    public void saveLikeUSN(long usn) {
        saveUSN("likes", usn);
    }

    public String getViewUSN() {
        return getUSNForTable("views");
    }

    public void saveViewUSN(long usn) {
        // Goes through the shared PCCDbSource instance instead of this provider's saveUSN.
        PCCDbSource.getInstance().saveUSN("views", usn);
    }

    public String getSubjectMatterLikeUSN() {
        return getUSNForTable("subject_matter_likes");
    }

    public void saveSubjectMatterLikeUSN(long usn) {
        saveUSN("subject_matter_likes", usn);
    }

    public void saveLikeForSubjectMatter(long likedreviewkey) {

        String likesmId = "";
        // If the key is not in PCCCommonCache, or maps to something other than a SubjectMatter,
        // the row is still inserted with an empty subject_matter_Id.
        Object olikedreview = PCCCommonCache.get(likedreviewkey);
        if (olikedreview instanceof SubjectMatter) {
            likesmId = ((SubjectMatter) olikedreview).getUniqueID();
        }

        // A null current user makes cu.id throw inside the try; the empty catch discards the row
        // without logging.
        User cu = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String uuid = UUID.randomUUID().toString();
            String usn = getViewUSN();
            // The next number is the stored USN plus one; a stored "41" gives 42. A non-numeric
            // stored value throws NumberFormatException, which the empty catch below swallows, so
            // no row is written.
            long iusn = Long.parseLong(usn) + 1;

            ContentValues values = new ContentValues();
            values.put("uniqueID", uuid);
            values.put("subject_matter_Id", likesmId);

            DateTime createddate = now;
            DateTime updateDate = now;
            String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
            DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);
            if (createddate != null) {
                values.put("likeDate", createddate.toString(dtf));
            }

            if (updateDate != null) {
                values.put("updatedDate", updateDate.toString(dtf));
            }

            values.put("created_by_user_id", cu.id);
            values.put("updated_by_user_id", cu.id);
            values.put("updateSequenceNumber", iusn);
            values.put("pending", 0);
            values.put("gps_location", "");

            insert(SUBJECT_MATTER_LIKES_URI, values);
        } catch (Exception ex) {
        }
    }

    public void saveViewForSubjectMatter(long likedreviewkey) {

        String likesmId = "";
        // Same lookup as for likes: a missing or non-SubjectMatter cache entry leaves
        // subject_matter_Id empty.
        Object olikedreview = PCCCommonCache.get(likedreviewkey);
        if (olikedreview instanceof SubjectMatter) {
            likesmId = ((SubjectMatter) olikedreview).getUniqueID();
        }

        User cu = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String uuid = UUID.randomUUID().toString();
            String usn = getViewUSN();
            // Stored USN plus one, parsed as a long; a parse failure is swallowed by the empty
            // catch and nothing is inserted.
            long iusn = Long.parseLong(usn) + 1;

            ContentValues values = new ContentValues();

            values.put("uniqueID", uuid);

            values.put("subject_matter_Id", likesmId);

            DateTime createddate = now;
            DateTime updateDate = now;
            String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
            DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);
            if (createddate != null) {
                values.put("commentDate", createddate.toString(dtf));
            }

            if (updateDate != null) {
                values.put("updateDate", updateDate.toString(dtf));
            }

            values.put("created_by_user_id", cu.id);
            values.put("updated_by_user_id", cu.id);
            values.put("updateSequenceNumber", iusn);
            values.put("pending", 0);
            values.put("gps_location", "");

            insert(SUBJECT_MATTER_VIEWS_URI, values);
        } catch (Exception ex) {
        }
    }

    public String getSubjectMatterViewUSN() {
        return getUSNForTable("subject_matter_views");
    }

    public void saveSubjectMatterViewUSN(long usn) {
        // Also written through PCCDbSource rather than this provider's saveUSN.
        PCCDbSource.getInstance().saveUSN("subject_matter_views", usn);
    }

    public String getCatReviewUSN() {
        return getUSNForTable("reviews_categories");
    }

    public void saveCatReviewUSN(long usn) {
        saveUSN("reviews_categories", usn);
    }

    public String getSubjectCatUSN() {
        return getUSNForTable("subject_matters_categories");
    }

    public void saveSubjectCatUSN(long usn) {
        saveUSN("subject_matters_categories", usn);
    }

    public String getCatRequestReviewUSN() {
        return getUSNForTable("reviewRequestsCategories");
    }

    public void saveCatRequestReviewUSN(long usn) {
        saveUSN("reviewRequestsCategories", usn);
    }

    public String getSubjectMatterUSN() {
        return getUSNForTable("subject_matters");
    }

    public void saveSubjectMatterUSN(long usn) {
        saveUSN("subject_matters", usn);
    }

    public String getSubjectMatterNumberUSN() {
        return getUSNForTable("subject_matter_numbers");
    }

    public void saveSubjectMatterNumberUSN(long usn) {
        saveUSN("subject_matter_numbers", usn);
    }

    public String getReviewUSN() {
        return getUSNForTable("reviews");
    }

    public void saveReviewUSN(long usn) {
        saveUSN("reviews", usn);
    }

    public String getReviewRequestFMUSN() {
        return getUSNForTable("reviewRequestsFM");
    }

    public void saveReviewRequestFMUSN(long usn) {
        saveUSN("reviewRequestsFM", usn);
    }


    public void saveContactUSN(long usn) {
        saveUSN("contacts", usn);
    }

    public String getContactUSN() {
        return getUSNForTable("contacts");
    }

    public void saveContactServerDetailsUSN(long usn) {
        // The same key string must be used by the getter below, or the stored value will not be
        // found.
        saveUSN("Contants in server", usn);
    }

    public String getContactServerDetailsUSN() {
        return getUSNForTable("Contants in server");
    }

    public String getCallSMSlogUSN() {
        return getUSNForTable("call_sms_log");
    }

    public void saveCallSMSlogUSN(long usn) {
        saveUSN("call_sms_log", usn);
    }

    public String getNotificationUSN() {
        return getUSNForTable("notifications");
    }

    public void saveNotificationUSN(long usn) {
        saveUSN("notifications", usn);
    }

    /**
     * Only non-null lookups are cached, so a missing id is queried again on every call. Cached
     * entries are never refreshed or evicted for the life of this instance.
     */
    public SubjectMatter getSubjectMatterFromCache(String subject_matter_id) {

        SubjectMatter subjectMatter;
        if (smcache.containsKey(subject_matter_id)) {
            subjectMatter = smcache.get(subject_matter_id);
        } else {
            subjectMatter = getSubjectMatterByID(subject_matter_id);
            if (subjectMatter != null) {
                smcache.put(subject_matter_id, subjectMatter);
            }

        }
        return subjectMatter;
    }

    /**
     * Same caching rule as for subject matters: only users that were found are kept, and they are
     * never refreshed.
     */
    public User getUserFromCache(String userID) {

        User user;
        if (buddies.containsKey(userID)) {
            user = buddies.get(userID);
        } else {
            user = PCCDbSource.getInstance().getUser(userID);
            if (user != null) {
                buddies.put(userID, user);
            }

        }

        return user;
    }

    /**
     * Returns users whose updateSequenceNumber is strictly greater than usn; on any failure,
     * returns whatever rows were read before it. An empty table or no newer rows gives an empty
     * list.
     */
    public List<User> getUsers(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getUsers USN");
        ArrayList<User> users = new ArrayList<User>();
        Cursor csr = null;
        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM users where updateSequenceNumber >?", new String[]{usn});
            if (csr != null) {
                csr.moveToFirst();
            }

            if (csr != null) {
                while (!csr.isAfterLast()) {

                    User person = new User();

                    person.id = csr.getString(csr.getColumnIndex("_id"));
                    person.name = csr.getString(csr.getColumnIndex("name"));
                    person.avatarURL = csr.getString(csr.getColumnIndex("avatarURL"));
                    person.email = csr.getString(csr.getColumnIndex("email"));
                    person.profileURL = csr.getString(csr.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(csr.getInt(csr.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(csr.getInt(csr.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(csr.getInt(csr.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(csr.getString(csr.getColumnIndex("path_to_current_user")));
                    person.setStatus(csr.getInt(csr.getColumnIndex("reg_status")));
                    person.setGcm_message_id(csr.getString(csr.getColumnIndex("gcm_message")));
                    person.setMobileNo(csr.getString(csr.getColumnIndex("mobileNo")));

                    DateTime createdDate = CommonStuff.parseDateTime(csr.getString(csr.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(csr.getString(csr.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);
                    person.setType(csr.getInt(csr.getColumnIndex("type")));
                    person.setGps_location(csr.getString(csr.getColumnIndex("gps_location")));

                    // This column holds the verified flag written by saveUser.
                    int claimed = csr.getInt(csr.getColumnIndex("updated_by_user_id"));
                    person.setVerified((claimed == 1) ? true : false);
                    // Read with getInt, so USNs beyond the int range would be truncated on the
                    // model.
                    person.setUpdateSequenceNumber(csr.getInt(csr.getColumnIndex("updateSequenceNumber")));

                    users.add(person);

                    csr.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return users;
    }

    /**
     * Lists users newer than the stored "users" USN; with no stored USN this is every user with a
     * USN above 0.
     */
    private List<User> getlocalUserList() {

        String usn = getUserUSN();
        return getUsers(usn);
    }
}
