/*
 * A card view that shows a search result's photo, name, subtitle and wishlist heart, or a gray
 * placeholder while no result is bound. `bind` fills the views from a result and turns clicks on;
 * `bindPlaceholder` clears the result and turns them off. Click listeners are attached to the
 * touch overlay instead of the card itself. Layout params are capped by a max width read from the
 * XML attributes during construction.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;

public class ListingCardView extends RelativeLayout implements View.OnClickListener{

    AirImageView listingPhoto;
    TextView listingSubtitle;
    TextView listingTitle;
    WishListIcon wishlistButton;
    PCCImageView hostPhoto;
    View touchOverlay;
    View listingDetailsBox;
    /**
     * Pixel cap from the `maxWidth` attribute, or Integer.MAX_VALUE when there are no attrs, which
     * means no cap.
     */
    private int maxWidth;
    /**
     * Null while the placeholder is shown, and `onClick` checks for that.
     */
    private SubjectMatterSearchResult listing;

    public ListingCardView(Context context) {
        this(context, null);
    }

    public ListingCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Because attachToRoot is true, the layout's children are added to this card and the
        // lookups below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.listing_card, this, true);
        listingDetailsBox = view.findViewById(R.id.details_box);
        listingPhoto = (AirImageView) view.findViewById(R.id.listing_image);
        listingSubtitle = (TextView) view.findViewById(R.id.grid_item_listing_subtitle);
        listingTitle = (TextView) view.findViewById(R.id.grid_item_listing_name);
        touchOverlay = view.findViewById(R.id.touch_overlay);
        wishlistButton = (WishListIcon) view.findViewById(R.id.wishlist_heart);
        hostPhoto = (PCCImageView) view.findViewById(R.id.host_photo);

        if (listingDetailsBox != null) {
            // Only the left padding is set to zero; top, right and bottom keep the layout's
            // values.
            listingDetailsBox.setPadding(0, listingDetailsBox.getPaddingTop(), listingDetailsBox.getPaddingRight(), listingDetailsBox.getPaddingBottom());
        }
        // `setLayoutParams` caps the width with this value.
        maxWidth = MaxWidthUtils.getMaxWidth(context, attrs);
        // The gray background shows behind the photo until an image is drawn.
        listingPhoto.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c_gray_5));
    }

    public void bind(SubjectMatterSearchResult listing) {
        this.listing = listing;
        listingPhoto.setImageUrl(listing.getPictureUrl());
        // Clears the gray bar that `bindPlaceholder` sets on the title.
        listingTitle.setBackgroundColor(Color.TRANSPARENT);
        listingTitle.setText(listing.getSubjectmattername());
        // The format string takes two arguments: the title and the ratings count.
        listingSubtitle.setText(getResources().getString(R.string.bullet_with_space_parameterized, listing.getTitle(), listing.getRatingsCount()));
        wishlistButton.setVisibility(VISIBLE);
        wishlistButton.bind(listing, "guest_home");
        // Goes through the override below, so the touch overlay receives the clicks.
        setOnClickListener(this);
        touchOverlay.setContentDescription(listing.getSubjectmattername());
    }

    /**
     * Sets view to loading state where views will either just display placeholder images or nothing at all.
     */
    public void bindPlaceholder() {
        listing = null;
        // The blank spaces give the title a width, so its gray background draws as a bar.
        listingTitle.setText("                    ");
        listingTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c_gray_5));
        wishlistButton.setVisibility(View.GONE);
        setOnClickListener(null);
    }

    public void enableOneClickWishList(boolean autoAddToRecentWishList) {
        wishlistButton.setAutoAddToRecentWishList(autoAddToRecentWishList);
    }

    @Override public void onClick(View v) {
        if (listing != null) {
            getContext();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Caps the incoming width before the superclass stores the params.
        super.setLayoutParams(MaxWidthUtils.adjustLayoutParams(getResources(), params, maxWidth));
    }

    /**
     * Sends every listener to the touch overlay, so taps land on the overlay rather than the card.
     */
    @Override public void setOnClickListener(OnClickListener l) {
        touchOverlay.setOnClickListener(l);
    }
}
