package com.ralvenia.spotlight.jalise.fragments;

import com.ralvenia.spotlight.jalise.ListingPicturesActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;

/**
 * Click handlers for NewListingDetailsFragment. They read and write the fragment's listing and
 * state fields directly.
 */
public final class ListingDetailsOnClickListeners {

    private final NewListingDetailsFragment fragment;

    ListingDetailsOnClickListeners(final NewListingDetailsFragment fragment) {
        this.fragment = fragment;
    }


    private boolean verifyListing(final SubjectMatter listing) {
        if (listing == null) {
            return false;
        }

        return true;
    }

    public void onClickHeader() {
        fragment.animateExpandCardView();
    }

    public void onClickMap() {
        fragment.getActivity();
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
    }

    public void onClickSeeAllReviews() {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
    }

    public void onClickShare() {

    }

    public boolean onClickReadMoreOrShowLessDescription() {
        // The state is replaced through its builder rather than changed in place. The return value
        // is the new flag, true when the description is now expanded.
        fragment.state = fragment.state.toBuilder()
                .hasExpandedDescription(!fragment.state.hasExpandedDescription())
                .build();
        return fragment.state.hasExpandedDescription();
    }

    public void onClickViewHostProfile() {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }

    }

    /**
     * Opens the pictures screen at the tapped page position. With no listing nothing happens.
     */
    public void onClickViewPager(final int position) {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
        fragment.startActivity(ListingPicturesActivity.intentForListing(fragment.getActivity(), listing, position));
    }
}
