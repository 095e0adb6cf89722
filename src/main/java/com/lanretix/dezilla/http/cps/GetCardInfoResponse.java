/*
 * Parses the card-information reply into a Card with an optional Campaign, plus a token on code
 * 200 or a decoded message on code 201, and keeps the pin code given at construction.
 * parseDocument first takes resultCode from the base class parse and then branches on it. A Card
 * that rejects its chargeCap text turns the whole result into resultCode -1 instead of letting the
 * exception escape. Any other code except -1 is handed to CpsErrorResponse, and that result is
 * returned in place of this object. This class and its nested types are Parcelable, so the parsed
 * state can be passed between Android components.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * ★（契約）カード情報を取得する
 */
public class GetCardInfoResponse extends CpsResponse implements Parcelable {
    /**
     * Set only when resultCode is 200 and the Card constructor completes; otherwise it stays null.
     */
    public Card mCard;
    public String mToken;

    /**
     * Supplied by the caller and never changed by parsing, but it is still written to and read
     * from the Parcel.
     */
    public String mPinCode;
    /**
     * Filled only for code 201 with the URL-decoded message; it stays null when no message element
     * exists or decoding fails.
     */
    public String mMessage;

    public GetCardInfoResponse(final String pinCode) {
        mPinCode = pinCode;
    }

    @Override
    protected CpsResponse parseDocument(final Document document) {
        LogUtil.h("ExecCardChargeResponse", "createResponse: document=" + document);
        // Only resultCode is copied from the base parse result, and this object is what gets
        // returned.
        resultCode = super.parseDocument(document).resultCode;

        if (resultCode == 200) {
            // 正常
            final Elements cps = document.select("cps");

            try {
                // Card throws IllegalArgumentException when chargeCap is neither "1" nor "0", for
                // example "" or "2". That becomes resultCode -1, and parsing stops before the
                // token is read.
                final Elements cardNode = cps.select("card");
                mCard = new Card(cardNode);
            } catch (IllegalArgumentException e) {
                resultCode = -1;
                return this;
            }

            // Only the first cps element is searched, and only the text of its first token is
            // kept.
            final Elements tokenNodes = cps.get(0).select("token");
            if (tokenNodes != null && !tokenNodes.isEmpty()) {
                mToken = tokenNodes.get(0).text();
            }

        } else if (resultCode == 201) {
            // メッセージを取得する
            final Elements cps = document.select("cps");

            final Elements messageNodes = cps.get(0).select("message");

            if (messageNodes != null && !messageNodes.isEmpty()) {
                final String message = messageNodes.get(0).text();
                try {
                    // URL decoding turns "+" and "%20" into spaces; if UTF-8 is reported
                    // unsupported, mMessage stays null.
                    mMessage = URLDecoder.decode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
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
        return "GetCardInfoResponse{" +
                "mCard=" + mCard +
                ", mToken='" + mToken + '\'' +
                ", mPinCode='" + mPinCode + '\'' +
                ", mMessage='" + mMessage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: card, token, pin code,
        // message.
        dest.writeParcelable(this.mCard, flags);
        dest.writeString(this.mToken);
        dest.writeString(this.mPinCode);
        dest.writeString(this.mMessage);
    }

    /**
     * Reads the four fields back in writeToParcel order. Card's class loader lets readParcelable
     * find Card.CREATOR.
     */
    protected GetCardInfoResponse(Parcel in) {
        this.mCard = in.readParcelable(Card.class.getClassLoader());
        this.mToken = in.readString();
        this.mPinCode = in.readString();
        this.mMessage = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to recreate
     * instances.
     */
    public static final Creator<GetCardInfoResponse> CREATOR = new Creator<GetCardInfoResponse>() {
        @Override
        public GetCardInfoResponse createFromParcel(Parcel source) {
            return new GetCardInfoResponse(source);
        }

        @Override
        public GetCardInfoResponse[] newArray(int size) {
            return new GetCardInfoResponse[size];
        }
    };

    /**
     * カード情報
     */
    public static class Card implements Parcelable {
        public String mCapacity;
        public String mCardCapacity;
        public String mPeriod;
        public String mExpiry;
        public boolean mChargeCap;
        public Campaign mCampaign;

        /**
         * Reads each field by tag name from the card elements. chargeCap is strict: "1" gives
         * true, "0" gives false, and any other text, including empty, throws
         * IllegalArgumentException("chargeCap"), which parseDocument maps to resultCode -1.
         */
        public Card(final Elements cardNode) {
            mCapacity = selectText(cardNode, "capacity");

            mCardCapacity = selectText(cardNode, "cardCapacity");

            mPeriod = selectText(cardNode, "period");

            mExpiry = selectText(cardNode, "expiry");

            final String chargeCap = selectText(cardNode, "chargeCap");
            if (TextUtils.equals(chargeCap, "1")) {
                mChargeCap = true;
            } else if (TextUtils.equals(chargeCap, "0")) {
                mChargeCap = false;
            } else {
                throw new IllegalArgumentException("chargeCap");
            }

            // The campaign is optional. Without a campaign element mCampaign stays null, and
            // writeParcelable and readParcelable carry that null through the Parcel.
            final Elements campaignNodes = cardNode.select("campaign");
            if (!campaignNodes.isEmpty()) {
                mCampaign = new Campaign(campaignNodes);
            }
        }

        @Override
        public String toString() {
            return "Card{" +
                    "mCapacity='" + mCapacity + '\'' +
                    ", mCardCapacity='" + mCardCapacity + '\'' +
                    ", mPeriod='" + mPeriod + '\'' +
                    ", mExpiry='" + mExpiry + '\'' +
                    ", mChargeCap=" + mChargeCap + "'" +
                    ", mCampaign=" + mCampaign +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mCapacity);
            dest.writeString(this.mCardCapacity);
            dest.writeString(this.mPeriod);
            dest.writeString(this.mExpiry);
            // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero
            // byte.
            dest.writeByte(this.mChargeCap ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.mCampaign, flags);
        }

        /**
         * Reads in the same order writeToParcel wrote; mCampaign may come back null.
         */
        protected Card(Parcel in) {
            this.mCapacity = in.readString();
            this.mCardCapacity = in.readString();
            this.mPeriod = in.readString();
            this.mExpiry = in.readString();
            this.mChargeCap = in.readByte() != 0;
            this.mCampaign = in.readParcelable(Campaign.class.getClassLoader());
        }

        public static final Creator<Card> CREATOR = new Creator<Card>() {
            @Override
            public Card createFromParcel(Parcel source) {
                return new Card(source);
            }

            @Override
            public Card[] newArray(int size) {
                return new Card[size];
            }
        };
    }

    /**
     * カードキャンペーン情報
     */
    public static class Campaign implements Parcelable {
        public String mTitle;
        public String mCampaignCapacity;
        public String mStartDate;
        public String mEndDate;

        /**
         * Only the first title element is used, and its text is URL-decoded. A missing title or a
         * decode failure leaves mTitle null while the other three fields are still read.
         */
        public Campaign(final Elements campaignNode) {
            // タイトル
            final Elements titleNode = campaignNode.select("title");
            if (!titleNode.isEmpty()) {
                final String title = titleNode.get(0).text();
                try {
                    mTitle = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.a("ExecCardChargeResponse", e.getMessage());
                }
            }

            mCampaignCapacity = selectText(campaignNode, "campaignCapacity");

            mStartDate = selectText(campaignNode, "startDate");

            mEndDate = selectText(campaignNode, "endDate");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mTitle);
            dest.writeString(this.mCampaignCapacity);
            dest.writeString(this.mStartDate);
            dest.writeString(this.mEndDate);
        }

        @Override
        public String toString() {
            return "Campaign{" +
                    "mTitle=" + mTitle +
                    ", mCampaignCapacity='" + mCampaignCapacity + '\'' +
                    ", mStartDate='" + mStartDate + '\'' +
                    ", mEndDate='" + mEndDate + '\'' +
                    '}';
        }

        /**
         * Order must mirror writeToParcel: title, capacity, start date, end date.
         */
        protected Campaign(Parcel in) {
            this.mTitle = in.readString();
            this.mCampaignCapacity = in.readString();
            this.mStartDate = in.readString();
            this.mEndDate = in.readString();
        }

        public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
            @Override
            public Campaign createFromParcel(Parcel source) {
                return new Campaign(source);
            }

            @Override
            public Campaign[] newArray(int size) {
                return new Campaign[size];
            }
        };
    }
}
