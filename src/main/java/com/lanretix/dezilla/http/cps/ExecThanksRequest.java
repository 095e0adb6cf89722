/*
 * Sends the thanks call with a phone and a gift ID, and parses the reply with ExecThanksResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * ありがとうAPI
 */
public class ExecThanksRequest extends CpsRequest {
    private final String phone;
    private final String giftId;

    public ExecThanksRequest(String pPhone, String pGiftId) {
        phone = pPhone;
        giftId = pGiftId;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // No form token is sent; null values are still put as entries.
        params.put("PHONE", phone);
        params.put("GIFTID", giftId);
        return params;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecThanksResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/gift/execThanks";
    }
}
