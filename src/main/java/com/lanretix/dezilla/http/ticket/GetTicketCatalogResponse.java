/*
 * Models the ticket catalog response that Gson builds from JSON: a list of accounts, each with a
 * phone number, a ticketOptionDiv value and catalogs, and each catalog with tariffs and labels.
 * SerializedName annotations bind the snake_case JSON keys to the Java fields. The four nested
 * types implement Parcelable so they can be passed through an Android Parcel. Each of them writes
 * its fields in one fixed order, and its Parcel constructor reads them back in exactly that order.
 * findTicketOptionDiv searches the accounts by phone number.
 */
package com.lanretix.dezilla.http.ticket;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetTicketCatalogResponse extends BaseResponse {
    /**
     * Gson sets this from the "accounts" array; it stays null when the key is absent from the
     * JSON.
     */
    @SerializedName("accounts")
    public List<Account> accounts;

    /**
     * Returns the ticketOptionDiv of the last account whose number matches, or "" when none match.
     * TextUtils.equals treats two nulls as equal, so a null argument matches an account with a
     * null number.
     */
    public String findTicketOptionDiv(String au_phone_number){
        String result = "";
        // The loop has no break, so a later match overwrites an earlier one: for accounts ("a",
        // "1") and ("a", "2"), searching for "a" returns "2".
        for (Account acc : accounts){
            if (TextUtils.equals(au_phone_number,acc.auPhoneNumber)){
                result = acc.ticketOptionDiv;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "GetTicketCatalogResponse{" +
                "accounts=" + accounts +
                '}';
    }

    /**
     * One line of the response: a phone number, its ticketOptionDiv value and the catalogs offered
     * for it.
     */
    public static class Account implements Parcelable {
        @SerializedName("au_phone_number")
        public String auPhoneNumber;
        @SerializedName("ticket_option_div")
        public String ticketOptionDiv;
        /**
         * Each element is written and read as a typed Parcelable, so the element type must keep
         * its CREATOR.
         */
        @SerializedName("ticket_catalogs")
        public List<TicketCatalog> ticketCatalogs;


        @Override
        public String toString() {
            return "Account{" +
                    "auPhoneNumber='" + auPhoneNumber + '\'' +
                    ", ticketOptionDiv='" + ticketOptionDiv + '\'' +
                    ", ticketCatalogs=" + ticketCatalogs +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the Parcel constructor below; adding a field means
         * adding it to both, at the same position.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(auPhoneNumber);
            parcel.writeString(ticketOptionDiv);
            // writeTypedList pairs with createTypedArrayList: a null list comes back as null, and
            // each element is written through TicketCatalog.writeToParcel.
            parcel.writeTypedList(ticketCatalogs);
        }

        /**
         * Android finds this static CREATOR by name when it rebuilds an Account from a Parcel, so
         * its name and type must stay as they are.
         */
        public static final Creator<Account> CREATOR = new Creator<Account>() {
            @Override
            public Account createFromParcel(Parcel in) {
                return new Account(in);
            }

            @Override
            public Account[] newArray(int size) {
                return new Account[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them; any difference shifts every
         * later value.
         */
        protected Account(Parcel in) {
            auPhoneNumber = in.readString();
            ticketOptionDiv = in.readString();
            ticketCatalogs = in.createTypedArrayList(TicketCatalog.CREATOR);
        }

        /**
         * Used by Gson, which calls a no-argument constructor when one exists, and by code that
         * builds an Account by hand.
         */
        public Account() {}

        /**
         * One catalog entry: names, display state, pricing tariffs, labels and scheduling, all
         * mapped from snake_case JSON keys.
         */
        public static class TicketCatalog implements Parcelable {
            @SerializedName("ticket_catalog_id")
            public String ticketCatalogId;
            @SerializedName("ticket_catalog_nm")
            public String ticketCatalogNm;
            @SerializedName("display_state")
            public String displayState;
            @SerializedName("purchase_distribution_div")
            public String purchaseDistributionDiv;
            @SerializedName("set_identification_div")
            public String setIdentificationDiv;
            /**
             * An int, so a missing JSON key leaves it at 0 rather than null.
             */
            @SerializedName("set_number")
            public int setNumber;
            @SerializedName("location_identification_div")
            public String locationIdentificationDiv;
            @SerializedName("provider")
            public String provider;
            @SerializedName("image_url")
            public String imageUrl;
            @SerializedName("description")
            public String description;
            /**
             * Also a primitive int, defaulting to 0 when the key is missing.
             */
            @SerializedName("total_pages")
            public int totalPages;
            @SerializedName("ticket_catalog_tariffs")
            public List<TicketCatalogTariff> ticketCatalogTariffs;
            @SerializedName("labels")
            public List<Label> labels;
            /**
             * The start and finish times are kept as the raw strings the server sends; no parsing
             * happens here.
             */
            @SerializedName("scheduled_start_at")
            public String scheduledStartAt;
            @SerializedName("scheduled_finish_at")
            public String scheduledFinishAt;

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the fields in declaration order; the Parcel constructor must read them in
             * this same sequence.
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
                parcel.writeInt(totalPages);
                // writeList writes each element through writeValue, which records its class before
                // its contents, unlike the typed list used for Account.
                parcel.writeList(ticketCatalogTariffs);
                parcel.writeList(labels);
                parcel.writeString(scheduledStartAt);
                parcel.writeString(scheduledFinishAt);
            }

            /**
             * Static CREATOR that Android looks up by name to rebuild a TicketCatalog from a
             * Parcel.
             */
            public static final Creator<TicketCatalog> CREATOR = new Creator<TicketCatalog>() {
                @Override
                public TicketCatalog createFromParcel(Parcel in) {
                    return new TicketCatalog(in);
                }

                @Override
                public TicketCatalog[] newArray(int size) {
                    return new TicketCatalog[size];
                }
            };

            /**
             * Mirrors writeToParcel field by field; the two int reads sit at the same positions as
             * the two int writes.
             */
            protected TicketCatalog(Parcel in) {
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
                totalPages = in.readInt();
                // readList adds to an existing list, so a list is created first; a list written as
                // null reads back as an empty list, not null.
                ticketCatalogTariffs = new ArrayList<>();
                // The element class's loader lets readList resolve the Parcelable class name that
                // writeValue recorded.
                in.readList(ticketCatalogTariffs, TicketCatalogTariff.class.getClassLoader());
                labels = new ArrayList<>();
                in.readList(labels, Label.class.getClassLoader());
                scheduledStartAt = in.readString();
                scheduledFinishAt = in.readString();
            }

            /**
             * Nested lists print through their elements' own toString methods.
             */
            @Override
            public String toString() {
                return "TicketCatalog{" +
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
                        ", totalPages=" + totalPages +
                        ", ticketCatalogTariffs=" + ticketCatalogTariffs +
                        ", labels=" + labels +
                        ", scheduledStartAt='" + scheduledStartAt + '\'' +
                        ", scheduledFinishAt='" + scheduledFinishAt + '\'' +
                        '}';
            }

            /**
             * No-argument constructor that Gson uses when it builds a catalog from JSON.
             */
            public TicketCatalog() {}

            /**
             * One price option of a catalog: speed, time and billing codes, price, stock and
             * publish limits.
             */
            public static class TicketCatalogTariff implements Parcelable {
                @SerializedName("ticket_catalog_tariff_id")
                public String ticketCatalogTariffId;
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
                 * A primitive int, so a missing price reads as 0.
                 */
                @SerializedName("price")
                public int price;
                @SerializedName("stock_identification_div")
                public String stockIdentificationDiv;
                /**
                 * Also an int defaulting to 0; it is not a nullable Integer.
                 */
                @SerializedName("stock_quantity")
                public int stockQuantity;
                @SerializedName("simultaneous_publish_limit_div")
                public String simultaneousPublishLimitDiv;
                /**
                 * The daily, monthly and total limits are all ints and default to 0 when their
                 * keys are absent.
                 */
                @SerializedName("daily_simultaneous_publish_limit")
                public int dailySimultaneousPublishLimit;
                @SerializedName("monthly_simultaneous_publish_limit")
                public int monthlySimultaneousPublishLimit;
                @SerializedName("total_simultaneous_publish_limit")
                public int totalSimultaneousPublishLimit;

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Write order must match the Parcel constructor below, where the five ints are
                 * read at the same positions.
                 */
                @Override
                public void writeToParcel(Parcel parcel, int i) {
                    parcel.writeString(ticketCatalogTariffId);
                    parcel.writeString(speedUpperLimit);
                    parcel.writeString(timeIdentificationDiv);
                    parcel.writeString(usageTimeRange);
                    parcel.writeString(usageFinishAt);
                    parcel.writeString(billingIdentificationDiv);
                    parcel.writeInt(price);
                    parcel.writeString(stockIdentificationDiv);
                    parcel.writeInt(stockQuantity);
                    parcel.writeString(simultaneousPublishLimitDiv);
                    parcel.writeInt(dailySimultaneousPublishLimit);
                    parcel.writeInt(monthlySimultaneousPublishLimit);
                    parcel.writeInt(totalSimultaneousPublishLimit);
                }

                /**
                 * Android uses this CREATOR when a tariff is read back through readList in
                 * TicketCatalog.
                 */
                public static final Creator<TicketCatalogTariff> CREATOR = new Creator<TicketCatalogTariff>() {
                    @Override
                    public TicketCatalogTariff createFromParcel(Parcel in) {
                        return new TicketCatalogTariff(in);
                    }

                    @Override
                    public TicketCatalogTariff[] newArray(int size) {
                        return new TicketCatalogTariff[size];
                    }
                };

                /**
                 * Reads the tariff fields in the exact order writeToParcel wrote them.
                 */
                protected TicketCatalogTariff(Parcel in) {
                    ticketCatalogTariffId = in.readString();
                    speedUpperLimit = in.readString();
                    timeIdentificationDiv = in.readString();
                    usageTimeRange = in.readString();
                    usageFinishAt = in.readString();
                    billingIdentificationDiv = in.readString();
                    price = in.readInt();
                    stockIdentificationDiv = in.readString();
                    stockQuantity = in.readInt();
                    simultaneousPublishLimitDiv = in.readString();
                    dailySimultaneousPublishLimit = in.readInt();
                    monthlySimultaneousPublishLimit = in.readInt();
                    totalSimultaneousPublishLimit = in.readInt();
                }

                /**
                 * Prints every field, with quoted strings and unquoted ints.
                 */
                @Override
                public String toString() {
                    return "TicketCatalogTariff{" +
                            "ticketCatalogTariffId='" + ticketCatalogTariffId + '\'' +
                            ", speedUpperLimit='" + speedUpperLimit + '\'' +
                            ", timeIdentificationDiv='" + timeIdentificationDiv + '\'' +
                            ", usageTimeRange='" + usageTimeRange + '\'' +
                            ", usageFinishAt='" + usageFinishAt + '\'' +
                            ", billingIdentificationDiv='" + billingIdentificationDiv + '\'' +
                            ", price=" + price +
                            ", stockIdentificationDiv='" + stockIdentificationDiv + '\'' +
                            ", stockQuantity=" + stockQuantity +
                            ", simultaneousPublishLimitDiv='" + simultaneousPublishLimitDiv + '\'' +
                            ", dailySimultaneousPublishLimit=" + dailySimultaneousPublishLimit +
                            ", monthlySimultaneousPublishLimit=" + monthlySimultaneousPublishLimit +
                            ", totalSimultaneousPublishLimit=" + totalSimultaneousPublishLimit +
                            '}';
                }

                /**
                 * No-argument constructor for Gson.
                 */
                public TicketCatalogTariff() {
                }
            }

            /**
             * A label attached to a catalog; a different type from the Label in
             * GetUserInfoResponse.
             */
            public static class Label implements Parcelable {
                @SerializedName("label_id")
                public String labelId;
                @SerializedName("label_nm")
                public String labelNm;
                @SerializedName("notification_label_nm")
                public String notificationLabelNm;

                /**
                 * Prints the label's three string fields.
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
                 * Writes the three strings in the order the Parcel constructor reads them.
                 */
                @Override
                public void writeToParcel(Parcel parcel, int i) {
                    parcel.writeString(labelId);
                    parcel.writeString(labelNm);
                    parcel.writeString(notificationLabelNm);
                }

                /**
                 * CREATOR used when labels are read back through readList in TicketCatalog.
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
                 * Reads the three strings back in write order.
                 */
                protected Label(Parcel in) {
                    labelId = in.readString();
                    labelNm = in.readString();
                    notificationLabelNm = in.readString();
                }

                /**
                 * No-argument constructor for Gson.
                 */
                public Label() {
                }
            }
        }
    }
}
