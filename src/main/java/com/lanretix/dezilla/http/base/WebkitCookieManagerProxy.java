package com.lanretix.dezilla.http.base;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler that keeps its cookies in the WebView's android.webkit.CookieManager,
 * so HTTP clients (HttpURLConnection, Jsoup, OkHttp through JavaNetCookieJar) and the WebView share
 * one session: cookies a login page set are sent with API requests, and cookies an API reply sets
 * reach the WebView. The store argument is not used; every cookie is handed to the WebView, which
 * applies its own accept setting.
 */
public class WebkitCookieManagerProxy extends CookieManager {

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            return;
        }
        android.webkit.CookieManager webkitCookies = android.webkit.CookieManager.getInstance();
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            if (name == null || !(name.equalsIgnoreCase("Set-Cookie")
                    || name.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            for (String value : header.getValue()) {
                webkitCookies.setCookie(url, value);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> cookies = new HashMap<>();
        String cookie = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
        if (cookie != null) {
            cookies.put("Cookie", Collections.singletonList(cookie));
        }
        return cookies;
    }
}
