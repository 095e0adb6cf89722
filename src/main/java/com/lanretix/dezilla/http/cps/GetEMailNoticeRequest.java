/*
 * Fetches the notice settings: only the base parameters are posted, and the reply becomes a
 * GetEMailNoticeResponse.
 */
package com.lanretix.dezilla.http.cps;

import org.jsoup.nodes.Document;

/**
 * 通知設定を取得するリクエスト. Only the base parameters are sent.
 */
public class GetEMailNoticeRequest extends CpsRequest {

    @Override
    public CpsResponse parseResponse(Document document) {
        return new GetEMailNoticeResponse().parseDocument(document);
    }

    @Override
    public String getUrl() {
        return "https://charge.example/appapi/notice/getEMailNotice";
    }
}
