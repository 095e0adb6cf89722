/*
 * Describes the endpoint that fetches coupon gift message text, using the base request's method
 * and parameters, and parses the reply into a GetCouponGiftMessageResponse.
 */
package com.lanretix.dezilla.http.cps;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * クーポンギフトのメッセージ文を取得する
 */
public class GetCouponGiftMessageRequest extends CpsRequest {
    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public String getUrl() {
        return "https://cps.example/appapi/push/getCouponGiftMessage";
    }

    @Override
    public CpsResponse parseResponse(final Document document) {
        return new GetCouponGiftMessageResponse().parseDocument(document);
    }
}
