package com.lanretix.dezilla.http.ns;

/**
 * Base of the NS API responses. The HTTP status is kept because a 401 means the session ended.
 */
public abstract class NsResponse {

    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
