package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.syncadapter.PCCThreadPoolIntentService;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Test support: a signed-in user with the app's account, the main screen on a tab, and waiting for the app's work. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The user and the account the sign-up leaves behind, on a phone with a US SIM. */
    public static User signIn() {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = "me-1";
        user.name = "Mia Stone";
        user.setMobileNo("+14155550100");
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(app)).addAccount(new Account("Spotlight", "com.ralvenia.spotlight.jalise.sync"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // The user has let the app locate the phone (the home tab asks for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return user;
    }

    /** Opens the main screen and shows the given tab; returns the screen. */
    public static MainActivityFSq open(int tab) {
        MainActivityFSq screen = Robolectric.buildActivity(MainActivityFSq.class, new Intent()).setup().get();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The list of the fragment shown on the given tab. */
    public static RecyclerView list(MainActivityFSq screen, int tab) {
        View page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        return (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    /** The view of a row of the list, laid out tall enough to hold every row; null while there is no such row. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Runs the main looper (and the app's background tasks) until the condition holds, at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The host's part for the app's task service: each started PCCThreadPoolIntentService intent is handled. */
    public static int runStartedTasks() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!PCCThreadPoolIntentService.class.getName().equals(intent.getComponent().getClassName())) continue;
            PCCThreadPoolIntentService service = Robolectric.buildService(PCCThreadPoolIntentService.class, intent).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            count++;
        }
        return count;
    }
}
