package com.ralvenia.spotlight.jalise.utils.geolocation;

import com.ralvenia.spotlight.jalise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "types" of a place prediction or geocoding address component. Declared from the most
 * specific place to the widest area, so the first type of a place that has a description is the
 * label it is best known by; the generic types carry none (descriptionResource 0).
 */
public enum AddressComponentType {
    AIRPORT("airport", R.string.address_type_airport),
    PARK("park", R.string.address_type_park),
    POINT_OF_INTEREST(GeoLocationConstants.ADDRESS_COMPONENT_POI, R.string.address_type_point_of_interest),
    ESTABLISHMENT("establishment", R.string.address_type_point_of_interest),
    PREMISE("premise", R.string.address_type_address),
    STREET_ADDRESS("street_address", R.string.address_type_address),
    STREET_NUMBER(GeoLocationConstants.ADDRESS_COMPONENT_STREET_NUMBER, 0),
    ROUTE("route", R.string.address_type_street),
    INTERSECTION("intersection", R.string.address_type_street),
    NEIGHBORHOOD(GeoLocationConstants.ADDRESS_COMPONENT_NEIGHBORHOOD, R.string.address_type_neighborhood),
    SUBLOCALITY(GeoLocationConstants.ADDRESS_COMPONENT_SUBLOCALITY, R.string.address_type_neighborhood),
    POSTAL_CODE(GeoLocationConstants.ADDRESS_COMPONENT_ZIPCODE, R.string.address_type_postal_code),
    LOCALITY(GeoLocationConstants.ADDRESS_COMPONENT_CITY, R.string.address_type_city),
    ADMINISTRATIVE_AREA_LEVEL_2("administrative_area_level_2", R.string.address_type_region),
    ADMINISTRATIVE_AREA_LEVEL_1(GeoLocationConstants.ADDRESS_COMPONENT_STATE, R.string.address_type_region),
    COUNTRY(GeoLocationConstants.ADDRESS_COMPONENT_COUNTRY, R.string.address_type_country),
    POLITICAL("political", 0),
    GEOCODE("geocode", 0);

    public final String key;
    public final int descriptionResource;

    AddressComponentType(String key, int descriptionResource) {
        this.key = key;
        this.descriptionResource = descriptionResource;
    }

    public boolean hasDescription() {
        return descriptionResource != 0;
    }

    /**
     * The known types among keys, in the order of keys; unknown keys are skipped.
     */
    public static List<AddressComponentType> getFromKeys(List<String> keys) {
        List<AddressComponentType> types = new ArrayList<>();
        for (String key : keys) {
            for (AddressComponentType type : values()) {
                if (type.key.equals(key)) {
                    types.add(type);
                }
            }
        }
        return types;
    }
}
