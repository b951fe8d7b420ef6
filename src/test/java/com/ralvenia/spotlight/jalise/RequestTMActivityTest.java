/*
 * Follows a review request sent to the signed-in user through to its answer. The request is seeded
 * on the local server, synced down, fetched by id and stored as a received request. The
 * requests-to-me screen is then checked for its row and its search filter. Next the add-review
 * screen opens with the subject matter, the request's category and the request itself, is given
 * five stars and a text, and is shared. The test runs the started services and waits until the
 * server lists the review, then reads the received-requests table to check that the request is
 * marked serviced.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/** J17 and J20: a request sent to me, accepted as its notification row does, answered with a review, and listed in "requests to me". */
@RunWith(RobolectricTestRunner.class)
public class RequestTMActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for every test in the class.
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void receivedRequestIsAnsweredWithAReviewAndListed() throws Exception {
        ReviewSeed.reviewOnServer(false);
        // A random id keeps this request, and the review text built from it, unique on the shared
        // server, so the lookups below find only this run's rows.
        String rr = "rr-" + UUID.randomUUID();
        // The request names the same subject matter and category ids the answer intent uses later,
        // and carries one category row linked back to the request by its id.
        ReviewSeed.post("myreviewrequests", "[{\"uniqueID\":\"" + rr + "\",\"reviewRequestText\":\"Are they any good?\","
                + "\"subject_matter_uniqueid\":\"sm-1\",\"fromUserID\":\"u-bob\",\"created_by_user_id\":\"u-bob\","
                + "\"createdDate\":\"2024-05-04T10:00:00.000Z\",\"updatedDate\":\"2024-05-04T10:00:00.000Z\","
                + "\"categories\":[{\"uniqueID\":\"rrc-" + rr + "\",\"category_uniqueid\":\"cat-plumbing\",\"request_uniqueid\":\"" + rr + "\"}]}]");
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        // Runs the sync just requested, so the subject matter and the category read further down
        // are on the device.
        HostSyncManager.runPendingSyncs();
        ServerFunctionality service = CommonStuff.startServerInterface();

        // the push message's request (GcmIntentService fetches it), accepted as the notification row does
        ReviewRequest request = service.getMyReviewRequest(rr).get(0);
        // Saving it puts the row into the received-requests table that both the list screen and
        // the final query read.
        PCCDbSource.getInstance().saveTMReviewRequest(request);
        ArrayList<Category> cats = new ArrayList<>();
        cats.add(CategoryManager.getInstance().getCategoryByID("cat-plumbing"));
        // The answer intent is built now but is used only after the list checks.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), AddReviewActivity.class)
                .putExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter",
                        (Serializable) PCCDbSource.getInstance().getSubjectMatterByID("sm-1"))
                .putExtra("com.ralvenia.spotlight.jalise.intent.selectedCategories", cats)
                .putExtra("com.ralvenia.spotlight.jalise.intent.selectedReviewRequest", request);

        RequestTMActivity tm = Robolectric.buildActivity(RequestTMActivity.class).setup().get();
        RecyclerView list = (RecyclerView) tm.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits for exactly one row before reading it.
        ReviewSeed.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Review Request for Joe's Plumbing", ((TextView) row.findViewById(R.id.top_text)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.request_text_2)).getText().toString()
                .startsWith("Bob Writer  requested a review of Joe's Plumbing (+15557654321)\nAre they any good?"));
        assertEquals("Plumbing", ((TextView) row.findViewById(R.id.request_text_1)).getText().toString());
        // A query that matches nothing empties the list, and a lowercase part of the sender's name
        // brings the row back, so the search ignores case.
        AddReviewRequestActivityTest.search(tm).setQuery("Nina", false);
        ReviewSeed.waitFor(() -> list.getChildCount() == 0);
        AddReviewRequestActivityTest.search(tm).setQuery("bob", false);
        ReviewSeed.waitFor(() -> list.getChildCount() == 1);

        AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, answer).setup().get();
        View bar = add.findViewById(R.id.rating_setter);
        // Waits until the rating bar has been laid out with a non-zero width before stars() sets
        // the rating on it.
        ReviewSeed.waitFor(() -> bar.getWidth() > 0);
        AddReviewActivityTest.stars(bar, 5);
        // Ending the text with the request id lets the server lookup below pick out this review
        // among any others.
        String text = "Yes, very good " + rr;
        ((TextView) add.findViewById(R.id.share_text)).setText(text);
        ((Toolbar) add.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_share, 0);
        // Sharing starts services that run only when the test runs them; waiting until at least
        // one has run makes sure the send went through.
        ReviewSeed.waitFor(() -> ReviewSeed.runStartedServices() > 0);

        // The one-element array lets the lambda keep the match it finds; the wait polls the
        // server's review list until a review with this text appears.
        Review[] sent = new Review[1];
        ReviewSeed.waitFor(() -> (sent[0] = service.getReviews("0").getReturnedData().stream()
                .filter(r -> text.equals(r.getReviewtext())).findFirst().orElse(null)) != null);
        // The sent review carries the request id, the from-request flag and five stars.
        assertEquals(rr, sent[0].getReviewRequestID());
        assertTrue(sent[0].getIsFromReview());
        assertEquals(5, sent[0].getStars());
        try (Cursor c = PCCDbSource.getInstance().openDatabase().rawQuery(
                "SELECT serviced FROM reviewRequestsTM WHERE uniqueID=?", new String[]{rr})) {
            // moveToFirst fails the test if the row is gone; a value of 1 means the answered
            // request is marked serviced.
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }
}
