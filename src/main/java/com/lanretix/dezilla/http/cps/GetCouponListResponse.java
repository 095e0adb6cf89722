/*
 * Parses the coupon list reply into gift coupons, au coupons and a token, and can carry that
 * result through a Parcel. The Coupon constructor validates each coupon element strictly. A coupon
 * that fails any check is dropped on its own while the rest of its list is kept. Codes other than
 * success and -1 are re-parsed by CpsErrorResponse, and that result is returned in place of this
 * object. findCouponById searches only the au list, and Coupon.getGiftMessageResId maps the gift
 * text to a string resource.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.datacharge.R;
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
 * ★クーポン情報一覧を取得する
 */
public class GetCouponListResponse extends CpsResponse implements Parcelable {
    /**
     * Holds Coupons parsed with isGiftCoupon true, so each has a non-empty sender phone and name.
     */
    public List giftCoupons = new ArrayList<>();
    /**
     * Holds Coupons parsed with isGiftCoupon false; their sender fields may be null or empty.
     */
    public List<Coupon> auCoupons = new ArrayList<>();
    /**
     * Text of the first token element, or null when there is none.
     */
    public String token;

    /**
     * Used before parseDocument; the Parcel constructor below is the other way to build one.
     */
    public GetCouponListResponse() {
    }

    @Override
    public CpsResponse parseDocument(final Document document) {
        LogUtil.h("GetCouponListResponse", "createGiftTargetResponse=" + document);
        resultCode = super.parseDocument(document).resultCode;

        if (isSuccess()) {
            // 正常
            final Elements cps = document.select("cps");

            // ギフトクーポン
            final Elements giftCouponListNode = cps.select("giftCouponList");
            // Only coupon children inside a giftCouponList are read, and each coupon is tried
            // independently.
            final Elements giftCouponList = giftCouponListNode.select("coupon");
            if (!giftCouponListNode.isEmpty()) {
                for (int i = 0; i < giftCouponList.size(); i++) {
                    try {
                        final Coupon coupon = new Coupon(giftCouponList.get(i), true);
                        giftCoupons.add(coupon);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }

            // au追加クーポン
            final Elements auCouponListNode = cps.select("auCouponList");
            final Elements auCouponList = auCouponListNode.select("coupon");
            if (!auCouponListNode.isEmpty()) {
                for (int i = 0; i < auCouponList.size(); i++) {
                    try {
                        final Coupon coupon = new Coupon(auCouponList.get(i), false);
                        auCoupons.add(coupon);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }

            // トークン
            final Elements tokenNode = cps.select("token");
            if (!tokenNode.isEmpty()) {
                token = tokenNode.get(0).text();
            }
        } else if (resultCode != -1) {
            // エラーの場合
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when at least one au coupon was kept.
     */
    public boolean hasAuCoupons() {
        return auCoupons != null && auCoupons.size() > 0;
    }

    public boolean hasGiftCoupons() {
        return giftCoupons != null && giftCoupons.size() > 0;
    }

    /**
     * Returns the first au coupon whose ID equals couponId, or null. Gift coupons are never
     * searched, even if one has the same ID.
     */
    public Coupon findCouponById(final String couponId) {
        if (!hasAuCoupons()) {
            return null;
        }

        // The raw list is cast to List<Coupon>; parsing and the Parcel constructor only put Coupon
        // objects into auCoupons.
        for (Coupon item : (List<Coupon>) auCoupons) {
            if (TextUtils.equals(couponId, item.couponId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * クーポン情報を保持するクラス
     */
    public static class Coupon implements Parcelable {
        public String couponId;
        public String couponName;
        public String capacity;
        public String price;
        public String period;
        public String startDate;
        /**
         * Holds the raw start text, while startDate holds only its yyyy/MM/dd part; endDate and
         * endDateTime split the end text the same way.
         */
        public String startDateTime;
        public String endDate;
        public String endDateTime;
        public String fromPhoneNo;
        public String fromName;
        /**
         * Gift text that getGiftMessageResId maps to a message resource.
         */
        public String gift;
        public boolean chargeCap;
        public String payTiming;

        /**
         * Creates an empty coupon with every string null and chargeCap false, without any
         * validation.
         */
        public Coupon() {
        }

        /**
         * Checks fields in a fixed order and throws IllegalArgumentException at the first failure,
         * leaving a partly filled object that parseDocument discards. couponId, couponName,
         * capacity, price, period, gift and payTiming must exist and be non-empty, both dates must
         * parse, and chargeCap must be "1" or "0". Only the first matching child of each name is
         * read.
         */
        public Coupon(final Element couponNode, final boolean isGiftCoupon) {
            final Elements couponIdNode = couponNode.select("couponId");
            if (couponIdNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            couponId = couponIdNode.get(0).text();
            if (TextUtils.isEmpty(couponId)) {
                throw new IllegalArgumentException();
            }

            final Elements couponNameNode = couponNode.select("couponName");
            if (couponNameNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            couponName = couponNameNode.get(0).text();
            if (TextUtils.isEmpty(couponName)) {
                throw new IllegalArgumentException();
            }

            final Elements capacityNode = couponNode.select("capacity");
            if (capacityNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            capacity = capacityNode.get(0).text();
            if (TextUtils.isEmpty(capacity)) {
                throw new IllegalArgumentException();
            }

            // nullや非数値の場合は例外を出す
            final Elements priceNode = couponNode.select("price");
            if (priceNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            price = priceNode.get(0).text();
            if (TextUtils.isEmpty(price)) {
                throw new IllegalArgumentException();
            }

            // price must also be a whole number within int range. "300" passes, while "1.5", "300
            // yen" or "99999999999" are rejected. The parsed number is thrown away, and price
            // keeps its text.
            try {
                Integer.parseInt(price);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException();
            }

            final Elements periodNode = couponNode.select("period");
            if (periodNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            period = periodNode.get(0).text();
            if (TextUtils.isEmpty(period)) {
                throw new IllegalArgumentException();
            }

            final Elements startDateNode = couponNode.select("startDate");
            if (startDateNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            // startDateTime keeps the raw text even when the parse below fails, though the coupon
            // is then rejected.
            startDateTime = startDateNode.get(0).text();
            final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            // 日時から日付部分を取り出す
            Date date = null;
            try {
                // Parsing reads from the start of the text in yyyy/MM/dd hh:mm form. Text with
                // only a date part fails here and leaves date null.
                date = dateTimeFormat.parse(startDateNode.get(0).text());
            } catch (ParseException e) {
                LogUtil.k("GetCouponListResponse", e);
            }

            if (date != null) {
                startDate = dateFormat.format(date);
            }

            // A failed parse leaves startDate null, which rejects the coupon.
            if (TextUtils.isEmpty(startDate)) {
                throw new IllegalArgumentException();
            }


            final Elements endDateNode = couponNode.select("endDate");
            if (endDateNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            endDateTime = endDateNode.get(0).text();
            // Separate formatter instances for the end date, with the same patterns and the same
            // rules as the start date.
            final DateFormat endDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            final DateFormat endDateFormat = new SimpleDateFormat("yyyy/MM/dd");

            // 日時から日付部分を取り出す
            Date endDate = null;
            try {
                endDate = endDateTimeFormat.parse(endDateNode.get(0).text());
            } catch (ParseException e) {
                LogUtil.k("GetCouponListResponse", e);
            }

            if (endDate != null) {
                this.endDate = endDateFormat.format(endDate);
            }

            if (TextUtils.isEmpty(this.endDate)) {
                throw new IllegalArgumentException();
            }

            // For gift coupons fromPhoneNo must be present and non-empty. For au coupons it is
            // optional: it stays null when missing and may be empty.
            final Elements fromPhoneNoNode = couponNode.select("fromPhoneNo");
            if (!fromPhoneNoNode.isEmpty()) {
                fromPhoneNo = fromPhoneNoNode.get(0).text();
                if (isGiftCoupon && TextUtils.isEmpty(fromPhoneNo)) {
                    throw new IllegalArgumentException();
                }
            } else {
                if (isGiftCoupon) {
                    throw new IllegalArgumentException();
                }
            }

            // fromName follows the same rule as fromPhoneNo.
            final Elements fromNameNode = couponNode.select("fromName");
            if (!fromNameNode.isEmpty()) {
                fromName = fromNameNode.get(0).text();
                if (isGiftCoupon && TextUtils.isEmpty(fromName)) {
                    throw new IllegalArgumentException();
                }
            } else {
                if (isGiftCoupon) {
                    throw new IllegalArgumentException();
                }
            }

            final Elements giftNode = couponNode.select("gift");
            if (giftNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            gift = giftNode.get(0).text();
            if (TextUtils.isEmpty(gift)) {
                throw new IllegalArgumentException();
            }

            final Elements chargeCapNode = couponNode.select("chargeCap");
            if (chargeCapNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            // Same strict mapping as Card: "1" gives true and "0" gives false, while any other
            // text, such as "" or "true", rejects the coupon.
            if (TextUtils.equals(chargeCapNode.get(0).text(), "1")) {
                chargeCap = true;
            } else if (TextUtils.equals(chargeCapNode.get(0).text(), "0")) {
                chargeCap = false;
            } else {
                throw new IllegalArgumentException();
            }

            final Elements payTimingNode = couponNode.select("payTiming");
            if (payTimingNode.isEmpty()) {
                throw new IllegalArgumentException();
            }

            payTiming = payTimingNode.get(0).text();
            if (TextUtils.isEmpty(payTiming)) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Gift text "1" or "2" selects its own resource. Null, empty, "0" or any other text, such
         * as "3", falls back to present_0 through the default label, which shares case "0".
         */
        public int getGiftMessageResId() {
            if (TextUtils.isEmpty(gift)) {
                return R.string.coupon_gift_charge_present_0;
            }

            switch (gift) {
                default:
                case "0":
                    return R.string.coupon_gift_charge_present_0;

                case "1":
                    return R.string.coupon_gift_charge_present_1;

                case "2":
                    return R.string.coupon_gift_charge_present_2;
            }
        }

        @Override
        public String toString() {
            return "coupon{" +
                    "mCouponId='" + couponId + '\'' +
                    ", mCouponName='" + couponName + '\'' +
                    ", mCapacity='" + capacity + '\'' +
                    ", mPrice='" + price + '\'' +
                    ", mPeriod='" + period + '\'' +
                    ", mStartDate='" + startDate + '\'' +
                    ", mStartDateTime='" + startDateTime + '\'' +
                    ", mEndDate='" + endDate + '\'' +
                    ", mEndDateTime='" + endDateTime + '\'' +
                    ", mFromPhoneNo='" + fromPhoneNo + '\'' +
                    ", mFromName='" + fromName + '\'' +
                    ", mGift='" + gift + '\'' +
                    ", mChargeCap='" + chargeCap + "'" +
                    ", mPayTiming='" + payTiming + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must mirror the Parcel constructor exactly; changing one without the other
         * shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.couponId);
            dest.writeString(this.couponName);
            dest.writeString(this.capacity);
            dest.writeString(this.price);
            dest.writeString(this.period);
            dest.writeString(this.startDate);
            dest.writeString(this.startDateTime);
            dest.writeString(this.endDate);
            dest.writeString(this.endDateTime);
            dest.writeString(this.fromPhoneNo);
            dest.writeString(this.fromName);
            dest.writeString(this.gift);
            // chargeCap is stored as one byte and read back as true for any non-zero value.
            dest.writeByte(this.chargeCap ? (byte) 1 : (byte) 0);
            dest.writeString(this.payTiming);
        }

        /**
         * Reads the fields in writeToParcel order and runs no validation.
         */
        protected Coupon(Parcel in) {
            this.couponId = in.readString();
            this.couponName = in.readString();
            this.capacity = in.readString();
            this.price = in.readString();
            this.period = in.readString();
            this.startDate = in.readString();
            this.startDateTime = in.readString();
            this.endDate = in.readString();
            this.endDateTime = in.readString();
            this.fromPhoneNo = in.readString();
            this.fromName = in.readString();
            this.gift = in.readString();
            this.chargeCap = in.readByte() != 0;
            this.payTiming = in.readString();
        }

        public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
            @Override
            public Coupon createFromParcel(Parcel source) {
                return new Coupon(source);
            }

            @Override
            public Coupon[] newArray(int size) {
                return new Coupon[size];
            }
        };
    }

    @Override
    public String toString() {
        return "GetCouponListResponse{" +
                "mCouponList=" + giftCoupons +
                ", mAuCouponList='" + auCoupons + '\'' +
                ", mToken='" + token + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList lets the reader rebuild each list with Coupon.CREATOR. The order gift,
        // au, token must match the Parcel constructor.
        dest.writeTypedList(this.giftCoupons);
        dest.writeTypedList(this.auCoupons);
        dest.writeString(this.token);
    }

    /**
     * Recreates both lists as new ArrayLists of Coupon, then reads the token.
     */
    protected GetCouponListResponse(Parcel in) {
        this.giftCoupons = in.createTypedArrayList(Coupon.CREATOR);
        this.auCoupons = in.createTypedArrayList(Coupon.CREATOR);
        this.token = in.readString();
    }

    public static final Creator<GetCouponListResponse> CREATOR = new Creator<GetCouponListResponse>() {
        @Override
        public GetCouponListResponse createFromParcel(Parcel source) {
            return new GetCouponListResponse(source);
        }

        @Override
        public GetCouponListResponse[] newArray(int size) {
            return new GetCouponListResponse[size];
        }
    };
}
