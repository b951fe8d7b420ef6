/*
 * Looks up the device's position through GeoLocator, keeps the latest usable result in memory and
 * persists it via PCCDbSource so it survives restarts. The constructor restores the last saved
 * location from its stored JSON. getCurrentLocation then starts a GPS lookup whose callbacks
 * report to an ILocationConsumer. Only results with both a country code and a city replace the
 * cached location, get saved and are shown as "city, region" text.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.text.TextUtils;

import com.ralvenia.spotlight.jalise.ILocationConsumer;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.LastSeenLocation;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocation;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocationLookupListener;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LocationManager {

    private static LocationManager uniqInstance;

    private final GeoLocator mGeoLocator;
    private GeoLocation geoLocation;
    private PCCDbSource dbSource;

    /**
     * Restores the previously saved location. If parsing its JSON throws IOException, the stack
     * trace is printed and no cached location is set.
     */
    private LocationManager() {
        mGeoLocator = new GeoLocator(PCCApplication.getAppContext());
        dbSource = PCCDbSource.getInstance();
        LastSeenLocation oldPlace = dbSource.getLastSeenLocation();
        if (oldPlace != null) {
            try {
                this.geoLocation = GeoLocator.getLocation(oldPlace.getJson());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized LocationManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new LocationManager();
        }
        return uniqInstance;
    }

    protected GeoLocator getGeoLocator() {
        return mGeoLocator;
    }

    /**
     * Lookup errors, timeouts and encoding failures while starting the request all go to the
     * consumer. A successful lookup that lacks a city or country code produces no callback at all.
     */
    public void getCurrentLocation(final ILocationConsumer ctx) {
        GeoLocation build = new GeoLocation.GeoLocationBuilder().useDeviceGPS().build();
        try {
            getGeoLocator().lookup(build, new GeoLocationLookupListener() {

                @Override
                public void onError(Exception ex) {
                    ctx.setLocationError(ex);

                }

                @Override
                public void onSuccess(GeoLocation geoLocation) {
                    if (canUseLocation(geoLocation)) {
                        ctx.setLocationText(getLocationText(geoLocation));
                        ctx.setLocation(geoLocation);
                        LocationManager.this.geoLocation = geoLocation;
                        dbSource.saveLastSeenLocation(geoLocation);
                    }
                }

                @Override
                public void onTimeout() {
                    ctx.setTimedOut();
                }

            }, null);
        } catch (UnsupportedEncodingException ex) {
            ctx.setLocationError(ex);
        }
    }

    /**
     * Requires a non-null location whose country code and city are both non-empty.
     */
    protected boolean canUseLocation(GeoLocation geoLocation) {
        return geoLocation != null
                && !TextUtils.isEmpty(geoLocation.getCountryCode())
                && !TextUtils.isEmpty(geoLocation.getCity());
    }

    protected String getLocationText(GeoLocation geoLocation) {
        // Falls back from city to full address, and from short state to country, then to country
        // code if country is null. For example, city "Lyon", an empty state and country "France"
        // give "Lyon, France".
        String s = TextUtils.isEmpty(geoLocation.getCity()) ? geoLocation.getFullAddress() : geoLocation.getCity();
        String s2 = TextUtils.isEmpty(geoLocation.getStateShort()) ? geoLocation.getCountry() : geoLocation.getStateShort();
        if (s2 == null) s2 = geoLocation.getCountryCode();
        return String.format("%s, %s", s, s2);
    }

    /**
     * Returns null until a location has been restored or found.
     */
    public GeoLocation getLastFoundLocation() {
        return this.geoLocation;
    }

}
