/*
 * Requests a game coupon for a phone number under a fixed event ID with a Struts form token, and
 * parses the reply with ExecuteGameCouponResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class ExecuteGameCouponRequest extends CpsRequest {
    private String phone;
    private String token;

    public ExecuteGameCouponRequest(String phone, String nextToken) {
        // Strips every non-digit, e.g. "090 1234 5678" becomes "09012345678"; a null phone throws
        // NullPointerException.
        this.phone = phone.replaceAll("[^0-9]", "");
        token = nextToken;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // The event ID is constant, so each request targets the same campaign.
        params.put("EVENT_ID", "downloadcampaign300");
        params.put("PHONE", phone);
        params.put("struts.token.name", "token");
        params.put("token", token);

        return params;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ExecuteGameCouponResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/coupon/game/executeGameCoupon";
    }
}
