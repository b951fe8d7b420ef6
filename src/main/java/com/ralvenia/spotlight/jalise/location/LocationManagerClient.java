/*
 * Backs the location facade with Android's LocationManager. connectLocationClient marks the client
 * connected and posts onConnected to the main thread. requestLocationUpdates does nothing until
 * then; after that it registers this object as listener for whichever of the GPS and network
 * providers the device lists. Fixes arrive in onLocationChanged, are kept as lastLocation, and are
 * passed on while connected; getLastLocation returns the newest of that fix and each provider's
 * last known one. disconnectLocationClient clears the flag, drops a pending onConnected and
 * unregisters the listener.
 */
package com.ralvenia.spotlight.jalise.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;

/**
 * {@link LocationClientFacade} on Android's {@link LocationManager}: the last known location of
 * its providers, and updates from the GPS and network providers on the main thread.
 */
final class LocationManagerClient implements LocationClientFacade, LocationListener {
    private static final String TAG = LocationManagerClient.class.getSimpleName();
    /**
     * The minimum time and distance passed with each provider request: 10 seconds and 10 metres.
     */
    private static final long UPDATE_INTERVAL_MS = 10 * 1000;
    private static final float UPDATE_MIN_DISTANCE_M = 10;
    /** A location older than this asks for an update. */
    private static final long MAX_LOCATION_AGE_MS = 5 * 60 * 1000;

    private final LocationManager locationManager;
    private final LocationClientCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private Location lastLocation;

    LocationManagerClient(LocationManager locationManager, LocationClientCallbacks callbacks) {
        this.locationManager = locationManager;
        this.callbacks = callbacks;
    }

    /**
     * onConnected is posted, as a play-services client reports it, so callers have stored this
     * client and finished their own setup before it arrives.
     */
    @Override
    public void connectLocationClient() {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked because a disconnect may come between the post and this run.
                if (connected) {
                    callbacks.onConnected();
                }
            }
        });
    }

    @Override
    public void disconnectLocationClient() {
        connected = false;
        // A null token removes every pending runnable and message of this handler, here an
        // onConnected not yet delivered.
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
    }

    @Override
    public boolean isLocationUpdateRequired(Location location) {
        // For example, a fix 6 minutes old gives 360000 > 300000, so an update is required; one
        // exactly 5 minutes old does not.
        return location == null || System.currentTimeMillis() - location.getTime() > MAX_LOCATION_AGE_MS;
    }

    @Override
    public void requestLocationUpdates() {
        if (!connected) {
            return;
        }
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_MIN_DISTANCE_M, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.e(TAG, "No permission for " + provider, e);
                }
            }
        }
    }

    @Override
    public Location getLastLocation() {
        Location best = lastLocation;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only a strictly newer fix replaces the candidate, so on equal times the earlier
                // one, starting with lastLocation, is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No permission for the last known location", e);
        }
        return best;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        callbacks.onConnectionFailed(connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (connected) {
            callbacks.onLocationUpdated(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
