/*
 * Callbacks through which a location source reports connection failure, timeout or error, a
 * location in platform or GeoLocation form, or location text.
 */
package com.ralvenia.spotlight.jalise;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocation;

public interface ILocationConsumer {
    void onConnectionFailed(ConnectionResult result);
    void setLocationText(String location);
    void setLocation(Location location);
    void setLocation(GeoLocation location);
    void setTimedOut();
    void setLocationError(Exception e);
}
