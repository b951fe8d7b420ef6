package com.ralvenia.spotlight.jalise.utils.geolocation;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.UnsupportedEncodingException;

/**
 * This object keeps track of a single instance of a Google Play Services ConnectionCallbacks,
 * a single instance of a Google Play Services LocationListener and a GeoLocationLookupListener so
 * that it may decouple and handle the multi-threading aspects between when the Google Play Services
 * client connects and when it receives a location update afterward.
 */
public class LocationClientConnector implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GoogleApiClient mLocationClient;

    private GeoLocator mGeoLocator;
    private GeoLocation mLocation;
    private GeoLocationLookupListener mListener;
    private LocationRequest mLocationRequest;

    /**
     * Initializes this delegate object with the Google Play services client, the GeoLocator and
     * the GeoLocationLookupListener
     *
     * @param locationClient The Google Play services client
     * @param locator The single GeoLocator instance
     * @param dataListener The single GeoLocationLookupListener instance
     */
    public void init(GoogleApiClient locationClient, GeoLocator locator,
                     GeoLocationLookupListener dataListener) {
        mLocationClient = locationClient;
        mGeoLocator = locator;
        mListener = dataListener;
        mLocation = new GeoLocation.GeoLocationBuilder()
                .build();

        // Create and initialize the location request object
        mLocationRequest = LocationRequest.create();

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Zero intervals ask for fixes as fast as possible. Because onLocationChanged removes
        // updates on the first fix, this acts as a single-fix request.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
    }

    // Start of Google Play Services callback overrides
    @Override
    public void onConnected(Bundle dataBundle) {
        // Without init there is no client or request, so nothing is requested.
        if (mLocationClient != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mLocationClient,
                    mLocationRequest,
                    this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Do nothing.
    }

    /**
     * Assumes init has run; a null mListener would throw here and in onLocationChanged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Notify the listener that there was an error
        mListener.onError(new RuntimeException(
                "Failed to connect to Google Play Service client"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any IllegalStateException raised in this block, including from the client calls, goes to
        // the listener instead of escaping the callback.
        try {
            // Stop location updates and disconnect the client before doing anything else
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            // Only the first fix is used; a later lookup needs a new connect.
            mLocationClient.disconnect();

            // Configure the location search with the new location data
            mLocation.setInputLatLng(location.getLatitude(), location.getLongitude());
            mLocation.setNeedToUseDeviceGPS(false);

            // The callback cannot throw checked exceptions, so an encoding failure is reported
            // through the listener.
            try {
                // Look up the location data for the new location
                mGeoLocator.lookup(mLocation, mListener, null);
            } catch (UnsupportedEncodingException ex) {
                // Notify the listener that there was an error
                mListener.onError(ex);
            }
        } catch (IllegalStateException ex) {
            ex.fillInStackTrace();
            // Notify the listener that there was an error
            mListener.onError(ex);
        }
    }

    /**
     * Sets the output GeoLocation location so that the single instance of a GeoLocationLookupListener
     * stays constant
     *
     * @param location The variable to store the new location data taken from the Google play service
     *                 client
     * @return this LocationClientConnector
     */
    LocationClientConnector setOutputGeoLocation(GeoLocation location) {
        // Call this after init, because init replaces mLocation with a fresh empty GeoLocation.
        mLocation = location;

        // Returns this so calls can be chained.
        return this;
    }
}
