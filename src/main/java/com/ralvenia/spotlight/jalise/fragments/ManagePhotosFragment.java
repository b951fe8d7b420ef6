/*
 * Shows one listing's photos in a PhotoRearranger and keeps the listing's photo list, URL list and
 * count matching the on-screen order. The listing comes in as a Parcelable argument and is
 * replaced by the saved copy after recreation. It is swapped again when an upload event arrives on
 * the Guava EventBus or when captions are edited. A camera result adds a pending photo and starts
 * PhotoUploadService. Dragging can reorder photos, and an action mode removes several selected
 * photos at once.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.eventbus.Subscribe;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.Photo;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.syncadapter.PhotoUploadService;
import com.ralvenia.spotlight.jalise.ui.views.PhotoRearranger;
import com.ralvenia.spotlight.jalise.utils.CameraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ManagePhotosFragment extends ManagePhotosBaseFragment implements ActionMode.Callback,
    PhotoRearranger.SingleSelectListener, PhotoRearranger.MultiSelectListener, PhotoRearranger.DragAndDropListener {

  private static final String TAG = ManagePhotosFragment.class.getSimpleName();
  /**
   * Used as the key both for the fragment arguments and for the saved instance state, so onCreate
   * reads either with the same name.
   */
  private static final String ARGS_LISTING = "listing";
  private static final int DIALOG_REQ_CANCEL_PRO_PHOTO = 993;

  protected static final int REQUEST_CODE_EDIT_CAPTIONS = 4;

  /**
   * The bound view fields must stay at least package-visible because the view binder assigns them
   * directly; they are null until onCreateView binds them.
   */
  @Bind(R.id.txt_photo_prompt)
  View mPhotoPrompt;
  @Bind(R.id.img_photo_prompt)
  View mPhotoPromptIcon;
  @Bind(R.id.txt_remove)
  View removeLabel;
  private SubjectMatter mListing;
  /**
   * Both menu item fields stay null until onCreateOptionsMenu runs, which is why setVisibilities
   * checks them.
   */
  private MenuItem mRemovePhotosItem;
  private MenuItem mEditCaptionsItem;

  public static ManagePhotosFragment newInstance(SubjectMatter listing) {
    ManagePhotosFragment fragment = new ManagePhotosFragment();
    Bundle args = new Bundle();
    // The cast requires the listing to implement Parcelable; otherwise it throws
    // ClassCastException here.
    args.putParcelable(ARGS_LISTING, (Parcelable) listing);
    fragment.setArguments(args);
    return fragment;
  }

  public ManagePhotosFragment() {
    // Required empty public constructor
  }

  private void setListing(SubjectMatter listing) {
    this.mListing = listing;
  }

  /**
   * Copies the rearranger's current order into the listing: the photo list, a URL list built in
   * the same order, and the count. With photos A, B, C on screen, the listing gets [A, B, C],
   * their three URLs in that order, and a count of 3.
   */
  private void updateLocalListing() {
    ArrayList<Photo> photos = mPhotoRearranger.getPhotos();
    ArrayList<String> sortedPictures = new ArrayList<>(photos.size());
    for (Photo photo : photos) {
      sortedPictures.add(photo.getPictureUrl());
    }

    mListing.setPhotos(photos);
    mListing.setPictureUrls(sortedPictures);
    mListing.setPictureCount(photos.size());
  }

  private void executeListingPhotoUpdate(List<Photo> photos) {

  }

  private void cancelProPhotography() {

  }

  public SubjectMatter getListing() {
    // Make sure the listing reflects the current photo order
    updateLocalListing();
    return mListing;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are read first so a new fragment has its listing; on recreation the saved copy
    // below overrides it, keeping changes made since creation.
    setListing((SubjectMatter) getArguments().getParcelable(ARGS_LISTING));
    setHasOptionsMenu(true);
    if (savedInstanceState != null) {
      // We generated a photo from the camera
      String filePath = savedInstanceState.getString("photo_from_camera");
      if (!TextUtils.isEmpty(filePath)) {
        mPhotoFromCamera = new File(filePath);
      }
      setListing((SubjectMatter) savedInstanceState.getParcelable(ARGS_LISTING));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected View getInflatedLayout(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_manage_photos, container, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Binding must follow super.onCreateView so the layout exists; the prompt lines below need a
    // non-null listing with a non-null photo list.
    ButterKnife.bind(this, rootView);

    mPhotoPrompt.setVisibility(mListing.getPhotos().isEmpty() ? View.VISIBLE : View.GONE);
    mPhotoPromptIcon.setVisibility(mListing.getPhotos().isEmpty() ? View.VISIBLE : View.GONE);

    return rootView;
  }

  @Override
  protected void addPreDrawListener() {
    //do the rest of the layout when we have dimensions
    mPhotoRearranger.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Runs once the rearranger has dimensions; the removal area is as tall as the action bar,
        // so the host must be an AppCompatActivity with a support action bar.
        mPhotoRearranger.setRemovalAreaHeight(((AppCompatActivity) getActivity()).getSupportActionBar().getHeight());
        mPhotoRearranger.setPhotoable(mListing);
        updatePhotoCount();

        // Removing the listener stops this setup from repeating on later frames; returning true
        // lets the current draw go ahead.
        mPhotoRearranger.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });
  }

  @Override
  public void setVisibilities(int numPhotos) {
    // Menu items need both a positive count and a non-empty listing, while the prompts depend only
    // on the count: numPhotos 1 with an empty listing photo list hides the prompts and also hides
    // the menu items.
    boolean hasPhotos = numPhotos > 0 && mListing != null && !mListing.getPhotos().isEmpty();

    // Each target is null-checked because this can run before the views are bound or the menu is
    // created.
    if (mPhotoPrompt != null) {
      mPhotoPrompt.setVisibility(numPhotos == 0 ? View.VISIBLE : View.GONE);
    }
    if (mPhotoPromptIcon != null) {
      mPhotoPromptIcon.setVisibility(numPhotos == 0 ? View.VISIBLE : View.GONE);
    }
    if (mEditCaptionsItem != null) {
      mEditCaptionsItem.setVisible(hasPhotos);
    }
    if (mRemovePhotosItem != null) {
      mRemovePhotosItem.setVisible(hasPhotos);
    }
  }

  @Subscribe
  public void onPhotoUploadComplete(PhotoUploadService.PhotoUploadEvent event) {
    // event.mListing will be null if there was an error.
    if (event.mListing == null) {
      // Tell the user about the error.
      if (getActivity() != null) {
        // The toast and the pending-photo removal happen only while the fragment is attached to an
        // activity.
        Toast.makeText(getActivity(), R.string.ml_photo_upload_failed, Toast.LENGTH_SHORT).show();
        // Remove the pending photo so that they can retake.  Otherwise, the number of photos does not match the listing.
        mPhotoRearranger.removePendingPhoto(event.mCount);
      }
    } else {
      // A successful upload replaces the whole listing and rebinds the rearranger to it, then the
      // count below is refreshed for either outcome.
      setListing(event.mListing);
      mPhotoRearranger.setPhotoable(mListing);
    }

    updatePhotoCount();
  }

  @TargetApi(16)
  @SuppressWarnings("deprecation")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case DIALOG_REQ_CANCEL_PRO_PHOTO:
        cancelProPhotography();
        break;
      case 2:
        // Photo taken with the camera
        if (resultCode == Activity.RESULT_OK) {
          // The pending placeholder is added before the upload starts, so the failure path in
          // onPhotoUploadComplete has an entry to remove; the upload uses the photo_path extra and
          // the listing's unique ID.
          mPhotoRearranger.addPendingPhoto();
          getActivity().startService(PhotoUploadService.intentForUpload(getActivity(), data.getStringExtra("photo_path"), mListing.getUniqueID()));
          updatePhotoCount();
        } else if (resultCode == 1) {
          Toast.makeText(getActivity(), R.string.error_listing_photo_upload, Toast.LENGTH_SHORT).show();
        }
        break;
      case REQUEST_CODE_EDIT_CAPTIONS:
        // From editing a caption
        if (resultCode == Activity.RESULT_OK) {
          // The spinner brackets a swap done in this same call, so it is shown and hidden before
          // the method returns.
          showProgressSpinner(true);
          // New listing to keep track of changes
          setListing((SubjectMatter) data.getParcelableExtra("managed_listing"));
          mPhotoRearranger.setPhotoable(mListing);
          updatePhotoCount();
          showProgressSpinner(false);
        }
        break;
      case 303:
        if (resultCode == Activity.RESULT_OK) {
          // Rebuilding the menu reruns onPrepareOptionsMenu, which rechecks the camera item.
          getActivity().supportInvalidateOptionsMenu();
        }
        break;
      case 3:
        // Any result other than RESULT_OK restores the action bar and clears the selected photo.
        if (resultCode != Activity.RESULT_OK) {
          showActionBar(true);
          mPhotoRearranger.resetSelectedPhoto();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.manage_photos, menu);
    mEditCaptionsItem = menu.findItem(R.id.menu_edit_captions);
    mRemovePhotosItem = menu.findItem(R.id.menu_remove_photos);
    // Same rule as setVisibilities without the count: both items show only when a listing exists
    // and has photos.
    boolean hasPhotos = mListing != null && !mListing.getPhotos().isEmpty();
    mEditCaptionsItem.setVisible(hasPhotos);
    mRemovePhotosItem.setVisible(hasPhotos);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @TargetApi(11)
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Only show the camera icon if we have a camera
    menu.findItem(R.id.menu_camera).setVisible(CameraHelper.isCameraAvailable(PCCApplication.getInstance()));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the arguments key; onCreate reads it back only when a saved state exists.
    outState.putParcelable(ARGS_LISTING, (Parcelable) mListing);
  }

  @Override
  public void onDroppedToRemove(String key) {
  }

  @Override
  public void onDragStart() {
    super.onDragStart();
    // The removal label is visible for the length of a drag; onDrop hides it with INVISIBLE, which
    // keeps its space in the layout.
    removeLabel.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDrop(boolean updated) {
    showActionBar(true);
    removeLabel.setVisibility(View.INVISIBLE);
    // The listing is rewritten only when the drop changed the order.
    if (updated) {
      showProgressSpinner(true);
      // Reorder the local listing to match the new photo order
      updateLocalListing();
      showProgressSpinner(false);
    }
  }

  // START OF ACTIONBAR METHODS
  @SuppressWarnings("ConstantConditions")
  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // The fragment's own items are cleared so only the removal menu shows during the mode;
    // returning true lets the mode start.
    menu.clear();
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.remove_photos, menu);
    mPhotoRearranger.startMultiSelect();
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.menu_remove:
        // Removes the selected photos from the rearranger and refreshes the count before the mode
        // closes.
        ArrayList<String> deleteIds = mPhotoRearranger.getAndRemoveSelectedPhotoIds();
        updatePhotoCount();
        ArrayList<Photo> listingPhotos = new ArrayList<>();
        for (String id : deleteIds) {
        }

        executeListingPhotoUpdate(listingPhotos);
        if (mRemovePhotosMode != null) {
          // Finishing the mode ends multi-select; this is skipped when no mode is stored.
          mRemovePhotosMode.finish();
        }
        handled = true;
        break;
      default:
        break;
    }
    // Only the remove item reports handled; any other item returns false.
    return handled;
  }

  @Override
  public void onSelect(int position) {
    // A single selection also syncs the listing with the rearranger's current order.
    updateLocalListing();
  }
}
