/*
 * Tests the app's content provider through Android's ContentResolver under Robolectric, and the
 * PCCDbSource singleton directly. setUp calls AppTestSupport.newProcess() before every test. The
 * first two tests insert rows through the provider's comment and review URIs. They then read the
 * rows back, once filtered by a selection on the search path and once by a URI query parameter.
 * The third test saves one comment twice and expects a single stored row.
 */
package com.ralvenia.spotlight.jalise.syncadapter.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Comment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PCCDataContentProviderTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void commentWrittenThroughTheProviderComesBackThroughItsSearchPath() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each row is uniqueID, review id and text; the two rows belong to different reviews, so a
        // working filter must drop one of them.
        for (String[] row : new String[][]{{"c1", "r1", "Great service"}, {"c2", "r2", "Too slow"}}) {
            ContentValues values = new ContentValues();
            values.put("uniqueID", row[0]);
            values.put("review_id", row[1]);
            values.put("CommentText", row[2]);
            // A null result would mean the provider refused the row, and the query below would
            // then find nothing.
            assertNotNull(resolver.insert(PCCDataContentProvider.COMMENTS_URI, values));
        }
        // The filter goes in as a selection with a bound argument on the "search/" path; only c1
        // has review_id r1, so exactly one row is expected.
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(PCCDataContentProvider.COMMENTS_URI, "search/"),
                null, "review_id=?", new String[]{"r1"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Great service", cursor.getString(cursor.getColumnIndexOrThrow("CommentText")));
        }
    }

    @Test
    public void theReviewsCollectionKeepsTheRowsOfItsQueryParameter() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String[] row : new String[][]{{"r1", "sm-1"}, {"r2", "sm-2"}}) {
            ContentValues values = new ContentValues();
            values.put("uniqueID", row[0]);
            values.put("subject_matter_id", row[1]);
            resolver.insert(PCCDataContentProvider.REVIEWS_URI, values);
        }
        // Here the filter travels as a URI query parameter with a null selection, and of the
        // reviews r1 (sm-1) and r2 (sm-2) only r2 should come back.
        try (Cursor cursor = resolver.query(PCCDataContentProvider.REVIEWS_URI.buildUpon()
                .appendQueryParameter("subject_matter_id", "sm-2").build(), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("r2", cursor.getString(cursor.getColumnIndexOrThrow("uniqueID")));
        }
    }

    @Test
    public void dbSourceSavesAndReadsCommentsOfAReview() {
        Comment comment = new Comment();
        comment.setUniqueID("c9");
        comment.setReview_uniqueid("r9");
        comment.setCommentText("Friendly staff");
        // The second save keeps uniqueID "c9" and changes only the text, so the single-row check
        // below shows that saving replaces the row with that id instead of adding a duplicate.
        PCCDbSource.getInstance().saveComment(comment);
        comment.setCommentText("Friendly staff, quick answer");
        PCCDbSource.getInstance().saveComment(comment);

        List<Comment> comments = PCCDbSource.getInstance().getCommentsForReview("r9");
        assertEquals(1, comments.size());
        assertEquals("Friendly staff, quick answer", comments.get(0).getCommentText());
    }
}
