/*
 * Builds the card charge call: phone digits, a Struts form token and a PIN code are added to the
 * inherited parameters, and the reply is parsed by ExecCardChargeResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class ExecCardChargeRequest extends CpsRequest {
    private String phone;
    private String token;
    private String pinCode;

    public ExecCardChargeRequest(String phone, String nextToken, String pinCode) {
        // Keeps only digits, so "090-1234-5678" becomes "09012345678"; a null phone throws
        // NullPointerException here.
        this.phone = phone.replaceAll("[^0-9]", "");
        token = nextToken;
        this.pinCode = pinCode;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // Names the parameter that carries the form token, following the Struts token-name
        // convention; "token" is put under that name below.
        params.put("struts.token.name", "token");
        params.put("PHONE", phone);
        params.put("token", token);
        params.put("PIN_CODE", pinCode);

        return params;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecCardChargeResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/card/execCardCharge";
    }
}
