/*
 * Parses the charge-history reply into one ChargeHistory per chargeHistory element under cps. Each
 * ChargeHistory maps kind 1, 2 or 3 to a diary entry type and reads the remaining child elements.
 * An unknown kind or a missing required element throws IllegalArgumentException, which
 * parseDocument catches, so that entry is skipped and the rest still load. Failure codes other
 * than -1 go to CpsErrorResponse.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.activity.DataDiaryFragment;
import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * チャージ履歴取得APIのレスポンス
 */
public class ChargeHistoryResponse extends CpsResponse{

    /**
     * Fields are filled from the first matching child element; kind decides type, and type and
     * fromType decide which optional elements become required.
     */
    public class ChargeHistory extends DataDiaryFragment.DataDiaryInfo {
        public int kind;
        public String couponName;
        public String capacity;
        public String price;
        public String period;
        public String payment;
        public String fromType;
        public String fromPhoneNo;
        public String fromName;

        public ChargeHistory(Element chargeHistory) {
            Elements kind = chargeHistory.select("kind");
            if (!kind.isEmpty()) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, and since
                // that is a subclass of IllegalArgumentException, the caller's catch also skips
                // such entries; with no kind element, kind stays 0 and the final else branch
                // throws.
                this.kind = Integer.parseInt(kind.get(0).text());
            }
            if (this.kind == 2) {  // 2: クーポンチャージ
                type = (DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE);
            } else if (this.kind == 3) { // 3: データチャージカード
                type = DataDiaryFragment.DataDiaryInfo.TYPE.DATA_CHARGE_CARD;
            } else if(this.kind==1){
                type = DataDiaryFragment.DataDiaryInfo.TYPE.CHARGE;
            } else {
                throw new IllegalArgumentException();
            }

            Elements date = chargeHistory.select("date");
            if (date.isEmpty()) {
                throw new IllegalArgumentException();
            }
            // The date text must follow the yyyy/MM/dd pattern; on ParseException the exception is
            // passed to LogUtil.k and date is left unset instead of the entry being rejected.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            try {
                this.date = dateFormat.parse(date.get(0).text());
            } catch (ParseException e) {
                LogUtil.k("ChargeHistory", e);
            }

            Elements couponName = chargeHistory.select("couponName");
            if (!couponName.isEmpty()) {
                this.couponName = couponName.get(0).text();
            } else {
                // couponName is required only for coupon charges, which are kind 2.
                if (type == DataDiaryFragment.DataDiaryInfo.TYPE.COUPON_CHARGE)
                    throw new IllegalArgumentException();
            }

            Elements capacity = chargeHistory.select("capacity");
            if (capacity.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.capacity = capacity.get(0).text();

            Elements price = chargeHistory.select("price");
            if (price.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.price = price.get(0).text();

            Elements period = chargeHistory.select("period");
            if(!period.isEmpty()){
                this.period = period.get(0).text();
            }

            Elements payment = chargeHistory.select("payment");
            if (!payment.isEmpty()) {
                String encodedPayment = payment.get(0).text();
                try {
                    // payment arrives URL-encoded, so for example %20 becomes a space; if decoding
                    // throws, payment stays null.
                    this.payment = URLDecoder.decode(encodedPayment, "UTF-8");
                } catch (Exception e) {
                    LogUtil.k("ChargeHistory", e);
                }
            }

            Elements fromType = chargeHistory.select("fromType");
            if (fromType.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.fromType = fromType.get(0).text();

            Elements fromPhoneNo = chargeHistory.select("fromPhoneNo");
            if (!fromPhoneNo.isEmpty()) {
                this.fromPhoneNo = fromPhoneNo.get(0).text();
            } else {
                // A phone number is required only when fromType is the text 2.
                if (TextUtils.equals(this.fromType,"2") )
                    throw new IllegalArgumentException();
            }

            Elements fromName = chargeHistory.select("fromName");
            if (!fromName.isEmpty()) {
                this.fromName = fromName.get(0).text();
            }
        }
    }

    public List<ChargeHistory> chargeHistories = new ArrayList<>();

    public ChargeHistoryResponse() {
        super();
    }

    @Override
    public CpsResponse parseDocument(final Document document) {
        LogUtil.h("ChargeHistoryResponse", "createResponse: document="+document);
        resultCode = super.parseDocument(document).resultCode;
        if(isSuccess()) {
            // When there are no chargeHistory elements, the loop does nothing and the list stays
            // empty.
            Elements chargeHistory = document.select("cps").select("chargeHistory");
            for (int i = 0; i < chargeHistory.size(); i++) {
                try {
                    ChargeHistory tmpChargeHistory = new ChargeHistory(chargeHistory.get(i));
                    chargeHistories.add(tmpChargeHistory);
                } catch (IllegalArgumentException e) {
                    // Only this one entry is dropped; the loop continues with the next element.
                    LogUtil.a("ChargeHistoryResponse", e.getMessage());
                }
            }
        }else {
            if (resultCode != -1) {
                return new CpsErrorResponse().parseDocument(document);
            }
        }
        return this;
    }
}
