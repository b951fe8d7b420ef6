package com.ralvenia.spotlight.jalise.models.distances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A distance-matrix answer in the Google Distance Matrix shape: one row per origin, one element
 * per destination.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Distance_Matrix implements Serializable {

    @JsonProperty("destination_addresses")
    private List<String> destinationAddresses;
    private List<Row> rows;

    public List<String> getDestinationAddresses() { return destinationAddresses; }
    public List<Row> getRows() { return rows; }
}
