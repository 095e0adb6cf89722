/*
 * Describes the game-coupon availability call: it adds a fixed EVENT_ID to the inherited
 * parameters, keeps the inherited HTTP method, uses a fixed endpoint and parses each reply through
 * a new CheckAvailableGameCouponResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * Request class for the checkAvailableGameCoupon API.
 */

public class CheckAvailableGameCouponRequest extends CpsRequest {

    @Override
    public Map getParams() {
        Map data = super.getParams();
        // The event id is a constant, so every request asks about the same event.
        data.put("EVENT_ID", "downloadcampaign300"); // 固定のイベントID
        return data;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse createResponse(final Document document) {
        return new CheckAvailableGameCouponResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://coupon.example/appapi/coupon/game/checkAvailableGameCoupon";
    }
}
