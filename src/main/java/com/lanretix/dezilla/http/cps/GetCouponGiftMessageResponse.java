/*
 * Parses the gift-message reply into a map from coupon ID to CouponMessageInfo on success, or
 * hands any other code except -1 to CpsErrorResponse. Each couponInfo element becomes one
 * candidate entry with a URL-decoded message. Candidates lacking an ID or a message are dropped.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetCouponGiftMessageResponse extends CpsResponse {
    /**
     * Stays null unless at least one couponInfo element exists; even then it may be empty if every
     * entry is invalid.
     */
    public Map mCouponMessages = null;

    @Override
    protected CpsResponse parseDocument(final Document document) {
        LogUtil.h("GetCouponGiftMessageResponse", "createResponse=" + document);
        resultCode = super.parseDocument(document).resultCode;

        if (isSuccess()) {
            // 正常
            final Elements cps = document.select("cps");
            final Elements couponInfo = cps.select("couponInfo");
            if (couponInfo != null && !couponInfo.isEmpty()) {
                mCouponMessages = new HashMap<>();

                for (int i = 0; i < couponInfo.size(); i++) {
                    final CouponMessageInfo messageInfo = new CouponMessageInfo(couponInfo.get(i));
                    if (messageInfo.isValid()) {
                        // Duplicate coupon IDs overwrite, so the last valid entry with a given ID
                        // wins.
                        mCouponMessages.put(messageInfo.couponId, messageInfo);
                    }
                }
            }
        } else if (resultCode != -1) {
            // エラーの場合
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }

    public static class CouponMessageInfo {
        public String couponId;
        public String message;

        /**
         * False when either field is null or empty, which includes a message whose decoding
         * failed.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(message);
        }

        /**
         * A null element leaves both fields null, so isValid returns false. Only the first
         * couponId and message children are read.
         */
        public CouponMessageInfo(final Element couponInfo) {
            if (couponInfo != null) {
                final Elements couponIdNode = couponInfo.select("couponId");
                if (!couponIdNode.isEmpty()) {
                    couponId = couponIdNode.get(0).text();
                }

                final Elements messageNode = couponInfo.select("message");
                if (!messageNode.isEmpty()) {
                    final String rawMessage = messageNode.get(0).text();
                    try {
                        message = URLDecoder.decode(rawMessage, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.a("GetCouponGiftMessageResponse", e.getMessage());
                    }
                }
            }
        }

        /**
         * Builds an entry directly, without parsing or URL decoding.
         */
        public CouponMessageInfo(final String couponId, final String message) {
            this.couponId = couponId;
            this.message = message;
        }
    }
}
