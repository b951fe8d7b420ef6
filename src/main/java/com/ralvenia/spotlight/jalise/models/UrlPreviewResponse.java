/*
 * A Jackson binding for a URL preview reply: a status string and the nested scraped data, under
 * renamed JSON keys.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UrlPreviewResponse {
    @JsonProperty("contentScrapingStatus")
    public String status;

    @JsonProperty("contentScrapedData")
    public UrlPreviewResponseData data;
}
