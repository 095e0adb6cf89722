package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.google.gson.Gson;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.preference.ServiceNotificationCacheManager;

/**
 * GET notifications: the notifications of every service. A received list replaces the cached one,
 * which the unread counts are read from.
 */
public final class ServiceNotificationApi {

    private ServiceNotificationApi() {
    }

    public static void index(Context context, ApiCallback<ServiceNotificationList> callback) {
        final Context app = context.getApplicationContext();
        ApiClient.send("GET", "notifications", null, body -> {
            ServiceNotificationList list = new Gson().fromJson(body, ServiceNotificationList.class);
            new ServiceNotificationCacheManager(app).saveServiceNotificationList(list);
            return list;
        }, callback);
    }
}
