/*
 * Read-only record that Gson fills from one entry of the "services" array, keyed by the
 * SerializedName names. There are no setters, and any key missing from the JSON leaves its field
 * null. Icons and the link are nested objects, so a caller reading an icon URL through
 * getLightIconImage().getSrc() has to check the Image for null first.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One service of the server's side-menu list.
 */
public class ServiceListItem {

    @SerializedName("id")
    private String id;

    @SerializedName("category")
    private String category;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("light_icon_image")
    private Image lightIconImage;

    @SerializedName("dark_icon_image")
    private Image darkIconImage;

    @SerializedName("link")
    private Link link;

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Image getLightIconImage() {
        return lightIconImage;
    }

    public Image getDarkIconImage() {
        return darkIconImage;
    }

    public Link getLink() {
        return link;
    }
}
