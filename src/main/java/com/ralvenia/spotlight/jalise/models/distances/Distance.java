/*
 * Jackson target for the distance object inside a distance-matrix element; only its text is read,
 * and other fields are ignored.
 */
package com.ralvenia.spotlight.jalise.models.distances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The readable distance, such as "5.2 km".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Distance implements Serializable {

    private String text;

    public String getText() { return text; }
}
