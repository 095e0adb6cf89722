/*
 * Reads the game-coupon availability reply. On success it copies the first coupon element's fields
 * and the token into public strings; otherwise it builds a CpsErrorResponse directly from the
 * error elements. Success here means resultCode 200, through its own isSuccess. The fields can
 * travel as a Parcelable: writeToParcel and the Parcel constructor use the same order, and
 * resultCode is not among the written fields.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * ゲームクーポン適用可否確認のレスポンス
 */

public class CheckAvailableGameCouponResponse extends CpsResponse implements Parcelable {

    // プランID
    public String couponPlanId;
    // クーポン名
    public String couponName;
    // 利用タイプ
    public String useType;
    // 容量
    public String capacity;
    // 料金
    public String price;
    // 有効期間
    public String period;
    // 利用開始日
    public String startDate;
    // 利用期限
    public String endDate;
    // トークン
    public String token;

    /**
     * コンストラクタ
     */
    public CheckAvailableGameCouponResponse() {
    }

    /**
     * CpsResponseクラスの生成
     *
     * @param document HTTPレスポンスボディ
     * @return レスポンスクラス
     */
    @Override
    protected CpsResponse parseDocument(final Document document) {
        LogUtil.h("CheckAvailableGameCouponResponse", "createResponse: document=" + document);
        // Only the resultCode of the base result is kept, and isSuccess below compares it with
        // 200.
        resultCode = super.parseDocument(document).resultCode;

        // 成功の場合レスポンスのパース
        if (isSuccess()) {
            // CPSタグ一覧を取得
            Elements cps = document.select("cps");

            // プランID
            Elements planId = cps.select("coupon").eq(0).select("couponPlanId");
            // eq(0) narrows the search to the first coupon element, so any further coupons are
            // ignored; a missing child leaves the field null.
            if (!planId.isEmpty()) couponPlanId = planId.get(0).text();

            // クーポン名
            Elements couponName = cps.select("coupon").eq(0).select("couponName");
            if (!couponName.isEmpty()) this.couponName = couponName.get(0).text();

            // 利用タイプ
            Elements useType = cps.select("coupon").eq(0).select("useType");
            if (!useType.isEmpty()) this.useType = useType.get(0).text();

            // 容量
            Elements capacity = cps.select("coupon").eq(0).select("capacity");
            if (!capacity.isEmpty()) this.capacity = capacity.get(0).text();

            // 料金
            Elements price = cps.select("coupon").eq(0).select("price");
            if (!price.isEmpty()) this.price = price.get(0).text();

            // 有効期間
            Elements period = cps.select("coupon").eq(0).select("period");
            if (!period.isEmpty()) this.period = period.get(0).text();

            // 利用開始日
            Elements startDate = cps.select("coupon").eq(0).select("startDate");
            if (!startDate.isEmpty()) this.startDate = startDate.get(0).text();

            // 利用期限
            Elements endDate = cps.select("coupon").eq(0).select("endDate");
            if (!endDate.isEmpty()) this.endDate = endDate.get(0).text();

            // トークン
            Elements token = cps.get(0).select("token");
            if (!token.isEmpty()) this.token = token.get(0).text();

        } else {
            // A code of -1 falls through and returns this instance with its fields null.
            if (resultCode != -1) {
                // The error object's fields are set directly here instead of through
                // CpsErrorResponse.parseDocument.
                CpsErrorResponse errorResponse = new CpsErrorResponse();
                // CPSタグ一覧を取得
                Elements cps = document.select("cps");
                // システム識別情報
                errorResponse.system = CpsResponse.selectText(cps, "system");
                // エラーコード
                errorResponse.errorCode = CpsResponse.selectText(cps, "errorCode");
                // エラーメッセージ
                String errorMessage = CpsResponse.selectText(cps, "errorMessage");
                try {
                    // Messages are URL-decoded as UTF-8; any exception, including one from a null
                    // input, leaves the message null.
                    errorResponse.errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
                } catch (Exception e) {
                    LogUtil.k("CheckAvailableGameCouponResponse", e);
                }
                // CPSエラーコード
                errorResponse.errorCodeCps = CpsResponse.selectText(cps, "errorCodeCps");
                // CPSエラーメッセージ
                String errorMessageCps = CpsResponse.selectText(cps, "errorMessageCps");
                try {
                    errorResponse.errorMessageCps = URLDecoder.decode(errorMessageCps, "UTF-8");
                } catch (Exception e) {
                    LogUtil.k("CheckAvailableGameCouponResponse", e);
                }
                return errorResponse;
            }
        }
        return this;
    }

    public boolean isStatusOk() {
        // Same test as isSuccess: both accept only 200, so other 2xx codes count as failure.
        return resultCode == 200;
    }

    @Override
    public boolean isSuccess() {
        return resultCode == 200;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match the Parcel constructor exactly.
        dest.writeString(this.couponPlanId);
        dest.writeString(this.couponName);
        dest.writeString(this.useType);
        dest.writeString(this.capacity);
        dest.writeString(this.price);
        dest.writeString(this.period);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.token);
    }

    public static final Creator<CheckAvailableGameCouponResponse> CREATOR = new Creator<CheckAvailableGameCouponResponse>() {
        @Override
        public CheckAvailableGameCouponResponse createFromParcel(final Parcel parcel) {
            return new CheckAvailableGameCouponResponse(parcel);
        }

        @Override
        public CheckAvailableGameCouponResponse[] newArray(final int i) {
            return new CheckAvailableGameCouponResponse[i];
        }
    };

    /**
     * Base-class fields such as resultCode are not read back here, only the nine strings.
     */
    protected CheckAvailableGameCouponResponse(Parcel in) {

        this.couponPlanId = in.readString();
        this.couponName = in.readString();
        this.useType = in.readString();
        this.capacity = in.readString();
        this.price = in.readString();
        this.period = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.token = in.readString();
    }
}
