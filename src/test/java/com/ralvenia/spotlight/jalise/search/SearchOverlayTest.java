/*
 * Drives the search overlay opened from the explore list's toolbar search field. Typed text fills
 * the suggestion list, and picking a suggestion opens that business and closes the overlay. An
 * editor search action shows the results view and records the text as a recent search. Each test
 * starts from a fresh process with seeded and synced data and the overlay already showing.
 * Asynchronous work is awaited with waitFor and by idling the main looper, and titles() reads the
 * suggestion adapter.
 */
package com.ralvenia.spotlight.jalise.search;

import static com.ralvenia.spotlight.jalise.ExploreTestSupport.lagoonBay;
import static com.ralvenia.spotlight.jalise.ExploreTestSupport.text;
import static com.ralvenia.spotlight.jalise.ExploreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.ExploreTestSupport;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterListActivity;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.RichSearchSuggestion;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Business search (J8): the search bar of the explore list opens the overlay, which suggests and shows results. */
@RunWith(RobolectricTestRunner.class)
public class SearchOverlayTest {
    /**
     * Set by openTheSearchBar before every test.
     */
    private SearchOverlay overlay;
    private EditText terms;
    private ListView suggestions;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any per-test setup runs.
        StandIn.start();
    }

    @Before
    public void openTheSearchBar() throws Exception {
        AppTestSupport.newProcess();
        ExploreTestSupport.seedAndSync();
        Intent explore = new Intent(RuntimeEnvironment.getApplication(), SubjectMatterListActivity.class);
        // Opens the list for the second explore entry offered on home (index 1), with lagoonBay as
        // the current position.
        explore.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", CategoryManager.getInstance().getExploreForHome().get(1));
        explore.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", lagoonBay());
        SubjectMatterListActivity list = Robolectric.buildActivity(SubjectMatterListActivity.class, explore).setup().get();
        list.findViewById(R.id.toolbar_search_text).performClick();
        // The click opens the overlay as a dialog posted on the main looper; idling lets it show
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        overlay = (SearchOverlay) ShadowDialog.getLatestDialog();
        terms = (EditText) overlay.findViewById(R.id.search_overlay_terms);
        suggestions = (ListView) overlay.findViewById(R.id.search_overlay_suggestions);
    }

    @Test
    public void typingANameSuggestsBusinessesNearbyAndCategoriesAndPickingOneOpensIt() throws Exception {
        terms.setText("Mech");
        // Both business names are awaited in one condition because the list is refilled
        // asynchronously after each text change.
        waitFor(() -> titles().contains("Mechanic"));
        terms.setText("Lagoon");
        waitFor(() -> titles().contains("Lagoon Garage") && titles().contains("Lagoon Cafe"));
        assertTrue(text(suggestions).contains("Lagoon Garage"));

        int garage = titles().indexOf("Lagoon Garage");
        // The row view is taken at the same index as the title, so this relies on that suggestion
        // row being laid out at that position.
        suggestions.performItemClick(suggestions.getChildAt(garage), garage, garage);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubjectMatterActivity.class.getName(), opened.getComponent().getClassName());
        // The opened intent carries the chosen business itself as a serializable extra, and its id
        // must match the picked suggestion.
        assertEquals("sm-l-garage", ((SubjectMatter) opened.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs")).getUniqueID());
        assertFalse(overlay.isShowing());
    }

    @Test
    public void aSearchWithNoMatchSuggestsNothingAndShowsAnEmptyPage() throws Exception {
        terms.setText("Zqxv");
        // The list may be empty before any lookup completes, so the wait alone proves little; the
        // pause and idle let a late answer arrive before emptiness is asserted.
        waitFor(() -> titles().isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), titles());
        // Submitting switches from suggestions to results: the results view becomes visible and
        // the suggestion list becomes GONE.
        terms.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = overlay.findViewById(R.id.search_overlay_results);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // With no match, nothing is rendered, not even a section header.
        assertEquals("", text(results));
        assertEquals(View.GONE, suggestions.getVisibility());
        try (Cursor recent = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PCCDataContentProvider.RECENT_SEARCH_URI, new String[]{"searchtext"}, null, null, null)) {
            // Only the first recent-search row is read, and it must hold the submitted text.
            assertTrue(recent.moveToFirst());
            assertEquals("Zqxv", recent.getString(0));
        }
    }

    @Test
    public void submittingATextShowsTheMatchingReviewsUnderTheirHeader() throws Exception {
        terms.setText("brakes");
        terms.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = overlay.findViewById(R.id.search_overlay_results);
        waitFor(() -> text(results).contains("Fixed my brakes in an hour"));
        // The section header string is checked next to the review text, so a match shows under the
        // reviews heading.
        assertTrue(text(results).contains(overlay.getContext().getString(R.string.search_section_reviews)));
    }

    /**
     * Returns an empty list while no adapter is set. RichSearchSuggestion items give their title
     * and any other item gives its string form.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = suggestions.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof RichSearchSuggestion ? ((RichSearchSuggestion) item).getTitle() : String.valueOf(item));
        }
        return titles;
    }
}
