/*
 * Robolectric tests of exploring places. Quick searches from the home tab open
 * SubjectMatterListActivity for an address. The category screens CategoryNavigateActivity and
 * TagListActivity lead on to place lists and their reviews. setUp seeds and syncs through
 * ExploreTestSupport after newProcess, so every test reads categories and places that are already
 * on the device. Navigation is followed by taking each intent a tap starts with next, checking its
 * target in open, and building that activity, because Robolectric records started activities
 * instead of launching them.
 */
package com.ralvenia.spotlight.jalise;

import static com.ralvenia.spotlight.jalise.ExploreTestSupport.lagoonBay;
import static com.ralvenia.spotlight.jalise.ExploreTestSupport.tap;
import static com.ralvenia.spotlight.jalise.ExploreTestSupport.text;
import static com.ralvenia.spotlight.jalise.ExploreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Explore by quick search or category (J7): the results list, its map, and the category screens that lead to it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectMatterListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        ExploreTestSupport.seedAndSync();
    }

    @Test
    public void quickSearchListsThePlacesInItsCategoriesAndSwitchesToTheMap() throws Exception {
        // The home tab's intent bar: "Cars" stands for the Automotive categories
        ExploreQuickSearch cars = CategoryManager.getInstance().getExploreForHome().get(1);
        // The controller is kept so the lifecycle can be driven below.
        ActivityController<SubjectMatterListActivity> screen = Robolectric.buildActivity(SubjectMatterListActivity.class, explore(cars, lagoonBay())).setup();
        SubjectMatterListActivity list = screen.get();
        RecyclerView places = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitFor(() -> text(places).contains("Lagoon Garage"));
        assertTrue(text(places).contains("Mechanic"));
        // Leaving the screen and coming back keeps the page as it was, ranked from 1
        String shown = text(places);
        // A full pause, stop, restart and resume cycle, then idling. The list text must match what
        // was shown before.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(places));
        assertFalse(text(places).contains("Lagoon Cafe"));
        // "Just show me" narrows to one of the categories
        tap(places, "Taxi");
        assertEquals("cat-taxi", ((Category) next().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedTag")).getUniqueID());

        // The map is a fragment tagged tag_property_map inside map_container.
        shadowOf(list).clickMenuItem(R.id.menu_explore_map);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("tag_property_map"));
        assertTrue(text(list.findViewById(R.id.map_container)).contains("Lagoon Garage"));
        assertTrue(text(list.findViewById(R.id.map_container)).contains("(5.00 from 1 user)"));
        // Back hides the map container rather than leaving the list screen.
        list.onBackPressed();
        assertEquals(View.GONE, list.findViewById(R.id.map_container).getVisibility());
    }

    @Test
    public void eachQuickSearchOfTheHomeTabListsThePlacesOfItsCategories() throws Exception {
        // Entry i of getExploreForHome must list places[i]. Index 1 is Cars, matching Lagoon
        // Garage above.
        String[] places = {"Lagoon Hair Studio", "Lagoon Garage", "Lagoon Plumbing"};
        for (int i = 0; i < places.length; i++) {
            String place = places[i];
            RecyclerView list = (RecyclerView) open(SubjectMatterListActivity.class,
                    explore(CategoryManager.getInstance().getExploreForHome().get(i), lagoonBay())).findViewById(R.id.recycler_view);
            // place is a local for each iteration, so the lambda captures the current value.
            waitFor(() -> text(list).contains(place));
            assertFalse(text(list).contains("Lagoon Cafe"));
        }
    }

    @Test
    public void aPlaceWithNothingNearbyShowsThatNoPlacesWereFound() throws Exception {
        // A point far from lagoonBay, with no seeded places near it.
        Address farAway = new Address(Locale.UK);
        farAway.setLatitude(-45.0);
        farAway.setLongitude(-120.0);
        SubjectMatterListActivity list = open(SubjectMatterListActivity.class,
                explore(CategoryManager.getInstance().getExploreForHome().get(1), farAway));
        waitFor(() -> text(list.findViewById(android.R.id.empty)).contains(list.getString(R.string.explore_no_results)));
    }

    @Test
    public void aCategoryOpensItsPlacesAndItsReviewedPlacesOpenTheirReviews() throws Exception {
        // No category extra is given, so the screen opens on the tree's top level.
        Intent all = new Intent(RuntimeEnvironment.getApplication(), CategoryNavigateActivity.class);
        all.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", lagoonBay());
        RecyclerView tree = (RecyclerView) open(CategoryNavigateActivity.class, all).findViewById(R.id.recycler_view);
        waitFor(() -> text(tree).contains("Automotive"));
        tap(tree, "Automotive");
        RecyclerView automotive = (RecyclerView) open(CategoryNavigateActivity.class, next()).findViewById(R.id.recycler_view);
        waitFor(() -> text(automotive).contains("Mechanic"));
        // The Mechanic row shows its review count of 1 on the line after its name.
        assertTrue(text(automotive).contains("Mechanic\n1 reviews"));
        tap(automotive, "Mechanic");
        RecyclerView places = (RecyclerView) open(SubjectMatterListActivity.class, next()).findViewById(R.id.recycler_view);
        waitFor(() -> text(places).contains("Lagoon Garage"));
        assertFalse(text(places).contains("Lagoon Cafe"));

        Intent tags = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class);
        // TagListActivity is started directly with the top category read from the device database.
        tags.putExtra("com.ralvenia.spotlight.jalise.intent.clickedTag", topCategory("cat-auto"));
        RecyclerView subcategories = (RecyclerView) open(TagListActivity.class, tags).findViewById(R.id.recycler_view);
        waitFor(() -> text(subcategories).contains("Mechanic"));
        tap(subcategories, "Mechanic");
        Activity reviewed = open(TagReviewListActivity.class, next());
        waitFor(() -> text(reviewed.findViewById(R.id.recycler_view)).contains("Lagoon Garage"));
        // Clicking the statistics panel opens the list of reviews for that place.
        reviewed.findViewById(R.id.reviews_statistics_panel).performClick();
        Activity reviews = open(ListOfReviewsActivity.class, next());
        waitFor(() -> text(reviews.findViewById(R.id.recycler_view)).contains("Fixed my brakes in an hour"));
    }

    /**
     * The explicit component lets open's class check pass.
     */
    private static Intent explore(ExploreQuickSearch quickSearch, Address address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectMatterListActivity.class);
        intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", quickSearch);
        intent.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", address);
        return intent;
    }

    private static Category topCategory(String id) {
        // Scans only the list getHierchialCategory returns, without descending into children, and
        // fails the test if the id is absent.
        for (Category category : PCCDbSource.getInstance().getHierchialCategory()) {
            if (id.equals(category.getUniqueID())) return category;
        }
        throw new AssertionError("no category " + id);
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Checks the intent's target first, so a wrong navigation fails with both class names in
        // the message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next() {
        // Takes the oldest activity start that Robolectric has recorded. A null means the tap
        // started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return intent;
    }
}
