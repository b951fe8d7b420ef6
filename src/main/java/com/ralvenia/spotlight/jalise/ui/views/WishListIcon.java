/*
 * An ImageView that shows a selected or unselected icon for a bound SubjectMatter and keeps its
 * accessibility description in step. Styled attributes read in init supply the two drawable
 * resources and optional tint colors. bind stores the listing, target collection and tracking
 * position, and refreshes the description and image only when the listing or collection differs
 * from before. The shown state comes from the isListingWishListed flag, which updateDrawable uses
 * to pick a drawable and optionally cross-fade from the opposite one. Clicks are debounced and
 * routed to onIconClicked, while wish-list change notifications redraw and call the status
 * listener only when the flag flips.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.Likes.WishListsChangedListener;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.animations.DebouncingOnClickListener;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;

import java.util.Collection;
import java.util.List;

public class WishListIcon extends ImageView implements WishListsChangedListener{

    /**
     * Duration of the TransitionDrawable cross-fade in updateDrawable, in milliseconds.
     */
    private static final int CROSS_FADE_DURATION_MILLIS = 250;

    private boolean autoAddToRecentWishList = true;

    /**
     * Whether onWishListStatusChange animates; bind and onAttachedToWindow always redraw without
     * animation.
     */
    private boolean crossFade;

    /**
     * Decides which drawable is shown and whether the description uses the add or the remove
     * string.
     */
    private boolean isListingWishListed;

    private OnWishListStatusChangeListener listener;

    private SubjectMatter listing;

    /**
     * Tint color resource for the selected drawable; 0 means the resource is drawn untinted.
     */
    private int selectedColor;

    private int selectedResource;

    private String trackingPosition;

    private int unselectedColor;

    private int unselectedResource;

    /**
     * Target collection; when null, a click on an unlisted icon goes to openPickWishListActivity.
     */
    private Collection wishListToModify;

    //region Constructor
    public WishListIcon(Context context) {
        this(context, null);
    }

    public WishListIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init runs once per instance, with a null AttributeSet
     * and style 0 when the view is built from code.
     */
    public WishListIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }
    //endregion

    //region Private Methods
    private Drawable getUnselectedDrawable() {
        int resourceId = getUnselectedResource();
        int tintColor = getUnselectedColor();

        // A tint of 0 means no color was configured, so the plain resource is loaded; otherwise
        // ColorizedDrawable builds a tinted copy.
        if (tintColor == 0) {
            return ResourcesCompat.getDrawable(getResources(), resourceId, null);
        }

        return ColorizedDrawable.forIdWithColor(getContext(), resourceId, tintColor);
    }

    private boolean isDifferent(Object oldObj, Object newObj) {
        // Null-aware inequality: null against null is unchanged, null against anything else is
        // changed, otherwise equals decides, so two equal but distinct SubjectMatter objects count
        // as unchanged.
        return oldObj == null ? newObj != null : !oldObj.equals(newObj);
    }

    private void updateAccessibilityText() {
        final String text;

        // Without a listing there is no name to format, so a fixed label is used.
        if (listing == null) {
            text = getResources().getString(R.string.save_to_contacts);
        } else {
            int resourceId = R.string.add_like;

            if (isListingWishListed) {
                resourceId = R.string.remove_like;
            }

            final String wishListName;

            if (wishListToModify != null) {
                wishListName = "";
            } else {
                wishListName = "";
            }

            // The chosen add or remove string is formatted with the listing's name and a wish list
            // name as its two arguments.
            text = getResources().getString(resourceId, listing.getSubjectmattername(), wishListName);
        }

        setContentDescription(text);
    }

    private void updateWishListedStatus() {
        updateAccessibilityText();
    }
    //endregion

    //region Public Methods
    public void bind(SubjectMatter listing, Collection wishListToModify, String trackingPosition) {
        // Change detection covers only the listing and the collection; a new trackingPosition
        // alone is stored without any redraw.
        boolean listingChanged = isDifferent(listing, this.listing);

        listingChanged |= isDifferent(wishListToModify, this.wishListToModify);

        this.listing = listing;
        this.trackingPosition = trackingPosition;
        this.wishListToModify = wishListToModify;

        // Skipping the refresh when nothing changed avoids rebuilding the drawable and description
        // on repeated binds with the same data.
        if (listingChanged) {
            updateWishListedStatus();
            updateDrawable(false);
        }
    }

    public void bind(SubjectMatter listing, String trackingPosition) {
        // Binds with no target collection, so clicking an unlisted icon opens the picker.
        bind(listing, null, trackingPosition);
    }

    public SubjectMatter getListing() {
        return listing;
    }

    protected int getSelectedColor() {
        return selectedColor;
    }

    protected Drawable getSelectedDrawable() {
        int resourceId = getSelectedResource();
        int tintColor = getSelectedColor();

        // Same tint rule as getUnselectedDrawable: 0 loads the untinted resource.
        if (tintColor == 0) {
            return ResourcesCompat.getDrawable(getResources(), resourceId, null);
        }

        return ColorizedDrawable.forIdWithColor(getContext(), resourceId, tintColor);
    }

    protected int getSelectedResource() {
        return selectedResource;
    }

    protected int getUnselectedColor() {
        return unselectedColor;
    }

    protected int getUnselectedResource() {
        return unselectedResource;
    }

    protected void init(Context context, AttributeSet attrs) {
        setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View v) {
                        onIconClicked();
                    }
                });

        // Styleables
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WishListIcon, 0, 0);

        this.selectedResource = attributes.getResourceId(2, R.drawable.wishlist_heart_selected);
        this.unselectedResource = attributes.getResourceId(3, R.drawable.wishlist_heart_unselected);

        // Tints are read as resource ids, so an absent attribute yields 0, which the drawable
        // getters treat as no tint.
        this.selectedColor = attributes.getResourceId(0, 0);
        this.unselectedColor = attributes.getResourceId(1, 0);

        // The TypedArray is recycled once its values have been copied into fields.
        attributes.recycle();

        // In the layout editor only the selected image is set, because onAttachedToWindow skips
        // its refresh in edit mode.
        if (isInEditMode()) {
            setImageResource(getSelectedResource());
        }
    }

    public boolean isListingWishListed() {
        return isListingWishListed;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        // Refreshes without animation on every attach, so a reattached view reflects the current
        // flag and resources.
        updateWishListedStatus();
        updateDrawable(false);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void onIconClicked() {
        // Only an unlisted icon with no target collection acts, by opening the picker; every other
        // combination returns without changing anything.
        if (isListingWishListed) {
            if (wishListToModify != null) {
                return;
            }

        } else {
            if (wishListToModify == null) {
                openPickWishListActivity();
            }
        }
    }

    protected void onWishListStatusChange() {
        // Uses the crossFade setting, unlike bind and attach, which never animate.
        updateDrawable(crossFade);

        if (listener != null) {
            listener.onWishListStatusChange(this);
        }
    }

    @Override
    public void onWishListsChanged(List<Collection> wishLists) {
        // The old flag is captured first, so the redraw and listener call happen only when the
        // status actually flips, for example from false to true, and not on every list change.
        boolean wasListingWishListed = isListingWishListed;

        updateWishListedStatus();

        if (wasListingWishListed != isListingWishListed) {
            onWishListStatusChange();
        }
    }

    protected void openPickWishListActivity() {
    }

    /**
     * Clears the binding and the listener but leaves the current drawable, crossFade, colors and
     * resources as they were; the next bind compares against null, so any non-null listing counts
     * as changed.
     */
    public void reset() {
        listener = null;
        listing = null;
        wishListToModify = null;
        trackingPosition = null;
        isListingWishListed = false;
    }

    public void setAutoAddToRecentWishList(boolean autoAdd) {
        this.autoAddToRecentWishList = autoAdd;
    }

    public void setCrossFade(boolean shouldCrossFade) {
        this.crossFade = shouldCrossFade;
    }

    public void setOnWishListStatusChangeListener(OnWishListStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedResource(int selectedResource) {
        this.selectedResource = selectedResource;
    }

    public void setUnselectedResource(int unselectedResource) {
        this.unselectedResource = unselectedResource;
    }

    protected void updateDrawable(boolean animate) {
        Drawable newDrawable;

        if (isListingWishListed) {
            newDrawable = getSelectedDrawable();
        } else {
            newDrawable = getUnselectedDrawable();
        }

        // The old drawable is rebuilt from the opposite state rather than taken from what is on
        // screen, so the fade always runs between the two state images.
        if (animate) {
            Drawable oldDrawable;

            if (isListingWishListed) {
                oldDrawable = getUnselectedDrawable();
            } else {
                oldDrawable = getSelectedDrawable();
            }

            Drawable[] drawables = { oldDrawable, newDrawable };

            TransitionDrawable transition = new TransitionDrawable(drawables);

            transition.setCrossFadeEnabled(true);
            // Fades from layer 0, the old state, to layer 1, the new state; cross-fade mode also
            // fades the old layer out as the new one fades in.
            transition.startTransition(CROSS_FADE_DURATION_MILLIS);

            newDrawable = transition;
        }

        setImageDrawable(newDrawable);
    }
    //endregion

    public static interface OnWishListStatusChangeListener {
        void onWishListStatusChange(WishListIcon icon);
    }
}
