/*
 * Read-only record that Gson fills from one entry of the "notifications" array; missing keys leave
 * the strings and the link null. ServiceNotificationCacheManager parses expiresAt with
 * StringUtils.getTime, treating missing or unparsable text as never expiring. It leaves out of the
 * unread total any notification whose flag below is set.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of a service. Times are ISO-8601 texts; a missing expiresAt never expires.
 */
public class ServiceNotification {

    @SerializedName("id")
    private String id;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("text")
    private String text;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("expires_at")
    private String expiresAt;

    /**
     * This is a primitive, so a missing key reads as false and the notification counts as unread.
     */
    @SerializedName("ignore_unread_count_per_service")
    private boolean ignoreUnreadCountPerService;

    @SerializedName("link")
    private Link link;

    public String getId() {
        return id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public boolean isIgnoreUnreadCountPerService() {
        return ignoreUnreadCountPerService;
    }

    public Link getLink() {
        return link;
    }
}
