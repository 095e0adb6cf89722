/*
 * Sends a coupon charge with the form token, phone and coupon ID, and parses the reply with
 * ExecCouponChargeResponse. The phone is passed as given; unlike the card requests, it is not
 * reduced to digits.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * クーポンチャージ実行のためのRequestクラス
 */
public class ExecCouponChargeRequest extends CpsRequest {
    private String token;

    private String phone;
    private String couponId;

    /**
     * クーポンチャージ実行リクエスト
     */
    public ExecCouponChargeRequest(String pToken, String pPhone, String pCouponId) {
        token = pToken;
        phone = pPhone;
        couponId = pCouponId;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // Declares "token" as the Struts token parameter name, matching the key put on the next
        // line.
        params.put("struts.token.name", "token");
        params.put("token", token);
        params.put("PHONE", phone);
        params.put("COUPONID", couponId);
        return params;
    }

    /**
     * Returns false so that this charge call is reported as not retryable.
     */
    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public Connection.Method getMethod() {
        // Keeps the inherited HTTP method.
        return super.getMethod();
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecCouponChargeResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {

        return "https://charge.example/appapi/coupon/charge/execCouponCharge";
    }
}
