/*
 * Parses a coupon history reply into three lists of charged, gift and expired entries. Each list
 * is built from the couponHistory children of its own list element. All three entry types extend
 * CouponHistoryBase, which reads the shared fields and derives a date-only string from the date
 * text. Codes other than success and -1 are re-parsed by CpsErrorResponse, and that result is
 * returned instead.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ★過去のクーポン情報を取得する
 */
public class GetCouponHistoryResponse extends CpsResponse {
    /**
     * The lists start empty, so callers get empty lists rather than null when a section is missing
     * or the reply failed.
     */
    public List couponHistories = new ArrayList<>();
    public List<CouponGiftHistory> giftHistories = new ArrayList<>();
    public List expiredHistories = new ArrayList<>();

    @Override
    protected CpsResponse parseDocument(final Document document) {
        LogUtil.a("GetCouponHistoryResponse", "createResponse: document=" + document);
        resultCode = super.parseDocument(document).resultCode;

        if (isSuccess()) {
            // 正常
            final Elements cps = document.select("cps");

            // チャージ履歴
            final Elements chargeHistoryListNode = cps.select("chargeHistoryList");
            // Selecting from an empty Elements yields an empty result, so the isEmpty check and
            // the loop bound agree. Every couponHistory under any chargeHistoryList is collected
            // in document order.
            final Elements chargeHistoryListItem = chargeHistoryListNode.select("couponHistory");
            if (!chargeHistoryListNode.isEmpty()) {
                for (int i = 0; i < chargeHistoryListItem.size(); i++) {
                    final CouponHistory couponHistory = new CouponHistory(chargeHistoryListItem.get(i));
                    couponHistories.add(couponHistory);
                }
            }

            // ギフト履歴
            final Elements giftHistoryListNode = cps.select("giftHistoryList");
            // Same pattern for the gift section; these entries become CouponGiftHistory.
            final Elements giftHistoryItem = giftHistoryListNode.select("couponHistory");
            if (!giftHistoryListNode.isEmpty()) {
                for (int i = 0; i < giftHistoryItem.size(); i++) {
                    final CouponGiftHistory couponHistory = new CouponGiftHistory(giftHistoryItem.get(i));
                    giftHistories.add(couponHistory);
                }
            }

            // 期限切れ履歴
            final Elements expiredHistoryListNode = cps.select("expiredHistoryList");
            final Elements expiredHistoryItem = expiredHistoryListNode.select("couponHistory");
            if (!expiredHistoryListNode.isEmpty()) {
                for (int i = 0; i < expiredHistoryItem.size(); i++) {
                    final CouponExpiredHistory couponHistory = new CouponExpiredHistory(expiredHistoryItem.get(i));
                    expiredHistories.add(couponHistory);
                }
            }

        } else if (resultCode != -1) {
            // エラーの場合
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }

    @Override
    public String toString() {
        return "GetCouponHistoryResponse{" +
                "mCouponHistory=" + couponHistories +
                ", mCouponGiftHistory=" + giftHistories +
                ", mCouponExpiredHistory=" + expiredHistories +
                '}';
    }

    /**
     * The constructors are private, so only this outer class creates instances; nested classes may
     * still call each other's private constructors.
     */
    public abstract static class CouponHistoryBase {
        public String dateTime;
        public String date;
        public String couponName;
        public String capacity;
        public String period;
        public String price;

        private CouponHistoryBase(final Element couponHistoryNode) {
            // dateTime keeps the raw text, while date receives only its yyyy/MM/dd part.
            dateTime = selectText(couponHistoryNode, "date");

            final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            // 日時から日付部分を取り出す
            Date date = null;
            try {
                // SimpleDateFormat reads from the start of the text in yyyy/MM/dd hh:mm form. Text
                // without the time part, or empty text, raises ParseException and leaves date
                // null.
                date = dateTimeFormat.parse(selectText(couponHistoryNode, "date"));
            } catch (ParseException e) {
                LogUtil.k("GetCouponHistoryResponse", e);
            }

            if (date != null) {
                // Formatting the parsed Date with the date-only pattern drops the time; this.date
                // stays null when parsing failed.
                this.date = dateFormat.format(date);
            }

            couponName = selectText(couponHistoryNode, "couponName");

            capacity = selectText(couponHistoryNode, "capacity");

            period = selectText(couponHistoryNode, "period");

            price = selectText(couponHistoryNode, "price");
        }
    }

    /**
     * チャージ済み
     */
    public static class CouponHistory extends CouponHistoryBase {
        public String fromType;
        public String fromPhoneNo;
        public String fromName;

        /**
         * Adds the sender fields on top of the shared ones.
         */
        private CouponHistory(final Element couponHistoryNode) {
            super(couponHistoryNode);

            fromType = selectText(couponHistoryNode, "fromType");

            fromPhoneNo = selectText(couponHistoryNode, "fromPhoneNo");
            fromName = selectText(couponHistoryNode, "fromName");
        }
    }

    /**
     * ギフト
     */
    public static class CouponGiftHistory extends CouponHistoryBase {
        public String toPhone;

        /**
         * Gift entries record the recipient phone instead of sender details.
         */
        private CouponGiftHistory(final Element couponHistoryNode) {
            super(couponHistoryNode);

            toPhone = selectText(couponHistoryNode, "toPhone");
        }
    }

    /**
     * 期限切れ
     */
    public static class CouponExpiredHistory extends CouponHistoryBase {
        public String fromType;
        public String fromPhoneNo;
        public String fromName;

        /**
         * Reads the same sender fields as CouponHistory, for an expired entry.
         */
        private CouponExpiredHistory(final Element couponHistoryNode) {
            super(couponHistoryNode);

            fromType = selectText(couponHistoryNode, "fromType");

            fromPhoneNo = selectText(couponHistoryNode, "fromPhoneNo");
            fromName = selectText(couponHistoryNode, "fromName");
        }
    }
}
