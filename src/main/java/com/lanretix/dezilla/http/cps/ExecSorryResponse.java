/*
 * Reads the result code for the sorry reply and returns a CpsErrorResponse for a failing code
 * other than -1.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;

public class ExecSorryResponse extends CpsResponse {
    private int resultCode2;

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.debug("ExecSorryResponse", "createRespnose" + document);
        CpsResponse baseResponse = super.parseDocument(document);
        // The base call has already set the inherited resultCode that isSuccess reads; resultCode2
        // keeps a private copy used only for the -1 check.
        resultCode2 = baseResponse.resultCode;
        if (!isSuccess() && resultCode2 != -1) {
            return new CpsErrorResponse().parseDocument(document);
        }
        return this;
    }
}
