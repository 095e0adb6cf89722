/*
 * Requests one line's charge history: the number is cleaned once here, added as PHONE to the base
 * parameters, and the reply reaches parseResponse through the base createResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * データチャージ履歴を取得するリクエスト
 */
public class ChargeHistoryRequest extends CpsRequest {
    private final String phone;

    /**
     * Non-digits are stripped; a null line is sent as "".
     */
    public ChargeHistoryRequest(String phone) {
        // E.g. "090-1234-5678" becomes "09012345678"; since the value is never null, getData
        // always sends PHONE.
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
        return new ChargeHistoryResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/charge/chargeHistory";
    }
}
