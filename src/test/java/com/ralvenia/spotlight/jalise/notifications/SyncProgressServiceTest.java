/*
 * Checks that only the progress notification is visible while a requested sync of the signed-in
 * user runs, and that a completion notification follows it. A sync status listener samples the
 * posted notifications at each active-state change. The pending sync runs synchronously through
 * the host sync manager between adding and removing that listener.
 */
package com.ralvenia.spotlight.jalise.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SyncProgressServiceTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void aRunningSyncOfTheSignedInUserShowsTheSyncNotification() {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = "u-progress";
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(app)).addAccount(
                new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        CommonStuff.requestSync(3);
        // Clears anything posted by the request itself, so the set holds only what was showing
        // during the run.
        notifications.cancelAll();
        // Keeps insertion order and drops duplicates, so repeated posts of the same title and text
        // count once.
        Set<String> whileRunning = new LinkedHashSet<>();
        SyncStatusObserver watcher = which -> {
            // Status changes also fire as the sync ends; sampling only while a sync is listed
            // keeps the completion notification out of the set.
            if (!ContentResolver.getCurrentSyncs().isEmpty()) {
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    whileRunning.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
                }
            }
        };
        Object handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, watcher);
        try {
            HostSyncManager.runPendingSyncs();
        } finally {
            // Removed in finally so the listener cannot record during later tests, even when the
            // run throws.
            ContentResolver.removeStatusChangeListener(handle);
        }

        assertEquals("[Network Sync: Sync in progress]", whileRunning.toString());
        // After the run, the completion text is read from the notification with id 2.
        Notification done = shadowOf(notifications).getNotification(2);
        assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));
    }
}
