/*
 * Holds the details returned when a ticket starts being used: catalog name, provider, image,
 * description, tariff codes, price and record start. Gson fills the fields from snake_case JSON
 * keys, and Parcelable lets the object pass through an Android Parcel. writeToParcel and the
 * Parcel constructor handle the fields declared here in one shared order.
 */
package com.lanretix.dezilla.http.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StartTicketUseResponse extends BaseResponse implements Parcelable {
    @SerializedName("ticket_catalog_nm")
    public String ticketCatalogNm;
    @SerializedName("provider")
    public String provider;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("description")
    public String description;
    @SerializedName("ticket_catalog_id")
   public String ticketCatalogId;
    @SerializedName("speed_upper_limit")
    public String speedUpperLimit;
    @SerializedName("time_identification_div")
    public String timeIdentificationDiv;
    @SerializedName("usage_time_range")
    public String usageTimeRange;
    @SerializedName("usage_finish_at")
    public String usageFinishAt;
    @SerializedName("billing_identification_div")
    public String billingIdentificationDiv;
    /**
     * A boxed Integer, so a missing price stays null instead of turning into 0.
     */
    @SerializedName("price")
    public Integer price;
    @SerializedName("record_start_at")
    public String recordStartAt;

    @Override
    public String toString() {
        return "StartTicketUseResponse{" +
                "ticketCatalogNm='" + ticketCatalogNm + '\'' +
                ", provider='" + provider + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", description='" + description + '\'' +
                ", ticketCatalogId='" + ticketCatalogId + '\'' +
                ", speedUpperLimit='" + speedUpperLimit + '\'' +
                ", timeIdentificationDiv='" + timeIdentificationDiv + '\'' +
                ", usageTimeRange='" + usageTimeRange + '\'' +
                ", billingIdentificationDiv='" + billingIdentificationDiv + '\'' +
                ", price=" + price +
                ", recordStartAt='" + recordStartAt + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the declared fields in a fixed order that the Parcel constructor below reads back in
     * the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ticketCatalogNm);
        parcel.writeString(provider);
        parcel.writeString(imageUrl);
        parcel.writeString(description);
        parcel.writeString(ticketCatalogId);
        parcel.writeString(speedUpperLimit);
        parcel.writeString(timeIdentificationDiv);
        parcel.writeString(usageTimeRange);
        parcel.writeString(usageFinishAt);
        parcel.writeString(billingIdentificationDiv);
        // writeValue writes a type tag before the value, so a null price is carried through the
        // Parcel.
        parcel.writeValue(price);
        parcel.writeString(recordStartAt);
    }

    /**
     * Static CREATOR that Android looks up by name to rebuild this response from a Parcel.
     */
    public static final Creator<StartTicketUseResponse> CREATOR = new Creator<StartTicketUseResponse>() {
        @Override
        public StartTicketUseResponse createFromParcel(Parcel in) {
            return new StartTicketUseResponse(in);
        }

        @Override
        public StartTicketUseResponse[] newArray(int size) {
            return new StartTicketUseResponse[size];
        }
    };

    /**
     * Reads the fields in write order; a mismatch would shift every later value.
     */
    protected StartTicketUseResponse(Parcel in) {
        ticketCatalogNm = in.readString();
        provider = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        ticketCatalogId = in.readString();
        speedUpperLimit = in.readString();
        timeIdentificationDiv = in.readString();
        usageTimeRange = in.readString();
        usageFinishAt = in.readString();
        billingIdentificationDiv = in.readString();
        // readValue returns Object, hence the cast; a price written as null comes back as null.
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        recordStartAt = in.readString();
    }

    /**
     * No-argument constructor used by Gson.
     */
    public StartTicketUseResponse(){

    }
}
