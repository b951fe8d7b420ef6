/*
 * Binds one listing to views that the constructor finds once and keeps, and forwards every tap to
 * a ListingDetailsOnClickListeners. A caller creates it with the inflated root view, then calls
 * updateWithListing whenever the listing or its saved state changes. The presenter keeps no expand
 * flag of its own. The read-more tap asks the listener for the new flag, and updateWithListing
 * reads it from the state, so both paths redraw through showDescriptionExpanded.
 */
package com.ralvenia.spotlight.jalise.presenters;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.PropertyImagesViewPagerAdapter;
import com.ralvenia.spotlight.jalise.fragments.ListingDetailsOnClickListeners;
import com.ralvenia.spotlight.jalise.fragments.ListingDetailsState;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.views.ClickableViewPager;
import com.ralvenia.spotlight.jalise.ui.views.ListingDescriptionLayout;
import com.ralvenia.spotlight.jalise.ui.widget.map.StaticMapView;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

/**
 * Fills the views of NewListingDetailsFragment (photo pager, header, description, map, reviews
 * link) from a listing and its state, and routes their clicks to ListingDetailsOnClickListeners.
 */
public class ListingDetailsPresenter {

    private final View header;
    private final TextView title;
    private final TextView subtitle;
    private final ListingDescriptionLayout description;
    private final TextView readMore;
    private final StaticMapView staticMap;
    private final ClickableViewPager viewPager;
    private final ListingDetailsOnClickListeners clickListeners;

    /**
     * The layout must contain every id looked up here, because the listeners are attached to these
     * views right away and a missing one fails at once.
     */
    public ListingDetailsPresenter(View view, final ListingDetailsOnClickListeners clickListeners) {
        this.clickListeners = clickListeners;
        header = view.findViewById(R.id.listing_details_header);
        title = (TextView) view.findViewById(R.id.listing_title);
        subtitle = (TextView) view.findViewById(R.id.listing_subtitle);
        description = (ListingDescriptionLayout) view.findViewById(R.id.listing_description);
        readMore = (TextView) view.findViewById(R.id.read_more_description);
        staticMap = (StaticMapView) view.findViewById(R.id.static_map);
        viewPager = (ClickableViewPager) view.findViewById(R.id.view_pager_property_images);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onClickHeader();
            }
        });
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides the new expanded flag and returns it; the presenter only
                // redraws from that answer.
                showDescriptionExpanded(clickListeners.onClickReadMoreOrShowLessDescription());
            }
        });
        staticMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onClickMap();
            }
        });
        view.findViewById(R.id.see_all_reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onClickSeeAllReviews();
            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index of the page showing at the moment of the tap, so the listener
                // knows which photo was touched.
                clickListeners.onClickViewPager(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Returns the same pager whose current item is passed to onClickViewPager.
     */
    public ViewPager viewPager() {
        return viewPager;
    }

    public View getHeader() {
        return header;
    }

    /**
     * A null state counts as the initial one: description collapsed.
     */
    public void updateWithListing(SubjectMatter listing, ListingDetailsState state) {
        // A null listing leaves every view as it was.
        if (listing == null) {
            return;
        }
        title.setText(listing.getSubjectmattername());
        subtitle.setText(listing.getAddress());
        // Hides the subtitle when the address is null or empty, so it takes no room.
        MiscUtils.setVisibleIf(subtitle, !TextUtils.isEmpty(listing.getAddress()));

        // Gives the pager a new adapter built from the given listing on every update.
        viewPager.setAdapter(new PropertyImagesViewPagerAdapter(listing));

        description.setListing(listing);
        // Runs after setListing, so canExpandDescription in showDescriptionExpanded checks the new
        // text and not the old.
        showDescriptionExpanded(state != null && state.hasExpandedDescription());

        // The map needs both coordinates; without them it stays hidden.
        boolean hasLocation = !TextUtils.isEmpty(listing.getLatitude()) && !TextUtils.isEmpty(listing.getLongitude());
        MiscUtils.setVisibleIf(staticMap, hasLocation);
        if (hasLocation) {
            // Only set up when both coordinates are present.
            staticMap.setUpForListing(listing, true);
        }
    }

    private void showDescriptionExpanded(boolean expanded) {
        description.setCollapsed(!expanded);
        // Read-more shows only when the description can expand; its label follows the flag, "show
        // less" when expanded and "read more" when collapsed.
        MiscUtils.setVisibleIf(readMore, description.canExpandDescription());
        readMore.setText(expanded ? R.string.listing_show_less : R.string.listing_read_more);
    }

    public void onSharePressed() {
        // Sharing happens through the click listener, like every other action here.
        clickListeners.onClickShare();
    }
}
