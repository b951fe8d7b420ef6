/*
 * Callbacks through which GeoLocator reports the outcome of a lookup.
 */
package com.ralvenia.spotlight.jalise.utils.geolocation;

public interface GeoLocationLookupListener {

    void onSuccess(GeoLocation location);

    void onError(Exception exp);

    void onTimeout();
}
