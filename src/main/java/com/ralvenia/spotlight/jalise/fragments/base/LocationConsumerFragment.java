/*
 * Abstract fragment that obtains device location and reports it both to subclass hooks and to the
 * host activity, which onAttach requires to implement ILocationConsumer. onCreate starts the
 * permission check through BasePermissionDispatcher, which either connects a LocationClientFacade
 * or requests permissions. The facade's callbacks then drive everything: on connect, updates are
 * requested and the last known fix and its geocoded address are reported; each update is passed
 * on; and connection failures reach both the subclass and the activity. The client is disconnected
 * in onDestroy.
 */
package com.ralvenia.spotlight.jalise.fragments.base;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.ralvenia.spotlight.jalise.ILocationConsumer;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.location.LocationClientFacade;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class LocationConsumerFragment extends Fragment {
    /**
     * Created once per fragment and handed to the facade factory on both the granted and the
     * denied path.
     */
    private final LocationClientFacade.LocationClientCallbacks locationClientCallbacks = new LocationClientFacade.LocationClientCallbacks() {
        @Override
        public void onConnected() {
            // Updates are requested before the last fix is read, so later fixes arrive through
            // onLocationUpdated.
            locationClient.requestLocationUpdates();

            Location lastloc = locationClient.getLastLocation();

            FragmentActivity parent = LocationConsumerFragment.this.getActivity();

            if (lastloc != null) {
                newLocationHasBeenFound(lastloc);

                // Any geocoding failure is ignored here, so the activity still receives the
                // location below.
                try {
                    newAddressHasBeenFound(getLastAddress());
                } catch (Exception e) {
                }

                // getActivity can return null when a callback arrives after the fragment has
                // detached.
                if (parent != null) {
                    ((ILocationConsumer) parent).setLocation(lastloc);
                }
            }
        }

        @Override
        public void onLocationUpdated(Location location) {
            newLocationHasBeenFound(location);

            FragmentActivity parent = LocationConsumerFragment.this.getActivity();

            if (parent != null) {
                ((ILocationConsumer) parent).setLocation(location);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            onLocationLookupFailed(connectionResult);

            FragmentActivity parent = LocationConsumerFragment.this.getActivity();

            if (parent != null) {
                ((ILocationConsumer) parent).onConnectionFailed(connectionResult);
            }
        }
    };
    private LocationClientFacade locationClient;

    /**
     * Builds the client without connecting it, so locationClient is set even when permission is
     * refused.
     */
    void onLocationPermissionsDenied() {
        locationClient = LocationClientFacade.Factory.get(getActivity(), locationClientCallbacks);
    }

    void setupAndConnectLoactionClient() {
        locationClient = LocationClientFacade.Factory.get(getActivity(), locationClientCallbacks);
        locationClient.connectLocationClient();
    }

    protected abstract void newLocationHasBeenFound(Location lastloc);

    protected abstract void newAddressHasBeenFound(Address lastloc);

    protected abstract void onLocationLookupFailed(ConnectionResult connectionResult);

    protected Location getLastLocation() {
        return locationClient.getLastLocation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts to ILocationConsumer in the callbacks rely on this check.
        if (!(activity instanceof ILocationConsumer)) {
            throw new IllegalStateException("Parent Must be a ILocationConsumer");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so that the dispatcher decides between connecting and the
        // denied path.
        BasePermissionDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onDestroy() {
        // Null until the dispatcher or the permission result has created a client.
        if (locationClient != null) {
            locationClient.disconnectLocationClient();
        }

        super.onDestroy();
    }

    /**
     * Geocodes the client's last fix, asking for at most one address and returning the first; it
     * throws when no address comes back, and onConnected catches that.
     */
    protected Address getLastAddress() throws Exception {
        Geocoder geoCoder = new Geocoder(PCCApplication.getInstance(), Locale.getDefault());
        Location location = locationClient.getLastLocation();

        List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        return addresses.get(0);
    }

    /**
     * Same lookup for a caller-supplied location, declaring the IOException that Geocoder can
     * throw.
     */
    protected Address getLastAddress(Location location) throws IOException {
        Geocoder geoCoder = new Geocoder(PCCApplication.getInstance(), Locale.getDefault());

        List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        return addresses.get(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location client is set up here or after the permission answer, before any view
        // exists.
        BasePermissionDispatcher.setupAndConnectLoactionClientWithCheck(this);
    }

    /**
     * Contract for objects that expose coordinates together with address parts.
     */
    public interface IGeoLocation {
        double getLatitude();

        double getLongitude();

        String getFullAddress();

        String getPostalCode();

        String getCity();

        String getCountry();
    }
}
