/*
 * A Robolectric test of a review request for a contact with a random number. It opens the category
 * picker for the contact with startParam 1 and checks that the picker creates a subject matter
 * named after the contact and hands on to AddReviewRequestActivity. It then sends a request and
 * polls the server for the request and its category link. Finally it opens RequestFMActivity,
 * finds the row by the request text, checks its fields and narrows the list with the search field.
 * The two helpers return the toolbar's SearchView and the attached row whose rating_subtext equals
 * a given text.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** J18 and J19: a review request for a contact not known to the server, sent and listed in "requests from me". */
@RunWith(RobolectricTestRunner.class)
public class AddReviewRequestActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    @Test
    public void requestForANewContactIsStoredSentAndListed() throws Exception {
        ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        ReviewSeed.runStartedServices(); // the rating recompute the sync starts
        Contact nina = new Contact();
        nina.setName("Nina Florist");
        // nextInt(9000) + 1000 yields a four-digit suffix from 1000 to 9999, making a clash with a
        // number already on the server unlikely.
        nina.setNumber("+1415555" + (1000 + new Random().nextInt(9000)));

        // as the recent-calls dialog's first item opens the picker for a caller
        Activity picker = Robolectric.buildActivity(CategoryPickActivity.class, new Intent()
                .putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", nina)
                .putExtra("com.ralvenia.spotlight.jalise.intent.startParam", 1)).setup().get();
        View root = picker.getWindow().getDecorView();
        // The picker's header names the contact it was opened for.
        assertEquals("Choose a category for Nina Florist", ((TextView) root.findViewById(R.id.text_cat_name)).getText().toString());
        ReviewSeed.waitFor(() -> AddReviewActivityTest.tag(root, "Home Services") != null);
        AddReviewActivityTest.tag(root, "Home Services").performClick();
        ReviewSeed.waitFor(() -> AddReviewActivityTest.tag(root, "Plumbing") != null);
        AddReviewActivityTest.tag(root, "Plumbing").performClick();
        Intent[] next = new Intent[1];
        ReviewSeed.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(AddReviewRequestActivity.class.getName(), next[0].getComponent().getClassName());
        // The subject matter created for the contact travels to the request screen as a
        // serializable extra.
        SubjectMatter created = (SubjectMatter) next[0].getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter");
        assertEquals("Nina Florist", created.getSubjectmattername());

        AddReviewRequestActivity request = Robolectric.buildActivity(AddReviewRequestActivity.class, next[0]).setup().get();
        MenuItem share = ((Toolbar) request.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.menu_share);
        ReviewSeed.waitFor(() -> share != null);
        assertFalse("no text yet", share.isEnabled());
        // Appending the subject matter's unique id makes the text unique, so the server and list
        // lookups match only this request.
        String text = "How were her flowers? " + created.getUniqueID();
        ((TextView) request.findViewById(R.id.share_text)).setText(text);
        assertTrue(share.isEnabled());
        ((Toolbar) request.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_share, 0);
        // The share starts exactly one service, and it is run here.
        assertEquals(1, ReviewSeed.runStartedServices());

        ServerFunctionality service = CommonStuff.startServerInterface();
        ReviewRequest[] sent = new ReviewRequest[1];
        // orElse(null) keeps the poll going until the request shows up, instead of throwing on an
        // empty result.
        ReviewSeed.waitFor(() -> (sent[0] = service.getMyReviewRequests("0").getReturnedData().stream()
                .filter(r -> text.equals(r.getReviewRequestText())).findFirst().orElse(null)) != null);
        // The request is tied to the subject matter the picker created and to the signed-in user.
        assertEquals(created.getUniqueID(), sent[0].getSubject_matter_uniqueid());
        assertEquals("u-me", sent[0].getCreated_by_user_id());
        // The request must be linked to cat-plumbing exactly once.
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(service.getRRCategories("0").getReturnedData(),
                c -> sent[0].getUniqueID().equals(c.getRequest_uniqueid()) && "cat-plumbing".equals(c.getCategory_uniqueid())) == 1);

        RequestFMActivity fm = Robolectric.buildActivity(RequestFMActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fm.findViewById(R.id.recycler_view);
        View[] rows = new View[1];
        // Rows appear after the list loads, so the row is polled for by its text.
        ReviewSeed.waitFor(() -> (rows[0] = rowWith(list, text)) != null);
        View row = rows[0];
        // The row shows the contact's name and number in its header, the category as its title and
        // the request text below.
        assertEquals("Nina Florist", ((TextView) row.findViewById(R.id.unsub_header_title)).getText().toString());
        assertEquals(nina.getNumber(), ((TextView) row.findViewById(R.id.unsub_header_subtitle)).getText().toString());
        assertEquals("Plumbing", ((TextView) row.findViewById(R.id.rating_title)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.rating_subtext)).getText().toString());

        // The search field narrows the list to the requests whose text holds what is typed.
        SearchView search = search(fm);
        // A query matching nothing must empty the list. Passing false sets the text without
        // submitting it.
        search.setQuery("no such text", false);
        ReviewSeed.waitFor(() -> list.getChildCount() == 0);
        // The lowercase query differs in case from the contact's name, and the row must come back
        // for it.
        search.setQuery("nina", false);
        ReviewSeed.waitFor(() -> rowWith(list, text) != null);
    }

    /**
     * Returns the action view of the toolbar's action_search item, cast to the appcompat
     * SearchView.
     */
    static SearchView search(Activity screen) {
        return (SearchView) ((Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
    }

    /**
     * Only attached children are scanned, meaning rows currently laid out. It returns null when
     * none match, so callers poll.
     */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.rating_subtext);
            // Children without a rating_subtext view are skipped, and the text must match exactly.
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
