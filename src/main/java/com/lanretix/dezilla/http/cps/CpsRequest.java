package com.lanretix.dezilla.http.cps;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * Base of every CPS API request. JsoupHelper.sendCpsRequest sends getData() as form data to
 * getUrl() with getMethod(), and turns the reply into a response with createResponse.
 */
public abstract class CpsRequest {

    public abstract String getUrl();

    /**
     * Base parameters. Subclasses add theirs to this map, so it is a new mutable map each time.
     */
    public Map getParams() {
        return new HashMap();
    }

    /**
     * The parameters go out as a form body (JsoupHelper sends them as
     * application/x-www-form-urlencoded).
     */
    public Connection.Method getMethod() {
        return Connection.Method.POST;
    }

    /**
     * The parameters as form data. A parameter whose value is null is left out.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (Object entry : getParams().entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            if (param.getValue() != null) {
                data.put(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        return data;
    }

    /**
     * A request that must not be sent twice (the coupon charge and gift executions) answers false.
     */
    public boolean isRetryable() {
        return true;
    }

    /**
     * Redirects are not followed for a request that must not be repeated: its 302 is handed to the
     * caller, which opens the Location in a web view.
     */
    public boolean isFollowRedirects() {
        return isRetryable();
    }

    /**
     * Milliseconds by which the result is held back before the listener gets it.
     */
    public long getDelay() {
        return 0;
    }

    /**
     * Subclasses override either this or parseResponse.
     */
    public CpsResponse createResponse(Document document) {
        return parseResponse(document);
    }

    /**
     * Reads only the CPS envelope. Subclasses that override neither method get this.
     */
    public CpsResponse parseResponse(Document document) {
        return new CpsErrorResponse().parseDocument(document);
    }
}
