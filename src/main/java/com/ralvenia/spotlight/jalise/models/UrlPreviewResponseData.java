/*
 * A Jackson binding for the scraped content of a previewed URL. Each public field maps to a
 * differently named JSON key through @JsonProperty, and Jackson fills the fields directly.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UrlPreviewResponseData {
    @JsonProperty("contentUrl")
    public String contentUrl;

    @JsonProperty("originalUrl")
    public String originalUrl;

    @JsonProperty("contentSummary")
    public String contentSummary;

    @JsonProperty("contentEntityUrn")
    public String contentUrn;

    @JsonProperty("contentTitle")
    public String contentTitle;

    /**
     * Each image arrives as a JSON object bound into an insertion-ordered map of string to string;
     * the key names are whatever the JSON supplies.
     */
    @JsonProperty("contentImages")
    public ArrayList<LinkedHashMap<String, String>> contentImages;
}
