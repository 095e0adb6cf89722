package com.lanretix.dezilla.http.ns;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * Base of the news-service (NS) API requests, sent by JsoupHelper.requestNs to
 * NsApiHost.PRODUCT + "/" + getApiName().
 */
public abstract class NsRequest {

    /**
     * The kind of data a request exchanges.
     */
    public enum ConnectionType {
        USER_INFO,
        OTHERS,
        NEWS_INFO
    }

    public abstract String getApiName();

    public abstract NsResponse parseResponse(Document document);

    public abstract boolean requiresLogin();

    public ConnectionType getConnectionType() {
        return ConnectionType.OTHERS;
    }

    /**
     * Extra request headers. Subclasses add theirs to this map, so it is a new mutable map.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * The body, written as XML with simple-xml. Null sends a GET without a body.
     */
    public NsRequestData getRequestData() {
        return null;
    }
}
