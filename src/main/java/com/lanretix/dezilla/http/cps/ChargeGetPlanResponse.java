/*
 * Parses the plan-list reply into plan objects and flags, and carries them between Android
 * components as a Parcelable. parseDocument lets the base class set resultCode, then on success
 * builds a Plan for each plan element and takes the first defaultPlan and ConfiguredPlan, dropping
 * any that fail their isValid check; it also reads presentCount, mailExistFlag and token as text.
 * After parsing, the default plan's id must match one listed plan, or resultCode becomes -1. Each
 * nested class parses one element and writes its fields to a Parcel in a fixed order, which its
 * Parcel constructor must read back in the same order.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChargeGetPlanResponse extends CpsResponse implements Parcelable {

    /**
     * Holds only Plan objects that passed isValid, in document order; isDefaultPlanInList and
     * writeTypedList treat every entry as a Plan.
     */
    public ArrayList mPlanList = new ArrayList<>();
    public DefaultPlan mDefaultPlan;
    public ConfiguredPlan mConfiguredPlan;
    public String mMailExistFlag;
    public String mToken;
    /**
     * Set to the parsed document only on the success branch and cleared before an error response
     * is returned; writeToParcel does not write it.
     */
    public Document document;
    /**
     * Raw text of the first presentCount under cps, with no length check; like document, it is not
     * written to the parcel.
     */
    public String presentCount;

    public ChargeGetPlanResponse() {
        mPlanList = new ArrayList<>();
    }

    @Override
    public CpsResponse parseDocument(final Document document) {
        LogUtil.h("ChargeGetPlanResponse", "createGiftTargetResponse=" + document);
        // Only the resultCode of the base result is kept; every other field comes from the parsing
        // below.
        resultCode = super.parseDocument(document).resultCode;

        if (isSuccess()) {
            Elements cps = document.select("cps");
            Elements planList = cps.select("planList");
            // plan elements are gathered from every planList element under cps, so plans from
            // several lists end up in one list.
            Elements plans = planList.select("plan");

            // With no planList element the list stays empty, which later makes isDefaultPlanInList
            // return false.
            if (!planList.isEmpty()) {
                for (int i = 0; i < plans.size(); i++) {
                    Plan plan = new Plan(plans.get(i));
                    // A plan with any missing or over-long field is skipped without failing the
                    // whole reply.
                    if (plan.isValid()) {
                        mPlanList.add(plan); // プランを追加
                    }
                }
            }

            Elements defaultPlans = cps.select("defaultPlan");
            if (!defaultPlans.isEmpty()) {
                // Only the first defaultPlan element is used; an invalid one leaves mDefaultPlan
                // null.
                DefaultPlan plan = new DefaultPlan(defaultPlans.get(0));
                if (plan.isValid()) {
                    mDefaultPlan = plan; // デフォルトプランを格納
                }
            }

            Elements ConfiguredPlans = cps.select("ConfiguredPlan");
            if (!ConfiguredPlans.isEmpty()) {
                // Integer.parseInt in the ConfiguredPlan constructor throws on non-numeric
                // presentCount or presentTiming text; the catch leaves mConfiguredPlan null and
                // parsing continues.
                try {
                    ConfiguredPlan plan = new ConfiguredPlan(ConfiguredPlans.get(0));
                    if (plan.isValid()) {
                        mConfiguredPlan = plan; // 設定済みプランを格納
                    }
                } catch (NumberFormatException e) {
                    // 数値でない値は無視する
                }
            }

            Elements presentCountList = cps.select("presentCount");
            if (!presentCountList.isEmpty()) {
                presentCount = presentCountList.get(0).text();
            }

            Elements mailExistFlagList = cps.select("mailExistFlag");
            if (!mailExistFlagList.isEmpty()) {
                mMailExistFlag = mailExistFlagList.get(0).text();
            }

            Elements tokenList = cps.select("token");
            if (!tokenList.isEmpty()) {
                // mailExistFlag and token are stored as raw text of their first element, with no
                // length check.
                mToken = tokenList.get(0).text();
            }

            // デフォルトプランがプラン一覧にない場合は異常扱い
            if (!isDefaultPlanInList()) {
                // This also happens for an empty plan list or a missing default plan; for example,
                // plans with ids 01 and 02 and a default id of 03 end here, and this object is
                // still returned.
                resultCode = -1;
            }
            // Stored even when resultCode was just set to -1.
            this.document = document;

        } else {
            if (resultCode != -1) {
                // Failure codes other than -1 return a separate CpsErrorResponse; a code of -1
                // keeps this instance with its lists empty.
                this.document = null;
                return new CpsErrorResponse().parseDocument(document);
            }
        }

        return this;
    }

    private boolean isDefaultPlanInList() {
        // Matching is by id only, using TextUtils.equals; the default plan's count and timing are
        // not compared with the plan's lists.
        if (mPlanList.isEmpty() || mDefaultPlan == null) return false;
        for (int i = 0; i < mPlanList.size(); i++) {
            if (TextUtils.equals(((Plan) mPlanList.get(i)).mId, mDefaultPlan.mId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMailExistFlagZero() {
        // True only for the exact text 0; a null or absent flag gives false.
        return TextUtils.equals(mMailExistFlag, "0");
    }

    /**
     * Splits on commas with String.split, which drops trailing empty pieces: 1,3,5 gives three
     * items, 1,,3 gives three with an empty middle one, and a lone comma gives a zero-length
     * array, so null is returned, as it is for empty input.
     */
    private static ArrayList splitCommaList(String value) {
        ArrayList list = null;
        if (!TextUtils.isEmpty(value)) {
            String[] valueArray = value.split(",");
            if (valueArray.length > 0) {
                list = new ArrayList<>(valueArray.length);
                Collections.addAll(list, valueArray);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "ChargeGetPlanResponse{" +
            "mPlanList=" + mPlanList +
            ", mDefaultPlan='" + mDefaultPlan + '\'' +
            ", mConfiguredPlan='" + mConfiguredPlan + '\'' +
            ", mMailExistFlag='" + mMailExistFlag + '\'' +
            ", mToken='" + mToken + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // Fields are written in the order the Parcel constructor reads them, and changing one
        // requires changing the other; each list entry is written by its own writeToParcel.
        parcel.writeTypedList(mPlanList);
        parcel.writeParcelable(mDefaultPlan, i);
        parcel.writeParcelable(mConfiguredPlan, i);
        parcel.writeString(mMailExistFlag);
        parcel.writeString(mToken);
    }

    public static final Creator<ChargeGetPlanResponse> CREATOR = new Creator<ChargeGetPlanResponse>() {
        @Override
        public ChargeGetPlanResponse createFromParcel(final Parcel parcel) {
            return new ChargeGetPlanResponse(parcel);
        }

        @Override
        public ChargeGetPlanResponse[] newArray(final int i) {
            return new ChargeGetPlanResponse[i];
        }
    };

    protected ChargeGetPlanResponse(final Parcel in) {
        // Entries are rebuilt with Plan.CREATOR, so each one comes back as a plain Plan.
        mPlanList = in.createTypedArrayList(Plan.CREATOR);
        mDefaultPlan = in.readParcelable(DefaultPlan.class.getClassLoader());
        mConfiguredPlan = in.readParcelable(ConfiguredPlan.class.getClassLoader());
        mMailExistFlag = in.readString();
        mToken = in.readString();
    }

    /**
     * One purchasable plan; count and timing are comma-separated lists, and the other fields are
     * plain text.
     */
    public static class Plan implements Parcelable {
        public String mId;
        public String mCapacity;
        public String mPrice;
        public String mPeriod;
        public ArrayList mCount;
        public ArrayList mTiming;

        /**
         * Each field takes the text of the first matching child and keeps it only if it is
         * non-empty and within a length limit: id 5, capacity 14, price 9, period 9, count 32 and
         * timing 5 characters; otherwise the field stays null.
         */
        public Plan(Element plan) {
            Elements id = plan.select("id");
            if (!id.isEmpty()) {
                String tmp = id.get(0).text();
                // Example: an id of 123456 has six characters, so mId stays null and isValid
                // rejects the plan.
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 5) {
                    mId = tmp;
                }
            }
            Elements capacity = plan.select("capacity");
            if (!capacity.isEmpty()) {
                String tmp = capacity.get(0).text();
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 14) {
                    mCapacity = tmp;
                }
            }
            Elements price = plan.select("price");
            if (!price.isEmpty()) {
                String tmp = price.get(0).text();
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 9) {
                    mPrice = tmp;
                }
            }
            Elements period = plan.select("period");
            if (!period.isEmpty()) {
                String tmp = period.get(0).text();
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 9) {
                    mPeriod = tmp;
                }
            }
            Elements count = plan.select("count");
            if (!count.isEmpty()) {
                String tmp = count.get(0).text();
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 32) {
                    // A count such as 1,2,3 becomes a three-element list; the 32-character limit
                    // applies before splitting.
                    mCount = splitCommaList(tmp);
                }
            }
            Elements timing = plan.select("timing");
            if (!timing.isEmpty()) {
                String tmp = timing.get(0).text();
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 5) {
                    mTiming = splitCommaList(tmp);
                }
            }
        }

        /**
         * All four strings must be non-empty and both lists non-null; splitCommaList returns null
         * for text made only of commas, so such a plan is invalid.
         */
        private boolean isValid() {
            return !(TextUtils.isEmpty(mId) || TextUtils.isEmpty(mCapacity) ||
                    TextUtils.isEmpty(mPrice) || TextUtils.isEmpty(mPeriod) ||
                    mCount == null || mTiming == null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Plan{" +
                    "mId='" + mId + '\'' +
                    ", mCapacity='" + mCapacity + '\'' +
                    ", mPrice='" + mPrice + '\'' +
                    ", mPeriod='" + mPeriod + '\'' +
                    ", mCount='" + mCount + '\'' +
                    ", mTiming='" + mTiming + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            parcel.writeString(mId);
            parcel.writeString(mCapacity);
            parcel.writeString(mPrice);
            parcel.writeString(mPeriod);
            parcel.writeStringList(mCount);
            parcel.writeStringList(mTiming);
        }

        public static final Creator<Plan> CREATOR = new Creator<Plan>() {
            @Override
            public Plan createFromParcel(final Parcel parcel) {
                return new Plan(parcel);
            }

            @Override
            public Plan[] newArray(final int i) {
                return new Plan[i];
            }
        };

        /**
         * Reads in the order writeToParcel wrote, and ConfiguredPlan's Parcel constructor relies
         * on this finishing before it reads its two ints.
         */
        protected Plan(final Parcel in) {
            mId = in.readString();
            mCapacity = in.readString();
            mPrice = in.readString();
            mPeriod = in.readString();
            mCount = in.createStringArrayList();
            mTiming = in.createStringArrayList();
        }
    }

    /**
     * The plan chosen by default; it refers to a Plan through mId and keeps count and timing as
     * unsplit text with no length limits.
     */
    public static class DefaultPlan implements Parcelable {
        public String mId;
        public String mCount;
        public String mTiming;

        public DefaultPlan(Element defaultPlan) {
            Elements id = defaultPlan.select("id");
            if (!id.isEmpty()) {
                mId = id.get(0).text();
            }
            Elements count = defaultPlan.select("count");
            if (!count.isEmpty()) {
                mCount = count.get(0).text();
            }
            Elements timing = defaultPlan.select("timing");
            if (!timing.isEmpty()) {
                mTiming = timing.get(0).text();
            }
        }

        /**
         * All three values must be present and non-empty for the default plan to be stored.
         */
        private boolean isValid() {
            return !(TextUtils.isEmpty(mId) || TextUtils.isEmpty(mCount) || TextUtils.isEmpty(mTiming));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "DefaultPlan{" +
                    "mId='" + mId + '\'' +
                    ", mCount='" + mCount + '\'' +
                    ", mTiming='" + mTiming + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            parcel.writeString(mId);
            parcel.writeString(mCount);
            parcel.writeString(mTiming);
        }

        public static final Creator<DefaultPlan> CREATOR = new Creator<DefaultPlan>() {
            @Override
            public DefaultPlan createFromParcel(final Parcel parcel) {
                return new DefaultPlan(parcel);
            }

            @Override
            public DefaultPlan[] newArray(final int i) {
                return new DefaultPlan[i];
            }
        };

        protected DefaultPlan(final Parcel in) {
            mId = in.readString();
            mCount = in.readString();
            mTiming = in.readString();
        }
    }

    /**
     * A Plan with two extra integers; each stays 0 when its element is missing, empty or too long.
     */
    public static class ConfiguredPlan extends Plan implements Parcelable {
        public int mPresentCount; // プレゼント回数
        public int mPresentTiming; // プレゼントタイミング

        public ConfiguredPlan(Element configuredPlan) {
            super(configuredPlan);

            // presentCount is searched only within this element, separately from the top-level
            // presentCount that parseDocument reads.
            Elements presentCount = configuredPlan.select("presentCount");
            if (!presentCount.isEmpty()) {
                String tmp = presentCount.get(0).text();
                // At most two characters are accepted, so the value ranges from -9 to 99; for
                // example, 12 parses to 12, while 1a throws NumberFormatException to the caller.
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 2) {
                    mPresentCount = Integer.parseInt(tmp);
                }
            }
            Elements presentTiming = configuredPlan.select("presentTiming");
            if (!presentTiming.isEmpty()) {
                String tmp = presentTiming.get(0).text();
                // Only one character is accepted, so just 0 to 9 parse; any other single character
                // throws NumberFormatException.
                if (!TextUtils.isEmpty(tmp) && tmp.length() <= 1) {
                    mPresentTiming = Integer.parseInt(tmp);
                }
            }
        }

        /**
         * Checks only the inherited Plan fields; mPresentCount and mPresentTiming do not affect
         * validity.
         */
        private boolean isValid() {
            return !(TextUtils.isEmpty(mId) || TextUtils.isEmpty(mCapacity) ||
                    TextUtils.isEmpty(mPrice) || TextUtils.isEmpty(mPeriod) ||
                    mCount == null || mTiming == null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "ConfiguredPlan{" +
                    "mId='" + mId + '\'' +
                    ", mCapacity='" + mCapacity + '\'' +
                    ", mPrice='" + mPrice + '\'' +
                    ", mPeriod='" + mPeriod + '\'' +
                    ", mCount='" + mCount + '\'' +
                    ", mTiming='" + mTiming + '\'' +
                    ", mPresentCount='" + mPresentCount + '\'' +
                    ", mPresentTiming='" + mPresentTiming + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            // The Plan fields go first and then the two ints, matching the Parcel constructor
            // below.
            super.writeToParcel(parcel, i);
            parcel.writeInt(mPresentCount);
            parcel.writeInt(mPresentTiming);
        }

        public static final Creator<ConfiguredPlan> CREATOR = new Creator<ConfiguredPlan>() {
            @Override
            public ConfiguredPlan createFromParcel(final Parcel parcel) {
                return new ConfiguredPlan(parcel);
            }

            @Override
            public ConfiguredPlan[] newArray(final int i) {
                return new ConfiguredPlan[i];
            }
        };

        protected ConfiguredPlan(final Parcel in) {
            // super(in) must read the six Plan fields before the two ints, because the parcel is
            // read in sequence.
            super(in);
            mPresentCount = in.readInt();
            mPresentTiming = in.readInt();
        }
    }
}
