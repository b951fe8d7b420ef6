package com.ralvenia.spotlight.jalise.models.distances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The readable travel time, such as "12 mins".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Duration implements Serializable {

    private String text;

    public String getText() { return text; }
}
