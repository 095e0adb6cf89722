/*
 * Parses the card charge reply. After the base result code is read, a success must carry
 * capacityUpdate equal to "0" or "1", or the response is downgraded to -1. The URL-decoded message
 * is read next. A server error code is handed to CpsErrorResponse instead.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ExecCardChargeResponse extends CpsResponse {

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.info(ExecCardChargeResponse.class.getSimpleName(), "createResponse: document="
                + document);
        // super.parseDocument fills resultCode on this same object and returns this, so the next
        // line copies the value onto itself.
        CpsResponse baseResponse = super.parseDocument(document);
        resultCode = baseResponse.resultCode;


        if (isSuccess()) {
            Elements respElm = document.select("cps");
            String capacityUpdateStr = selectElementsText(respElm, "capacityUpdate");
            // A missing tag (null) or any value other than "0" or "1" marks the reply invalid with
            // -1 and returns early, leaving message null.
            if (TextUtils.equals(capacityUpdateStr, "0") || TextUtils.equals(capacityUpdateStr, "1")) {
                capacityUpdate = Integer.parseInt(capacityUpdateStr);
            } else {
                resultCode = -1;
                return this;
            }

            String msgStr = selectElementsText(respElm, "message");
            try {
                // Decodes percent escapes and '+' as UTF-8, e.g. "a+b%21" becomes "a b!". A
                // missing message gives null, the decode throws, the exception is logged and
                // message stays null.
                message = URLDecoder.decode(msgStr, "UTF-8");
            } catch (Exception e) {
                LogUtil.error(ExecCardChargeResponse.class.getSimpleName(), e);
            }
        } else if (resultCode != -1) {
            // The caller receives a different object, a CpsErrorResponse, not this instance, for
            // any non-success code other than -1.
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }


    public String message;
    public int capacityUpdate;

    /**
     * capacityUpdate 0 counts as updated and 1 does not; the field stays 0 when parsing never
     * reached it.
     */
    public boolean isUpdated() {
        return capacityUpdate == 0;
    }
}
