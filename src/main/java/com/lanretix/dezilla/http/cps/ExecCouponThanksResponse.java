/*
 * Reads only the result code for the coupon thanks reply, and replaces itself with a
 * CpsErrorResponse when the server returns a failing code.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;

/**
 * クーポンありがとうAPIのレスポンス
 */
public class ExecCouponThanksResponse extends CpsResponse {

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.info(ExecCouponThanksResponse.class.getSimpleName(), "createResponse: document="
                + document);
        CpsResponse baseResponse = super.parseDocument(document);
        resultCode = baseResponse.resultCode;

        // A code of -1 means the document itself could not be read, so this object is returned and
        // no error body is parsed.
        if (!isSuccess() && resultCode != -1) {
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }
}
