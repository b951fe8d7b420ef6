/*
 * Click handlers for the listing details screen, reading the owning fragment's listing and state
 * fields directly. Each navigation handler returns early while the listing is null; otherwise it
 * starts an activity with an intent built from that listing. The description toggle works
 * differently: it swaps the fragment's immutable state for a rebuilt copy and reports the new
 * flag.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Intent;

import com.ralvenia.spotlight.jalise.ListingPicturesActivity;
import com.ralvenia.spotlight.jalise.PropertyMapActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;

import java.io.Serializable;

public final class ListingDetailsOnClickListeners {

    /**
     * Owning fragment; every handler reads its listing or state field, or starts activities
     * through it.
     */
    private final NewListingDetailsFragment fragment;

    ListingDetailsOnClickListeners(final NewListingDetailsFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * The only check is that the listing is not null.
     */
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
        // Map screen extras come from SubjectMatterMapFragment.bundleForListing with its flag set
        // to true.
        fragment.startActivity(new Intent(fragment.getActivity(), PropertyMapActivity.class)
                .putExtras(SubjectMatterMapFragment.bundleForListing(listing, true)));
    }

    public void onClickSeeAllReviews() {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), SubjectMatterActivity.class);
        // The listing is cast to Serializable to go into the intent, so a listing type that does
        // not implement it throws ClassCastException here.
        intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) listing);
        fragment.startActivity(intent);
    }

    public void onClickShare() {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
        fragment.startActivity(ListingPicturesActivity.intentForSharing(fragment.getActivity(), listing));
    }

    public boolean onClickReadMoreOrShowLessDescription() {
        // Flips the flag by building a changed copy of the state, leaving the old instance
        // untouched.
        fragment.state = fragment.state.toBuilder()
                .hasExpandedDescription(!fragment.state.hasExpandedDescription())
                .build();
        // Returns the flag after flipping, so the caller learns whether the description is now
        // expanded.
        return fragment.state.hasExpandedDescription();
    }

    public void onClickViewHostProfile() {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }

    }

    public void onClickViewPager(final int position) {
        final SubjectMatter listing = fragment.listing;

        if (!verifyListing(listing)) {
            return;
        }
        // The tapped pager position is passed along with the listing.
        fragment.startActivity(ListingPicturesActivity.intentForListing(fragment.getActivity(), listing, position));
    }
}
