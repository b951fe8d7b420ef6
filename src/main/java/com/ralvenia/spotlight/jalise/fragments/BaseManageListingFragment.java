/*
 * Base for listing-editing fragments whose host must implement ManageListingTransitions, which is
 * checked when the fragment is attached. On every resume it pulls the current listing from the
 * host, caches it and passes it to updateViews for subclasses to redraw; edits go back through
 * updateField. setupPhotosView binds a photo area and sizes it to two thirds of its width.
 * updatePhotoDetails then switches that area between an add-photo prompt and the main photo with a
 * count.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.fragments.interfaces.ManageListingTransitions;
import com.ralvenia.spotlight.jalise.fragments.interfaces.OnBackListener;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;

public class BaseManageListingFragment extends Fragment implements OnBackListener {

    /**
     * Host activity, set in onAttach; listing reads and writes go through it.
     */
    protected ManageListingTransitions mTransitions;
    private SubjectMatter mListing;

    private View mPhotoStack;
    private AirImageView mMainPhoto;
    private TextView mPhotoCount;
    private View mAddPhotoIndicator;
    private View mPhotoCountIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ManageListingTransitions) {
            mTransitions = (ManageListingTransitions) activity;
        } else {
            // Thrown at attach time, so the wrong host type fails before any listing call.
            throw new IllegalArgumentException(activity.toString() + " must implement " + ManageListingTransitions.class.getSimpleName());
        }
    }

    /**
     * Subclasses override this; the base returns false.
     */
    @Override
    public boolean onBackPressed() {
        // Override in subclass
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public AppCompatActivity getAppCompatActivity() {
        return ((AppCompatActivity) getActivity());
    }

    public ActionBar getActionBar() {
        return getAppCompatActivity().getSupportActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made while another screen was showing appear here.
        updateListingFromActivity();
    }

    protected void setListingObject(SubjectMatter listing) {
        mListing = listing;
    }

    protected SubjectMatter getListing() {
        return mListing;
    }

    protected void setupPhotosView(View rootView, SubjectMatter listing, View.OnClickListener photosListener) {
        final View photoGroup = rootView.findViewById(R.id.photo_group);

        // The width is known only after layout, so the height is set on the first pre-draw and the
        // listener removes itself so it runs once. A width of 900 gives photo group and main photo
        // a height of 600.
        photoGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                photoGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                photoGroup.getLayoutParams().height = (int) (photoGroup.getWidth() * (2f / 3f));
                mMainPhoto.getLayoutParams().height = photoGroup.getLayoutParams().height;
                return true;
            }
        });


        photoGroup.setOnClickListener(photosListener);

        mMainPhoto = (AirImageView) rootView.findViewById(R.id.img_photo);
        mPhotoCount = (TextView) rootView.findViewById(R.id.photo_count);

        mAddPhotoIndicator = photoGroup.findViewById(R.id.photo_add_indicator);
        mPhotoCountIndicator = photoGroup.findViewById(R.id.photo_count_indicator);
        mPhotoStack = photoGroup.findViewById(R.id.img_photo_stack);

        // Must come after the lookups above, since updatePhotoDetails uses those fields; calling
        // it before setupPhotosView would find them unset.
        updatePhotoDetails(listing);

        // Copies the layout's current height now; the pre-draw listener replaces it with the
        // computed one.
        mMainPhoto.getLayoutParams().height = photoGroup.getLayoutParams().height;

    }

    protected void updatePhotoDetails(SubjectMatter listing) {
        // With no pictures, only the add indicator shows and the image is cleared; otherwise the
        // URL is loaded and the plural count text is set, for example for 3 photos. The stack
        // stays hidden in both cases.
        if (listing.getPictureCount() == 0) {
            mAddPhotoIndicator.setVisibility(View.VISIBLE);
            mPhotoCountIndicator.setVisibility(View.GONE);
            mPhotoStack.setVisibility(View.GONE);
            mMainPhoto.setImageBitmap(null);
        } else {
            mAddPhotoIndicator.setVisibility(View.GONE);
            mPhotoCountIndicator.setVisibility(View.VISIBLE);
            mPhotoStack.setVisibility(View.GONE);
            mMainPhoto.setImageUrl(listing.getPictureUrl());
            mPhotoCount.setText(getActivity().getResources().getQuantityString(R.plurals.photos, listing.getPictureCount(), listing.getPictureCount()));
        }
    }

    protected void updateViews(SubjectMatter listing) {
        // Override in child method
    }

    protected void updateField(String key, Object value) {
        mTransitions.updateField(key, value);
    }

    /**
     * Throws IllegalStateException when the host has no listing, so updateViews never receives
     * null.
     */
    public SubjectMatter updateListingFromActivity() {
        mListing = mTransitions.getListingObject();
        if (mListing != null) {
            updateViews(mListing);
        } else {
            throw new IllegalStateException("Listing is null");
        }

        return mListing;
    }
}
