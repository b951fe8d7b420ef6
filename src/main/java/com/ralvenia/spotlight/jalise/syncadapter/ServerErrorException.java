/*
 * An IOException that carries the HTTP status code and raw body of a failed server call. The
 * constructor parses the body into a ResponseStatus, and getStatusMessage returns its "public"
 * message. PCCThreadPoolIntentService catches this type before plain IOException and broadcasts
 * the code and message.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.IOException;

public class ServerErrorException extends IOException {

    private static final long serialVersionUID = 185986803505776575L;

    private int statusCode;

    private String rawResponse;

    private ResponseStatus status;

    public ServerErrorException(int statusCode, String rawResponse) {
        super("Server returned an error code: " + statusCode + " " + rawResponse);
        this.statusCode = statusCode;
        this.rawResponse = rawResponse;
        // A body that doesn't parse as JSON leaves status null, so getStatusMessage returns null
        // while the code and raw body remain.
        this.status = objectFromJson(this.rawResponse, ResponseStatus.class);
    }

    /**
     * Returns null on failure. It catches only IOException, so runtime exceptions from Jackson
     * reach the caller.
     */
    public static <T> T objectFromJson(final String json, final Class<T> theClass) {
        T ret = null;
        try {
            ret = CommonStuff.getObjectMapper().readValue(json, theClass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Catches any Exception, logs it and returns null.
     */
    public static <T> T objectFromJson(final String json, final TypeReference<T> theClass) {
        T ret = null;
        try {
            ret = CommonStuff.getObjectMapper().readValue(json, theClass);
        } catch (Exception e) {
            Log.e("JsonUtils", "Exception during deserializing " + theClass.toString() + " from ", e);
        }
        return ret;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public ResponseStatus getResponseStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return status != null ? status.getStatusMessage() : null;
    }
}
