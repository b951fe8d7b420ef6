package com.ralvenia.spotlight.jalise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration (J25), as the launcher starts it: once per app version, through the push service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void registersForPushOnceAndKeepsTheId() throws Exception {
        String[] got = {null};
        Settings.getInstance().GCMRegistrationProcess((ok, regId) -> got[0] = ok ? regId : "failed");
        MainScreen.idleUntil(() -> got[0] != null);
        assertEquals(GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register(), got[0]);
        assertEquals(got[0], Settings.getInstance().getRegistrationId());

        // Registered for this version: a second run keeps the id and does not call back.
        boolean[] again = {false};
        Settings.getInstance().GCMRegistrationProcess((ok, regId) -> again[0] = true);
        MainScreen.idleUntil(() -> true);
        assertFalse(again[0]);

        // A new version of the app registers again.
        CommonStuff.versionNumber++;
        try {
            assertTrue(Settings.getInstance().getRegistrationId().isEmpty());
        } finally {
            CommonStuff.versionNumber--;
        }
    }
}
