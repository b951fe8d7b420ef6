/*
 * Adds the search toolbar widget to an AppCompatActivity's options menu setup.
 */
package com.ralvenia.spotlight.jalise.search.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.search.ui.ToolbarSearch;

public class SearchUIUtils {
    interface SearchToolbarCallback {

    }

    /**
     * Inflates the menu into the given Menu, then makes sure the toolbar contains a ToolbarSearch,
     * inflating the toolbar_search layout into it when none is found; nothing more happens if the
     * activity has no toolbar.
     */
    public static <SearchContext extends AppCompatActivity> void addSearchToolbar(SearchContext context, Menu menu) {
        context.getMenuInflater().inflate(R.menu.browsable_listings, menu);

        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ToolbarSearch search = (ToolbarSearch) toolbar.findViewById(R.id.toolbar_search);
            if (search == null) {
                LayoutInflater.from(context).inflate(R.layout.toolbar_search, toolbar);
                search = (ToolbarSearch) toolbar.findViewById(R.id.toolbar_search);
            }
        }
    }
}
