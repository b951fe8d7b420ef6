/*
 * A Robolectric test of the review feed on the third pager page (index 2). Reviews are seeded, the
 * user signs in, and a sync is requested and run before the main activity is built and its pager
 * moved to the feed. The test finds the newest review's row among the laid-out rows and checks its
 * header texts. It then clicks the row to open the review and clicks like, checking the counter at
 * once and the stored like after the started services run.
 */
package com.ralvenia.spotlight.jalise.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.DeviceProviders;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.ReviewSeed;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** J12a: the review feed tab of the main screen, with reviews synced from the server; a row opens its review; a like from the row. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListFragment2Test {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any setUp.
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        // The recent tab next to the feed reads the phone's call log and SMS: here they are empty.
        DeviceProviders.register();
    }

    @Test
    public void feedListsSyncedReviewsOpensOneAndLikesFromTheRow() throws Exception {
        ReviewSeed.reviewOnServer(false);
        // A random UUID makes the review text unique, so rowOf matches only this review.
        String rv = "rv-" + UUID.randomUUID();
        ReviewSeed.postReview(rv, "u-bob", "Newest " + rv, ""); // the newest review: the feed's first row
        ReviewSeed.signIn();
        // The sync runs before the activity is built, so the feed loads the synced reviews.
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();

        MainActivityFSq main = Robolectric.buildActivity(MainActivityFSq.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // A one-element array lets the lambda store the found row, since a lambda can only capture
        // effectively final locals.
        View[] row = new View[1];
        ReviewSeed.waitFor(() -> (row[0] = rowOf(main, "Newest " + rv)) != null);
        assertEquals("Joe's Plumbing", ((TextView) row[0].findViewById(R.id.unsub_header_title)).getText().toString());
        assertEquals("Bob Writer", ((TextView) row[0].findViewById(R.id.poster_header_title)).getText().toString());
        assertEquals("Plumbing", ((TextView) row[0].findViewById(R.id.rating_title)).getText().toString());

        row[0].findViewById(R.id.review_text_section).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row's Review is passed as a Serializable extra with the id that was posted.
        assertEquals(rv, ((Review) open.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedReview")).getUniqueID());

        row[0].findViewById(R.id.feed_component_social_bar_like_container).performClick();
        // The counter reads 1 on the row at once; the like row is only checked after
        // runStartedServices, with the signed-in user's id.
        assertEquals("1", ((TextView) row[0].findViewById(R.id.like_count)).getText().toString());
        ReviewSeed.runStartedServices();
        assertEquals("u-me", ReviewSeed.rows(PCCDataContentProvider.LIKES_URI, rv, "created_by_user_id"));
    }

    /** The feed row whose text is the review's, among the rows laid out. */
    private static View rowOf(MainActivityFSq main, String reviewText) {
        // Returns null until the feed's list exists, which keeps the caller polling.
        RecyclerView list = (RecyclerView) main.findViewById(android.R.id.list);
        if (list == null) return null;
        // Only laid-out children are searched, so a row off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.rating_subtext);
            // The text must match and the row must have review_text_section, so only full review
            // rows count.
            if (text != null && reviewText.contentEquals(text.getText())
                    && row.findViewById(R.id.review_text_section) != null) return row;
        }
        return null;
    }
}
