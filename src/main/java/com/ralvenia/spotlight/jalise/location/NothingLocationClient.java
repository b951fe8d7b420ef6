/*
 * Satisfies LocationClientFacade with no behaviour: connecting, disconnecting, requesting updates
 * and connection failures do nothing, no update is ever reported as required, and no last location
 * is available.
 */
package com.ralvenia.spotlight.jalise.location;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

/**
 * Implementation of {@link LocationClientFacade} that does nothing.
 */
final class NothingLocationClient implements LocationClientFacade {
    @Override
    public void connectLocationClient() {}

    @Override
    public void disconnectLocationClient() {}

    @Override
    public boolean isLocationUpdateRequired(Location location) {
        return false;
    }

    @Override
    public void requestLocationUpdates() {
        // Do nothing
    }

    @Override
    public Location getLastLocation() {
        // Callers must be ready for null here, since no location is ever known.
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Do nothing
    }
}
