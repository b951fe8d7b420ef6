package com.ralvenia.spotlight.jalise.server;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A ServerResponse that a loader can also hand back with the exception that stopped it.
 */
public class ListResponse<T> extends ServerResponse<T> {

    @JsonIgnore
    private Exception exception;

    @JsonIgnore
    public Exception getException() {
        return exception;
    }

    @JsonIgnore
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
