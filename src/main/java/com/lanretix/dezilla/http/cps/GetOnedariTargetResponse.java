/*
 * Parses the onedari target reply into a list of family-line targets plus the parent line's plan,
 * plan name and token, and carries them across Android Parcels. On success parseDocument reads the
 * targets first, then requires myPlan, myPlanName and token in that order. The first one missing
 * sets resultCode to -1 and returns at once, so later fields stay null while targets already read
 * remain. A non-success result other than -1 returns a CpsErrorResponse instead of this object.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetOnedariTargetResponse extends CpsResponse implements Parcelable {

    /** 家族回線情報 KEY */
    public List<Target> mTargets = new ArrayList<>();

    /** 親回線情報 KEY */
    public String mMyPlan;

    /** 親回線内容 KEY */
    public String mMyPlanName;

    /** トークン */
    public String mToken;

    public GetOnedariTargetResponse() {

    }

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.debug("GetOnedariTargetResponse", "createResponse: document=" + document);
        // The code is copied from whatever object the base parse returns, so isSuccess reads the
        // current document.
        CpsResponse response = super.parseDocument(document);
        this.resultCode = response.resultCode;
        if (isSuccess()) {
            Elements resElements = document.select("cps");
            // targetList 家族回線
            Elements listElements = resElements.select("targetList");
            // targetList is optional; without it mTargets stays empty and parsing continues to the
            // required tags.
            if (!listElements.isEmpty()) {

                // 家族回線情報
                Elements elements = listElements.select("target");
                for (int i = 0; i < elements.size(); i++) {
                    // Every target element becomes a Target with no validation, so missing child
                    // tags just leave its fields as selectText returns them.
                    mTargets.add(new Target(elements.get(i)));
                }
            }
            // myPlan 親回線
            Elements myPlan = resElements.select("myPlan");
            if (!myPlan.isEmpty()) {
                // Only the first myPlan element's text is used; myPlanName and token below work
                // the same way.
                mMyPlan = myPlan.first().text();
            } else {
                // Mandatory: Required
                this.resultCode = -1;
                return this;
            }
            // myPlanName 親回線内容
            Elements myPlanName = resElements.select("myPlanName");
            if (!myPlanName.isEmpty()) {
                mMyPlanName = myPlanName.first().text();
            } else {
                this.resultCode = -1;
                return this;
            }
            // token トークン
            Elements token = resElements.select("token");
            if (!token.isEmpty()) {
                mToken = token.first().text();
            } else {
                this.resultCode = -1;
                return this;
            }
        } else if (this.resultCode != -1) {
            // CPS エラー
            response = new CpsErrorResponse().parseDocument(document);
            return response;
        }
        // 値 or 省略 or 型不正 or 形式不正 の場合、結果フラグを返す
        return this;
    }

    @Override
    public String toString() {
        return "GetOnedariTargetResponse{" +
                "mTargets=" + mTargets +
                ", mMyPlan='" + mMyPlan + '\'' +
                ", mMyPlanName='" + mMyPlanName + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match GetOnedariTargetResponse(Parcel). resultCode is not written,
        // so a rebuilt copy carries only these four fields.
        dest.writeTypedList(this.mTargets);
        dest.writeString(this.mMyPlan);
        dest.writeString(this.mMyPlanName);
        dest.writeString(this.mToken);
    }

    protected GetOnedariTargetResponse(Parcel in) {
        // Replaces the initial empty list with one rebuilt through Target.CREATOR.
        this.mTargets = in.createTypedArrayList(Target.CREATOR);
        this.mMyPlan = in.readString();
        this.mMyPlanName = in.readString();
        this.mToken = in.readString();
    }

    public static final Creator<GetOnedariTargetResponse> CREATOR = new Creator<GetOnedariTargetResponse>() {
        @Override
        public GetOnedariTargetResponse createFromParcel(Parcel source) {
            return new GetOnedariTargetResponse(source);
        }

        @Override
        public GetOnedariTargetResponse[] newArray(int size) {
            return new GetOnedariTargetResponse[size];
        }
    };

    /**
     * One family line: phone, plan and plan name, each read from a child tag through selectText.
     */
    public static class Target implements Parcelable {
        public String mPhone;

        public String mLinePlan;

        public String mLinePlanName;

        /**
         * Private, so only parseDocument builds Targets from XML; the Parcel constructor is the
         * only other way to create one.
         */
        private Target(Element target) {
            mPhone = selectText(target, "phone");
            mLinePlan = selectText(target, "linePlan");
            mLinePlanName = selectText(target, "linePlanName");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order that Target(Parcel) reads back.
            dest.writeString(this.mPhone);
            dest.writeString(this.mLinePlan);
            dest.writeString(this.mLinePlanName);
        }

        protected Target(Parcel in) {
            this.mPhone = in.readString();
            this.mLinePlan = in.readString();
            this.mLinePlanName = in.readString();
        }

        public static final Creator<Target> CREATOR = new Creator<Target>() {
            @Override
            public Target createFromParcel(Parcel source) {
                return new Target(source);
            }

            @Override
            public Target[] newArray(int size) {
                return new Target[size];
            }
        };

        @Override
        public String toString() {
            return "Target{" +
                    "mPhone='" + mPhone + '\'' +
                    ", mLinePlan='" + mLinePlan + '\'' +
                    ", mLinePlanName='" + mLinePlanName + '\'' +
                    '}';
        }
    }


}
