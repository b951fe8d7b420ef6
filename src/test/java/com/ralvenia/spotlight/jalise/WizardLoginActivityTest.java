package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.syncadapter.AuthenticatorService;
import com.ralvenia.spotlight.jalise.syncadapter.PCCThreadPoolIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardLoginActivityTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        // Each test starts from newProcess(). The later tests rely on this: a stored current user
        // makes the login screen jump straight to the main screen, as the first test's last step
        // shows.
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newUserSignsUpAndReachesTheMainScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and
        // click listeners are set.
        WizardLoginActivity login = Robolectric.buildActivity(WizardLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.verifyNumber)).setText("4155550123");
        // A non-empty number opens a confirm dialog instead of moving on. Its positive button
        // accepts the number.
        login.findViewById(R.id.wizardNext).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the paused main looper runs the posted work, so the start of the verification
        // screen is recorded before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent verify = next(WizardDoingVerificationActivity.class);
        Robolectric.buildActivity(WizardDoingVerificationActivity.class, verify).setup();
        // Verification finishes on a delayed post. idleFor moves the looper clock three seconds
        // ahead so that post runs, and the number passed in the intent is then saved as the
        // verified number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(verify.getStringExtra("phonenumber"), Settings.getInstance().getVerifiedNumber());

        Intent profile = next(WizardCreateProfileActivity.class);
        WizardCreateProfileActivity create = Robolectric.buildActivity(WizardCreateProfileActivity.class, profile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.facebookBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The Facebook button queues a service start rather than an activity. Its intent carries
        // sync type 35.
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(35, task.getIntExtra("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 0));
        // The service is created and started by hand, with flags 0 and start id 1, because
        // Robolectric never runs a started service itself.
        Robolectric.buildService(PCCThreadPoolIntentService.class, task).create().startCommand(0, 1);
        Intent main = null;
        // Sign-up finishes asynchronously. The loop idles the main looper every 10 ms for up to 10
        // s of real time, until the main screen's start is recorded.
        for (long end = System.currentTimeMillis() + 10000; main == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivityFSq.class.getName(), main.getComponent().getClassName());

        User user = Settings.getCurrentUser();
        assertEquals(verify.getStringExtra("phonenumber"), user.getMobileNo());
        // Answer collects the callback of the server interface, and get() waits for it. This reads
        // back the server's copy of the new user.
        StandIn.Answer<List<User>> onServer = new StandIn.Answer<>();
        CommonStuff.startServerInterface().getUserByUserID(user.id, onServer);
        User stored = onServer.get().get(0);
        assertEquals(user.getMobileNo(), stored.getMobileNo());
        assertFalse(Settings.getInstance().getRegistrationId().isEmpty()); // push registration (J25) rides on createUser
        // The registration id saved on the device must be the one stored with the user on the
        // server.
        assertEquals(Settings.getInstance().getRegistrationId(), stored.getGcm_message_id());
        // Sign-up must leave exactly one account of the app's sync type.
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.ralvenia.spotlight.jalise.sync").length);

        // runPendingSyncs returns how many queued syncs it ran. A count above zero shows that
        // sign-up requested a sync.
        assertTrue(HostSyncManager.runPendingSyncs() > 0);
        assertTrue(Settings.getInstance().hasRunSyncAtLeastOnce());
        // The main screen reads the device's call log and SMS, so the empty providers are
        // registered before it is built.
        DeviceProviders.register();
        Robolectric.buildActivity(MainActivityFSq.class, main).setup();

        // A second start with the stored user goes straight to the main screen.
        Robolectric.buildActivity(WizardLoginActivity.class).setup();
        assertEquals(MainActivityFSq.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNumberIsRefusedWithAToast() {
        WizardLoginActivity login = Robolectric.buildActivity(WizardLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.verifyNumber)).setText("");
        login.findViewById(R.id.wizardNext).performClick();
        // An empty number shows this toast. No dialog opens and no screen starts.
        assertEquals("Please input a phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noLeavesTheUserOnTheNumberField() {
        WizardLoginActivity login = Robolectric.buildActivity(WizardLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.verifyNumber)).setText("07700900456");
        login.findViewById(R.id.wizardNext).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only closes the dialog. Nothing is started and the login screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void addingTheAccountFromSettingsSignsUpAndAnswersSettings() throws Exception {
        // The array is a one-slot holder the anonymous stub can write into. onError stores
        // Bundle.EMPTY so the wait loop ends, and the account-name assertion then fails instead of
        // timing out.
        final Bundle[] answer = new Bundle[1];
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { answer[0] = result; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { answer[0] = Bundle.EMPTY; }
        });
        // addAccount returns the intent that opens the wizard with this response attached, as the
        // settings screen would receive it.
        Intent start = new AuthenticatorService.Authenticator(app).addAccount(response,
                "com.ralvenia.spotlight.jalise.sync", null, null, null).getParcelable(AccountManager.KEY_INTENT);
        WizardLoginActivity login = Robolectric.buildActivity(WizardLoginActivity.class, start).setup().get();
        ((TextView) login.findViewById(R.id.verifyNumber)).setText("4155550124");
        login.findViewById(R.id.wizardNext).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(WizardDoingVerificationActivity.class, next(WizardDoingVerificationActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WizardCreateProfileActivity create = Robolectric.buildActivity(WizardCreateProfileActivity.class,
                next(WizardCreateProfileActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.facebookBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The next recorded service start is the sign-up task queued by the Facebook button.
        Robolectric.buildService(PCCThreadPoolIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls for up to 10 s until the authenticator response has been called.
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Settings gets back the account name, the profile screen finishes with RESULT_OK, and the
        // main screen is not opened.
        assertEquals("Spotlight", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calls must follow the order in
     * which screens were started. The assertions name the screen that was expected.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
