/*
 * Turns a charge-cancel reply document into a response: the base class supplies resultCode, and a
 * failure code other than -1 is handed to a new CpsErrorResponse, otherwise this instance is
 * returned.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;

public class ChargeExcecCancelResponse extends CpsResponse {

    public ChargeExcecCancelResponse() {
    }

    @Override
    public CpsResponse parseDocument(final Document document) {
        LogUtil.h("ChargeGetPlanResponse", "createResponse: document=" + document);
        resultCode = super.parseDocument(document).resultCode;

        if (!isSuccess() && resultCode != -1) {
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }
}
