/*
 * Requests one line's capacity breakdown for the month: the number is cleaned once here, added as
 * PHONE to the base parameters, and the reply is parsed into a GetMonthCapacityResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * 当月の容量内訳を取得するリクエスト
 */
public class GetMonthCapacityRequest extends CpsRequest {
    private final String phone;

    /**
     * Non-digits are stripped; a null line is sent as "".
     */
    public GetMonthCapacityRequest(String phone) {
        // E.g. "090-1234-5678" becomes "09012345678"; null becomes "", so getData still sends
        // PHONE, with an empty value.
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
        return new GetMonthCapacityResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/capacity/getMonthCapacity";
    }
}
