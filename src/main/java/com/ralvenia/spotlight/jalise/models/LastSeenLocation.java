package com.ralvenia.spotlight.jalise.models;

/**
 * The row of lastRecordedLocation: the last geolocation as JSON and its row id.
 */
public class LastSeenLocation extends DbObject {

    private String id;
    private String json;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
}
