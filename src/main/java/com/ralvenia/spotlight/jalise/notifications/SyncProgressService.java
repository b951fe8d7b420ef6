/*
 * Keeps one status-bar notification that shows whether the app's sync is running. The single
 * instance registers itself for pending and active sync status changes when it is first created.
 * Each change calls runCheck, which, when a current user is set, asks ContentResolver whether the
 * app account's sync on the provider authority is running and reposts the notification as "Sync in
 * progress" or "Download complete". showComputation must run before any status change arrives,
 * because it creates the manager and builder that runCheck posts through. closeItDown unregisters
 * the listener.
 */
package com.ralvenia.spotlight.jalise.notifications;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.List;

public class SyncProgressService implements SyncStatusObserver {

    /**
     * Holds the one instance; getInstance is synchronized so concurrent first calls still create
     * only one, and the context passed to later calls is ignored.
     */
    private static SyncProgressService uniqInstance;
    /**
     * The id is fixed, so each notify replaces the same notification. It differs from
     * Constants.NOTIFICATION_ID, the push notifications' id, so sync status never replaces a push.
     */
    private int id = 2;
    private Context context;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Handle returned by addStatusChangeListener; closeItDown passes it back to stop the
     * callbacks.
     */
    private Object statusListener;

    private SyncProgressService(Context context) {
        this.context = context;
        statusListener = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,this);
    }

    public static synchronized SyncProgressService getInstance(Context context) {
        if (uniqInstance == null) {
            uniqInstance = new SyncProgressService(context);
        }
        return uniqInstance;
    }

    /**
     * Replaces the manager and builder on every call, so later status updates post through the
     * newest builder; it posts nothing itself.
     */
    public void showComputation(Context ctx) {
        mNotifyManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(ctx);

        mBuilder.setContentTitle("Network Sync")
                .setContentText("Sync in progress")
                .setSmallIcon(R.drawable.ico_notification_icon);
    }


    @Override
    public void onStatusChanged(int i) {
        runCheck();
    }

    /**
     * On Honeycomb and later getCurrentSyncs lists every running sync; older releases only offer
     * the single getCurrentSync.
     */
    private static boolean isSyncActive(Account account, String authority) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? isSyncActiveHoneyComb(account, authority) : isSyncActiveFroyo(account, authority);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isSyncActiveHoneyComb(Account account, String authority) {
        List<SyncInfo> currentSyncList = ContentResolver.getCurrentSyncs();
        boolean active = false;
        for (SyncInfo currentSync : currentSyncList) {
            if (currentSync.account.equals(account) && currentSync.authority.equals(authority)) {
                active = true;
                break;
            }
        }
        return active;
    }

    /**
     * Returns false when no sync is running.
     */
    private static boolean isSyncActiveFroyo(Account account, String authority) {
        SyncInfo currentSync = ContentResolver.getCurrentSync();
        return (currentSync == null) ? false : (currentSync.account.equals(account) && currentSync.authority.equals(authority));
    }

    private void runCheck() {
        User cu = Settings.getCurrentUser();
        // With no current user, status changes are ignored and the notification is left as it was.
        if (cu != null) {
            String appname = PCCApplication.getAppContext().getString(R.string.app_name);
            // Only a running sync whose account has this name and type, and whose authority is the
            // provider below, counts as active.
            Account account = new Account(appname, "com.ralvenia.spotlight.jalise.sync");
            String providerAuthority = "com.ralvenia.spotlight.jalise.provider";
            boolean active = SyncProgressService.isSyncActive(account, providerAuthority);
            if (active) {
                // setProgress(0, 0, false) removes any progress bar, so only the text differs
                // between the two states.
                mBuilder.setContentText("Sync in progress").setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            } else {
                mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }
        }
    }
    public void closeItDown(){
       ContentResolver.removeStatusChangeListener(statusListener);
    }
}
