/*
 * Parses the game coupon reply into public fields and serves as an info item that can be stored in
 * a Parcel. On success, each field of the first coupon element is read when its tag is present.
 * Start and end dates are kept both as raw text and as date-only strings. isSuccess is narrowed to
 * exactly 200, and new and read state live in PreferenceUtil flags shared by every game coupon
 * item. toCoupon converts the parsed fields into a GetCouponListResponse.Coupon.
 */
package com.lanretix.dezilla.http.cps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ExecuteGameCouponResponse extends CpsResponse implements Parcelable, InfoFragment.InfoItem {

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.info(ExecuteGameCouponResponse.class.getSimpleName(), "createResponse: document="
                + document);
        CpsResponse baseResponse = super.parseDocument(document);
        resultCode = baseResponse.resultCode;

        // This calls the override below, so only 200 passes; for example, 201 is not -1 and goes
        // to the CpsErrorResponse branch.
        if (isSuccess()) {
            Elements cpsElms = document.select("cps");
            Elements couponElms = cpsElms.select("coupon");
            // Requires at least one coupon element under cps; only the first coupon is read, and
            // get(0) on an empty list throws.
            Elements couponIdElms = couponElms.get(0).select("couponId");
            // Each field stays null when its tag is absent, since every assignment is guarded by
            // an isEmpty check.
            if (!couponIdElms.isEmpty()) {
                couponId = couponIdElms.get(0).text();
            }
            Elements couponNameElms = couponElms.get(0).select("couponName");
            if (!couponNameElms.isEmpty()) {
                couponName = couponNameElms.get(0).text();
            }
            Elements useTypeElms = couponElms.get(0).select("useType");
            if (!useTypeElms.isEmpty()) {
                useType = useTypeElms.get(0).text();
            }
            Elements capacityElms = couponElms.get(0).select("capacity");
            if (!capacityElms.isEmpty()) {
                capacity = capacityElms.get(0).text();
            }
            Elements priceElms = couponElms.get(0).select("price");
            if (!priceElms.isEmpty()) {
                price = priceElms.get(0).text();
            }
            Elements periodElms = couponElms.get(0).select("period");
            if (!periodElms.isEmpty()) {
                period = periodElms.get(0).text();
            }
            Elements startDateElms = couponElms.get(0).select("startDate");
            if (!startDateElms.isEmpty()) {
                startDate = startDateElms.get(0).text();
                // The raw text is kept in startDate, while formattedStartDate gets only the
                // year/month/day part. A parse failure is logged and leaves formattedStartDate
                // null.
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = df.parse(startDateElms.get(0).text());
                } catch (ParseException e) {
                    LogUtil.error(this.getClass().getSimpleName(), e);
                }
                if (date != null) {
                    formattedStartDate = df2.format(date);
                }
            }
            Elements endDateElms = couponElms.get(0).select("endDate");
            if (!endDateElms.isEmpty()) {
                // The same parsing as the start date: endDate keeps the raw text and
                // formattedEndDate the date-only form, or null when the text does not parse.
                endDate = endDateElms.get(0).text();
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
                Date date = null;
                try {
                    date = df.parse(endDateElms.get(0).text());
                } catch (ParseException e) {
                    LogUtil.error(this.getClass().getSimpleName(), e);
                }
                if (date != null) {
                    formattedEndDate = df2.format(date);
                }
            }
        } else if (resultCode != -1) {
            // Failing codes other than -1 return a CpsErrorResponse, so the caller may not receive
            // this type.
            return new CpsErrorResponse().parseDocument(document);
        }

        return this;
    }

    /**
     * Maps the date-only strings to startDate and endDate, and the raw text to startDateTime and
     * endDateTime. gift is fixed to "0" and useType is not copied.
     */
    public GetCouponListResponse.Coupon toCoupon() {
        GetCouponListResponse.Coupon coupon = new GetCouponListResponse.Coupon();
        coupon.couponId = couponId;
        coupon.couponName = couponName;
        coupon.capacity = capacity;
        coupon.price = price;
        coupon.period = period;
        coupon.gift = "0";
        coupon.startDate = formattedStartDate;
        coupon.startDateTime = startDate;
        coupon.endDate = formattedEndDate;
        coupon.endDateTime = endDate;
        return coupon;
    }

    public ExecuteGameCouponResponse() {
    }

    public String couponId;
    public String couponName;
    public String useType;
    public String capacity;
    public String price;
    public String period;
    /**
     * parseDocument never sets timestamp; it is filled by direct assignment or restored from a
     * Parcel, and getDate returns it.
     */
    public long timestamp;

    public String startDate;
    public String formattedStartDate;
    public String endDate;
    public String formattedEndDate;

    @Override
    public long getDate() {
        return timestamp;
    }

    @Override
    public String getInfoID() {
        // Prefixes the coupon ID, e.g. "123" becomes "GAME_123"; a null ID gives "GAME_null".
        return "GAME_" + couponId;
    }

    @Override
    public String getSubject(Context context) {
        return context.getResources().getString(R.string.main_privilege_coupon_text);
    }

    /**
     * Stricter than the base range of 200 through 209: only 200 counts as success.
     */
    @Override
    public boolean isSuccess() {
        return resultCode == 200;
    }

    /**
     * code is not filled by parseDocument; in this class it is only carried through the Parcel.
     */
    public String code;

    @Override
    public boolean isNew(Context context) {
        // Depends on one global flag, not on couponId, so every game coupon item shares the same
        // new state.
        return !PreferenceUtil.getOldDownloadCoupon(context);
    }

    @Override
    public boolean isRead(Context context) {
        // Read state holds only while the stored last-read coupon ID matches this couponId.
        return PreferenceUtil.isLastReadCoupon(context, couponId);
    }

    @Override
    public void markOld(Context context) {
        PreferenceUtil.setOldDownloadCoupon(context, true);
    }

    @Override
    public void markRead(Context context) {
        // Marking an item read also sets the old flag, so a read coupon stops counting as new as
        // well.
        PreferenceUtil.setOldDownloadCoupon(context, true);
        PreferenceUtil.setReadDownloadCoupon(context, true);
        PreferenceUtil.setLastReadCoupon(context, couponId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        // Write order must match the read order in the Parcel constructor exactly. resultCode is
        // not written, so a restored object reports isSuccess false.
        dst.writeString(code);
        dst.writeLong(timestamp);
        dst.writeString(couponId);
        dst.writeString(couponName);
        dst.writeString(useType);
        dst.writeString(capacity);
        dst.writeString(price);
        dst.writeString(period);
        dst.writeString(formattedStartDate);
        dst.writeString(startDate);
        dst.writeString(formattedEndDate);
        dst.writeString(endDate);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; inherited fields keep their
     * defaults.
     */
    protected ExecuteGameCouponResponse(Parcel src) {
        code = src.readString();
        timestamp = src.readLong();
        couponId = src.readString();
        couponName = src.readString();
        useType = src.readString();
        capacity = src.readString();
        price = src.readString();
        period = src.readString();
        formattedStartDate = src.readString();
        startDate = src.readString();
        formattedEndDate = src.readString();
        endDate = src.readString();
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ExecuteGameCouponResponse> CREATOR = new Parcelable.Creator<ExecuteGameCouponResponse>() {
        @Override
        public ExecuteGameCouponResponse createFromParcel(Parcel src) {
            return new ExecuteGameCouponResponse(src);
        }

        @Override
        public ExecuteGameCouponResponse[] newArray(int size) {
            return new ExecuteGameCouponResponse[size];
        }
    };
}
