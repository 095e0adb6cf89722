/*
 * Stores the last notification list as one JSON string and parses it again on each call, since
 * nothing is kept in memory. Saving replaces the whole list, getAllUnreadCount counts from the
 * stored copy, and clearUnreadNotifications rewrites it without one service's entries.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;

import com.google.gson.Gson;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotification;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications received last, kept as JSON. What it holds counts as unread until the
 * service is opened.
 */
public class ServiceNotificationCacheManager extends AbsSharedPreferenceManager {

    private static final String KEY_NOTIFICATION_LIST = "notification_list";

    public ServiceNotificationCacheManager(Context context) {
        super(context, "service_notification");
    }

    /** Null when nothing is cached. */
    public ServiceNotificationList getServiceNotificationList() {
        // Gson returns null for a missing stored string, which is where the null result comes
        // from.
        return new Gson().fromJson(getString(KEY_NOTIFICATION_LIST), ServiceNotificationList.class);
    }

    public void saveServiceNotificationList(ServiceNotificationList list) {
        saveString(KEY_NOTIFICATION_LIST, new Gson().toJson(list));
    }

    /** Unexpired notifications of all services, less those flagged to count for no service. */
    public int getAllUnreadCount() {
        ServiceNotificationList list = getServiceNotificationList();
        // Nothing stored, or a stored list without its array, counts as zero unread.
        if (list == null || list.getServiceNotifications() == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        int count = 0;
        for (ServiceNotification notification : list.getServiceNotifications()) {
            // A missing or unparsable expiry becomes -1, which the next check reads as never
            // expiring.
            long expiresAt = StringUtils.getTime(notification.getExpiresAt(), -1L);
            // A notification counts when it has no expiry or expires after now, and its ignore
            // flag is off. For example, three cached notifications with one expired and one
            // flagged give 1.
            if ((expiresAt < 0 || now < expiresAt) && !notification.isIgnoreUnreadCountPerService()) {
                count++;
            }
        }
        return count;
    }

    /** Drops the service's notifications: opening the service has read them. */
    public void clearUnreadNotifications(String serviceName) {
        ServiceNotificationList list = getServiceNotificationList();
        if (list == null || list.getServiceNotifications() == null) {
            return;
        }
        List<ServiceNotification> kept = new ArrayList<>();
        for (ServiceNotification notification : list.getServiceNotifications()) {
            // Matching is exact and case-sensitive. A null serviceName keeps every entry, since
            // equals(null) is false.
            if (!notification.getServiceName().equals(serviceName)) {
                kept.add(notification);
            }
        }
        // Saves even when nothing was dropped. Entries of other services are kept whether or not
        // they have expired.
        saveServiceNotificationList(new ServiceNotificationList(kept));
    }
}
