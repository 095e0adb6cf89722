/*
 * Models the user info response: accounts, each with a phone number and the tickets held for it.
 * Gson fills the package-private fields through SerializedName bindings, and callers read them
 * through getters that return raw Lists. Each ticket flattens catalog and tariff fields together
 * with its own id, status and record start. Tickets and its nested Label implement Parcelable,
 * writing and reading fields in one shared order, while Account does not and cannot be parcelled
 * as a whole.
 */
package com.lanretix.dezilla.http.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetUserInfoResponse extends BaseResponse{
    /**
     * Package-private, so code outside the package reads it through getAccounts.
     */
    @SerializedName("accounts")
    List<Account> accounts;

    /**
     * Returns the list itself as a raw List, so callers must cast elements to Account, and changes
     * made by the caller affect this response.
     */
    public List getAccounts() {
        return accounts;
    }

    @Override
    public String toString() {
        return "GetUserInfoResponse{" +
                "accounts=" + accounts +
                '}';
    }

    /**
     * Pairs a phone number with its tickets; Gson builds it through the implicit no-argument
     * constructor.
     */
    public static class Account {
        @SerializedName("au_phone_number")
        String auPhoneNumber;

        /**
         * Null when the JSON has no "tickets" key.
         */
        @SerializedName("tickets")
        List<Tickets> tickets;

        public String getAuPhoneNumber() {
            return auPhoneNumber;
        }

        /**
         * Returns the stored list as a raw List whose elements are Tickets.
         */
        public List getTickets() {
            return tickets;
        }

        @Override
        public String toString() {
            return "Account{" +
                    "auPhoneNumber='" + auPhoneNumber + '\'' +
                    ", ticketCatalogs=" + tickets +
                    '}';
        }

        /**
         * One held ticket, carrying its catalog fields, one tariff's fields and its own id, status
         * and record start in a single flat object.
         */
        public static class Tickets implements Parcelable {
            @SerializedName("ticket_catalog_id")
            String ticketCatalogId;
            @SerializedName("ticket_catalog_nm")
            String ticketCatalogNm;
            @SerializedName("display_state")
            String displayState;
            @SerializedName("purchase_distribution_div")
            String purchaseDistributionDiv;
            @SerializedName("set_identification_div")
            String setIdentificationDiv;
            /**
             * Primitive int; a missing key leaves 0.
             */
            @SerializedName("set_number")
            int setNumber;
            @SerializedName("location_identification_div")
            String locationIdentificationDiv;
            @SerializedName("provider")
            String provider;
            @SerializedName("image_url")
            String imageUrl;
            @SerializedName("description")
            public String description;
            @SerializedName("ticket_catalog_tariff_id")
            String ticketCatalogTariffId;
            @SerializedName("speed_upper_limit")
            String speedUpperLimit;
            @SerializedName("time_identification_div")
            String timeIdentificationDiv;
            @SerializedName("usage_time_range")
            String usageTimeRange;
            @SerializedName("usage_finish_at")
            String usageFinishAt;
            @SerializedName("billing_identification_div")
            String billingIdentificationDiv;
            /**
             * Primitive int, so an absent price and a price of 0 look the same.
             */
            @SerializedName("price")
            int price;
            /**
             * The ticket's own id, exposed through getTicketId.
             */
            @SerializedName("ticket_id")
            String ticketId;
            /**
             * The ticket's status string, exposed through getStatus.
             */
            @SerializedName("status")
            String status;
            @SerializedName("labels")
            List<Label> labels;
            /**
             * Kept as the raw string from the server.
             */
            @SerializedName("record_start_at")
            String recordStartAt;

            /**
             * No-argument constructor for Gson.
             */
            public Tickets() {}

            /**
             * The write order is fixed and must match the Parcel constructor below; the two ints
             * and the labels list sit at matching positions.
             */
            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(ticketCatalogId);
                parcel.writeString(ticketCatalogNm);
                parcel.writeString(displayState);
                parcel.writeString(purchaseDistributionDiv);
                parcel.writeString(setIdentificationDiv);
                parcel.writeInt(setNumber);
                parcel.writeString(locationIdentificationDiv);
                parcel.writeString(provider);
                parcel.writeString(imageUrl);
                parcel.writeString(description);
                parcel.writeString(ticketCatalogTariffId);
                parcel.writeString(speedUpperLimit);
                parcel.writeString(timeIdentificationDiv);
                parcel.writeString(usageTimeRange);
                parcel.writeString(usageFinishAt);
                parcel.writeString(billingIdentificationDiv);
                parcel.writeInt(price);
                parcel.writeString(ticketId);
                parcel.writeString(status);
                // writeList records each Label's class before its fields, which readList uses to
                // rebuild them.
                parcel.writeList(labels);
                parcel.writeString(recordStartAt);
            }

            /**
             * Static CREATOR that Android looks up to rebuild a Tickets from a Parcel.
             */
            public static final Creator<Tickets> CREATOR = new Creator<Tickets>() {
                @Override
                public Tickets createFromParcel(Parcel in) {
                    return new Tickets(in);
                }

                @Override
                public Tickets[] newArray(int size) {
                    return new Tickets[size];
                }
            };

            /**
             * Reads every field in the order writeToParcel wrote it; changing one side only shifts
             * every later field.
             */
            protected Tickets(Parcel in) {
                ticketCatalogId = in.readString();
                ticketCatalogNm = in.readString();
                displayState = in.readString();
                purchaseDistributionDiv = in.readString();
                setIdentificationDiv = in.readString();
                setNumber = in.readInt();
                locationIdentificationDiv = in.readString();
                provider = in.readString();
                imageUrl = in.readString();
                description = in.readString();
                ticketCatalogTariffId = in.readString();
                speedUpperLimit = in.readString();
                timeIdentificationDiv = in.readString();
                usageTimeRange = in.readString();
                usageFinishAt = in.readString();
                billingIdentificationDiv = in.readString();
                price = in.readInt();
                ticketId = in.readString();
                status = in.readString();
                // A list is created because readList fills an existing one; a null list written
                // earlier comes back empty.
                labels = new ArrayList<>();
                in.readList(labels, Label.class.getClassLoader());
                recordStartAt = in.readString();
            }

            /**
             * Prints every field, including the nested labels.
             */
            @Override
            public String toString() {
                return "Tickets{" +
                        "ticketCatalogId='" + ticketCatalogId + '\'' +
                        ", ticketCatalogNm='" + ticketCatalogNm + '\'' +
                        ", displayState='" + displayState + '\'' +
                        ", purchaseDistributionDiv='" + purchaseDistributionDiv + '\'' +
                        ", setIdentificationDiv='" + setIdentificationDiv + '\'' +
                        ", setNumber=" + setNumber +
                        ", locationIdentificationDiv='" + locationIdentificationDiv + '\'' +
                        ", provider='" + provider + '\'' +
                        ", imageUrl='" + imageUrl + '\'' +
                        ", description='" + description + '\'' +
                        ", ticketCatalogTariffId='" + ticketCatalogTariffId + '\'' +
                        ", speedUpperLimit='" + speedUpperLimit + '\'' +
                        ", timeIdentificationDiv='" + timeIdentificationDiv + '\'' +
                        ", usageTimeRange='" + usageTimeRange + '\'' +
                        ", usageFinishAt='" + usageFinishAt + '\'' +
                        ", billingIdentificationDiv='" + billingIdentificationDiv + '\'' +
                        ", price=" + price +
                        ", ticket_id=" + ticketId +
                        ", status=" + status +
                        ", labels=" + labels +
                        ", record_start_at='" + recordStartAt + '\'' +
                        '}';
            }

            /**
             * Returns the status string as Gson or the Parcel left it, possibly null.
             */
            public String getStatus() {
                return status;
            }

            /**
             * Returns the ticket id, possibly null.
             */
            public String getTicketId() {
                return ticketId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * A label on a held ticket; a separate type from the catalog response's Label, so the
             * two cannot be used in place of each other.
             */
            public static class Label implements Parcelable {
                @SerializedName("label_id")
                String labelId;
                @SerializedName("label_nm")
                String labelNm;
                @SerializedName("notification_label_nm")
                String notificationLabelNm;

                /**
                 * No-argument constructor for Gson.
                 */
                public Label() {}

                /**
                 * Prints the three label strings.
                 */
                @Override
                public String toString() {
                    return "Label{" +
                            "labelId='" + labelId + '\'' +
                            ", labelNm='" + labelNm + '\'' +
                            ", notificationLabelNm='" + notificationLabelNm + '\'' +
                            '}';
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Write order matches the Parcel constructor below.
                 */
                @Override
                public void writeToParcel(Parcel parcel, int i) {
                    parcel.writeString(labelId);
                    parcel.writeString(labelNm);
                    parcel.writeString(notificationLabelNm);
                }

                /**
                 * CREATOR used when labels are read back in Tickets.
                 */
                public static final Creator<Label> CREATOR = new Creator<Label>() {
                    @Override
                    public Label createFromParcel(Parcel in) {
                        return new Label(in);
                    }

                    @Override
                    public Label[] newArray(int size) {
                        return new Label[size];
                    }
                };

                /**
                 * Reads the three strings in write order.
                 */
                protected Label(Parcel in) {
                    labelId = in.readString();
                    labelNm = in.readString();
                    notificationLabelNm = in.readString();
                }
            }
        }
    }
}
