package com.ralvenia.spotlight.jalise.fragments;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer. The main screen builds its drawer from a NavigationView with the menu
 * drawer_view; its hosts implement the callbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
