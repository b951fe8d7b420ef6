package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Local SQLite access for notifications and categories. Most methods take lock, open the database,
 * do their work and close it again in a finally block, so calls from different threads do not
 * overlap.
 */
public class PCCDbSource {

    private final String TAG = this.getClass().getSimpleName();

    private SQLiteDatabase sqLiteDatabase;

    private Context context;

    /**
     * Handles locking to ensure that only one thread interacts with database
     */
    private final Object lock;


    /**
     * Returns one page of the user's notifications, unseen ones first and newest first within each
     * group. The offset counts rows, not pages: offset 14 returns rows 15 to 21. Rows marked
     * deleted are skipped, and so are rows whose deleted column is NULL, because NULL!=1 is not
     * true in SQL. On an exception the rows read so far are returned.
     */
    public ArrayList<NotificationHeader> loadUserNotificationHeaders(final int offset, String userID) {
        Log.d("Spotlight Log: ", TAG + "> loadUserNotifications");
        ArrayList<NotificationHeader> notifications = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " WHERE " + "user_Id" + "=?";
                query += " AND " + "deleted!=1";
                query += " ORDER BY " + "seen ASC,sentDateTime DESC";
                query += " LIMIT ? OFFSET ? ";
                // fetches notifications in pages of 7
                cursor = sqLiteDatabase.rawQuery(query, new String[]{userID, String.valueOf(7), String.valueOf(offset)});
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // below does not run and an empty list is returned.
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        NotificationHeader not = new NotificationHeader();
                        // seen is stored as an integer; only 1 counts as seen.
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        not.setSeen(i == 1);
                        // The sender is resolved from user_Id through the buddy cache rather than
                        // read from this row.
                        not.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));

                        not.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
                        not.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
                        not.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        not.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
                        notifications.add(not);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {

                // The cursor is closed before closeDatabase so it does not outlive its database; a
                // failure while closing it is ignored so the database still gets closed.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                catch (Exception e){}

                closeDatabase();
            }
        }
        return notifications;
    }

    /**
     * Hard delete by uniqueID. This does not call openDatabase or closeDatabase, so sqLiteDatabase
     * must already be open. The change notice is sent outside the lock.
     */
    public void deleteNotification(NotificationHeader notification) {

        synchronized (lock) {
            sqLiteDatabase.delete("notifications", "uniqueID" + "=?", new String[]{notification.getUniqueID()});
        }
        // Notify the provider that a deletion has occurred.
        context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
    }

    /**
     * Soft delete: the row stays, with deleted set to 1 so loadUserNotificationHeaders no longer
     * returns it, and the given sequence number is recorded with the update. Failures are printed
     * and swallowed, and then no change notice is sent.
     */
    public void markAsDeleteNotification(NotificationHeader notification, String userusn) {

        Log.d("Spotlight Log: ", TAG + "> markAsDeleteNotification");

        synchronized (lock) {
            try {
                String sdate = CommonStuff.getDateTimeNow();

                openDatabase();


                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", userusn);


                // Now update the notification in the database
                sqLiteDatabase.update("notifications", values, "uniqueID" + " = ?", new String[]{notification.getUniqueID()});

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Same soft delete as the NotificationHeader overload, keyed by the AppNotification's
     * uniqueID.
     */
    public void markAsDeleteNotification(AppNotification notification, String userusn) {

        Log.d("Spotlight Log: ", TAG + "> markAsDeleteNotification");

        synchronized (lock) {
            try {
                openDatabase();
                String sdate = CommonStuff.getDateTimeNow();


                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", userusn);
                // Now update the notification in the database
                sqLiteDatabase.update("notifications", values, "uniqueID" + " = ?", new String[]{notification.getUniqueID()});

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Same hard delete as the NotificationHeader overload, with the same need for an already open
     * database.
     */
    public void deleteNotification(AppNotification notification) {

        synchronized (lock) {
            sqLiteDatabase.delete("notifications", "uniqueID" + "=?", new String[]{notification.getUniqueID()});
        }
        // Notify the provider that a deletion has occurred.
        context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
    }

    /**
     * Returns every notification whose NewsID matches. Only seen state, uniqueID, sequence number,
     * seen time and the two review texts are filled in. No match or an error gives an empty list.
     */
    public List<AppNotification> getNotificationForReview(String newsID) {
        Log.d("Spotlight Log: ", TAG + "> getNotificationForReview");
        List<AppNotification> notifications = new ArrayList<AppNotification>();
        synchronized (lock) {
            Cursor cursor = null;

            try {
                openDatabase();

                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " WHERE " + "NewsID" + "=?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{newsID});
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        AppNotification not = new AppNotification();
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        not.setSeen(i == 1);
                        not.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        not.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
                        not.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
                        not.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
                        not.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
                        notifications.add(not);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                }
                catch (Exception e){}


                closeDatabase();

            }
        }

        return notifications;
    }

    /**
     * Returns the notification with this uniqueID, or null when there is no such row or reading
     * fails. Only the first matching row is used.
     */
    public AppNotification loadNotification(String notificationID) {
        Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");
        synchronized (lock) {
            AppNotification notification = null;
            Cursor cursor = null;
            try {
                openDatabase();
                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " where uniqueID=?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{notificationID});
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    if (!cursor.isAfterLast()) {
                        notification = new AppNotification();
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        notification.setSeen(i == 1);
                        notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
                        notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
                        notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
                        notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));

                        notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
                        notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
                        notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
                        notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));

                        // The NewsID column holds the review id; saveNotification writes
                        // getReviewID() into it.
                        notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
                        notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
                        // reviewText is kept both as raw text and as the result of getReview;
                        // reviewRequest below is handled the same way.
                        notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
                        notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
                        notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
                        notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
                        notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));

                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {

                try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                }
                catch (Exception e){}

                closeDatabase();
            }
            return notification;
        }
    }


    /**
     * Inserts or updates the row with this uniqueID. getFrom() must not be null; otherwise the
     * exception is printed and nothing is written.
     */
    public void saveNotification(AppNotification notification) {
        Log.d("Spotlight Log: ", TAG + "> saveNotification");

        synchronized (lock) {
            try {
                openDatabase();


                String sdate = CommonStuff.getDateTimeNow();
                ContentValues values = new ContentValues();
                values.put("fromName", notification.getFrom().getName());
                values.put("user_Id", notification.getFrom().id);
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


                // This nested call takes lock again, which Java allows because monitors are
                // reentrant, so it does not deadlock.
                if (loadNotification(notification.getUniqueID()) != null) {
                    // updatedDate is set only on update and createdDate only on insert, so an
                    // update keeps the original createdDate.
                    values.put("updatedDate", sdate);
                    // Now update the notification into the database
                    sqLiteDatabase.update("notifications", values, "uniqueID" + " = ? ", new String[]{notification.getUniqueID()});
                } else {
                    // insertOrThrow throws on a constraint failure; the catch below prints it and
                    // no change notice is sent.
                    values.put("createdDate", sdate);
                    // Now insert the notification into the database
                    sqLiteDatabase.insertOrThrow("notifications", "_id", values);
                }


                // Notify the provider that a change has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Marks every row with seen = 0 as seen, for all users, stamping the same time and sequence
     * number on each. Rows whose seen is NULL are not matched.
     */
    public void saveAllUnSeenNotificationsAsSeen(String usn) {
        Log.d("Spotlight Log: ", TAG + "> saveAllUnSeenNotificationsAsSeen");

        synchronized (lock) {
            try {
                openDatabase();

                String sdate = CommonStuff.getDateTimeNow();


                ContentValues values = new ContentValues();
                values.put("seen", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", usn);
                // Now update the unseen notifications in the database
                sqLiteDatabase.update("notifications", values, "seen" + " = 0 ", null);

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);


            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Returns the distinct titles of the given categories as one comma-separated string.
     * GROUP_CONCAT without GROUP BY yields one row, so when no id matches the result is null
     * rather than the empty string.
     */
    public String getCategoriesNamesList1(List<? extends CategoryBase> requests) {
        Cursor cursor = null;


        String cats = "";

        synchronized (lock) {
            try {

                openDatabase();

                StringBuilder categorieIDs = new StringBuilder();
                List<String> categoryArgs = new ArrayList<>();


                // one bound placeholder per category id
                for (CategoryBase req : requests) {
                    categorieIDs.append("?");
                    categorieIDs.append(",");
                    categoryArgs.add(String.valueOf(req.getCategoryUniqueID()));
                }

                String categoryIDS = "";

                if (categorieIDs.length() > 0) {

                    // Drops the trailing comma: three categories build "?,?,?," and the query gets
                    // "?,?,?".
                    categoryIDS = categorieIDs.substring(0, categorieIDs.length() - 1);
                }

                // DISTINCT lists a shared title once; the order of titles in the result is not
                // defined.
                String query = "SELECT GROUP_CONCAT(DISTINCT title) AS categories ";
                query += " FROM " + "Categories";
                query += " WHERE " + "uniqueID" + " IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, categoryArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {


                    cats = cursor.getString(cursor.getColumnIndex("categories"));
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
                }
                catch (Exception e){}

                closeDatabase();
            }
        }

        return cats;
    }

    /**
     * Ids is a comma-separated list; "3,5,9" gives three placeholders. Parts are bound as they
     * are, untrimmed, so "3, 5" looks up " 5". A null Ids fails inside the try and yields an empty
     * list.
     */
    public ArrayList<Category> getCategoriesFromIDs(String Ids) {
        Cursor cursor = null;
        ArrayList<Category> categories = new ArrayList<Category>();

        synchronized (lock) {
            try {

                openDatabase();

                StringBuilder categorieIDs = new StringBuilder();
                List<String> categoryArgs = new ArrayList<>();


                // one bound placeholder per category id
                for (String req : Ids.split(",")) {
                    categorieIDs.append("?");
                    categorieIDs.append(",");
                    categoryArgs.add(req);
                }

                String categoryIDS = "";

                if (categorieIDs.length() > 0) {

                    categoryIDS = categorieIDs.substring(0, categorieIDs.length() - 1);
                }

                String query = "SELECT * ";
                query += " FROM " + "Categories";
                query += " WHERE " + "uniqueID" + " IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, categoryArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        // Flag columns are integers; only 1 is read as true.
                        int i = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        category.setHasBeenAssignedToPlace(i == 1);

                        String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        // creationDate and updateDate are stored as strings and parsed with
                        // CommonStuff.parseDateTime.
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        category.setCreatedDate(createddate);

                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);

                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        i = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        category.setIsLocalized(i == 1);
                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        i = cursor.getInt(cursor.getColumnIndex("active"));
                        category.setActive(i == 1);
                        categories.add(category);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                catch (Exception e){}

                closeDatabase();
            }
        }

        return categories;
    }

}
