/*
 * Runs the app's sync services against the server named by the spotlight.server.url property. A
 * review written on the phone goes up while server rows come down, and a later sync moves only
 * newer rows. A system-started sync without the app's type still syncs, and an unreachable server
 * ends in the error status. The http, post and find helpers call the server's /sync/ endpoints
 * directly to seed and check rows. await idles the main looper until the app's asynchronous calls
 * land. The server is started once per class, so ids are randomized to keep tests apart.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * One shared mapper, used only to parse response bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        // A random id per test keeps rows tied to this user apart from those of earlier tests on
        // the same server.
        user.id = "u-" + UUID.randomUUID();
        user.setName("Ann Tester");
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(app)).addAccount(
                new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync"));
    }

    @Test
    public void fullSyncMovesRowsBothWaysAndTheNextSyncOnlyNewerRows() throws Exception {
        // Random ids keep these rows apart from other tests on the same server.
        String smId = "sm-" + UUID.randomUUID(), serverReview = "r-" + UUID.randomUUID();
        post("subjectmatters", "{\"uniqueID\":\"" + smId + "\",\"subjectmattername\":\"Bob's Plumbing\"}");
        post("reviews", "{\"uniqueID\":\"" + serverReview + "\",\"reviewtext\":\"Fixed the leak\",\"stars\":5,"
                + "\"subject_matter_uniqueid\":\"" + smId + "\",\"updatedDate\":\"2024-01-02T10:00:00.000Z\"}");

        // A review made on the phone, sent as the review screen does (SYNC 26 through TaskIntentService).
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID(smId);
        sm.setSubjectmattername("Bob's Plumbing");
        sm.setPhoneNumberList(new ArrayList<PhoneNumber>());
        // Rebuilds the review screen's request: the objects go into PCCCommonCache, and only their
        // keys travel in the extras.
        Bundle extras = new Bundle();
        extras.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 26);
        extras.putString("com.ralvenia.spotlight.jalise.intent.REVIEW_TEXT", "Quick and tidy");
        extras.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_CATEGORIES_CACHE_KEY",
                PCCCommonCache.put(new ArrayList<>(Collections.singletonList(category("cat-plumbing")))));
        Review review = new Review();
        review.setStars(4);
        extras.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_CACHE_KEY", PCCCommonCache.put(review));
        extras.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_SUBJECTMATTER_CACHE_KEY", PCCCommonCache.put(sm));
        extras.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_REQUEST_CACHE_KEY", -1L);
        // This only starts PCCThreadPoolIntentService; the started intent is then taken from the
        // shadow and handled on the test thread.
        TaskIntentService.requestSync(app, extras);
        Intent started = shadowOf(app).getNextStartedService();
        PCCThreadPoolIntentService service = Robolectric.buildService(PCCThreadPoolIntentService.class, started).create().get();
        service.onHandleIntent(started);

        // Waits until the server lists the phone's review, then checks that it points at the
        // subject matter.
        JsonNode phoneReview = await(() -> find("reviews", "Quick and tidy"));
        assertEquals(smId, phoneReview.get("subject_matter_uniqueid").asText());
        assertNotNull("the server's review reached the phone", PCCDbSource.getInstance().getReviewByReviewID(serverReview));
        // Waits until the stored sequence number for reviews is no longer "0"; returning null
        // keeps await polling.
        await(() -> "0".equals(PCCDbSource.getInstance().getUSNForTable("reviews")) ? null : true);

        // The next sync, as the app requests it: only rows newer than the stored numbers move.
        String newer = "r-" + UUID.randomUUID();
        post("reviews", "{\"uniqueID\":\"" + newer + "\",\"reviewtext\":\"Came back on Sunday\",\"stars\":4,"
                + "\"subject_matter_uniqueid\":\"" + smId + "\"}");
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        assertNotNull(PCCDbSource.getInstance().getReviewByReviewID(newer));
        // The server's update sequence number for the phone's review is unchanged, so the second
        // sync did not upload it again.
        assertEquals("the phone's review was not sent again", phoneReview.get("updateSequenceNumber").asLong(),
                find("reviews", "Quick and tidy").get("updateSequenceNumber").asLong());
    }

    @Test
    public void aSyncAndroidStartsWithoutTheAppsTypeRunsTheFullSync() throws Exception {
        String review = "r-" + UUID.randomUUID();
        post("reviews", "{\"uniqueID\":\"" + review + "\",\"reviewtext\":\"Open on Sundays\",\"stars\":3}");

        // Settings' "Sync now": the manual and expedited extras only.
        Bundle extras = new Bundle();
        // Manual and expedited only, with no app sync type, as a sync started from the system
        // settings carries.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync"),
                "com.ralvenia.spotlight.jalise.provider", extras);
        HostSyncManager.runPendingSyncs();
        // The server-only review arriving locally shows that the sync ran the download.
        assertNotNull(PCCDbSource.getInstance().getReviewByReviewID(review));
    }

    @Test
    public void aSyncThatCannotReachTheServerEndsWithTheErrorStatus() throws Exception {
        String url = System.getProperty("spotlight.server.url");
        // Port 0 asks the OS for a free port; closing the socket at the end of the try leaves a
        // port that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("spotlight.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            Intent intent = new Intent(app, SyncService.class).putExtra("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 999);
            SyncService service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1).get();
            // The service works on its mSyncThread handler thread, read by reflection; idling that
            // looper runs the queued sync before the checks.
            shadowOf(((HandlerThread) ReflectionHelpers.getField(service, "mSyncThread")).getLooper()).idle();
        } finally {
            // Restored in finally so later tests reach the running server even when this one
            // throws.
            System.setProperty("spotlight.server.url", url);
        }
        // With a null receiver, registerReceiver returns the last sticky broadcast matching the
        // filter, so the error status must be sent sticky.
        Intent status = app.registerReceiver(null,
                new IntentFilter("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR"));
        assertEquals(app.getString(R.string.status_message_sync_failed), status.getStringExtra("popupMessage"));
        // A failed sync must not count as having run once.
        assertFalse(Settings.getInstance().hasRunSyncAtLeastOnce());
    }

    /** Waits for the app's asynchronous server calls (their answers run on the main looper) until value gives non-null. */
    static <T> T await(Callable<T> value) throws Exception {
        // Ten-second deadline, polling every 20 ms; each pass idles the main looper first, so
        // answers posted there are delivered before value is read.
        long end = System.currentTimeMillis() + 10000;
        for (T v; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((v = value.call()) != null) return v;
        }
        // Reached only when value stayed null for the whole deadline.
        throw new AssertionError("timed out");
    }

    private static Category category(String id) {
        // A category carrying only its id, enough for the cached category list.
        Category c = new Category();
        c.setUniqueID(id);
        return c;
    }

    private static JsonNode find(String table, String text) throws Exception {
        // Lists the table with usn=0. path gives an empty node when returnedData is absent, so the
        // loop then runs zero times and null is returned.
        for (JsonNode row : http("GET", table + "?usn=0", null).path("returnedData")) {
            if (text.equals(row.path("reviewtext").asText())) return row;
        }
        return null;
    }

    private static JsonNode post(String table, String row) throws Exception {
        // The server takes a JSON array, so a single row is wrapped as [row].
        return http("POST", table, "[" + row + "]");
    }

    private static JsonNode http(String method, String path, String body) throws Exception {
        // getInputStream throws an IOException on an HTTP error status, so a failing call fails
        // the test instead of returning a parsed error body.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("spotlight.server.url") + "/sync/" + path).openConnection();
        c.setRequestMethod(method);
        // A GET passes a null body and writes nothing.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.readTree(in);
        }
    }
}
