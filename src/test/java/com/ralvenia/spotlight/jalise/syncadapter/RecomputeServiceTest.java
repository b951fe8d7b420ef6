/*
 * Exercises the recompute service that rebuilds per-category star summaries for subject matters
 * from stored reviews. Tests save a subject matter and its reviews through the database source.
 * They deliver an intent by calling onHandleIntent on the test thread, then read the summary back
 * through the content provider or straight from the database. With the network-sync flag, the
 * service also queues a sync, which the host sync manager records.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecomputeServiceTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void aRecomputeRequestGivesTheSubjectMatterItsStarSummaryAndRequestsTheSync() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the app's sync account, under which the final assertion expects a queued sync.
        shadowOf(AccountManager.get(app)).addAccount(
                new Account(app.getString(R.string.app_name), "com.ralvenia.spotlight.jalise.sync"));
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID("sm-bakery");
        sm.setSubjectmattername("Corner Bakery");
        PCCDbSource.getInstance().saveSubjectMatter(sm);
        // Three reviews in one category: 5, 5 and 2 stars give five_stars 2, two_stars 1 and
        // one_stars 0 below.
        review("r1", 5);
        review("r2", 5);
        review("r3", 2);

        Intent intent = new Intent(app, RecomputeService.class).putExtra("subjectmatter", (Serializable) sm)
                .putExtra("runnetworksync", true);
        // Resolving first makes the test fail when no declared service matches the intent.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        app.startService(intent);
        Intent started = shadowOf(app).getNextStartedService();
        // The recorded intent is handled directly, so the work runs synchronously on the test
        // thread.
        Robolectric.buildService(RecomputeService.class, started).create().get().onHandleIntent(started);

        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(
                        PCCDataContentProvider.CATEGORIES_FOR_SUBJECT_REVIEW_URI, "search/").buildUpon()
                        .appendQueryParameter("subject_matter_id", "sm-bakery").build(),
                new String[]{"title", "five_stars", "two_stars", "one_stars"}, null, null, null)) {
            // The search/ path with subject_matter_id selects this subject matter's summary rows;
            // all three reviews share cat-bread, so exactly one row comes back.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Bread", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(1, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        List<Bundle> pending = HostSyncManager.pendingExtras();
        // Only the most recently queued request is checked, and its sync type must be 3.
        assertEquals(3, pending.get(pending.size() - 1).getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE"));
    }

    @Test
    public void aFullRecomputeDatesEachCategoryByItsOwnReviews() {
        Application app = RuntimeEnvironment.getApplication();
        // older is earlier than now. A summary dated by the newest review of the whole subject
        // matter would show now for cat-b instead of older.
        DateTime older = new DateTime(2020, 1, 1, 0, 0);
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID("sm-bakery");
        PCCDbSource.getInstance().saveSubjectMatter(sm);
        review("r1", 5, "cat-a", DateTime.now());
        review("r2", 3, "cat-b", older);

        // An intent without extras names no subject matter, so the saved data alone drives the
        // recompute.
        Intent intent = new Intent(app, RecomputeService.class);
        Robolectric.buildService(RecomputeService.class, intent).create().get().onHandleIntent(intent);

        try (Cursor c = PCCDbSource.getInstance().openDatabase().rawQuery(
                "SELECT lastUpdateDate FROM reviews_categories_subject WHERE category_id = ?", new String[]{"cat-b"})) {
            c.moveToFirst();
            // Compared as millis because the column holds a date string that DateTime.parse reads
            // back.
            assertEquals(older.getMillis(), DateTime.parse(c.getString(0)).getMillis());
        }
    }

    /**
     * Defaults to category cat-bread, dated now.
     */
    private static void review(String id, int stars) {
        review(id, stars, "cat-bread", DateTime.now());
    }

    /**
     * Each review gets one category row with id "rc-" plus the review id, always titled Bread, and
     * created and updated dates both set to updated. For example, review("r2", 3, "cat-b", older)
     * saves r2 with rc-r2, both dated older.
     */
    private static void review(String id, int stars, String categoryId, DateTime updated) {
        CategoryReview category = new CategoryReview();
        category.setUniqueID("rc-" + id);
        category.setCategory_uniqueid(categoryId);
        category.setTitle("Bread");
        category.setReview_uniqueid(id);
        Review review = new Review();
        review.setUniqueID(id);
        review.setStars(stars);
        review.setSubject_matter_uniqueid("sm-bakery");
        review.setCreatedDate(updated);
        review.setUpdatedDate(updated);
        review.setCategories(Collections.singletonList(category));
        PCCDbSource.getInstance().saveReview(review);
    }
}
