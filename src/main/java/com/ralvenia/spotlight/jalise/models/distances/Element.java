/*
 * Jackson target for one origin-to-destination entry of a distance-matrix row, pairing its
 * distance and duration objects; unknown fields are ignored.
 */
package com.ralvenia.spotlight.jalise.models.distances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Element implements Serializable {

    private Distance distance;
    private Duration duration;

    public Distance getDistance() { return distance; }
    public Duration getDuration() { return duration; }
}
