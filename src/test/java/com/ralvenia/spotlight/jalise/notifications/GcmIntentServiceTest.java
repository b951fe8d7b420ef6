package com.ralvenia.spotlight.jalise.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.MainScreen;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.Review;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push messages as the push service delivers them, and the notifications tab (tab 4) they fill. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private static final String BO = "{\"id\":\"u-bo\",\"name\":\"Bo Diaz\"}";

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        MainScreen.signIn();
    }

    /** The push service's part: the message goes to the app's receiver, which starts GcmIntentService; the host runs it. */
    private static void push(String... keysAndValues) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        app.sendBroadcast(message);
        MainScreen.idleUntil(() -> true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
    }

    private static NotificationManager statusBar() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The activity the status-bar notification opens. */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewReviewIsStoredShownAndOpensFromTheTab() throws Exception {
        String sm = "sm-" + System.nanoTime(), rv = "rv-" + System.nanoTime(), id = "n-" + System.nanoTime();
        StandIn.post("subjectmatters", "[{\"uniqueID\":\"" + sm + "\",\"subjectmattername\":\"Mia Stone\"}]");
        StandIn.post("reviews", "[{\"uniqueID\":\"" + rv + "\",\"subject_matter_uniqueid\":\"" + sm + "\",\"stars\":5,"
                + "\"reviewtext\":\"Great neighbour\",\"created_by_user_id\":\"u-bo\","
                + "\"categories\":[{\"uniqueID\":\"rc-" + rv + "\",\"category_uniqueid\":\"cat-plumbing\",\"title\":\"Plumbing\",\"review_uniqueid\":\"" + rv + "\"}]}]");

        push("infotype", "5", "typeofsync", "9", "uniqueID", id, "title", "New review", "message", "Bo Diaz reviewed you",
                "requestinguser", BO, "sentTime", "2024-05-01T10:00:00.000Z", "review", rv);
        MainScreen.idleUntil(() -> statusBar().getActiveNotifications().length == 1);
        Intent opens = opens(statusBar().getActiveNotifications()[0].getNotification());
        assertEquals(ReviewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(rv, ((Review) opens.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedReview")).getUniqueID());

        MainScreen.runStartedTasks();
        AppNotification stored = PCCDbSource.getInstance().loadNotification(id);
        assertEquals(rv, stored.getReviewID());
        assertFalse(stored.isSeen());

        MainActivityFSq screen = MainScreen.open(4);
        RecyclerView list = MainScreen.list(screen, 4);
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 1 && MainScreen.row(list, 0) != null
                && ((TextView) MainScreen.row(list, 0).findViewById(R.id.review_text)).getText().toString().equals("Great neighbour"));
        View row = MainScreen.row(list, 0);
        assertEquals("Bo reviewed You", ((TextView) row.findViewById(R.id.notification_header_title)).getText().toString());
        row.findViewById(R.id.notification_container).performClick();
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        MainScreen.runStartedTasks();
        assertTrue(PCCDbSource.getInstance().loadNotification(id).isSeen());
    }
}
