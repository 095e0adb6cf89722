/*
 * Describes the coupon history endpoint: it adds the phone number to the base parameters and
 * parses the reply into a GetCouponHistoryResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * ★過去のクーポン情報を取得する
 */
public class GetCouponHistoryRequest extends CpsRequest {
    private final String phone;

    public GetCouponHistoryRequest(final String _phone) {
        phone = _phone;
    }

    @Override
    public Map getParams() {
        final Map paramMap = super.getParams();
        paramMap.put("PHONE", phone);
        return paramMap;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public String getUrl() {
        return "https://cps.example/appapi/coupon/history/getCouponHistory";
    }

    @Override
    public CpsResponse parseResponse(final Document document) {
        return new GetCouponHistoryResponse().parseDocument(document);
    }
}
