/*
 * Builds the onedari call from the form token, the input phone and a message, and parses the reply
 * with ExecOnedariResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * おねだりAPI
 */
public class ExecOnedariRequest extends CpsRequest {
    private final String token;
    private final String inputPhone;
    private String message;

    public ExecOnedariRequest(String pToken, String pInputPhone, String pMessage) {
        token = pToken;
        inputPhone = pInputPhone;
        message = pMessage;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // Names "token" as the Struts token parameter that is set on the next line.
        params.put("struts.token.name", "token");
        params.put("token", token);
        params.put("INPUTPHONE", inputPhone);
        // The message is put even when null or empty.
        params.put("MESSAGE", message);
        return params;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecOnedariResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/gift/execOnedari";
    }
}
