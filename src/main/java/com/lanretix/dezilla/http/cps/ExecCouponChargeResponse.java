/*
 * Parses the coupon charge reply in the same way as the card charge reply. It reads the base
 * result code, then requires capacityUpdate to be "0" or "1" and URL-decodes the message. A server
 * error code is passed to CpsErrorResponse.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * クーポンチャージ実行のレスポンス
 */
public class ExecCouponChargeResponse extends CpsResponse {
    public int capacityUpdate;
    public String message;

    @Override
    protected CpsResponse parseDocument(Document document) {

        LogUtil.info(ExecCouponChargeResponse.class.getSimpleName(), "createResponse: document="
                + document);

        // The base call writes resultCode on this object, so the copy below leaves the value
        // unchanged.
        CpsResponse baseResponse = super.parseDocument(document);
        resultCode = baseResponse.resultCode;

        if (isSuccess()) {

            Elements respElm = document.select("cps");
            String capacityUpdateStr = selectElementsText(respElm, "capacityUpdate");
            // A null or unexpected capacityUpdate sets resultCode to -1 and returns before message
            // is read.
            if (TextUtils.equals(capacityUpdateStr, "0") || TextUtils.equals(capacityUpdateStr, "1")) {
                capacityUpdate = Integer.parseInt(capacityUpdateStr);
            } else {
                resultCode = -1;
                return this;
            }

            String msgStr = selectElementsText(respElm, "message");
            try {
                // A missing message makes decode throw; the exception is logged and message stays
                // null.
                message = URLDecoder.decode(msgStr, "UTF-8");
            } catch (Exception e) {
                LogUtil.error(ExecCouponChargeResponse.class.getSimpleName(), e);
            }
        } else if (resultCode != -1) {
            // Non-success codes other than -1 return a new CpsErrorResponse, so callers should not
            // assume the result is an ExecCouponChargeResponse.
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }

    /**
     * True only for capacityUpdate 0.
     */
    public boolean isUpdated() {
        return capacityUpdate == 0;
    }
}
