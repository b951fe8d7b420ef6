/*
 * Checks that status popups reach the open main screen. One case is a first sync that fails
 * against a closed port. The other is a sticky success broadcast sent before any screen existed.
 * open() signs in a user, adds the sync account and builds the screen. popup() polls the screen's
 * shadow window manager for the status message view, because the popup is added from another
 * thread.
 */
package com.ralvenia.spotlight.jalise.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.MainActivityRedone;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StatusPopupHandlerTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void aFirstSyncThatFailsShowsTheErrorPopupOnTheOpenScreen() throws Exception {
        MainActivityRedone screen = open();

        // The current server URL is saved so it can be restored, or cleared if it was unset.
        String url = System.getProperty("spotlight.server.url");
        // The socket takes a free port and closes when the try block ends. After that, the URL
        // points at a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("spotlight.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            // Opening the screen must have queued exactly one sync, the first full sync. Running
            // it fails because nothing listens on the port.
            assertEquals("the screen requests the first full sync", 1, HostSyncManager.runPendingSyncs());
        } finally {
            if (url == null) System.clearProperty("spotlight.server.url");
            else System.setProperty("spotlight.server.url", url);
        }

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.status_message_sync_failed), popup(screen));
    }

    @Test
    public void aSuccessStatusSentWhileNoScreenWasOpenShowsOnTheNextScreenAndClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast is kept and delivered to receivers registered later. This is how the
        // screen opened afterwards still sees it.
        app.sendStickyBroadcast(new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS")
                .putExtra("popupMessage", "Review sent"));
        MainActivityRedone screen = open();
        assertEquals("Review sent", popup(screen));
        // A success popup also finishes the screen it appears on.
        assertTrue(screen.isFinishing());
    }

    private static MainActivityRedone open() {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = "u-popup";
        Settings.setCurrentUser(user);
        // The account is named after the app_name string and uses the app's sync account type.
        shadowOf(AccountManager.get(app)).addAccount(
                new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync"));
        MainActivityRedone screen = Robolectric.buildActivity(MainActivityRedone.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The message of the status popup the toaster adds to the screen's window manager (on its own thread). */
    private static String popup(MainActivityRedone screen) throws InterruptedException {
        // Polls for up to 5 s. If no popup appears it returns null, so the caller's assertEquals
        // fails with a null message.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
                TextView message = v.findViewById(R.id.status_message);
                if (message != null) return message.getText().toString();
            }
        }
        return null;
    }
}
