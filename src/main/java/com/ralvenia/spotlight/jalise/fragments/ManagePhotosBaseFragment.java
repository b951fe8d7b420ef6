/*
 * Base for photo management screens, wiring itself as the PhotoRearranger's drag, multi-select and
 * single-select listener. It counts selected photos while a contextual ActionMode for removal is
 * open and shows that count as the mode's title. It saves the mode flag, count and camera file
 * path, and reopens the mode after recreation. It registers with the upload event bus between
 * onResume and onPause to show progress. Subclasses supply the layout, a pre-draw hook and
 * visibility changes driven by the local photo count.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.syncadapter.GroupPhotoUploadService;
import com.ralvenia.spotlight.jalise.syncadapter.PhotoUploadService;
import com.ralvenia.spotlight.jalise.ui.views.PhotoRearranger;

import java.io.File;

/**
 * A base class for user photo fragments
 */
public abstract class ManagePhotosBaseFragment extends Fragment
        implements ActionMode.Callback,
        PhotoRearranger.DragAndDropListener,
        PhotoRearranger.MultiSelectListener,
        PhotoRearranger.SingleSelectListener {

    /**
     * Tag for finding a previously shown dialog so it can be removed.
     */
    private static final String TAG_DIALOG_FRAGMENT = "dialog";
    protected static final String ARGS_PHOTO_FROM_CAMERA = "photo_from_camera";
    protected static final String SAVED_REMOVE_PHOTOS_MODE = "remove_photos_mode";
    protected static final String SAVED_MULTI_SELECT_COUNT = "multi_select_count";

    protected static final int REQUEST_CODE_SELECT_PICTURE = 2;
    protected static final int REQUEST_CODE_DELETE_PHOTO = 3;

    protected PhotoRearranger mPhotoRearranger;
    protected File mPhotoFromCamera;
    protected ActionMode mRemovePhotosMode;
    /**
     * Kept in step with the rearranger: onSelect adds one, onDeselect subtracts one, and
     * onDestroyActionMode resets it to zero.
     */
    protected int mMultiSelectCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getInflatedLayout(inflater, container);

        // The layout from getInflatedLayout must contain a PhotoRearranger with this id.
        mPhotoRearranger = (PhotoRearranger) rootView.findViewById(R.id.photo_rearranger);
        mPhotoRearranger.setDragAndDropListener(this);
        mPhotoRearranger.setMultiSelectListener(this);
        mPhotoRearranger.setSingleSelectListener(this);

        addPreDrawListener();

        if (savedInstanceState != null) {
            // After recreation, the saved count is restored before the mode reopens, so
            // updateSelectionCount titles the new mode with the old number.
            if (savedInstanceState.getBoolean(SAVED_REMOVE_PHOTOS_MODE)) {
                mMultiSelectCount = savedInstanceState.getInt(SAVED_MULTI_SELECT_COUNT);
                mRemovePhotosMode = getActivity().startActionMode(this);
                updateSelectionCount();
            }
        }

        return rootView;
    }

    @Override
    public void onDeselect() {
        mMultiSelectCount--;
        updateSelectionCount();
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Clearing the mode makes onSaveInstanceState record no open mode, and ending multi-select
        // returns the rearranger to normal selection.
        mRemovePhotosMode = null;
        mMultiSelectCount = 0;
        mPhotoRearranger.endMultiSelect();
    }

    @Override
    public void onDragStart() {
        // Hides the action bar while a photo is dragged.
        showActionBar(false);
    }

    @SuppressLint("CommitTransaction")
    public void onDroppedToRemove(final long idToRemove) {
        // Finds any dialog under the shared tag so the transaction can remove it before adding a
        // back stack entry.
        final Fragment oldDialog = getFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (oldDialog != null) {
            ft.remove(oldDialog);
        }

        ft.addToBackStack(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upload events reach this fragment only while it is resumed.
        PhotoUploadService.sEventBus.register(this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, pairing with the registration in onResume.
        PhotoUploadService.sEventBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onPhotoUploadStarted(final PhotoUploadService.PhotoUploadStartedEvent event) {
        showProgressSpinner(true);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The camera file path is saved only when a photo file is set.
        if (mPhotoFromCamera != null) {
            outState.putString(ARGS_PHOTO_FROM_CAMERA, mPhotoFromCamera.getAbsolutePath());
        }
        // The mode is stored as a flag because the ActionMode itself cannot go into a Bundle;
        // onCreateView reopens it from the flag.
        outState.putBoolean(SAVED_REMOVE_PHOTOS_MODE, mRemovePhotosMode != null);
        outState.putInt(SAVED_MULTI_SELECT_COUNT, mMultiSelectCount);
    }

    @Override
    public void onSelect() {
        mMultiSelectCount++;
        updateSelectionCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the count, title and visibilities each time the visibility hint changes.
        updatePhotoCount();
    }

    protected void showActionBar(final boolean show) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();

            if (!show) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    protected void showProgressSpinner(final boolean visible) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(visible);
        }
    }

    protected void updatePhotoCount() {
        if (getActivity() != null) {
            // The rearranger's local count drives both the subclass's visibility changes and the
            // plural action bar title.
            final int newPhotoCount = mPhotoRearranger.getLocalPhotoCount();
            setVisibilities(newPhotoCount);

            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(
                        getResources().getQuantityString(R.plurals.photos, newPhotoCount, newPhotoCount)
                );
            }

            // The spinner reflects GroupPhotoUploadService's static uploading flag.
            showProgressSpinner(GroupPhotoUploadService.sIsCurrentlyUploading);
        }
    }

    public void updateSelectionCount() {
        // Only an open removal mode gets the plural count title.
        if (mRemovePhotosMode != null) {
            mRemovePhotosMode.setTitle(
                    getResources().getQuantityString(
                            R.plurals.selected,
                            mMultiSelectCount,
                            mMultiSelectCount
                    )
            );
        }
    }

    /**
     * Hooks each subclass supplies: a pre-draw setup, the inflated root layout, and visibility
     * changes for a given photo count.
     */
    protected abstract void addPreDrawListener();
    protected abstract View getInflatedLayout(LayoutInflater inflater, ViewGroup container);
    public abstract void setVisibilities(int newPhotoCount);
}
