/*
 * Checks the contacts sync. After the first app sync for a signed-in user, the phone's contacts
 * hold one raw contact per server number under the app's account type. Each has a phone row and a
 * profile row naming the reviewer or the business. The server is seeded by posting rows, syncs run
 * through the host sync manager, and profile() reads the contact rows back and asserts their
 * counts. A second contacts sync after a server-side rename shows the business contact updated and
 * the reviewer contact kept.
 */
package com.ralvenia.spotlight.jalise.syncadapter.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.DeviceProviders;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncAdapterTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any per-test setup runs.
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        DeviceProviders.register();
    }

    @Test
    public void afterTheFirstFullSyncTheContactsSyncWritesSpotlightProfilesIntoThePhonesContacts() throws Exception {
        // (int)(Math.random() * 8999999) is 0 to 8999998, so n runs from 1000000 to 9999998 and
        // always has seven digits; e.g. 0.5 gives 4499999, so n is 5499999.
        String n = String.valueOf(1000000 + (int) (Math.random() * 8999999));
        // Both numbers and the user id share n, so each run seeds its own numbers on the shared
        // server.
        String userNumber = "+4477" + n, shopNumber = "+4420" + n, smId = "sm-" + UUID.randomUUID();
        post("users", "{\"id\":\"u-" + n + "\",\"name\":\"Cara Reviewer\",\"mobileNo\":\"" + userNumber + "\"}");
        post("subjectmatters", "{\"uniqueID\":\"" + smId + "\",\"subjectmattername\":\"Corner Bakery\"}");
        post("subjectmatternumbers", "{\"telephonenumber\":\"" + shopNumber + "\",\"phonetype\":\"work\","
                + "\"subject_matter_uniqueid\":\"" + smId + "\"}");

        Application app = RuntimeEnvironment.getApplication();
        User me = new User();
        me.id = "me-" + n;
        Settings.setCurrentUser(me);
        Account account = new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Configures the account before the request; the syncable check on the contacts authority
        // below depends on the account being set up here.
        CommonStuff.configureSync(account);
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();

        // 1 means the account is marked syncable for contacts.
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));
        assertEquals("vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.reviewerprofile|Cara Reviewer",
                profile(app, userNumber));
        assertEquals("vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.unsubprofile|Corner Bakery",
                profile(app, shopNumber));

        // The shop is renamed on the server: the system's next contacts sync replaces its contact and keeps the others.
        post("subjectmatters", "{\"uniqueID\":\"" + smId + "\",\"subjectmattername\":\"Corner Bakehouse\"}");
        // An empty bundle, as a system-started sync carries, requests only the contacts
        // authority's sync.
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, new Bundle());
        HostSyncManager.runPendingSyncs();
        assertEquals("vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.unsubprofile|Corner Bakehouse",
                profile(app, shopNumber));
        // The reviewer's contact is checked again to show that the replacement touched only the
        // renamed shop.
        assertEquals("vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.reviewerprofile|Cara Reviewer",
                profile(app, userNumber));
    }

    /** The profile row (MIME type | name) of the account's raw contact for a number, and checks its phone row. */
    private static String profile(Application app, String number) {
        ContentResolver resolver = app.getContentResolver();
        // Filtering by account type limits rows to the app's account; the number is matched in
        // sync1, and exactly one raw contact must match.
        try (Cursor raw = resolver.query(RawContacts.CONTENT_URI.buildUpon()
                        .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.ralvenia.spotlight.jalise.sync").build(),
                new String[]{RawContacts._ID}, "sync1=?", new String[]{number}, null)) {
            assertEquals(1, raw.getCount());
            raw.moveToFirst();
            String id = raw.getString(0);
            // That raw contact must also have exactly one phone row with the same number.
            try (Cursor phone = resolver.query(Data.CONTENT_URI, null, "raw_contact_id=? AND mimetype=? AND data1=?",
                    new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number}, null)) {
                assertEquals(1, phone.getCount());
            }
            // The profile row is the one with 'Spotlight Profile' in data2 and the number in
            // data1; its MIME type and data3 (the name) are joined with "|".
            try (Cursor data = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA3},
                    "raw_contact_id=? AND data2='Spotlight Profile' AND data1=?", new String[]{id, number}, null)) {
                assertEquals(1, data.getCount());
                data.moveToFirst();
                return data.getString(0) + "|" + data.getString(1);
            }
        }
    }

    private static void post(String table, String row) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("spotlight.server.url") + "/sync/" + table)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("[" + row + "]").getBytes("UTF-8"));
        }
        // Asserting 200 makes a seeding failure fail here, not at a later contact check.
        assertEquals(200, c.getResponseCode());
    }
}
