/*
 * Builds the end-user status query: the stored amlId and appver are copied into a Data object
 * serialized under an enduser root, sent to enduser/nsvstatus over the user-info connection with
 * login required, and the reply is handed to EndUserStatusResponse for parsing.
 */
package com.lanretix.dezilla.http.ns;

import org.jsoup.nodes.Document;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Use this to request information about the end user
 */
public class EndUserStatusRequest extends NsRequest {
    private String amlId;
    private int appver;

    public EndUserStatusRequest(String amlId, int appver) {
        this.amlId = amlId;
        this.appver = appver;
    }

    @Override
    public NsRequestData getRequestData() {
        Data data = new Data();
        data.amlId = amlId;
        data.appver = appver;
        return data;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.USER_INFO;
    }

    @Override
    public NsResponse parseResponse(Document document) {
        return new EndUserStatusResponse().parseDocument(document);
    }

    @Override
    public String getApiName() {
        return "enduser/nsvstatus";
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    /**
     * Serialized body; both values are written as child elements of enduser, appver as a number.
     */
    @Root(name = "enduser")
    public static class Data extends NsRequestData {
        @Element(name = "amlId")
        private String amlId;
        @Element(name = "appver")
        private int appver;
    }
}
