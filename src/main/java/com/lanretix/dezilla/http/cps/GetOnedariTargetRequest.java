/*
 * Request for the onedari targets of a phone number and a family value. These are sent as PHONE
 * and FAMILY on top of the base parameters, and the reply is parsed by GetOnedariTargetResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

public class GetOnedariTargetRequest extends CpsRequest {

    private final String phone;

    private final String family;

    /**
     * コンストラクタ
     *
     * @param phone 電話番号
     * @param family 家族
     */
    public GetOnedariTargetRequest(final String phone, final String family) {
        // Non-digits are stripped from the phone, so "12-34 5" becomes "12345". A null phone
        // becomes an empty string, while family is stored as given.
        super();
        // 電話番号から数字以外の文字(空白やハイフンなど)を削除
        this.phone = phone != null ? phone.replaceAll("[^0-9]", "") : "";
        this.family = family;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        params.put("PHONE", this.phone);
        params.put("FAMILY", this.family);
        return params;
    }

    @Override
    public CpsResponse parseResponse(Document document) {
        CpsResponse response = new GetOnedariTargetResponse();
        return response.parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://api.example/appapi/gift/getOnedariTarget";
    }
}
