/*
 * Checks application start-up and CommonStuff helpers under Robolectric. The application exposes a
 * server interface and settings, and telephone numbers are formatted using the SIM country set on
 * the shadow TelephonyManager. requestSync queues a sync only when the account exists. setUp calls
 * AppTestSupport.newProcess() before every test.
 */
package com.ralvenia.spotlight.jalise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.PCCApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonStuffTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void applicationStartsWithSettingsAndServerInterface() {
        PCCApplication app = (PCCApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getService());
        assertNotNull(Settings.getInstance());
        assertEquals(app.getApplicationContext(), PCCApplication.getAppContext());
    }

    @Test
    public void formatsNumbersForTheSimCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // The formatter takes the country for numbers without a "+" prefix from this SIM setting.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        // With country "gb" the national number loses its leading 0 and gains +44, giving
        // +442079460000.
        assertEquals("+442079460000", CommonStuff.getProperFormattedTelephoneNumber("020 7946 0000"));
        // A number that already carries +1 keeps its own country; only the spaces and dashes go.
        assertEquals("+14155550123", CommonStuff.getProperFormattedTelephoneNumber("+1 415-555-0123"));
        // Input that cannot be parsed as a number comes back unchanged.
        assertEquals("not a number", CommonStuff.getProperFormattedTelephoneNumber("not a number"));
    }

    @Test
    public void requestSyncNeedsTheAccountAndCarriesTheSyncType() {
        // The count is taken first so that the check after a call without an account compares
        // against it, whatever earlier calls queued.
        int before = HostSyncManager.pendingExtras().size();
        CommonStuff.requestSync(999);
        assertEquals(before, HostSyncManager.pendingExtras().size());

        // requestSync is expected to find this account by name and type; before it is added, the
        // call queues nothing.
        Account account = new Account("Spotlight", "com.ralvenia.spotlight.jalise.sync");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        CommonStuff.requestSync(12);
        List<Bundle> pending = HostSyncManager.pendingExtras();
        // The latest request is the last entry in the list.
        Bundle extras = pending.get(pending.size() - 1);
        assertEquals(12, extras.getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE"));
        assertTrue(extras.getBoolean("expedited"));
    }
}
