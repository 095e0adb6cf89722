/*
 * Reads the data size reported after a gift is sent, or switches to CpsErrorResponse on a CPS
 * failure.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GiftExcecResponse extends CpsResponse {

    /** 送信したデータ容量 KEY */
    public String giftedSize;

    public GiftExcecResponse() {
    }

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.debug("GiftExcecResponse", "createResponse: document=" + document);
        CpsResponse response = super.parseDocument(document);
        this.resultCode = response.resultCode;
        // Only failures other than -1 switch to CpsErrorResponse. On success and on -1 alike, the
        // code goes on to read giftedSize.
        if (!isSuccess() && this.resultCode != -1) {
            // CPS エラー
            response = new CpsErrorResponse().parseDocument(document);
            return response;
        }
        Elements resElements = document.select("cps");
        // giftedSize 送信したデータ容量
        Elements size = resElements.select("giftedSize");
        // giftedSize is optional and kept as raw text; when it is absent the field stays null.
        if (!size.isEmpty()) {
            giftedSize = size.get(0).text();
        }
        // 値 or 省略 or 型不正 or 形式不正 の場合、結果フラグを返す
        return this;
    }


}
