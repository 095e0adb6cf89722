/*
 * Wraps the notification list. Gson fills it from JSON, and ServiceNotificationCacheManager builds
 * one with the constructor when it keeps only some entries. The list may be null when the key is
 * missing.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's notifications of all services, {"notifications":[...]}.
 */
public class ServiceNotificationList {

    @SerializedName("notifications")
    private List<ServiceNotification> serviceNotifications;

    public ServiceNotificationList(List<ServiceNotification> serviceNotifications) {
        this.serviceNotifications = serviceNotifications;
    }

    public List<ServiceNotification> getServiceNotifications() {
        return serviceNotifications;
    }
}
