/*
 * Builds the gift execution request. The token, destination phone, input data size and selected
 * data size are added to the base parameters, and the reply is parsed by GiftExcecResponse. The
 * values are stored as given, with no checks.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class GiftExcecRequest extends CpsRequest{

    // トークン
    private String token;

    // 送信先電話番号
    private String inputPhone;

    // 送信データ容量
    private String inputDataSize;

    // 選択データ容量
    private String selectDataSize;

    /**
     * コンストラクタ
     * ギフト実行要求の作成
     *
     * @param token トークン
     * @param inputPhone 送信先電話番号
     * @param inputDataSize 送信データ容量
     * @param selectDataSize 選択データ容量
     */
    public GiftExcecRequest(final String token, final String inputPhone, final String inputDataSize, final String selectDataSize) {
        super();
        this.token = token;
        this.inputPhone = inputPhone;
        this.inputDataSize = inputDataSize;
        this.selectDataSize = selectDataSize;
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        // struts.token.name tells a Struts token check which parameter holds the token, so it must
        // name the "token" key set on the next line.
        params.put("struts.token.name", "token");
        params.put("token", this.token);
        params.put("INPUTPHONE", this.inputPhone);
        params.put("INPUTDATASIZE", this.inputDataSize);
        params.put("SELECTDATASIZE", this.selectDataSize);
        return params;
    }

    @Override
    public Connection.Method getMethod() {
        return super.getMethod();
    }

    @Override
    public CpsResponse parseResponse(Document document) {
        CpsResponse response = new GiftExcecResponse();
        return response.parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://api.example//appapi/gift/execGift";
    }
}
