/*
 * Shared strings and the default timeout for building geocoding request URLs and reading the JSON
 * response. A URL prefix is completed with an encoded address or "lat,lng" pair, then URL_POSTFIX
 * and an encoded language code. The other keys name response fields, or the address-component
 * types under which GeoLocation stores values.
 */
package com.ralvenia.spotlight.jalise.utils.geolocation;

public class GeoLocationConstants {

    public static final String LANGUAGE_CODE_ENGLISH = "en";

    static final String ADDRESS_URL_PREFIX = "https://maps.google.com/maps/api/geocode/json?address=";

    static final String LATLNG_URL_PREFIX = "https://maps.google.com/maps/api/geocode/json?latlng=";

    /**
     * Ends with the language parameter name, so the encoded language code must be appended
     * directly after it.
     */
    static final String URL_POSTFIX = "&sensor=true&language=";

    static final String ADDRESS_RESULTS = "results";

    static final String ADDRESS_COMPONENTS = "address_components";

    static final String ADDRESS_GEOMETRY = "geometry";

    static final String ADDRESS_LATLNG = "location";

    /**
     * Also serves, with ADDRESS_LNG, as a result-map key next to the component-type keys.
     */
    static final String ADDRESS_LAT = "lat";

    static final String ADDRESS_LNG = "lng";

    static final String ADDRESS_COMPONENTS_LONG_NAME = "long_name";

    static final String ADDRESS_COMPONENTS_SHORT_NAME = "short_name";

    static final String ADDRESS_COMPONENT_TYPES = "types";

    static final String ADDRESS_COMPONENT_FORMATTED_ADDRESS = "formatted_address";

    static final String ADDRESS_COMPONENT_STREET_NUMBER = "street_number";

    static final String ADDRESS_COMPONENT_NEIGHBORHOOD  = "neighborhood";

    static final String ADDRESS_COMPONENT_SUBLOCALITY= "sublocality";

    static final String ADDRESS_COMPONENT_ZIPCODE = "postal_code";

    static final String ADDRESS_COMPONENT_CITY = "locality";

    static final String ADDRESS_COMPONENT_STATE = "administrative_area_level_1";

    static final String ADDRESS_COMPONENT_COUNTRY = "country";

    static final String ADDRESS_COMPONENT_POI = "point_of_interest";

    /**
     * In milliseconds; lookup uses it as the postDelayed delay when the caller passes a null
     * timeout.
     */
    static final long DEFAULT_TIMEOUT = 7 * 1000;
}
