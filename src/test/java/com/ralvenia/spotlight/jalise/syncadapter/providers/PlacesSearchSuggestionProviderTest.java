package com.ralvenia.spotlight.jalise.syncadapter.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.ExploreTestSupport;
import com.ralvenia.spotlight.jalise.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Place search (J9): the address suggestions that the address screen asks for, answered by the server's place search. */
@RunWith(RobolectricTestRunner.class)
public class PlacesSearchSuggestionProviderTest {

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
    public void aPlaceQueryListsTheMatchingPlacesWithOrWithoutTheUsersLocation() {
        for (String query : new String[]{"harbour road", "harbour road\u000062.0,-6.78"}) {
            try (Cursor places = suggestions(query)) {
                assertEquals(1, places.getCount());
                places.moveToFirst();
                assertEquals("12 Harbour Road", places.getString(places.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                assertEquals("Lagoon Bay", places.getString(places.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
                assertEquals("12 Harbour Road, Lagoon Bay", places.getString(places.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                assertTrue(places.getString(places.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)).length() > 0);
            }
        }
    }

    @Test
    public void aPlaceQueryWithoutMatchListsNothing() {
        try (Cursor places = suggestions("Zqxv Lane")) {
            assertEquals(0, places.getCount());
        }
    }

    /** As the address screen asks: the text (and the user's position after a NUL) appended unencoded. */
    private static Cursor suggestions(String query) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.airbnb.android.contentproviders.PlacesSearchSuggestionProvider/address/" + query),
                PlacesSearchSuggestionProvider.SEARCH_SUGGEST_COLUMNS_ADDRESS, null, null, null);
    }
}
