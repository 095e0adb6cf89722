/*
 * Request for the gift coupon list. It adds no parameters of its own and keeps the base method.
 * parseResponse hands the reply document to GetGiftCouponListResponse and returns whatever object
 * that parse yields.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class GetGiftCouponListRequest extends CpsRequest {

    public GetGiftCouponListRequest() {
        super();
    }

    @Override
    public Map getParams() {
        return super.getParams();
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse parseResponse(Document document) {
        CpsResponse response = new GetGiftCouponListResponse();
        return response.parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://api.example/appapi/coupon/gift/getListOfCouponsGift";
    }
}
