/*
 * Sends a coupon thanks call with the phone and coupon gift ID, and parses the reply with
 * ExecCouponThanksResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * クーポンありがとうAPI
 */
public class ExecCouponThanksRequest extends CpsRequest {
    private final String phone;
    private final String couponGiftId;

    public ExecCouponThanksRequest(String pPhone, String pCouponGiftId) {
        phone = pPhone;
        couponGiftId = pCouponGiftId;
    }

    @Override
    public Map getParams() {
        // No form token is added here, unlike the charge and gift requests; both values are put
        // even if null.
        Map params = super.getParams();
        params.put("PHONE", phone);
        params.put("COUPON_GIFT_ID", couponGiftId);
        return params;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecCouponThanksResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/coupon/gift/execCouponThanks";
    }
}
