package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * 予約中のデータチャージを取り消すリクエスト
 */
public class ChargeExcecCancelRequest extends CpsRequest {
    private final String phone;
    private final long delay;

    public ChargeExcecCancelRequest(String phone) {
        this(phone, 0);
    }

    /**
     * @param delay milliseconds by which the result is held back, so that a plan fetched right
     *              after the cancel already reflects it
     */
    public ChargeExcecCancelRequest(String phone, long delay) {
        this.phone = phone;
        this.delay = delay;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", phone);
        return params;
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public CpsResponse createResponse(Document document) {
        return new ChargeExcecCancelResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/charge/chargeExcecCancel";
    }
}
