package com.ralvenia.spotlight.jalise.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.ralvenia.spotlight.jalise.utils.PermissionUtils;

/**
 * A location client that fragments create, connect and disconnect. connectLocationClient reports
 * back through {@link LocationClientCallbacks#onConnected()}; updates are asked for with
 * requestLocationUpdates and arrive in {@link LocationClientCallbacks#onLocationUpdated(Location)}.
 */
public interface LocationClientFacade {
    void connectLocationClient();

    void disconnectLocationClient();

    /**
     * True when the given location is missing or too old to be used.
     */
    boolean isLocationUpdateRequired(Location location);

    void requestLocationUpdates();

    /**
     * The newest known location, or null when none is known.
     */
    Location getLastLocation();

    void onConnectionFailed(ConnectionResult connectionResult);

    interface LocationClientCallbacks {
        void onConnected();

        void onLocationUpdated(Location location);

        void onConnectionFailed(ConnectionResult connectionResult);
    }

    class Factory {
        /**
         * Without the location permission (the callers' denied path) or a location service, the
         * client is a {@link NothingLocationClient}, so callers can still hold and disconnect it.
         */
        public static LocationClientFacade get(Context context, LocationClientCallbacks callbacks) {
            if (context != null && PermissionUtils.hasSelfPermissions(context,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    return new LocationManagerClient(locationManager, callbacks);
                }
            }
            return new NothingLocationClient();
        }
    }
}
