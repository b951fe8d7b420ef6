/*
 * Holds one geocoding request and its parsed answer. The builder collects coordinates, a free-text
 * address or a device-GPS flag, plus a language, and build() makes an instance whose result map
 * starts empty. GeoLocator reads the input fields to form a query, and getLocation fills the map
 * through set(), keyed by the geocoder's address-component type strings. Every public getter
 * except getJson reads that map, so each returns null until it is filled. The area and
 * neighbourhood getters combine several components into one display string.
 */
package com.ralvenia.spotlight.jalise.utils.geolocation;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

import static com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocationConstants.*;

public class GeoLocation implements Serializable {

    /**
     * Input fields that GeoLocator.lookup reads directly from the same package. When the flag is
     * true, the query string becomes null and the device location client is used instead.
     */
    boolean mNeedToUseDeviceGPSFlag;
    String mLanguageCode;
    Double mLat;
    Double mLng;
    String mAddress;
    /**
     * Raw response body, passed to the builder by getLocation and returned unchanged by getJson.
     */
    String json;

    /**
     * Maps each component type to its long and short names. One value object can sit under several
     * keys when a component carries several types.
     */
    private HashMap<String, GeoLocationValue> mOutputLocation;

    private GeoLocation(boolean needToUseDeviceGPSFlag,
                        Double lat,
                        Double lng,
                        String address,
                        String languageCode,
                        String json) {

        // The default guarantees a non-null language, which generateLocationQueryString passes to
        // URLEncoder.encode.
        mLanguageCode = languageCode == null ? LANGUAGE_CODE_ENGLISH : languageCode;
        this.json = json;
        mLat = lat;
        mLng = lng;
        mAddress = address;
        mNeedToUseDeviceGPSFlag = needToUseDeviceGPSFlag;

        mOutputLocation = new HashMap<String, GeoLocationValue>();
    }

    public String getCity() {
        return getGeoValue(ADDRESS_COMPONENT_CITY);
    }

    public String getCountry() {
        return getGeoValue(ADDRESS_COMPONENT_COUNTRY);
    }

    /**
     * Reads the short name stored for the country component, not the long one.
     */
    public String getCountryCode() {
        return getGeoValueShort(ADDRESS_COMPONENT_COUNTRY);
    }

    public String getFullAddress() {
        return getGeoValue(ADDRESS_COMPONENT_FORMATTED_ADDRESS);
    }

    /**
     * Returns null when no component of that type was stored.
     */
    public String getGeoValue(String key) {
        GeoLocationValue geoLocationValue = mOutputLocation.get(key);
        return geoLocationValue == null ? null : geoLocationValue.value;
    }

    public String getGeoValueShort(String key) {
        GeoLocationValue geoLocationValue = mOutputLocation.get(key);
        return geoLocationValue == null ? null : geoLocationValue.shortValue;
    }

    public String getLatitude() {
        return getGeoValue(ADDRESS_LAT);
    }

    public String getLongitude() {
        return getGeoValue(ADDRESS_LNG);
    }

    /**
     * Joins the two stored coordinate strings with a comma, for example lat 12.5 and lng -3.25
     * give "12.5,-3.25".
     */
    public String getLatLng() {
        return getGeoValue(ADDRESS_LAT) + "," + getGeoValue(ADDRESS_LNG);
    }

    /**
     * Alias of getState; both read the first-level administrative area.
     */
    public String getProvince() {
        return getState();
    }

    public String getState() {
        return getGeoValue(ADDRESS_COMPONENT_STATE);
    }

    public String getStateShort() {
        return getGeoValueShort(ADDRESS_COMPONENT_STATE);
    }

    public String getStreetNumber() {
        return getGeoValue(ADDRESS_COMPONENT_STREET_NUMBER);
    }

    /**
     * Builds a comma-joined description from the finest part to the coarsest, skipping a part that
     * repeats the one before it. With neighbourhood A, sublocality B, city C, state D and country
     * E the result is "A,B,C,D,E"; if the sublocality equals A it becomes "A,C,D,E". The city is
     * added only when a sublocality is present, the state only when a city is present, and the
     * country whenever it is known.
     */
    public String getAreaOfInterest() {
        String areaOfInterest = "";
        String neighbourhood = getGeoValue(ADDRESS_COMPONENT_NEIGHBORHOOD);
        // Components are stored under every type string they carry, so a level-one sublocality is
        // looked up under the suffixed key.
        String sublocality = getGeoValue(ADDRESS_COMPONENT_SUBLOCALITY + "_level_1");
        String city = getGeoValue(ADDRESS_COMPONENT_CITY);
        String state = getGeoValue(ADDRESS_COMPONENT_STATE);
        String country = getGeoValue(ADDRESS_COMPONENT_COUNTRY);


        if (!TextUtils.isEmpty(neighbourhood)) {
            areaOfInterest = neighbourhood;
        }

        // When a neighbourhood is already in the result, the sublocality is appended only if it
        // differs from it.
        if (!TextUtils.isEmpty(sublocality)) {

            if (TextUtils.isEmpty(neighbourhood)) {
                areaOfInterest = sublocality;
            } else if (!neighbourhood.equals(sublocality)) {
                areaOfInterest = areaOfInterest.concat("," + sublocality);
            }

        }

        if (!TextUtils.isEmpty(sublocality) && !TextUtils.isEmpty(city)) {

            if (!sublocality.equals(city)) {
                areaOfInterest = areaOfInterest.concat("," + city);
            }

        }

        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {

            if (!city.equals(state)) {
                areaOfInterest = areaOfInterest.concat("," + state);
            }

        }

        if (!TextUtils.isEmpty(country)) {
            areaOfInterest = areaOfInterest.concat("," + country);
        }

        return areaOfInterest;
    }

    /**
     * Works like getAreaOfInterest without the neighbourhood, so a present sublocality opens the
     * string: B, C, D and E give "B,C,D,E".
     */
    public String getAreaOfInterest2() {
        String areaOfInterest = "";
        String sublocality = getGeoValue(ADDRESS_COMPONENT_SUBLOCALITY + "_level_1");
        String city = getGeoValue(ADDRESS_COMPONENT_CITY);
        String state = getGeoValue(ADDRESS_COMPONENT_STATE);
        String country = getGeoValue(ADDRESS_COMPONENT_COUNTRY);


        if (!TextUtils.isEmpty(sublocality)) {
            areaOfInterest = sublocality;
        }

        if (!TextUtils.isEmpty(sublocality) && !TextUtils.isEmpty(city)) {

            if (!sublocality.equals(city)) {
                areaOfInterest = areaOfInterest.concat("," + city);
            }

        }

        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {

            if (!city.equals(state)) {
                areaOfInterest = areaOfInterest.concat("," + state);
            }

        }

        if (!TextUtils.isEmpty(country)) {
            areaOfInterest = areaOfInterest.concat("," + country);
        }

        return areaOfInterest;
    }


    /**
     * Returns the first non-empty part in the order neighbourhood, sublocality, city, state;
     * failing all of them, it returns the country, which may itself be null.
     */
    public String getGreaterNeighbourhood() {
        String neighbourhood = getGeoValue(ADDRESS_COMPONENT_NEIGHBORHOOD);

        if (TextUtils.isEmpty(neighbourhood)) {

            String sublocality = getGeoValue(ADDRESS_COMPONENT_SUBLOCALITY + "_level_1");

            if (!TextUtils.isEmpty(sublocality)) {

                neighbourhood = sublocality;
            } else {
                String city = getGeoValue(ADDRESS_COMPONENT_CITY);

                if (!TextUtils.isEmpty(city)) {

                    neighbourhood = city;
                } else {
                    String state = getGeoValue(ADDRESS_COMPONENT_STATE);

                    if (!TextUtils.isEmpty(state)) {

                        neighbourhood = state;
                    } else {

                        neighbourhood = getGeoValue(ADDRESS_COMPONENT_COUNTRY);
                    }

                }

            }

        }

        return neighbourhood;
    }


    /**
     * Uses the same fallback chain as getGreaterNeighbourhood but starts at the level-one
     * sublocality.
     */
    public String getGreaterNeighbourhood2() {
        String neighbourhood = getGeoValue(ADDRESS_COMPONENT_SUBLOCALITY + "_level_1");

        if (TextUtils.isEmpty(neighbourhood)) {

            String city = getGeoValue(ADDRESS_COMPONENT_CITY);

            if (!TextUtils.isEmpty(city)) {

                neighbourhood = city;
            } else {
                String state = getGeoValue(ADDRESS_COMPONENT_STATE);

                if (!TextUtils.isEmpty(state)) {

                    neighbourhood = state;
                } else {

                    neighbourhood = getGeoValue(ADDRESS_COMPONENT_COUNTRY);
                }
            }

        }

        return neighbourhood;
    }


    public String getZipcode() {
        return getGeoValue(ADDRESS_COMPONENT_ZIPCODE);
    }

    /**
     * Package-private so that only the parser fills the map. A later put under the same key
     * replaces the earlier value.
     */
    void set(String key, GeoLocationValue value) {
        mOutputLocation.put(key, value);
    }

    /**
     * Overwrites only the input coordinates; the result map is untouched.
     */
    void setInputLatLng(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }

    void setNeedToUseDeviceGPS(boolean flag) {
        mNeedToUseDeviceGPSFlag = flag;
    }

    public String getJson() {
        return json;
    }

    /**
     * Fluent builder in which every setter returns the builder. Fields left unset reach the
     * constructor as null, or as false for the GPS flag.
     */
    public static class GeoLocationBuilder {


        private boolean mUseDeviceGPSFlag = false;
        private Double mLat;
        private Double mLng;
        private String mAddress;
        private String mLanguageCode;
        private String json;

        public GeoLocationBuilder address(String address) {
            mAddress = address;
            return this;
        }

        public GeoLocation build() {
            return new GeoLocation(mUseDeviceGPSFlag, mLat, mLng, mAddress, mLanguageCode, json);
        }

        public GeoLocationBuilder language(String languageCode) {
            mLanguageCode = languageCode;
            return this;
        }

        /**
         * Boxes both primitives, so after this call both coordinates are non-null and the query
         * uses them ahead of any address.
         */
        public GeoLocationBuilder latLng(double lat, double lng) {
            mLat = lat;
            mLng = lng;
            return this;
        }

        /**
         * Makes generateLocationQueryString return null, which sends lookup down the
         * location-client path even if coordinates or an address were given.
         */
        public GeoLocationBuilder useDeviceGPS() {
            mUseDeviceGPSFlag = true;
            return this;
        }

        public GeoLocationBuilder Json(String json) {
            this.json = json;
            return this;
        }

    }
}
