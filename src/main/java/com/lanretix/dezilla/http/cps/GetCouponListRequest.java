/*
 * Describes the coupon list endpoint: it sends the phone number with the base parameters and
 * parses the reply into a GetCouponListResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * ★クーポン情報一覧を取得する
 */
public class GetCouponListRequest extends CpsRequest {
    private final String phone;

    public GetCouponListRequest(final String _phone) {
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
        return "https://cps.example/appapi/coupon/charge/getCouponList";
    }

    @Override
    public CpsResponse parseResponse(final Document document) {
        return new GetCouponListResponse().parseDocument(document);
    }
}
