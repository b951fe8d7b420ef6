package com.ralvenia.spotlight.jalise.callmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** Caller ID (J26): the device's phone-state broadcasts drive CallerIdService and its overlay window. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdServiceTest {
    /**
     * The seeded number. Any other number is unknown to the server.
     */
    private static final String KNOWN = "+14155550199";
    /**
     * The server's base URL, kept so the server-down test can restore the property afterwards.
     */
    private static String server;

    private Application app;
    /**
     * Created on the first phoneState call of a test and reused after that. This way the ringing
     * and idle states reach the same service instance.
     */
    private CallerIdService service;
    /**
     * Raised before each onStartCommand, so every start gets a new id as the system would give it.
     */
    private int startId;

    @BeforeClass
    public static void seed() throws Exception {
        server = "http://127.0.0.1:" + StandIn.start().getPort();
        post("subjectmatters", "[{\"uniqueID\":\"sm-callerid\",\"subjectmattername\":\"Harbour Plumbing\"}]");
        post("subjectmatternumbers", "[{\"uniqueID\":\"pn-callerid\",\"telephonenumber\":\"" + KNOWN
                + "\",\"subject_matter_uniqueid\":\"sm-callerid\"}]");
        // The reviews give 4 and 5 stars, so the average shown on the overlay is 4.5.
        post("reviews", "[{\"uniqueID\":\"rv-callerid-1\",\"subject_matter_uniqueid\":\"sm-callerid\",\"stars\":4},"
                + "{\"uniqueID\":\"rv-callerid-2\",\"subject_matter_uniqueid\":\"sm-callerid\",\"stars\":5}]");
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = "u-callerid";
        user.name = "Ama Mensah";
        // Each test runs with a signed-in user and a sync account of the app's type.
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(app)).addAccount(new Account("Spotlight", "com.ralvenia.spotlight.jalise.sync"));
        // Clears the log so awaitLookup only matches messages from the current test.
        ShadowLog.clear();
    }

    @Test
    public void knownNumberShowsTheWindowUntilTheCallEnds() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        View window = awaitWindow(true);
        assertEquals("Harbour Plumbing", text(window, R.id.caller_id_name));
        // Formatted the same way with the default locale, so the expected "4.5" matches however
        // the locale writes decimals.
        assertEquals(String.format("%.1f", 4.5f), text(window, R.id.badge_rating));
        boolean syncRequested = false;
        // Among the syncs the service queued, at least one must carry sync type 12.
        for (Bundle extras : HostSyncManager.pendingExtras()) {
            syncRequested |= extras.getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE") == 12;
        }
        assertTrue(syncRequested);

        // An idle state carries no number and must close the overlay.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        awaitWindow(false);
    }

    @Test
    public void unknownNumberShowsNoWindow() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+14155550100");
        // An unknown number never shows a window, so there is nothing to wait for. The test waits
        // for the lookup's log line instead, and only then checks that no overlay is shown.
        awaitLookup();
        assertNull(visibleWindow());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void withTheServerDownAKnownCallerIsFoundLocally() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        awaitWindow(true);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        awaitWindow(false);

        // The server goes away: the app's server interface now points at a port nobody listens on.
        StandInServer down = StandInServer.start(0);
        down.stop();
        // The server interface reads the property when it is built. The app's "service" field is
        // replaced with one pointing at the dead port, and the finally block puts the property
        // back even if the build throws.
        System.setProperty(HTTPCode.SERVER_URL_PROPERTY, "http://127.0.0.1:" + down.getPort());
        try {
            ReflectionHelpers.setField(app, "service", CommonStuff.startServerInterface());
        } finally {
            System.setProperty(HTTPCode.SERVER_URL_PROPERTY, server);
        }
        ShadowLog.clear();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        // The server cannot answer now, so the name must come from what the earlier ringing call
        // left on the device.
        assertEquals("Harbour Plumbing", text(awaitWindow(true), R.id.caller_id_name));
    }

    /** Sends the broadcast the device sends on a call state change, then starts the service as Android would. */
    private void phoneState(String state, String number) {
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        // Only a ringing state carries the caller's number, so idle calls pass null.
        if (number != null) broadcast.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(broadcast);
        // Idling lets the app's receiver handle the broadcast. The receiver must then have asked
        // to start CallerIdService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CallerIdService.class.getName(), start.getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(CallerIdService.class, start).create().get();
        // onStartCommand is called directly because the built service is never started by
        // Robolectric.
        service.onStartCommand(start, 0, ++startId);
    }

    private View awaitWindow(boolean shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            View window = visibleWindow();
            // Returns the overlay once it is shown, or null once it is gone, depending on what the
            // caller waits for.
            if ((window != null) == shown) return window;
            Thread.sleep(20);
        }
        throw new AssertionError(shown ? "no caller window" : "the caller window stays open");
    }

    private void awaitLookup() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The lookup logs this line when it completes, whether or not the number was
                // found.
                if (item.msg.contains("lookup> updated successfully")) return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no lookup answer");
    }

    /** The caller-id overlay the window manager shows, or null. */
    private View visibleWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // A window counts as the overlay only if it is visible and contains the caller-name
            // view.
            if (view.getVisibility() == View.VISIBLE && view.findViewById(R.id.caller_id_name) != null) return view;
        }
        return null;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void post(String table, String rows) throws Exception {
        // Seeds a table by POSTing a JSON array to /sync/<table>. Any answer other than 200 fails
        // the whole class setup.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/sync/" + table).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(rows.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
