/*
 * Shows the details card for one subject matter. The listing is read from the Serializable
 * argument in onCreateView and passed to a ListingDetailsPresenter, together with a state built in
 * onCreate. The presenter owns the views and the share action. This fragment supplies the layout
 * ids, the card's visible-area sizing and a menu with a white share icon and a wish-list heart.
 * Loading the listing invalidates the options menu so it reflects the loaded listing.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.presenters.ListingDetailsPresenter;
import com.ralvenia.spotlight.jalise.ui.views.WishListIcon;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;
import com.ralvenia.spotlight.jalise.utils.FragmentBundler;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

@SuppressWarnings("ConstantConditions")
public final class NewListingDetailsFragment extends BaseCardContentFragment {

  SubjectMatter listing;
  Drawable shareIcon;
  ListingDetailsState state;
  private ListingDetailsPresenter presenter;
  /**
   * Created on the first menu setup and reused whenever the menu is rebuilt.
   */
  private WishListIcon icon;

  /**
   * Stored as Serializable under "subjectmatter" and read back in onCreateView: a search result
   * or a plain subject matter.
   */
  public static NewListingDetailsFragment newInstance(SubjectMatter listing) {
    return (NewListingDetailsFragment) FragmentBundler.make(new NewListingDetailsFragment())
        .putSerializable("subjectmatter", listing)
        .build();
  }

  private void onListingLoaded() {
    // state must already exist here, which holds because onCreate runs before onCreateView.
    presenter.updateWithListing(listing, state);
    // Invalidating rebuilds the menu, which refreshes the wish-list item and its title.
    getActivity().supportInvalidateOptionsMenu();
    fetchSimilarListingsIfNeeded();
  }

  private void fetchSimilarListingsIfNeeded() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    presenter = new ListingDetailsPresenter(view, new ListingDetailsOnClickListeners(this));
    // The root layout is tied to the presenter's view pager and the scroll view, so the presenter
    // must be built first.
    rootLayout.init(presenter.viewPager(), scrollView);

    shareIcon = getResources().getDrawable(R.drawable.icon_share);

    showToolbar();
    // The icon is tinted once here and reused each time onCreateOptionsMenu puts it on the share
    // item.
    ColorizedDrawable.mutateDrawableWithColor(shareIcon, Color.WHITE);

    listing = (SubjectMatter) getArguments().getSerializable("subjectmatter");
    onListingLoaded();

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    state = new ListingDetailsStateImpl.Builder().build();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.new_listing_details_menu, menu);

    setupWishlist(menu.findItem(R.id.menu_wishlist));

    menu.findItem(R.id.menu_share).setIcon(shareIcon);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_share:
        // Share is handed to the presenter, and the item is still passed on to the superclass.
        presenter.onSharePressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  protected double getPortraitCardContentVisibleTopAreaRatio() {
    FragmentActivity activity = getActivity();
    // Two thirds of the screen width over the height below the action bar. With width 1080, height
    // 1920 and a 168 bar, 720 / 1752 gives about 0.41.
    return (2f / 3f) * MiscUtils.getScreenWidth(activity) / (MiscUtils.getScreenHeight(activity) - MiscUtils.getActionBarHeight(activity));
  }

  @Override
  protected int getCardContentInitialVisibleHeight() {
    // Tablets start with the header's height visible; phones start at 0.
    return MiscUtils.isTabletScreen(getActivity()) ? presenter.getHeader().getHeight() : 0;
  }

  @Override
  protected int getBackgroundViewId() {
    return R.layout.listing_card_background_view_pager;
  }

  @Override
  protected int getCardContentLayoutId() {
    return R.layout.new_listing_details_card_content_fragment;
  }

  @Override
  protected int[] getForegroundViewIds() {
    return new int[]{R.layout.fab_menu};
  }

  private void setupWishlist(MenuItem wishlist) {
    Context ctx = getContext();

    // Without a context the item is hidden and no icon is built.
    if (ctx == null) {
      wishlist.setVisible(false);
      return;
    } else {
      wishlist.setVisible(true);
    }

    if (icon == null) {
      icon = new WishListIcon(ctx);
      icon.setSelectedResource(R.drawable.wishlist_heart_selected);
      icon.setUnselectedResource(R.drawable.wishlist_heart_unselected);
      icon.setAutoAddToRecentWishList(false);
    }

    wishlist.setActionView(icon);
    // The title follows the icon's wish-listed state, choosing the saved string when listed and
    // save otherwise.
    wishlist.setTitle(icon.isListingWishListed() ? R.string.saved : R.string.save);
  }
}
