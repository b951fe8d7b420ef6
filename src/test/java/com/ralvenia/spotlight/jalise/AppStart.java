package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.ralvenia.spotlight.jalise.syncadapter.PCCThreadPoolIntentService;
import com.ralvenia.spotlight.jalise.utils.Settings;

import standin.StandInServer;

/**
 * Starts the stand-in server on port 8765 (unless -Dspotlight.server.url names a running one), then the app here, as
 * its host would: the launcher activity from the manifest, then each activity it hands on to.
 * With -Dphone=<number> a new user signs up with that number (the sign-in stand-in's person), and the app is
 * started a second time with the stored user.
 * Prints the visible text of the last screen and writes a PNG of its window to target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart (surefire's default patterns skip this class in the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("spotlight.server.url") == null) {
            StandInServer.start(8765);
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.installed();
        DeviceProviders.register();
        Location here = new Location(LocationManager.GPS_PROVIDER); // the phone's last GPS fix (Seattle)
        here.setLatitude(47.6062);
        here.setLongitude(-122.3321);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        if (app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) == null) {
            System.out.println("No launcher activity is built yet.");
            return;
        }
        String phone = System.getProperty("phone");
        Activity shown = launch(app, phone);
        if (phone != null) {
            System.out.println("Second start, with the stored user:");
            shown = launch(app, null);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("On screen (" + shown.getClass().getSimpleName() + "):");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window image: " + png.getAbsolutePath());
    }

    /** Starts the launcher and follows the activities it hands on to; with a phone number, signs up on the way. */
    private static Activity launch(Context app, String phone) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            if (intent.getComponent() == null) { // a system screen, e.g. the permission request
                System.out.println("The app asks the system: " + intent.getAction());
                ShadowActivity.PermissionsRequest asked = shadowOf(shown).getLastRequestedPermission();
                if (asked == null) break;
                // The user taps Allow.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                shown.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                continue;
            }
            System.out.println("Starting " + intent.getComponent().getClassName());
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the verification's wait
            if (phone != null) signUp(app, shown, phone);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    /** What the user (number, "Yes", the Facebook button) and the host (the started service, the sync) do. */
    private static void signUp(Context app, Activity shown, String phone) throws Exception {
        if (shown instanceof WizardLoginActivity && !shown.isFinishing()) {
            ((TextView) shown.findViewById(R.id.verifyNumber)).setText(phone);
            shown.findViewById(R.id.wizardNext).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (shown instanceof WizardCreateProfileActivity) {
            shown.findViewById(R.id.facebookBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent task = shadowOf((Application) app).getNextStartedService();
            Robolectric.buildService(PCCThreadPoolIntentService.class, task).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 10000; Settings.getCurrentUser() == null
                    && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Signed up: " + Settings.getCurrentUser() + "; syncs run: " + HostSyncManager.runPendingSyncs());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
