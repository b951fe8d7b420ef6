/*
 * Long and short name of one address component in a response.
 */
package com.ralvenia.spotlight.jalise.utils.geolocation;

import java.io.Serializable;

public class GeoLocationValue implements Serializable {
    public String value;
    public String shortValue;
}
