/*
 * Base for option-service requests. Subclasses supply the method, path parts, body and response
 * class. createRequestHeader builds the headers OptionApiManager sends with each call; it puts the
 * VTKT cookie value into a Cookie header and masks that value in the log.
 */
package com.lanretix.dezilla.http.ticketop;

import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.common.LogUtil;

import java.util.HashMap;

public abstract class OptionBaseRequest<T>
{

    /**
     * Static and shared by every subclass and thread without locking; each createRequestHeader
     * call takes the next value.
     */
    private static int requestId = 0;

    /**
     * リクエストヘッダ作成
     *
     * @return リクエストヘッダ
     */
    public HashMap createRequestHeader()
    {
        HashMap headers = new HashMap();

        headers.put("Accept-Charset","UTF-8");
        headers.put("Content-Type", "application/json; charset=UTF-8");

        String method = isPost() ? "POST" : "GET";
        headers.put("Cookie", "VTKT=" + CookieUtils.getVtktCookie());
        // The method is joined directly to getUri(): "POST" and "/x" give "POST/x".
        headers.put("Face-Uri", method + getUri());
        headers.put("Face-IssuedSystemId", "1000");
        headers.put("Face-RequestSystemId", "2000");
        headers.put("Face-RequestHostName", "dezidezidezi1");
        headers.put("Face-TraceId", "dezidezidezi1dezira012345");
        // %04d pads to four digits but never truncates: 7 gives "0007", while 12345 stays "12345".
        headers.put("Face-RequestId", String.format("%04d",requestId++));

        // Cookieの値はログに出さない
        HashMap logHeaders = new HashMap(headers);
        logHeaders.put("Cookie", "VTKT=****");
        LogUtil.debug("OptionBaseRequest",logHeaders.toString());

        return headers;
    }

    /**
     * リダイレクトに追従するかしないか
     *
     * @return true : 追従する / false : しない
     */
    public boolean isFollowRedirects() {
        // Selects OptionApiManager's redirect-following service unless a subclass returns false.
        return true;
    }

    /**
     * POSTなのかGETなのか
     *
     * @return GETなら false / POSTなら true
     */
    public abstract boolean isPost();

    /**
     * サービス名を取得
     *
     * @return サービス名
     */
    public abstract String getService();

    /**
     * テスト名を取得
     *
     * @return テスト名
     */
    public abstract String getTestName();

    /**
     * API名を取得
     *
     * @return API名
     */
    public abstract String getApiName();

    /**
     * URIを取得
     * @return uri
     */
    public abstract String getUri();

    /**
     * Bodyを取得
     * @return body
     */
    public abstract String getBody();

    /**
     * リクエストのQueryを作る
     *
     * @return クエリマップ
     */
    public HashMap getQueryMap() {
        // Returns a new empty map on each call; the fixed agdt=2 query from OptionApiService is
        // still sent.
        return new HashMap<String, String>();
    }

    /**
     * Gson parses success bodies into this class and OptionApiManager casts the result, so it must
     * be an OptionBaseResponse subtype.
     */
    public abstract Class getResponseClass();
}
