/*
 * Tests the single-review screen against a local server. It covers what the screen shows and the
 * view it records, loading a reviewer the device does not have, a like that is stored only once,
 * and a comment that is sent only when it has text. Each test seeds the server through ReviewSeed,
 * signs in, requests a sync and runs it, then opens the screen with a Review from ReviewManager's
 * cache. Started services are recorded rather than run, so the tests call runStartedServices to do
 * the queued work, use its count as a check, and then poll the server until the result arrives.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** J12b one review, J13 like, J14 comment. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for every test in the class.
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    /**
     * Passes the review under the clickedReview key; setup() takes the screen through create,
     * start, resume and visible.
     */
    private static ReviewActivity open(Review review) {
        return Robolectric.buildActivity(ReviewActivity.class,
                new Intent().putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", review)).setup().get();
    }

    /**
     * Returns a TextView's text as a plain string; it throws if the id is missing or the view is
     * not a TextView.
     */
    private static String text(ReviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsReviewerSubjectMatterPhotoAndCommentsAndRecordsTheView() throws Exception {
        String rv = ReviewSeed.reviewOnServer(true);
        // The seeded comment is tied to the review by the id that reviewOnServer returned.
        ReviewSeed.post("comments", "[{\"uniqueID\":\"cm-" + rv + "\",\"review_uniqueid\":\"" + rv + "\",\"commentText\":\"Agreed!\","
                + "\"created_by_user_id\":\"u-bob\",\"createdDate\":\"2024-05-02T10:00:00.000Z\"}]");
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        ReviewSeed.runStartedServices(); // the rating recompute the sync starts

        ReviewActivity a = open(ReviewManager.getInstance().getFromCache(rv));
        ViewGroup comments = (ViewGroup) a.findViewById(R.id.comments_container);
        ImageView photo = (ImageView) a.findViewById(R.id.pt1_picture);
        // Comments and the photo load asynchronously, so the test waits for one comment row and a
        // decoded bitmap before reading any text.
        ReviewSeed.waitFor(() -> comments.getChildCount() == 1 && photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Bob Writer", text(a, R.id.poster_header_title));
        assertEquals("Joe's Plumbing", text(a, R.id.unsub_header_title));
        assertEquals("Fixed the leak fast", text(a, R.id.rating_subtext));
        assertEquals("Plumbing", text(a, R.id.rating_title));
        assertEquals("1", text(a, R.id.comment_count));
        assertEquals(3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.message)).getText().toString().contains("Agreed!"));
        a.findViewById(R.id.pt1_container).performClick(); // the photo full screen
        // The full-screen image view exists only after the click, so the wait checks for null
        // before reading its drawable.
        ReviewSeed.waitFor(() -> a.findViewById(R.id.img_view_full) != null
                && ((ImageView) a.findViewById(R.id.img_view_full)).getDrawable() instanceof BitmapDrawable);

        // Exactly one service was started while the screen was open; running it sends the view
        // record that the next wait looks for on the server under the signed-in user's id.
        assertEquals(1, ReviewSeed.runStartedServices());
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(CommonStuff.startServerInterface().getViews("0").getReturnedData(),
                v -> rv.equals(v.getReview_uniqueid()) && "u-me".equals(v.getCreated_by_user_id())) == 1);
    }

    @Test
    public void reviewerNotOnTheDeviceComesFromTheServerAndIsSaved() throws Exception {
        ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        String rv = "rv-" + UUID.randomUUID();
        ReviewSeed.post("users", "[{\"id\":\"u-cara\",\"name\":\"Cara New\"}]");
        ReviewSeed.postReview(rv, "u-cara", "Late", "");
        CommonStuff.requestSync(12); // reviews of subject matters, no users: as the caller-id screen asks after a call
        HostSyncManager.runPendingSyncs();
        // The sync brought the review but not its reviewer, so the screen has to fetch the user
        // itself.
        assertNull(PCCDbSource.getInstance().getUser("u-cara"));

        ReviewActivity a = open(ReviewManager.getInstance().getFromCache(rv));
        // The name shows once it has been fetched; running the started services afterwards is what
        // stores the user on the device.
        ReviewSeed.waitFor(() -> text(a, R.id.poster_header_title).equals("Cara New"));
        ReviewSeed.runStartedServices();
        assertEquals("Cara New", PCCDbSource.getInstance().getUser("u-cara").getName());
    }

    @Test
    public void likeIsStoredAndSentOncePerUser() throws Exception {
        String rv = ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        Review review = ReviewManager.getInstance().getFromCache(rv);
        ReviewActivity a = open(review);
        ReviewSeed.runStartedServices(); // the view

        View like = a.findViewById(R.id.sft1_like_button_v3_a1);
        // After a tap and one second of main-looper time, the button is no longer clickable, so a
        // second tap cannot like again.
        like.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(like.isClickable());
        // Exactly one service was started for the like, and the stored like belongs to the
        // signed-in user.
        assertEquals(1, ReviewSeed.runStartedServices());
        assertEquals("u-me", ReviewSeed.rows(PCCDataContentProvider.LIKES_URI, rv, "created_by_user_id"));
        ReviewSeed.waitFor(() -> text(a, R.id.like_count).equals("1") && a.findViewById(R.id.like_count).isShown());

        // the same like again (as the feed row sends it) stores nothing new
        Bundle again = new Bundle();
        // Sync type 1, with the review put into PCCCommonCache, travels as a long key rather than
        // as the review itself.
        again.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 1);
        again.putLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW", PCCCommonCache.put(review));
        TaskIntentService.requestSync(a, again);
        ReviewSeed.runStartedServices();
        // After the repeated request, the stored like still reads as the signed-in user's.
        assertEquals("u-me", ReviewSeed.rows(PCCDataContentProvider.LIKES_URI, rv, "created_by_user_id"));

        // Polls until the server holds exactly one like for this review and user, so a duplicate
        // send would make the wait time out.
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(CommonStuff.startServerInterface().getLikes("0").getReturnedData(),
                l -> rv.equals(l.getReview_uniqueid()) && "u-me".equals(l.getCreated_by_user_id())) == 1);
    }

    @Test
    public void commentIsStoredAndSentButEmptyTextIsNot() throws Exception {
        String rv = ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        ReviewActivity a = open(ReviewManager.getInstance().getFromCache(rv));
        ReviewSeed.runStartedServices();

        a.findViewById(R.id.sft1_comment_edit_button_v3_a1).performClick();
        // The comment button starts the add-comment screen; the intent is recorded on the
        // application, and the test builds that screen from it by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), next.getComponent().getClassName());
        AddCommentActivity c = Robolectric.buildActivity(AddCommentActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView box = (TextView) c.findViewById(R.id.comment_text);
        Menu menu = ((Toolbar) c.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();

        box.setText("   ");
        // Whitespace-only text leaves send disabled, and invoking it anyway starts no service.
        assertTrue(!menu.findItem(R.id.menu_send).isEnabled());
        menu.performIdentifierAction(R.id.menu_send, 0);
        assertEquals(0, ReviewSeed.runStartedServices());

        box.setText("  Great work  ");
        // The counter reads 10, the length of the text without its outer spaces: two spaces on
        // each side of the 10 characters "Great work".
        assertEquals("10", ((TextView) c.findViewById(R.id.text_counter)).getText().toString());
        menu.performIdentifierAction(R.id.menu_send, 0);
        assertEquals(1, ReviewSeed.runStartedServices());

        // The stored comment text is trimmed as well.
        assertEquals("Great work", ReviewSeed.rows(PCCDataContentProvider.COMMENTS_URI, rv, "CommentText"));
        // Polls until the server holds exactly one comment with this text for the review.
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(CommonStuff.startServerInterface().getComments("0").getReturnedData(),
                cm -> rv.equals(cm.getReview_uniqueid()) && "Great work".equals(cm.getCommentText())) == 1);
        ViewGroup comments = (ViewGroup) a.findViewById(R.id.comments_container);
        // The new comment also shows on the review screen that was open behind the comment screen.
        ReviewSeed.waitFor(() -> comments.getChildCount() == 1);
    }
}
