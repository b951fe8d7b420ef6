package com.ralvenia.spotlight.jalise.server;

/**
 * Where the backend is. The address is the system property spotlight.server.url, by default a
 * server on this machine.
 */
public class HTTPCode {

    public static final String SERVER_URL_PROPERTY = "spotlight.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";

    /**
     * The server's base URL, without a trailing slash.
     */
    public static String getWebSecure() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
