/*
 * Builds the coupon gift call. The token and the sender and receiver phones are always sent, and
 * four optional fields are added only when they hold text. The reply is parsed by
 * ExecCouponGiftResponse.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * クーポンギフトAPI
 */
public class ExecCouponGiftRequest extends CpsRequest {
    private String token;
    private String fromPhone;
    private String toPhone;
    private String couponPlanId;
    private String couponId;
    private String name;
    private String message;

    public ExecCouponGiftRequest(String pToken, String pFromPhone, String pToPhone, String pCouponPlanId, String pCouponId, String pName, String pMessage) {
        token = pToken;
        fromPhone = pFromPhone;
        toPhone = pToPhone;
        couponPlanId = pCouponPlanId;
        couponId = pCouponId;
        name = pName;
        message = pMessage;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("struts.token.name", "token");
        // These three values are put even when null, unlike the optional fields below.
        params.put("token", token);
        params.put("FROM_PHONE", fromPhone);
        params.put("TO_PHONE", toPhone);

        // TextUtils.isEmpty is true for both null and "", so an empty plan ID is left out entirely
        // rather than sent as a blank value; the same rule applies to COUPONID, NAME and MESSAGE.
        if (!TextUtils.isEmpty(couponPlanId)) {
            params.put("COUPON_PLAN_ID", couponPlanId);
        }

        if (!TextUtils.isEmpty(couponId)) {
            params.put("COUPONID", couponId);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("NAME", name);
        }
        if (!TextUtils.isEmpty(message)) {
            params.put("MESSAGE", message);
        }

        return params;
    }

    /**
     * The gift call is reported as not retryable.
     */
    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecCouponGiftResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {

        return "https://charge.example/appapi/coupon/gift/execCouponGift";
    }
}
