/*
 * Parses the gift coupon list reply into two coupon lists and a token, and carries them across
 * Android Parcels. parseDocument copies the base result code, then builds a Coupon from each
 * coupon element under myCouponList (myFlg true) and buyCouponList (myFlg false). The Coupon
 * constructor rejects an element by throwing IllegalArgumentException, and such coupons are
 * skipped without changing the result. A non-success result other than -1 returns a
 * CpsErrorResponse instead of this object. writeToParcel and the Parcel constructors must handle
 * fields in the same order.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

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

public class GetGiftCouponListResponse extends CpsResponse implements Parcelable {

    /**
     * Coupons from myCouponList, parsed with myFlg true. The list is empty, not null, when the tag
     * is absent or every entry is rejected.
     */
    public List<Coupon> mMyCouponList = new ArrayList<>();
    public List<Coupon> mBuyCouponList = new ArrayList<>();
    public String mToken;

    public GetGiftCouponListResponse() {
    }

    @Override
    public CpsResponse parseDocument(Document document) {
        LogUtil.debug("GetGiftCouponListResponse", "createGiftTargetResponse="+document);
        // Copies the result code from whatever object the base parse returns, so isSuccess below
        // reads the document just parsed.
        CpsResponse response = super.parseDocument(document);
        this.resultCode = response.resultCode;
        if (isSuccess()) {
            Elements resElements = document.select("cps");

            Elements resMyElements = resElements.select("myCouponList");
            // select searches all descendants, so coupon elements at any depth under myCouponList
            // are taken. The container check only guards the loop.
            Elements myList = resMyElements.select("coupon");
            if (!resMyElements.isEmpty()) {
                // Each rejected coupon is skipped on its own, so one bad entry neither drops the
                // rest nor changes resultCode.
                for(int i = 0; i < myList.size(); i++) {
                    try {
                        Coupon coupon = new Coupon(myList.get(i), true);

                        mMyCouponList.add(coupon);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            Elements resListElements = resElements.select("buyCouponList");
            Elements list = resListElements.select("coupon");

            if (!resListElements.isEmpty()) {
                for(int i = 0; i < list.size(); i++) {
                    try {
                        Coupon coupon = new Coupon(list.get(i), false);

                        mBuyCouponList.add(coupon);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }


            // Takes the first token element under cps in document order; mToken stays null when
            // there is none.
            Elements resTokenElements = resElements.select("token");
            if (!resTokenElements.isEmpty()) {
                mToken = resTokenElements.get(0).text();
            }

        } else if (resultCode != -1) {
            return new CpsErrorResponse().parseDocument(document);
        }
        return this;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the Parcel.
        return 0;
    }

    /**
     * One coupon entry, validated as it is read. My-list coupons must have couponId, fromPhoneNo
     * and fromName; buy-list coupons must have couponPlanId. Both must have a non-empty
     * couponName, capacity, period, gift and payTiming, parseable startDate and endDate, and an
     * integer price.
     */
    public static class Coupon implements Parcelable {
        /* couponId */
        public String mCouponId;
        /* couponPlanId */
        public String mCouponPlanId;
        /* couponName */
        public String mCouponName;
        /* capacity */
        public String mCapacity;
        /* period */
        public String mPeriod;
        /* startDate */
        public String mStartDate;
        /* startDateTime */
        public String mStartDateTime;
        /* endDate */
        public String mEndDate;
        /* endDateTime */
        public String mEndDateTime;
       /* fromPhoneNo */
        public String mFromPhoneNo;
       /* price */
        public String mPrice;
        /* fromName */
        public String mFromName;
        /* gift */
        public String mGift;
        /* payTiming */
        public String mPayTiming;

        /**
         * Throws IllegalArgumentException at the first field that fails, and the caller then
         * discards the half-filled object. Each field reads the text of the first matching
         * descendant.
         */
        public Coupon(Element coupon, boolean myFlg) {
            Elements couponIdElements = coupon.select("couponId");
            // A present but empty couponId is rejected for both lists; an absent one is rejected
            // only when myFlg is true.
            if(!couponIdElements.isEmpty()){
                this.mCouponId = couponIdElements.get(0).text();
                if (TextUtils.isEmpty(this.mCouponId)) {
                    throw new IllegalArgumentException();
                }
            }else {
                if (myFlg) {
                    throw new IllegalArgumentException();
                }
            }

            Elements couponPlanIdElements = coupon.select("couponPlanId");
            if(!couponPlanIdElements.isEmpty()){
                this.mCouponPlanId = couponPlanIdElements.get(0).text();
                if (TextUtils.isEmpty(this.mCouponPlanId)) {
                    throw new IllegalArgumentException();
                }
            }else {
                // Opposite of couponId: an absent couponPlanId is rejected only for buy-list
                // coupons.
                if (!myFlg) {
                    throw new IllegalArgumentException();
                }
            }

            Elements couponNameElements = coupon.select("couponName");
            if(!couponNameElements.isEmpty()){
                this.mCouponName = couponNameElements.get(0).text();
                if (TextUtils.isEmpty(this.mCouponName)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements capacityElements = coupon.select("capacity");
            if(!capacityElements.isEmpty()){
                this.mCapacity = capacityElements.get(0).text();
                if (TextUtils.isEmpty(this.mCapacity)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements periodElements = coupon.select("period");
            if(!periodElements.isEmpty()){
                this.mPeriod = periodElements.get(0).text();
                if (TextUtils.isEmpty(this.mPeriod)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements startDateElements = coupon.select("startDate");
            if(!startDateElements.isEmpty()){
                //取得された文字列が日付型に当てはまるかチェック
                //TYPE -> yyyy/MM/dd hh:mm -> yyyy/MM/dd
                this.mStartDateTime = startDateElements.get(0).text();
                // mStartDateTime keeps the raw text, and mStartDate is that text parsed with
                // yyyy/MM/dd hh:mm and reformatted as yyyy/MM/dd. Text holding only the date part
                // fails to parse, is logged and leaves mStartDate null, so the check below rejects
                // the coupon. hh is the 12-hour field of SimpleDateFormat.
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
                DateFormat editFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = dateFormat.parse(startDateElements.get(0).text());
                } catch (ParseException e) {
                    //error
                    LogUtil.exception("GetGiftCouponListResponse", e);
                }
                if (date != null) {
                    this.mStartDate = editFormat.format(date);
                }
                if (TextUtils.isEmpty(this.mStartDate)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements endDateElements = coupon.select("endDate");
            if(!endDateElements.isEmpty()){
                //取得された文字列が日付型に当てはまるかチェック
                //TYPE -> yyyy/MM/dd hh:mm -> yyyy/MM/dd
                this.mEndDateTime = endDateElements.get(0).text();
                // Same parse and reformat as startDate, filling mEndDateTime with the raw text and
                // mEndDate with the date part.
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
                DateFormat editFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = dateFormat.parse(endDateElements.get(0).text());
                } catch (ParseException e) {
                    //error
                    LogUtil.exception("GetGiftCouponListResponse", e);
                }
                if (date != null) {
                    this.mEndDate = editFormat.format(date);
                }
                if (TextUtils.isEmpty(this.mEndDate)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements fromPhoneNoElements = coupon.select("fromPhoneNo");
            // An absent fromPhoneNo is rejected only for my-list coupons, and an empty value is
            // accepted, unlike most fields. fromName below follows the same rule.
            if(!fromPhoneNoElements.isEmpty()){
                this.mFromPhoneNo = fromPhoneNoElements.get(0).text();
            }else {
                if (myFlg) {
                    throw new IllegalArgumentException();
                }
            }

            Elements priceElements = coupon.select("price");
            if(!priceElements.isEmpty()){
                this.mPrice = priceElements.get(0).text();
                if (TextUtils.isEmpty(this.mPrice)) {
                    throw new IllegalArgumentException();
                }
                
                // 数値チェック
                try {
                    // The parsed value is discarded; the call only checks the format. "1500"
                    // passes, while "1,500", "12.5" or a value beyond int range throws
                    // NumberFormatException, and the coupon is rejected.
                    Integer.parseInt(this.mPrice);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException();
                }

            }else {
                throw new IllegalArgumentException();
            }

            Elements fromNameElements = coupon.select("fromName");
            if(!fromNameElements.isEmpty()){
                this.mFromName = fromNameElements.get(0).text();
            }else {
                if (myFlg) {
                    throw new IllegalArgumentException();
                }
            }

            Elements giftElements = coupon.select("gift");
            if(!giftElements.isEmpty()){
                this.mGift = giftElements.get(0).text();
                if (TextUtils.isEmpty(this.mGift)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

            Elements payTimingElements = coupon.select("payTiming");
            if(!payTimingElements.isEmpty()){
                this.mPayTiming = payTimingElements.get(0).text();
                if (TextUtils.isEmpty(this.mPayTiming)) {
                    throw new IllegalArgumentException();
                }
            }else {
                throw new IllegalArgumentException();
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mCouponId);
            dest.writeString(this.mCouponPlanId);
            dest.writeString(this.mCouponName);
            dest.writeString(this.mCapacity);
            dest.writeString(this.mPeriod);
            dest.writeString(this.mStartDate);
            dest.writeString(this.mStartDateTime);
            dest.writeString(this.mEndDate);
            dest.writeString(this.mEndDateTime);
            dest.writeString(this.mFromPhoneNo);
            dest.writeString(this.mPrice);
            dest.writeString(this.mFromName);
            dest.writeString(this.mGift);
            dest.writeString(this.mPayTiming);
        }

        /**
         * Reads in exactly the writeToParcel order. No validation runs here, unlike the Element
         * constructor.
         */
        protected Coupon(Parcel in) {
            this.mCouponId = in.readString();
            this.mCouponPlanId = in.readString();
            this.mCouponName = in.readString();
            this.mCapacity = in.readString();
            this.mPeriod = in.readString();
            this.mStartDate = in.readString();
            this.mStartDateTime = in.readString();
            this.mEndDate = in.readString();
            this.mEndDateTime = in.readString();
            this.mFromPhoneNo = in.readString();
            this.mPrice = in.readString();
            this.mFromName = in.readString();
            this.mGift = in.readString();
            this.mPayTiming = in.readString();
        }

        /**
         * Lets createTypedArrayList rebuild Coupon lists from a Parcel.
         */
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

        @Override
        public String toString() {
            return "coupon{" +
                    "mCouponId='" + mCouponId + '\''+
                    ", mCouponPlanId='" + mCouponPlanId + '\''+
                    ", mCouponName='" + mCouponName + '\''+
                    ", mCapacity='" + mCapacity + '\''+
                    ", mPeriod='" + mPeriod + '\''+
                    ", mStartDate='" + mStartDate + '\''+
                    ", mStartDateTime='" + mStartDateTime + '\''+
                    ", mEndDate='" + mEndDate + '\''+
                    ", mEndDateTime='" + mEndDateTime + '\''+
                    ", mFromPhoneNo='" + mFromPhoneNo + '\''+
                    ", mPrice='" + mPrice + '\''+
                    ", mFromName='" + mFromName + '\''+
                    ", mGift='" + mGift + '\''+
                    ", mPayTiming='" + mPayTiming + '\''+
                    '}';
        }
    }


    @Override
    public String toString() {
        return "GetGiftCouponListResponse{" +
                "mMyCouponList=" + mMyCouponList +
                ", mBuyCouponList='" + mBuyCouponList + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mMyCouponList);
        dest.writeTypedList(this.mBuyCouponList);
        dest.writeString(this.mToken);
    }

    protected GetGiftCouponListResponse(Parcel in) {
        // Replaces the initial empty lists with lists rebuilt through Coupon.CREATOR.
        this.mMyCouponList = in.createTypedArrayList(Coupon.CREATOR);
        this.mBuyCouponList = in.createTypedArrayList(Coupon.CREATOR);
        this.mToken = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild the response from a Parcel; newArray supports
     * typed arrays.
     */
    public static final Creator<GetGiftCouponListResponse> CREATOR = new Creator<GetGiftCouponListResponse>() {
        @Override
        public GetGiftCouponListResponse createFromParcel(Parcel source) {
            return new GetGiftCouponListResponse(source);
        }

        @Override
        public GetGiftCouponListResponse[] newArray(int size) {
            return new GetGiftCouponListResponse[size];
        }
    };
}
