/*
 * Lists two API hosts; toString returns the URL itself, so a constant can be concatenated
 * directly.
 */
package com.lanretix.dezilla.http.ns;

/**
 * Hosts of the NS API
 */
public enum NsApiHost {
    DEVELOP("https://api-stg.news-service.example"),
    PRODUCT("https://api.news-service.example");

    private final String url;

    NsApiHost(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return this.url;
    }
}
