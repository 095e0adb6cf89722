/*
 * Requests the news feed from the news endpoint without login over the news-info connection; when
 * a non-empty sinceId is given it is added as a header on top of the base headers, and the reply
 * is parsed into a NewsResponse holding the items.
 */
package com.lanretix.dezilla.http.ns;

import android.text.TextUtils;

import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * Use this to request NEWS feed
 */
public class NewsRequest extends NsRequest {
    private String sinceId;

    public NewsRequest(String sinceId) {
        this.sinceId = sinceId;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.NEWS_INFO;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if (!TextUtils.isEmpty(sinceId)) {
            headers.put("sinceId", sinceId);
        }
        return headers;
    }

    @Override
    public NsResponse parseResponse(Document document) {
        return new NewsResponse().parseNews(document);
    }

    @Override
    public String getApiName() {
        return "news";
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
