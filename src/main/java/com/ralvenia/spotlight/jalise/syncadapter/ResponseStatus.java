/*
 * Holds the JSON body of a REST server response, with Jackson mapping "message" to debugMessage,
 * "path" to path and "public" to statusMessage. ServerErrorException parses error bodies into this
 * class.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A class to map result of the JSON response from the HTTP call to the REST server.
 */
public class ResponseStatus {

	public static String STATUS_MESSAGE_OK = "OK";
	
    @JsonProperty("message")
    private String debugMessage;

    @JsonProperty("path")
    public String path;

    /**
     * "public" is a Java keyword and can't be a field name, so the key is mapped by annotation.
     */
    @JsonProperty("public")
    private String statusMessage;

    /**
     * Has no annotation, so Jackson maps it through its getter and setter under the name
     * "statusCode".
     */
    private int statusCode;

    public String getDebugMessage() {
        return debugMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setDebugMessage(String debugMessage) {
        this.debugMessage = debugMessage;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

}
