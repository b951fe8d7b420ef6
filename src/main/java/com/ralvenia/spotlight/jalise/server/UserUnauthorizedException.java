package com.ralvenia.spotlight.jalise.server;

/**
 * Thrown in place of the RetrofitError of an HTTP 401 answer (see CommonStuff.startServerInterface),
 * so that the sync services sign the user out. Unchecked, as the ServerFunctionality methods
 * declare no exceptions.
 */
public class UserUnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = -4263574410522361707L;

    private int statusCode;

    public UserUnauthorizedException(int statusCode, Throwable cause) {
        super("Server returned an error code: " + statusCode, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
