/*
 * Builds the CPS request for the gift history: the constructor keeps only the line's digits,
 * getParams adds them as PHONE to the base parameters, and parseResponse reads the reply page with
 * GiftHistoryResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * ギフト履歴（送った・受け取った）を取得するリクエスト
 */
public class GiftHistoryRequest extends CpsRequest {
    private final String phone;

    /**
     * Non-digits are stripped; a null line is sent as "".
     */
    public GiftHistoryRequest(String phone) {
        // For example, "080-12 34" is sent as "0801234".
        this.phone = phone != null ? phone.replaceAll("[^0-9]", "") : "";
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", phone);
        return params;
    }

    @Override
    public CpsResponse parseResponse(Document document) {
        return new GiftHistoryResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/gift/giftHistory";
    }
}
