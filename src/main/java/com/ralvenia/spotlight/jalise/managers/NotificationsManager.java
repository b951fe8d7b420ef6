/*
 * Loads, saves and deletes app notifications stored through PCCDbSource. The public list getters
 * pick one of four background loaders: all, unread, an own page from an offset, or another user's
 * page. Each loader wraps the database headers in a NotificationList and delivers it to the
 * listener on the main thread. Single saves and deletes also run as AsyncTasks, while batch saves,
 * marking all as read and single lookups query the database on the caller's thread. Batch saves
 * merge incoming notifications with stored ones by unique id, so creation date and owner are
 * preserved.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.NotificationList;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.List;
import java.util.UUID;

public class NotificationsManager {

    private static NotificationsManager mInstance;
    private Context context;

    private NotificationsManager(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized. The context from the first call is the one kept; later arguments are
     * ignored.
     */
    public static NotificationsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationsManager(context);
        }
        return mInstance;
    }

    public void getMyUnReadNotificationsList(OnNotificationsListLoadedListener l) {
        loadUnreadFromDb(l);
    }

    /**
     * Synchronous counterpart of the listener overload; reads unread headers on the caller's
     * thread.
     */
    public NotificationList getMyUnReadNotificationsList() {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        return new NotificationList(dbSource.loadUnReadNotificationHeaders());
    }

    public void getMyNotificationsList(OnNotificationsListLoadedListener l) {
        loadFromDb(l);
    }

    /**
     * Passes the offset unchanged to loadMyNotificationsHeader for paging.
     */
    public void getMyNotificationsList(OnNotificationsListLoadedListener l,
                                       int offset) {
        loadFromDb(l, offset);
    }

    /**
     * The argument order flips here: the database query takes offset first, then userID.
     */
    public void getMyNotificationsList(OnNotificationsListLoadedListener l,
                                       String userID, int offset) {
        loadFromDb(l, userID, offset);
    }

    /**
     * Each loader below builds its list off the main thread and skips delivery when the listener
     * is null.
     */
    private void loadFromDb(final OnNotificationsListLoadedListener listener) {
        AsyncTask<Void, Void, NotificationList> task = new AsyncTask<Void, Void, NotificationList>() {

            @Override
            protected NotificationList doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return new NotificationList(dbSource.loadAllNotificationsHeaders());
            }

            @Override
            protected void onPostExecute(NotificationList listOfNotifications) {
                if (listener != null) {
                    listener.onNotificationListLoaded(listOfNotifications);
                }
            }
        };
        task.execute();
    }

    private void loadUnreadFromDb(final OnNotificationsListLoadedListener listener) {
        AsyncTask<Void, Void, NotificationList> task = new AsyncTask<Void, Void, NotificationList>() {

            @Override
            protected NotificationList doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return new NotificationList(dbSource.loadUnReadNotificationHeaders());
            }

            @Override
            protected void onPostExecute(NotificationList listOfNotifications) {
                if (listener != null) {
                    listener.onNotificationListLoaded(listOfNotifications);
                }
            }
        };
        task.execute();
    }

    private void loadFromDb(final OnNotificationsListLoadedListener listener,
                            final int offset) {
        AsyncTask<Void, Void, NotificationList> task = new AsyncTask<Void, Void, NotificationList>() {

            @Override
            protected NotificationList doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return new NotificationList(dbSource.loadMyNotificationsHeader(offset));
            }

            @Override
            protected void onPostExecute(NotificationList listOfNotifications) {
                if (listener != null) {
                    listener.onNotificationListLoaded(listOfNotifications);
                }
            }
        };
        task.execute();
    }

    private void loadFromDb(final OnNotificationsListLoadedListener listener,
                            final String userID, final int offset) {
        AsyncTask<Void, Void, NotificationList> task = new AsyncTask<Void, Void, NotificationList>() {

            @Override
            protected NotificationList doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return new NotificationList(dbSource.loadUserNotificationHeaders(
                        offset, userID));
            }

            @Override
            protected void onPostExecute(NotificationList listOfNotifications) {
                if (listener != null) {
                    listener.onNotificationListLoaded(listOfNotifications);
                }
            }
        };
        task.execute();
    }

    /**
     * Persists one notification in the background. AsyncTask only calls onPostExecute for tasks
     * that were not cancelled, so the listener receives true whenever it is called. The listener
     * must be non-null.
     */
    public void saveNotification(AppNotification save,
                                 final OnNotificationSavedListener listener) {
        AsyncTask<AppNotification, Void, Void> task = new AsyncTask<AppNotification, Void, Void>() {

            @Override
            protected Void doInBackground(AppNotification... tosave) {
                AppNotification notification = tosave[0];
                saveToDb(notification);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onNotificationSaved(!this.isCancelled());

            }

        };
        task.execute(save);

    }

    /**
     * Deletes by header in the background and reports through the same saved-listener, with the
     * same true-only outcome.
     */
    public void delete_Notification(NotificationHeader toDelete,
                                    final OnNotificationSavedListener listener) {
        AsyncTask<NotificationHeader, Void, Void> task = new AsyncTask<NotificationHeader, Void, Void>() {

            @Override
            protected Void doInBackground(NotificationHeader... tosave) {
                NotificationHeader notification = tosave[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.deleteNotification(notification);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onNotificationSaved(!this.isCancelled());

            }

        };
        task.execute(toDelete);

    }

    private void saveToDb(AppNotification notification) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        dbSource.saveNotification(notification);
    }

    /**
     * Looks up a single notification by the id that saveNotifications uses as its unique id. Null
     * means none is stored.
     */
    public AppNotification loadNotification(String serverId) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.loadNotification(serverId);
    }

    /**
     * Passes newsID to getNotificationForReview on the caller's thread.
     */
    public List<AppNotification> getNotificationsForNewsID(String newsID) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getNotificationForReview(newsID);
    }

    /**
     * Passes usn to the query that flags unseen notifications as seen; runs on the caller's
     * thread.
     */
    public void markAllNotificationAsRead(String usn) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        dbSource.saveAllUnSeenNotificationsAsSeen(usn);
    }

    /**
     * Runs on the caller's thread. All notifications in one call share a single timestamp string.
     * The owner id is the current user's id, or an empty string when no user is set.
     */
    public void saveNotifications(List<AppNotification> notifications) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        AppNotification exist;
        String sdate = CommonStuff.getDateTimeNow();
        String ownerID = "";
        User cu = Settings.getCurrentUser();
        if (cu != null) {
            ownerID = String.valueOf(cu.id);
        }
        for (AppNotification notification : notifications) {
            // Matches against stored rows by the incoming unique id; a missing id is only replaced
            // after this lookup.
            exist = dbSource.loadNotification(notification.getUniqueID());
            if (exist == null) {
                // A new notification keeps its incoming unique id, so later batches match it. A
                // fresh random UUID is used only when it arrives without one.
                if (notification.getUniqueID() == null || notification.getUniqueID().isEmpty()) {
                    UUID uuid = UUID.randomUUID();
                    notification.setUniqueID(uuid.toString());
                }
                notification.setOwnerID(ownerID);
                notification.setCreatedDate(sdate);

            } else {
                // An existing row wins for identity, creation date and owner, so resending a
                // notification keeps them and only stamps the updated date.
                notification.setUniqueID(exist.getUniqueID());
                notification.setCreatedDate(exist.getCreatedDate());
                notification.setOwnerID(exist.getOwnerID());
                notification.setUpdatedDate(sdate);
            }
            // New and existing notifications are both written with the same save call.
            dbSource.saveNotification(notification);

        }
    }

    /**
     * Also used to report deletions.
     */
    public interface OnNotificationSavedListener {
        void onNotificationSaved(boolean isSuccessful);
    }

    public interface OnNotificationsListLoadedListener {
        void onNotificationListLoaded(NotificationList list);
    }


}
