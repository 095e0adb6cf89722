/*
 * Sends the sorry call with a phone and a onedari ID over POST, and parses the reply with
 * ExecSorryResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class ExecSorryRequest extends CpsRequest {
    private String oneDariId;
    private String phone;

    public ExecSorryRequest(String pOneDariId, String pPhone) {
        oneDariId = pOneDariId;
        phone = pPhone;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", phone);
        params.put("ONEDARIID", oneDariId);

        return params;
    }

    @Override
    public Connection.Method getMethod() {
        // POST is set explicitly here, while the other requests return the inherited method.
        return Connection.Method.POST;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecSorryResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example//appapi/gift/execSorry";
    }
}
