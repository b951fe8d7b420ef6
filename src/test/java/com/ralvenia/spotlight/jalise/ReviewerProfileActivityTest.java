/*
 * Robolectric tests of the reviewer profile screen, run against the local server that StandIn
 * starts. Each test seeds rows over HTTP with ReviewSeed and signs in u-me. It then builds
 * ReviewerProfileActivity, either from the intent that a review screen starts or from a hand-made
 * intent carrying a User. ReviewSeed.waitFor then drives the main looper until the title, subtitle
 * and list reach the expected state. The first test also runs the services the screens start,
 * because Robolectric records started services instead of running them.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.UUID;

/** J15: the reviewer's profile, opened from a review's header, lists that user's reviews and fetches the newer ones. */
@RunWith(RobolectricTestRunner.class)
public class ReviewerProfileActivityTest {

    /**
     * Runs once for the class. Later StandIn.start calls return the same server, so rows posted by
     * earlier tests stay on it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        // Each test starts from the state AppTestSupport.newProcess sets up, not from what the
        // previous test left.
        AppTestSupport.newProcess();
    }

    @Test
    public void listsTheReviewersReviewsAndFetchesNewerOnes() throws Exception {
        // Creates sm-1, which every postReview call below attaches its review to.
        ReviewSeed.reviewOnServer(false);
        // Random suffixes keep ids unique, because the server outlives each test.
        String dan = "u-dan-" + UUID.randomUUID(), first = "rv-" + UUID.randomUUID(), later = "rv-" + UUID.randomUUID();
        ReviewSeed.post("users", "[{\"id\":\"" + dan + "\",\"name\":\"Dan Critic\"}]");
        // Dan's first two reviews are posted before the sync, so the device holds exactly these
        // two for him.
        ReviewSeed.postReview(first, dan, "Too slow", "");
        ReviewSeed.postReview("rv-" + UUID.randomUUID(), dan, "Fair price", "");
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        // Posted after the sync, so only the server has this review and the profile can show it
        // only by fetching it.
        ReviewSeed.postReview(later, dan, "Came back", ",\"categories\":[{\"uniqueID\":\"rc-" + later
                + "\",\"category_uniqueid\":\"cat-plumbing\",\"review_uniqueid\":\"" + later + "\"}]"); // as the app uploads one

        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent()
                .putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", ReviewManager.getInstance().getFromCache(first)))
                .setup().get();
        // Clicking the header starts the profile. Robolectric records that intent instead of
        // launching it, so next is the profile's intent.
        review.findViewById(R.id.review_container).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains the service that opening the review started, so later runStartedServices calls
        // handle only the profile's services.
        ReviewSeed.runStartedServices(); // the view of the review
        ReviewerProfileActivity profile = Robolectric.buildActivity(ReviewerProfileActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.recycler_view);
        TextView subtitle = (TextView) profile.findViewById(R.id.subtitle);
        // The first state comes from the two stored reviews: two rows and "2 reviews".
        ReviewSeed.waitFor(() -> list.getAdapter().getItemCount() == 2 && subtitle.getText().toString().equals("2 reviews"));
        assertEquals("Dan Critic", ((TextView) profile.findViewById(R.id.title)).getText().toString());

        // getReviewForUser answered with all three: the service stores them (sync type 32) and the list shows them
        ReviewSeed.waitFor(() -> ReviewSeed.runStartedServices() >= 0 && subtitle.getText().toString().equals("3 reviews"));
        // After the subtitle reads "3 reviews", the adapter is polled on its own until it also
        // holds three rows.
        ReviewSeed.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The later review being in the cache shows the answer was stored, not just displayed.
        assertEquals("Came back", ReviewManager.getInstance().getFromCache(later).getReviewtext());
    }

    /** A reviewer the app has not stored yet: the profile fills in once the server answers. */
    @Test
    public void opensAReviewerTheAppHasNotStoredYet() throws Exception {
        ReviewSeed.signIn();
        // Only the id is set, so the title "Eve Newcomer" can come only from the server's users
        // row.
        User eve = new User();
        eve.id = "u-eve-" + UUID.randomUUID();
        ReviewSeed.post("users", "[{\"id\":\"" + eve.id + "\",\"name\":\"Eve Newcomer\"}]");
        // The Serializable cast picks the putExtra overload that carries the User object.
        ReviewerProfileActivity profile = Robolectric.buildActivity(ReviewerProfileActivity.class, new Intent()
                .putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) eve)).setup().get();
        TextView title = (TextView) profile.findViewById(R.id.title);
        ReviewSeed.waitFor(() -> title.getText().toString().equals("Eve Newcomer"));
    }
}
