/*
 * Robolectric tests of push messages and the notifications tab (tab 4). push broadcasts a message
 * the way the push service delivers it and checks that GcmIntentService was started. It then
 * builds that service and calls its onHandleIntent by reflection, so the message is handled within
 * the test. Each test then checks the queued sync extras, the stored AppNotification, the
 * status-bar notification and the activity it opens, and the tab's rows and their clicks. The last
 * test checks that a push with infotype "999" queues a sync and does nothing else.
 */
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
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AddReviewActivity;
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
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Push messages as the push service delivers them, and the notifications tab (tab 4) they fill. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * The requesting user's JSON, sent in the requestinguser extra; the full name appears in the
     * dialogs and the first name alone in the review row header.
     */
    private static final String BO = "{\"id\":\"u-bo\",\"name\":\"Bo Diaz\"}";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the push tests post the records their messages point to.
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
        // setPackage limits the broadcast to this app's receivers.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Arguments alternate key and value and must come in an even count, since index i + 1 is
        // read for each key.
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        app.sendBroadcast(message);
        // Called with a condition that holds at once, so the broadcast is delivered before the
        // started service is read.
        MainScreen.idleUntil(() -> true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is only created; onHandleIntent is not public, so it is called by reflection
        // with the same intent the receiver built.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
    }

    /** The app's push notification in the status bar (the sync progress has its own). */
    private static Notification shown() {
        // Looks up only Constants.NOTIFICATION_ID, and returns null when nothing is posted under
        // that id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID);
    }

    /** The activity the status-bar notification opens. */
    private static Intent opens(Notification notification) {
        // getSavedIntent returns the intent wrapped in the PendingIntent, which is the activity a
        // tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewReviewIsStoredShownAndOpensFromTheTab() throws Exception {
        // nanoTime suffixes keep the ids distinct from records earlier tests posted to the same
        // StandIn.
        String sm = "sm-" + System.nanoTime(), rv = "rv-" + System.nanoTime(), id = "n-" + System.nanoTime();
        StandIn.post("subjectmatters", "[{\"uniqueID\":\"" + sm + "\",\"subjectmattername\":\"Mia Stone\"}]");
        StandIn.post("reviews", "[{\"uniqueID\":\"" + rv + "\",\"subject_matter_uniqueid\":\"" + sm + "\",\"stars\":5,"
                + "\"reviewtext\":\"Great neighbour\",\"created_by_user_id\":\"u-bo\","
                + "\"categories\":[{\"uniqueID\":\"rc-" + rv + "\",\"category_uniqueid\":\"cat-plumbing\",\"title\":\"Plumbing\",\"review_uniqueid\":\"" + rv + "\"}]}]");

        // The review push carries typeofsync "9", the review id in "review", and the sender in
        // "requestinguser".
        push("infotype", "5", "typeofsync", "9", "uniqueID", id, "title", "New review", "message", "Bo Diaz reviewed you",
                "requestinguser", BO, "sentTime", "2024-05-01T10:00:00.000Z", "review", rv);
        MainScreen.idleUntil(() -> shown() != null);
        // The push queues a sync; the last pending request carries the typeofsync value as the int
        // SYNC_TYPE, 9 here.
        assertEquals(9, HostSyncManager.pendingExtras().get(HostSyncManager.pendingExtras().size() - 1)
                .getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE"));
        // The stored notification is checked only after the started tasks run.
        MainScreen.runStartedTasks();
        AppNotification stored = PCCDbSource.getInstance().loadNotification(id);
        assertEquals(rv, stored.getReviewID());
        // A newly stored notification is unseen; opening it from the tab below marks it seen.
        assertFalse(stored.isSeen());

        // The main screen asks for a sync, which changes the sync status; the push stays in the status bar.
        MainActivityFSq screen = MainScreen.open(4);
        // Read after the main screen opened: the status-bar notification is still posted and still
        // opens the review.
        Intent opens = opens(shown());
        assertEquals(ReviewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(rv, ((Review) opens.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedReview")).getUniqueID());

        RecyclerView list = MainScreen.list(screen, 4);
        // The poll waits for the single row to be bound with the review text, not just for the
        // item count.
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 1 && MainScreen.row(list, 0) != null
                && ((TextView) MainScreen.row(list, 0).findViewById(R.id.review_text)).getText().toString().equals("Great neighbour"));
        View row = MainScreen.row(list, 0);
        assertEquals("Bo reviewed You", ((TextView) row.findViewById(R.id.notification_header_title)).getText().toString());
        // The sender's picture shows who sent the row and its message; the row carries no request.
        row.findViewById(R.id.reviewer_header_photo).performClick();
        // Idling lets the DialogFragment transaction commit before findFragmentByTag looks for
        // "new_dialog".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("new_dialog");
        // The name and subtitle are joined by one space: the sender's full name, then the push
        // message.
        assertEquals("Bo Diaz Bo Diaz reviewed you", ((TextView) dialog.getDialog().findViewById(R.id.name)).getText() + " "
                + ((TextView) dialog.getDialog().findViewById(R.id.subtitle)).getText());
        dialog.dismiss();
        row.findViewById(R.id.notification_container).performClick();
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        // The seen flag is written by a started task, which is run here before it is checked.
        MainScreen.runStartedTasks();
        assertTrue(PCCDbSource.getInstance().loadNotification(id).isSeen());
    }

    @Test
    public void aReviewRequestIsStoredShownAndAcceptedOrDismissedInTheTab() throws Exception {
        // Two requests are pushed in turn, so one can be accepted and the other dismissed.
        String sm = "sm-" + System.nanoTime(), first = "n1-" + System.nanoTime(), second = "n2-" + System.nanoTime();
        StandIn.post("subjectmatters", "[{\"uniqueID\":\"" + sm + "\",\"subjectmattername\":\"Lee Plumbing\"}]");
        for (String id : new String[]{first, second}) {
            // Each request record is posted before its push, and its text ends with the
            // notification id so requestRow can find it.
            StandIn.post("myreviewrequests", "[{\"uniqueID\":\"rr-" + id + "\",\"fromUserID\":\"u-bo\",\"subject_matter_uniqueid\":\""
                    + sm + "\",\"reviewRequestText\":\"Any good? " + id + "\",\"categories\":[{\"uniqueID\":\"rrc-" + id
                    + "\",\"category_uniqueid\":\"cat-plumbing\",\"title\":\"Plumbing\",\"request_uniqueid\":\"rr-" + id + "\"}]}]");
            push("infotype", "1", "typeofsync", "9", "uniqueID", id, "title", "Review request", "message", "Bo Diaz asks for a review",
                    "requestinguser", BO, "sentTime", "2024-05-01T10:00:00.000Z", "review_request", "rr-" + id);
            // runStartedTasks is called on each poll, so the wait ends only once a task has run
            // and the notification is stored.
            MainScreen.idleUntil(() -> MainScreen.runStartedTasks() > 0 && PCCDbSource.getInstance().loadNotification(id) != null);
            assertEquals("rr-" + id, PCCDbSource.getInstance().loadNotification(id).getReviewRequest().getUniqueID());
            if (id.equals(first)) {
                // The status-bar notification opens the main screen with the request.
                Intent opens = opens(shown());
                // Only the first push's intent is checked here; the main screen receives the
                // ReviewRequest under the plain "review_request" key.
                assertEquals(MainActivityFSq.class.getName(), opens.getComponent().getClassName());
                assertEquals("rr-" + first, ((ReviewRequest) opens.getSerializableExtra("review_request")).getUniqueID());
            }
        }

        // Tapped, the status-bar notification opens the main screen on the notifications tab, where the requests are.
        MainActivityFSq screen = Robolectric.buildActivity(MainActivityFSq.class, opens(shown())).setup().get();
        // The activity is built from the intent the status-bar notification holds, as a tap would
        // start it; after idling, the pager must be on page 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView list = MainScreen.list(screen, 4);
        // Both rows must be unanswered and have their text filled before any click.
        MainScreen.idleUntil(() -> requestRow(list, first) != null && requestRow(list, second) != null);

        // The sender's picture shows the request dialog: who asks, for whom, and what.
        requestRow(list, second).findViewById(R.id.poster_header_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("new_dialog");
        assertTrue(dialog.getDialog().isShowing());
        // Name, degree of separation, title and subtitle are joined by single spaces: the sender,
        // "1st", the business name and the request text.
        assertEquals("Bo Diaz 1st Lee Plumbing Any good? " + second, String.join(" ", ((TextView) dialog.getDialog().findViewById(R.id.name)).getText(),
                ((TextView) dialog.getDialog().findViewById(R.id.degree_separation)).getText(), ((TextView) dialog.getDialog()
                .findViewById(R.id.title)).getText(), ((TextView) dialog.getDialog().findViewById(R.id.subtitle)).getText()));
        dialog.dismiss();

        // Accept: the request is marked seen and the review screen opens for the plumber.
        View accept = requestRow(list, second).findViewById(R.id.accepted_button);
        accept.performClick();
        // idleFor moves the main looper's clock two seconds ahead, so work the accept button
        // scheduled runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent review = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddReviewActivity.class.getName(), review.getComponent().getClassName());
        // The accepted request and its subject matter both reach AddReviewActivity as Serializable
        // extras.
        assertEquals("rr-" + second, ((ReviewRequest) review.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedReviewRequest")).getUniqueID());
        assertEquals(sm, ((SubjectMatter) review.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter")).getUniqueID());

        // Dismiss: the other request's notification is deleted.
        requestRow(list, first).findViewById(R.id.ignore_button).performClick();
        // The dismissal and the seen flag of the accepted request are written by started tasks,
        // run here before both are checked.
        MainScreen.runStartedTasks();
        assertTrue(PCCDbSource.getInstance().loadNotification(second).isSeen());
        // A dismissed request's notification is deleted, so loadNotification returns null for it.
        assertNull(PCCDbSource.getInstance().loadNotification(first));
        // Within this test, the list reloads with both answers: the dismissed request gone, the accepted one shown read,
        // for its subject matter (the last lookup the row makes).
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 1 && MainScreen.row(list, 0) != null
                && MainScreen.row(list, 0).findViewById(R.id.ignore_button) == null && ((TextView) MainScreen.row(list, 0)
                .findViewById(R.id.display_name)).getText().toString().equals("Review Request for Lee Plumbing"));
    }

    @Test
    public void aNetworkTickleOnlySyncs() throws Exception {
        // The pending count is taken first, so the tickle's sync request is found at that index
        // even if others were queued earlier.
        int pending = HostSyncManager.pendingExtras().size();
        push("infotype", "999", "typeofsync", "12", "uniqueID", "tickle-" + System.nanoTime());
        MainScreen.idleUntil(() -> true);
        assertEquals(pending + 1, HostSyncManager.pendingExtras().size());
        assertEquals(12, HostSyncManager.pendingExtras().get(pending).getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE"));
        // No status-bar notification and no started task: the tickle only queues a sync with
        // SYNC_TYPE 12.
        assertNull(shown());
        assertEquals(0, MainScreen.runStartedTasks());
    }

    /** The row of an unseen request once its text is filled in. */
    private static View requestRow(RecyclerView list, String id) {
        // Every adapter position is scanned and positions with no laid-out row are skipped; a row
        // counts only while it still has the ignore button and its accepted_text ends with the id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = MainScreen.row(list, i);
            TextView text = row == null ? null : (TextView) row.findViewById(R.id.accepted_text);
            if (text != null && row.findViewById(R.id.ignore_button) != null && text.getText().toString().endsWith(id)) return row;
        }
        return null;
    }
}
