/*
 * Turns a redirect-payment reply into a response: the base class sets resultCode, and a failure
 * code other than -1 is handed to a new CpsErrorResponse, otherwise this instance is returned.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;

/**
 * リダイレクト決済のレスポンス
 */
public class ChargeRedirectPaymentResponse extends CpsResponse {

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.h("ChargeRedirectPaymentResponse", "createResponse: document=" + document);
        resultCode = super.parseDocument(document).resultCode;

        if (!isSuccess() && resultCode != -1) {
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }
}
