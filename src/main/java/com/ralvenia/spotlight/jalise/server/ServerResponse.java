package com.ralvenia.spotlight.jalise.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A list answer of the server with the server's current update sequence number (usn), which the
 * sync stores as the table's USN.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse<T> implements Serializable {

    private List<T> returnedData;
    private long usn;

    public List<T> getReturnedData() {
        return returnedData;
    }

    public void setReturnedData(List<T> returnedData) {
        this.returnedData = returnedData;
    }

    public long getUsn() {
        return usn;
    }

    public void setUsn(long usn) {
        this.usn = usn;
    }
}
