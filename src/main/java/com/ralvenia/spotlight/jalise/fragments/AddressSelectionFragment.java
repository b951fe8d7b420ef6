/*
 * Lets the user pick a listing's address by typing into an action-bar SearchView whose suggestions
 * come from a content provider. Each non-empty text change stores mSearchQuery and starts or
 * restarts loader 0. onCreateLoader builds the provider URI from that query plus the last known
 * location, if any. onLoadFinished swaps the result into the suggestions adapter, toggles the
 * no-address layout and sizes the dropdown against the map's height. The listing comes from the
 * arguments set by newInstance. The location client is created through the permissions dispatcher:
 * it is connected when permission is granted and only created when permission is denied. onPause
 * destroys the loader.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.AddressAutoCompleteAdapter;
import com.ralvenia.spotlight.jalise.location.LocationClientFacade;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PlacesSearchSuggestionProvider;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirbnbMapView;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.lang.reflect.Field;

/**
 * Lets the user search for and select the address of a listing.
 */
public class AddressSelectionFragment extends BaseManageListingFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = AddressSelectionFragment.class.getSimpleName();
    /**
     * These two fields are filled by the generated view binder, so they cannot be private.
     */
    @Bind(R.id.no_address_layout)
    View noAddressLayout;
    @Bind(R.id.map_view)
    AirbnbMapView airMapView;
    private static final String ARG_LISTING = "listing";
    /**
     * Taken from the SearchView by reflection; it stays null if that lookup fails, and each use
     * checks for null.
     */
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * The query to search for in the search box.
     */
    String mSearchQuery;
    /**
     * The adapter used to store autocomplete suggestions for addresses.
     */
    private AddressAutoCompleteAdapter cursorAdapter;
    /**
     * The listing that we are editing or creating.
     */
    private SubjectMatter listing;
    /**
     * Used to get the user's current location.
     */
    private LocationClientFacade locationClient;

    /**
     * The framework re-creates fragments through a no-argument constructor; callers should use
     * newInstance so that the listing argument is present.
     */
    public AddressSelectionFragment() {
    }

    /**
     * Clears the address of the listing.
     */
    private void emptyAddressFields() {
        // Sets an empty string rather than null.
        listing.setAddress("");
    }

    public static AddressSelectionFragment newInstance(SubjectMatter subjectMatter) {
        AddressSelectionFragment fragment = new AddressSelectionFragment();
        Bundle args = new Bundle();
        // The cast requires SubjectMatter objects to implement Parcelable, or this throws
        // ClassCastException.
        args.putParcelable(ARG_LISTING, (Parcelable) subjectMatter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the search query into the AutoCompleteTextView.
     *
     * @param query The search query to restore.
     */
    private void restoreSearchQuery(String query) {
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setText(query);
            // Places the cursor after the last character; for "12 Main" the selection is index 7.
            autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments is only non-null when the fragment was created through newInstance.
        listing = (SubjectMatter) getArguments().getParcelable(ARG_LISTING);

        // Ensure that we have permission to get the user's location.
        AddressSelectionFragmentPermissionsDispatcher.setupAndConnectLoactionClientWithCheck(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query comes from the field set in onQueryTextChange, not from args, which is always
        // null here.
        String query = mSearchQuery;

        // Send the user's location along with the search query if we have it cached.
        Location lastLocation = locationClient.getLastLocation();
        if (lastLocation != null) {
            // With query "Main" and a location of 37.5, -122.25, this gives "Main", a NUL
            // character, then "37.5,-122.25"; Uri.encode turns the NUL into %00 and the comma into
            // %2C.
            query = query + '\0' + lastLocation.getLatitude() + ',' + lastLocation.getLongitude();
        }
        // The query, including any NUL and coordinates, is appended to the path as one encoded segment.
        return new CursorLoader(getActivity(),
                Uri.parse("content://com.airbnb.android.contentproviders.PlacesSearchSuggestionProvider/address/"
                        + Uri.encode(query)), PlacesSearchSuggestionProvider.SEARCH_SUGGEST_COLUMNS_ADDRESS, null,
                null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated first so that menu_search can be found below.
        inflater.inflate(R.menu.add_address, menu);
        final SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = new SearchView(new ContextThemeWrapper(getActionBar().getThemedContext(), R.style.Canonical_SearchView));
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // Uses the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // The adapter starts with no cursor; onLoadFinished supplies one, and TEXT_1 and TEXT_2
        // are shown in the title and description views.
        cursorAdapter = new AddressAutoCompleteAdapter(getActivity(),
                R.layout.list_item_autocomplete_address, null, new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2
        }, new int[]{
                R.id.txt_title, R.id.txt_desc
        }, 0);
        searchView.setSuggestionsAdapter(cursorAdapter);
        // If the reflective lookup throws, everything after it in this block is skipped: the
        // listeners, the action view and the super call.
        try {
            // Access the SearchView's internal text view via reflection so its dropdown can be resized.
            Field field = SearchView.class.getDeclaredField("mSearchSrcTextView");
            // Needed because the field is private to SearchView.
            field.setAccessible(true);
            autoCompleteTextView = (AutoCompleteTextView) field.get(searchView);

            // When a suggestion is clicked, show progress; with no suggestions, the first entry
            // clears the address and finishes address selection.
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override public boolean onSuggestionSelect(int position) {
                    // Returning false leaves selection handling to the SearchView.
                    return false;
                }

                @SuppressLint("NewApi") @Override public boolean onSuggestionClick(int postition) {
                    if (getActivity() != null) {
                        Cursor cursor = cursorAdapter.getCursor();
                        if (cursor.getCount() > 0) {
                            getActivity().setProgressBarIndeterminateVisibility(true);
                        } else if (postition == 0) {
                            emptyAddressFields();
                            // Passes the listing, now with an empty address, to the inherited
                            // mTransitions.
                            mTransitions.doneWithAddressSelection(listing);
                        }
                    }
                    // Returning false lets the SearchView go on with its default suggestion-click
                    // handling.
                    return false;
                }
            });
            MenuItemCompat.setActionView(searchMenuItem, searchView);
            // Expanding the item opens the search box at once, without the user tapping the icon.
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override public boolean onQueryTextChange(final String newText) {
                    LoaderManager loaderManager = getLoaderManager();
                    // The field must be set before the loader starts, since onCreateLoader reads
                    // it.
                    mSearchQuery = newText;
                    // Empty text starts no load, so the previous suggestions stay in the adapter.
                    if (!TextUtils.isEmpty(mSearchQuery)) {
                        // initLoader on an existing loader would reuse its old data, so later
                        // changes restart it to run the new query.
                        if (loaderManager.getLoader(0) == null) {
                            loaderManager.initLoader(0, null, AddressSelectionFragment.this);
                        } else {
                            loaderManager.restartLoader(0, null, AddressSelectionFragment.this);
                        }
                    }
                    return false;
                }

                @Override public boolean onQueryTextSubmit(String query) {
                    // Returning true consumes the submit, so only suggestion clicks move the flow
                    // on.
                    return true;
                }
            });
            // Puts back any query kept from before the menu was rebuilt.
            restoreSearchQuery(mSearchQuery);
            super.onCreateOptionsMenu(menu, inflater);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prelist_location, container, false);
        ButterKnife.bind(this, view);
        // The no-address layout starts hidden; onLoadFinished decides when to show it.
        noAddressLayout.setVisibility(View.GONE);

        // Initialize the map view with the child fragment manager.
        airMapView.initialize(getChildFragmentManager());
        return view;
    }

    @Override public void onDestroy() {
        // Null if the permission request has not yet been answered.
        if (locationClient != null) {
            locationClient.disconnectLocationClient();
        }
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        // The map view is torn down before the fragment's own view teardown.
        airMapView.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int noAddressVisibility;
        // With no cursor, only the layout is hidden and the adapter keeps its previous data.
        if (data == null) {
            noAddressVisibility = View.GONE;
            noAddressLayout.setVisibility(noAddressVisibility);
        } else {
            cursorAdapter.swapCursor(data);

            // The layout is shown only outside landscape and only when at least one row came back;
            // with 0 rows it stays hidden.
            if (!MiscUtils.isLandscapeMode() && data.getCount() != 0) {
                noAddressVisibility = View.VISIBLE;
            } else {
                noAddressVisibility = View.GONE;
            }

            noAddressLayout.setVisibility(noAddressVisibility);
            if (autoCompleteTextView != null) {

                // If we have more than 3 suggestions and are not in portrait mode, fit the
                // suggestions dropdown to the map view.  Otherwise let the dropdown wrap its content.
                if (data.getCount() > 3 && !MiscUtils.isPortraitMode()) {
                    if (!TextUtils.isEmpty(mSearchQuery)) {
                        int noAddressHeight = 0;
                        // If the no_address_layout is visible, subtract its height from the map
                        // view's height.
                        if (noAddressLayout.getVisibility() == View.VISIBLE) {
                            // getHeight is 0 if the layout has not been laid out yet.
                            noAddressHeight = noAddressLayout.getHeight();
                        }
                        // For example, a map 1200 pixels high with a 150-pixel visible no-address
                        // layout gives a dropdown of 1050.
                        autoCompleteTextView.setDropDownHeight(
                                airMapView.getHeight() - noAddressHeight);
                    }
                } else {
                    autoCompleteTextView.setDropDownHeight(
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops using a cursor the loader is about to close.
        cursorAdapter.swapCursor(null);
    }

    /**
     * Called by the dispatcher on denial; the client is created but not connected, so later calls
     * such as getLastLocation still have an object to use.
     */
    void onLocationPermissionsDenied() {
        locationClient = LocationClientFacade.Factory.get(getActivity(), mLocationClientCallbacks);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.my_location:
                // Can be null if no location has been received.
                Location lastLocation = locationClient.getLastLocation();
                if (lastLocation != null) {
                    airMapView.animateCenter(
                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                } else {
                    Toast.makeText(getActivity(), R.string.location_unknown, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
        // The super call runs for every item, including my_location.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPause() {
        super.onPause();
        LoaderManager loaderManager = getLoaderManager();
        // After this, getLoader(0) is null, so the next text change takes the initLoader branch.
        if (loaderManager.getLoader(0) != null) {
            loaderManager.destroyLoader(0);
        }
        if (cursorAdapter != null) {
            // Tells the dropdown that its current data is no longer valid while the loader is
            // gone.
            cursorAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher checks the grant results and calls either the setup method or the denied
        // handler.
        AddressSelectionFragmentPermissionsDispatcher
                .onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override public void onStart() {
        super.onStart();
        getActionBar().setTitle(R.string.title_select_address);
    }

    // Called by the permissions dispatcher once location permissions are granted.
    @SuppressWarnings({"MissingPermission"})
    void setupAndConnectLoactionClient() {
        // Same factory call as the denied path, but this path also connects the client.
        locationClient = LocationClientFacade.Factory.get(getActivity(), mLocationClientCallbacks);
        locationClient.connectLocationClient();
    }

    /**
     * The callbacks for the LocationClientFacade
     */
    private final LocationClientFacade.LocationClientCallbacks mLocationClientCallbacks
            = new LocationClientFacade.LocationClientCallbacks() {
        @Override
        public void onConnected() {
            // Location updates start only after connecting; the updates delivered to
            // onLocationUpdated are ignored.
            locationClient.requestLocationUpdates();
        }

        @Override
        public void onLocationUpdated(Location location) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    };
}
