/*
 * Immutable analytics event, built only through its three factories. They set type to "click",
 * "show" or "menu" and fill the id, navigation flag and notification id as each kind needs. Fields
 * left null are Boolean or String, so EventApi's default Gson leaves them out of the JSON; a menu
 * event, for example, carries only type and created_at.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One analytics event: the menu shown, a service row shown or a service row clicked.
 */
public class Event {

    @SerializedName("type")
    private final String type;

    @SerializedName("id")
    private final String id;

    @SerializedName("navigated_by_http_scheme")
    private final Boolean navigatedByHttpScheme;

    @SerializedName("notification_id")
    private final String notificationId;

    /**
     * Stamped in milliseconds when the object is built, not when its batch is sent.
     */
    @SerializedName("created_at")
    private final long createdAt = System.currentTimeMillis();

    private Event(String type, String id, Boolean navigatedByHttpScheme, String notificationId) {
        this.type = type;
        this.id = id;
        this.navigatedByHttpScheme = navigatedByHttpScheme;
        this.notificationId = notificationId;
    }

    public static Event newClickServiceListItemEvent(String serviceListItemId,
                                                     boolean isNavigatedByHttpScheme,
                                                     String lastNotificationId) {
        return new Event("click", serviceListItemId, isNavigatedByHttpScheme, lastNotificationId);
    }

    public static Event newShowServiceListItemEvent(String serviceListItemId, String lastNotificationId) {
        return new Event("show", serviceListItemId, null, lastNotificationId);
    }

    public static Event newShowMenuEvent() {
        return new Event("menu", null, null, null);
    }
}
