/*
 * Shows where one listing is on a map, with a pin, buttons that re-center the map on the listing
 * or on the user, and an optional address line. Arguments come from bundleForListing or from an
 * Intent's extras through newInstance or getInstance. onCreate asks the permissions dispatcher to
 * connect a location client, and the client's callbacks store the user's first position.
 * onCreateView binds the views, reads any saved camera, parses the listing's coordinates and
 * starts the map. Once the map is ready, it adds the pin and moves the camera to the saved view or
 * to the listing, and onSaveInstanceState stores the camera for the next onCreateView.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SpotlightBaseActivity;
import com.ralvenia.spotlight.jalise.location.LocationClientFacade;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirMapMarker;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirbnbMapView;
import com.ralvenia.spotlight.jalise.ui.views.maps.MapScale;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnCameraChangeListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapInitializedListener;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

/**
 * Fragment that shows the location of a subject matter on a map,
 * optionally together with its address.
 * <p/>
 * Extends {@link Fragment}
 */
public class SubjectMatterMapFragment extends Fragment {

    private static final int MAP_CIRCLE_BORDER_WIDTH = 4;

    /**
     * Zoom level used for the listing when no saved camera exists.
     */
    private static final int SHOW_PRIVACY_NOTICE_ZOOM_INTHRESHOLD = 15;

    private static final int SHOW_PIN_ZOOM_THRESHOLD = 8;

    /**
     * Argument keys are shared by bundleForListing and onCreateView; an Intent given to
     * newInstance must use the same keys, because its extras become the arguments as they are.
     */
    private static final String INTENT_EXTRA_SHOW_ADDRESS = "show_address";

    private static final String INTENT_EXTRA_LISTING = "listing";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String SAVED_STATE_LOCATION_COORDS = "saved_state_location_coords";

    private static final String SAVED_STATE_LOCATION_ZOOM_LEVEL = "saved_state_location_zoom_level";

    TextView addressTextView;
    AirbnbMapView airMapView;
    FloatingActionButton centerOnListingButton;
    FloatingActionButton centerOnUserButton;
    MapScale mapScale;
    /**
     * Anything posted here is dropped in onDestroyView.
     */
    private final Handler handler = new Handler();
    /**
     * The sequence is connect, then onConnected requests updates, then the first update stores the
     * position and disconnects, so only one fix is taken.
     */
    private final LocationClientFacade.LocationClientCallbacks locationClientCallbacks = new LocationClientFacade.LocationClientCallbacks() {
        @Override
        public void onLocationUpdated(Location location) {
            locationClient.disconnectLocationClient();
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // Shows the button only if the map is also initialized; onMapInitialized makes the
            // same call, so whichever of the two finishes last shows it.
            showCenterOnUserButton();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }

        @Override
        public void onConnected() {
            locationClient.requestLocationUpdates();
        }
    };
    private SubjectMatter listing;
    private LatLng listingLocation;
    /**
     * Stays null until a location update arrives.
     */
    LatLng currentLocation;
    private LocationClientFacade locationClient;
    private LatLng restoredLocationCoords;
    /**
     * A value of -1 means no saved zoom.
     */
    private int restoredLocationZoomLevel;

    /**
     * Static factory method that builds the arguments bundle for this fragment
     *
     * @param listing     - listing whose location is shown
     * @param showAddress - whether the address should be shown
     * @return - bundle holding the listing and the show address flag
     */
    public static Bundle bundleForListing(SubjectMatter listing, boolean showAddress) {
        Bundle extras = new Bundle();
        // Stored as Serializable and read back with getSerializable in onCreateView.
        extras.putSerializable(INTENT_EXTRA_LISTING, listing);
        extras.putBoolean(INTENT_EXTRA_SHOW_ADDRESS, showAddress);
        return extras;
    }

    //region Actions to be accomplished on Start, Creation, View Creation, and Destruction

	/* Fragment LifeCycle Management */

    private void showCenterOnUserButton() {
        // Both conditions must hold: a known user position and an initialized map.
        CommonStuff.setVisibleIf(centerOnUserButton, currentLocation != null && airMapView.isInitialized());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (currentLocation == null) {
            // The dispatcher either connects at once if permission is held or requests it, with
            // the answer arriving in onRequestPermissionsResult.
            SubjectMatterMapFragmentPermissionsDispatcher.setupAndConnectLoactionClientWithCheck(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.fragment_property_details_map, container, false);
        addressTextView = (TextView) ll.findViewById(R.id.txt_address);
        airMapView = (AirbnbMapView) ll.findViewById(R.id.map_view);
        centerOnListingButton = (FloatingActionButton) ll.findViewById(R.id.listing_location);
        centerOnUserButton = (FloatingActionButton) ll.findViewById(R.id.user_location);
        mapScale = (MapScale) ll.findViewById(R.id.map_scale);

        // Reset to the -1 sentinel, so a missing saved zoom is detected in onMapInitialized.
        restoredLocationZoomLevel = -1;
        if (savedInstanceState != null) {
            restoredLocationCoords = savedInstanceState.getParcelable(SAVED_STATE_LOCATION_COORDS);
            restoredLocationZoomLevel = savedInstanceState.getInt(SAVED_STATE_LOCATION_ZOOM_LEVEL, -1);
        }

        Bundle args = getArguments();

        // newInstance always sets arguments, possibly an empty bundle, so a missing listing ends
        // in the exception below rather than a null bundle.
        listing = (SubjectMatter) args.getSerializable(INTENT_EXTRA_LISTING);
        if (listing == null) {
            throw new IllegalStateException("No listing passed to " + SubjectMatterMapFragment.class.getSimpleName());
        }
        // The coordinates are strings; for example, "41.38" parses to 41.38, while a non-numeric
        // value throws NumberFormatException.
        listingLocation = new LatLng(Double.parseDouble(listing.getLatitude()), Double.parseDouble(listing.getLongitude()));
        // Need to cast from SpotlightBase to set the ActionBar information
        ((SpotlightBaseActivity) getActivity()).setupActionBar(listing.getSubjectmattername(), listing.getLocal());

        centerOnUserButton.setImageDrawable(ColorizedDrawable.forIdWithColor(getActivity(), R.drawable.icon_current_location, R.color.primary));
        centerOnListingButton.setImageDrawable(ColorizedDrawable.forIdWithColor(getActivity(), R.drawable.icon_listing_location, R.color.white));

        // The listener is registered before initialize() so it is in place when the map reports
        // readiness.
        airMapView.setOnMapInitializedListener(new OnMapInitializedListener() {
            @Override
            public void onMapInitialized() {
                showLocation(true);

                centerOnListingButton.setVisibility(View.VISIBLE);
                showCenterOnUserButton();
                // A saved camera is used only when both center and zoom were restored, for example
                // the view kept across a rotation; otherwise the map zooms to the listing at level
                // 15.
                if (restoredLocationCoords != null && restoredLocationZoomLevel != -1) {
                    airMapView.animateCenterZoom(restoredLocationCoords, restoredLocationZoomLevel);
                } else {
                    airMapView.animateCenterZoom(listingLocation, SHOW_PRIVACY_NOTICE_ZOOM_INTHRESHOLD);
                }
                mapScale.setVisibility(View.VISIBLE);
            }
        });
        airMapView.setOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChanged(LatLng latLng, int zoomLevel) {
            }
        });
        // The map is hosted through the child fragment manager.
        airMapView.initialize(getChildFragmentManager());

        centerOnListingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                airMapView.animateCenter(listingLocation);
            }
        });
        centerOnUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the user position may still be unknown.
                if (currentLocation != null) {
                    airMapView.animateCenter(currentLocation);
                }
            }
        });

        // The flag defaults to false, which leaves the address view untouched.
        boolean showAddress = args.getBoolean(INTENT_EXTRA_SHOW_ADDRESS, false);
        if (showAddress) {
            String address = listing.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = listing.getAddress();
            }
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(address);
        }
        return ll;
    }

    @Override
    public void onDestroy() {
        // Stays null if the client was never created, for example while a permission request is
        // pending.
        if (locationClient != null) {
            locationClient.disconnectLocationClient();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the handler's queue before the views go away.
        handler.removeCallbacksAndMessages(null);
        airMapView.onDestroyView();
        // Detaches the camera listener once the map's view is torn down.
        airMapView.setOnCameraChangeListener(null);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which connects on grant and calls
        // onLocationPermissionsDenied otherwise.
        SubjectMatterMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    //endregion


    //region Preparing Map Location and Current Location Mapping on Location Services

    void onLocationPermissionsDenied() {
        // Builds a client with the callbacks but does not connect it, so onDestroy still has a
        // client to disconnect.
        locationClient = LocationClientFacade.Factory.get(getActivity(), locationClientCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // airMapView is null if no view was ever created; otherwise the current center and zoom
        // are saved for onCreateView to restore.
        if (airMapView != null) {
            outState.putParcelable(SAVED_STATE_LOCATION_COORDS, airMapView.getCenter());
            outState.putInt(SAVED_STATE_LOCATION_ZOOM_LEVEL, airMapView.getZoom());
        }
    }

    void setupAndConnectLoactionClient() {
        locationClient = LocationClientFacade.Factory.get(getActivity(), locationClientCallbacks);
        // Connecting leads to onConnected, which requests updates.
        locationClient.connectLocationClient();
    }

    public void showLocation(boolean visible) {
        // pinShown prevents duplicate markers: calling showLocation(true) twice adds one pin, and
        // showLocation(false) clears every marker on the map.
        if (!visible && pinShown) {
            airMapView.clearMarkers();
            pinShown = false;
        } else if (visible && !pinShown) {
            airMapView.addMarker(new AirMapMarker.Builder<>()
                    .position(listingLocation)
                    .id(listing.getUniqueID())
                    .build());
            pinShown = true;
        }
    }

    /**
     * Starts false and is changed only by showLocation.
     */
    private boolean pinShown;
    //endregion

    //region Static methods or Static Factory

    public static SubjectMatterMapFragment newInstance(Intent intent) {
        SubjectMatterMapFragment fragment = new SubjectMatterMapFragment();

        Bundle extras = intent.getExtras();
        if (extras == null) {
            // Falls back to an empty bundle so getArguments is never null; onCreateView then
            // reports the missing listing.
            extras = new Bundle();
        }
        fragment.setArguments(extras);

        return fragment;
    }

    public static SubjectMatterMapFragment getInstance(FragmentManager fm, Intent intent) {
        // Reuses a fragment already added under this tag; a new instance is not added to the
        // manager here, which is left to the caller.
        Fragment f = fm.findFragmentByTag("tag_property_map");
        if (f == null) {
            f = newInstance(intent);
        }

        // Throws ClassCastException if the tag belongs to a fragment of another type.
        return (SubjectMatterMapFragment) f;
    }
    //endregion
}
