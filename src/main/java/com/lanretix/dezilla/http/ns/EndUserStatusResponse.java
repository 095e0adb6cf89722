/*
 * Holds the end user's status parsed from an enduser XML reply, can persist part of it to
 * preferences, and can cross process boundaries as a Parcelable. parseDocument fills the public
 * fields from the first matching descendant elements and returns this, or returns an
 * NsErrorResponse built from the same document when the enduser element is absent or a numeric
 * field fails to parse, so callers must check the returned type. Fields whose tags are missing
 * keep their defaults: null for strings, 0 for amlStatus and sRank.
 */
package com.lanretix.dezilla.http.ns;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceBingo;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class EndUserStatusResponse extends NsResponse implements Parcelable {
    public static final String TAG = EndUserStatusResponse.class.getSimpleName();
    public String newsId;
    public String amlUpdateDate;
    public String amlId;
    public int amlStatus;
    public int sRank;
    public String exp;

    public EndUserStatusResponse() {
        super();
    }

    protected NsResponse parseDocument(Document document) {
        LogUtil.debug(TAG, "createResponse: document=" + document);
        Elements endUserElements = document.select("enduser");
        // Without an enduser element the document is treated as an error reply and its messages
        // are parsed instead.
        if (endUserElements.isEmpty()) {
            return new NsErrorResponse().parseDocument(document);
        }
        // Selecting on the matched enduser elements searches all their descendants; only the first
        // match in document order is used.
        Elements newsIdElements = endUserElements.select("newsId");
        if (!newsIdElements.isEmpty()) {
            this.newsId = newsIdElements.get(0).text();
        }
        Elements amlUpdateDateElements = endUserElements.select("amlUpdateDate");
        if (!amlUpdateDateElements.isEmpty()) {
            this.amlUpdateDate = amlUpdateDateElements.get(0).text();
        }
        Elements amlIdElements = endUserElements.select("amlId");
        if (!amlIdElements.isEmpty()) {
            this.amlId = amlIdElements.get(0).text();
        }
        Elements amlStatusElements = endUserElements.select("amlStatus");
        if (!amlStatusElements.isEmpty()) {
            String amlStatusText = amlStatusElements.get(0).text();
            // A non-numeric amlStatus such as "A1" discards the partly filled object and yields an
            // error response; sRank below is handled the same way.
            try {
                this.amlStatus = Integer.parseInt(amlStatusText);
            } catch (NumberFormatException e) {
                LogUtil.warning(TAG, "createResponse", e);
                return new NsErrorResponse().parseDocument(document);
            }
        }
        Elements sRankElements = endUserElements.select("sRank");
        if (!sRankElements.isEmpty()) {
            String sRankText = sRankElements.get(0).text();
            try {
                this.sRank = Integer.parseInt(sRankText);
            } catch (NumberFormatException e) {
                LogUtil.warning(TAG, "createResponse", e);
                return new NsErrorResponse().parseDocument(document);
            }
        }
        Elements expElements = endUserElements.select("exp");
        if (!expElements.isEmpty()) {
            this.exp = expElements.get(0).text();
        }
        return this;
    }

    /**
     * Stores status, latest news ID, amlId and update date; sRank and exp are not persisted.
     */
    public void saveToPreferences(Context context) {
        PreferenceBingo.setBingoStatus(context, amlStatus);
        PreferenceBingo.setLatestNewsId(context, newsId);
        PreferenceBingo.setAmlId(context, amlId);
        PreferenceBingo.setUpdateDate(context, amlUpdateDate);
    }

    @Override
    public String toString() {
        return "EndUserStatusResponse{" +
                "mNewsId='" + newsId + '\'' +
                ", mAmlUpdateDate='" + amlUpdateDate + '\'' +
                ", mAmlId='" + amlId + '\'' +
                ", mAmlStatus='" + amlStatus + '\'' +
                ", mSRank='" + sRank + '\'' +
                ", mExp='" + exp + '\'' +
                '}';
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<EndUserStatusResponse> CREATOR = new Parcelable.Creator<EndUserStatusResponse>() {

        @Override
        public EndUserStatusResponse createFromParcel(Parcel source) {
            return new EndUserStatusResponse(source);
        }

        @Override
        public EndUserStatusResponse[] newArray(int size) {
            return new EndUserStatusResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since values are read back by
     * position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.newsId);
        dest.writeString(this.amlUpdateDate);
        dest.writeString(this.amlId);
        dest.writeInt(this.amlStatus);
        dest.writeInt(this.sRank);
        dest.writeString(this.exp);
    }

    protected EndUserStatusResponse(Parcel in) {
        this.newsId = in.readString();
        this.amlUpdateDate = in.readString();
        this.amlId = in.readString();
        this.amlStatus = in.readInt();
        this.sRank = in.readInt();
        this.exp = in.readString();
    }
}
