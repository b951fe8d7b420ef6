package com.ralvenia.spotlight.jalise.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;

/**
 * Reads notification rows from the local SQLite table into model objects. Every load holds the
 * lock from openDatabase through closeDatabase, so one thread's close never cuts off another
 * thread's open cursor. Any failure is logged and reported, and the method returns whatever rows
 * were read before it, so callers cannot tell an error from an empty or short result.
 */
public class PCCDbSource {

	/**
	 * In these methods this field is only used between openDatabase and closeDatabase, inside the
	 * lock.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Every load synchronizes on this object. A new method that opens or closes the database
	 * should hold it too.
	 */
	private final Object lock;

	/**
	 * Loads all Unread notifications from the Local Database (Headers only)
	 */
	public ArrayList<NotificationHeader> loadUnReadNotificationHeaders(){
		Log.d("Spotlight Log: ", TAG + "> loadUnReadNotificationHeaders");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();
		Cursor cursor = null;

		synchronized (lock)
		{
			try
			{
				openDatabase();

				String query = "SELECT * FROM notifications";
				// Unread means seen is exactly 0. A row with any other seen value is left out
				// here, but in the paged loads it is shown as seen.
				query += " WHERE seen" + "=" + 0;
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null)
				{
					// On an empty result the cursor is already after the last row, so the loop
					// below never runs and an empty list is returned.
					cursor.moveToFirst();
				}

				if (cursor != null)
				{
					while (!cursor.isAfterLast())
					{
						NotificationHeader notification = new NotificationHeader();
						boolean seen;
						// Only 1 maps to true, so NULL or any other value reads as unseen. Without
						// this check the header would show every row as read or unread regardless
						// of the stored value.
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						// getColumnIndex gives -1 for a missing column, and reading index -1
						// throws. The catch then ends the loop and returns the rows added so far.
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			}
			catch (Exception ex)
			{
				// The partly filled list is still returned, so one bad row hides all the rows
				// after it.
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			finally
			{
				try
				{
					// The cursor is closed before the database. A failure while closing it is
					// swallowed so that closeDatabase still runs and the next caller does not find
					// the database left open.
					if (cursor != null && !cursor.isClosed())
					{
						cursor.close();
					}
				}
				catch (Exception ignored)
				{
				}
				closeDatabase();
			}
		}
		return notifications;
	}

	/**
	 * Loads all Unread notifications from the Local Database
	 */
	public ArrayList<AppNotification> loadUnReadNotifications() {
		Log.d("Spotlight Log: ", TAG + "> loadUnReadNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " WHERE seen" + "=" + 0;
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();
						boolean seen;
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						// The same column is stored twice: as a parsed object and as raw text. If
						// the JSON does not parse, the object is null but the text is kept.
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						// A null or malformed reviewText gives a null Review, not an exception, so
						// the row is still added.
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads all notification Headers (unread, not deleted notifications)
	 */
	public ArrayList<NotificationHeader> loadAllNotificationsHeaders() {
		Log.d("Spotlight Log: ", TAG + "> loadAllNotifications");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " WHERE seen" + "=" + 0;
				// In SQL, NULL != 1 is not true, so rows whose deleted column is NULL are also
				// left out. Only rows with a non-null deleted value other than 1 pass.
				query += " AND deleted!=1";
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						NotificationHeader notification = new NotificationHeader();
						boolean seen;
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of Current User Notifications and returns it in a list
	 * @param offset number of rows to skip
	 */
	public ArrayList<AppNotification> loadMyNotifications(int offset) {
		Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				// Sorting on seen ASC puts unread rows (0) before read rows (1), each group newest
				// first. Because sentDateTime is compared as stored, this order only holds if
				// every row uses the same sortable format.
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				// The page size is fixed at 7, so offset must be a multiple of 7 to line up with
				// pages. For example, offset 14 returns the third page, rows 15 to 21 of the
				// sorted result. A short or empty page means the end was reached or a read failed.
				cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of Notification Headers for Current User
	 * @param offset number of rows to skip
	 */
	public ArrayList<NotificationHeader> loadMyNotificationsHeader(int offset) {
		Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				// Same fixed page size of 7 as loadMyNotifications. Keep both in step so header
				// pages and full pages cover the same rows.
				cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						NotificationHeader notification = new NotificationHeader();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of a specific user's notifications
	 * @param offset number of rows to skip
	 * @param userID id of the user the notifications come from
	 */
	public ArrayList<AppNotification> loadUserNotifications(int offset, String userID) {
		Log.d("Spotlight Log: ", TAG + "> loadUserNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				// The user id is bound as a parameter, not concatenated into the query. A null
				// userID cannot be bound; the call then fails inside the try and an empty list is
				// returned.
				query += " WHERE user_Id=?";
				// Filtering is on the sender column user_Id, not ownerID.
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				cursor = sqLiteDatabase.rawQuery(query, new String[]{userID, String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Parses a review request from its Json; null if it can't be parsed
	 */
	private ReviewRequest getReviewRequest(String json)
	{
		ReviewRequest friendRequest = null;
		try
		{
			ObjectMapper mapper = CommonStuff.getObjectMapper();
			// A null column value or JSON that does not match ReviewRequest ends in the catch, so
			// the caller gets null. Failures are printed only, not reported like the load errors.
			friendRequest = mapper.readValue(json, ReviewRequest.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return friendRequest;
	}

	/**
	 * Gives review content specific to the presented Json
	 */
	private Review getReview (String json){
		Review review = null;
		try
		{
			ObjectMapper mapper = CommonStuff.getObjectMapper();
			review = mapper.readValue(json, Review.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return review;
	}

}
