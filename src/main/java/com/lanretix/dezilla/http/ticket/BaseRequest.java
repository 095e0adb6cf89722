/*
 * Base for ticket API requests: subclasses supply the endpoint, the response class and the JSON
 * body, and can extend the default query parameters and headers.
 */
package com.lanretix.dezilla.http.ticket;

import com.lanretix.dezilla.common.CookieUtils;

import java.util.HashMap;

public abstract class BaseRequest<T> {
    public abstract Class getResponseClass();

    public abstract String getEndpoint();

    public HashMap getQueryParams(){
        return new HashMap<String, String>();
    };

    /**
     * Builds a new map on each call, so an override can call super and add entries; the cookie
     * value is read from CookieUtils every time this runs.
     */
    public HashMap getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Cookie", "CCADAST=" + CookieUtils.getCcadastCookie());
        return headers;
    };

    public abstract String getRequestBody();

    public boolean isAuthRequired() {
        return true;
    }

    public boolean isRetryable() {
        return true;
    }
}
