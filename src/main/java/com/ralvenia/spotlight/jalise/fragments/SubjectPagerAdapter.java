/*
 * Supplies a view pager with three pages, details, reviews and photos, and creates a fresh
 * fragment for each position it is asked about. FragmentPagerAdapter keeps the fragments it has
 * created in the fragment manager, so getItem runs only when a page is first needed. Page titles
 * follow the same position order as getItem.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter for the details, reviews and photos pages
 */
public class SubjectPagerAdapter extends FragmentPagerAdapter {
    /**
     * The count of 3 matches cases 0 to 2 in getItem and getPageTitle.
     */
    private int NUM_PAGES = 3;
    Context context;

    public SubjectPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new UnsubDetailsFragment();
                break;
            case 1:
                fragment = new UnsubReviewsFragment();
                break;
            case 2:
                fragment = new UnsubPhotosFragment();
                break;
            default:
                // A position outside 0 to 2 falls back to the details page.
                fragment = new UnsubDetailsFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Details";
            case 1:
                return "Reviews";
            case 2:
                return "Photos";
            default:
                // A position outside 0 to 2 gets an empty title.
                return "";
        }
    }

}
