/*
 * Jackson target for one row of a distance-matrix answer, holding that row's elements; other JSON
 * fields are ignored.
 */
package com.ralvenia.spotlight.jalise.models.distances;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Row implements Serializable {

    private List<Element> elements;

    public List<Element> getElements() { return elements; }
}
