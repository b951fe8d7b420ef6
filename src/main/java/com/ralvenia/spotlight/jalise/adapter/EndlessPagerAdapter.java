package com.ralvenia.spotlight.jalise.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.utils.CircularArrayList;

/**
 * Pager adapter over a {@link CircularArrayList} of listings whose pages are views. With endless
 * paging on, the page count runs past the list (the list wraps positions) and grows as the user
 * pages on; with it off, there is one page per listing.
 */
public abstract class EndlessPagerAdapter extends PagerAdapter {
    protected CircularArrayList<? extends SubjectMatterSearchResult> mListings;
    protected boolean mEndlessEnabled = true;
    private int mEndlessCount;

    public EndlessPagerAdapter(CircularArrayList<? extends SubjectMatterSearchResult> listings) {
        mListings = listings;
        mEndlessCount = listings.size() * 2;
    }

    public void setItems(CircularArrayList<? extends SubjectMatterSearchResult> listings) {
        mListings = listings;
        mEndlessCount = listings.size() * 2;
        notifyDataSetChanged();
    }

    /**
     * In endless mode, adds another round of the listings once the given page is in the last one.
     */
    protected void autoResize(int position) {
        if (mEndlessEnabled && position >= mEndlessCount - mListings.size()) {
            mEndlessCount += mListings.size();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mEndlessEnabled ? mEndlessCount : mListings.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
