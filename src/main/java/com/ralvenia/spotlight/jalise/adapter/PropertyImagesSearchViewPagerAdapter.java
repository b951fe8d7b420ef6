package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.ui.widget.map.StaticMapView;

///////////////////////////////////////////////////////////////////////////////
// this adapter pages through a listing's images loaded from urls, with an optional
// static map as the first page.
//////////////////////////////////////////////////////////////////////////////////////////

public class PropertyImagesSearchViewPagerAdapter extends PagerAdapter {


    /**
     * Page index = picture index + mNumAdditionalPages. With the map shown, page 0 is the map and
     * page 1 shows picture 0.
     */
    private int mNumAdditionalPages = 0; // number of extra pages like a map page
    private int mMapPageIndex = -1; // index of the map page, -1 if none
    private final boolean mFade;
    private SubjectMatter mListing;
    private boolean mSameListing;
    private Drawable mBackgroundDrawable;


    // views created so far, keyed by page position
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * Without the map there are no extra pages, and page index equals picture index.
     */
    public PropertyImagesSearchViewPagerAdapter(SubjectMatter listing, boolean showMap, boolean fade) {
        mListing = listing;
        if (showMap) {
            mMapPageIndex = 0; // map page is first page
            mNumAdditionalPages = 1; // for one extra page for the map.
        }
        mFade = fade;
    }



    /**
     * One drawable instance is created lazily and shared as the background of every page.
     */
    private Drawable getBackgroundDrawable(final Context context) {
        if (mBackgroundDrawable == null) {
            mBackgroundDrawable = context.getResources().getDrawable(R.drawable.picture_pager_lines);
        }
        return mBackgroundDrawable;
    }
    private String getPictureUrl(int index) {
        return mListing.getPictureUrls().get(index);
    }
    private int getTotalPictures() {
        return mListing.getPictureUrls().size();
    }

    private View makeView(ViewGroup container, int position) {
        View view;
        if (position == mMapPageIndex) {
            view = new StaticMapView(container.getContext());
            // setBackground needs API 16; older versions show pages with no background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(getBackgroundDrawable(container.getContext()));
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } else {
            view = setupImageView(container);
        }

        // Cached so loadImage and unloadImage can find the view for this position later.
        mViews.put(position, view);
        return view;

    }

    private View setupImageView(ViewGroup container) {
        AirImageView imageView = new AirImageView(container.getContext());

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(getBackgroundDrawable(container.getContext()));
        }
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setFadeEnabled(mFade);
        return imageView;
    }
    private void setupStaticMapView(View view) {

        StaticMapView mapView = (StaticMapView) view;

        // don't set up the map view again if it is frozen or still loading
        if (!mapView.isFrozen() && !mapView.isLoadInProgress()) {
            mapView.setUpForListing(mListing);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropped from the cache so the next instantiateItem for this position builds a new view.
        mViews.remove(position);
    }
    //////////////////////////////////////////////////////////////////////////////////////
////////////// number of pictures plus the additional pages
    @Override
    public int getCount() {
        // For example, 5 pictures plus the map page gives 6 pages.
        return getTotalPictures() + mNumAdditionalPages;
    }
    //////////////////////////////////////////////////////////////////////////////////////

    /////// maps a page index to the picture index, skipping the additional pages.

    public int getImageIndex(int pageIndex) {
        // For example, page 3 with a map is picture 2. The map page gives -1, so this only suits
        // image pages.
        return pageIndex - mNumAdditionalPages;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page; POSITION_UNCHANGED keeps
        // them. mSameListing is updated by setListing and cleared by set.
        int position = POSITION_NONE;
        if (!mSameListing) {
                // If we are showing a different listing, tell the pager to refresh all of its views.
            position = POSITION_NONE;
        } else {
            position = POSITION_UNCHANGED;
        }

        return position;

    }

    public int getMapPageIndex() {
        return mMapPageIndex;
    }

    public int getNumAdditionalPages() {
        return mNumAdditionalPages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /** reuse the view for this position if it exists, otherwise create a new one
         * */
        View view = mViews.get(position);


        // loadImage may already have created and cached the view for this position, so that view
        // is the one added here.
        if (view == null) {
            view = makeView(container, position);
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////// loads the image or the map into the view for the given position.
    //////////////////////////////////////////////////////////////////////////////////////
    public void loadImage(ViewGroup container, int position) {
        // Can run before instantiateItem; the view it creates is cached and added to the container
        // later. Fading is switched off for images loaded this way.
        View background_view = mViews.get(position);

        if (background_view == null) {
            background_view = makeView(container, position);
        }
        if (background_view instanceof AirImageView) {

            int picture_index = getImageIndex(position);

            ((AirImageView) background_view).setFadeEnabled(false);

            ((AirImageView) background_view).setImageUrl(getPictureUrl(picture_index));
        } else if (background_view instanceof StaticMapView) {
            setupStaticMapView(background_view);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    /////// replaces the listing and drops all views when it differs from the current one
    //////////////////////////////////////////////////////////////////////////////////
    public void set(SubjectMatter listing) {
        // Equal listings are a no-op. A different one clears the view cache so every page is
        // rebuilt, and mSameListing is cleared.
        if (mListing == null || !mListing.equals(listing)) {
            mListing = listing;
            mSameListing = false;
            mViews.clear();
            notifyDataSetChanged();
        }
    }

    public void setListing(final SubjectMatter listing) {


        // remember whether the new listing has the same unique id as the current one
        mSameListing = mListing != null && mListing.getUniqueID().equals(listing.getUniqueID());
        mListing = listing;
        notifyDataSetChanged();
    }

    //////////////////////////////////////////////////////////////////////////////
    ////// thaws the static map view at the given position, if there is one.
    /////////////////////////////////////////////////////////////////////////////

    public void unloadImage(int position) {
        View background_view = mViews.get(position);
        // Only map pages are thawed; image pages and positions without a cached view are ignored.
        if (background_view != null && background_view instanceof StaticMapView) {
            ((StaticMapView) background_view).thaw();
        }
    }

}
