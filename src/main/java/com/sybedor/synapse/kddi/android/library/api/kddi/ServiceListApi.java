/*
 * Requests the service list through ApiClient. The parser, which runs on the worker thread, turns
 * the JSON into a ServiceList and, when caching is on, saves it before returning it. The cache is
 * therefore written before onReceive runs.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.google.gson.Gson;
import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;
import com.sybedor.synapse.kddi.android.library.preference.ServiceListCacheManager;

/**
 * GET services: the side menu's service list. With the cache on, a received list is stored.
 */
public final class ServiceListApi {

    private ServiceListApi() {
    }

    public static void show(Context context, ApiCallback<ServiceList> callback) {
        // The application context is captured so that the worker-thread lambda does not hold the
        // caller's context, such as an Activity.
        final Context app = context.getApplicationContext();
        ApiClient.send("GET", "services", null, body -> {
            ServiceList list = new Gson().fromJson(body, ServiceList.class);
            if (SynapseConfig.isCacheEnabled()) {
                new ServiceListCacheManager(app).saveServiceList(list);
            }
            return list;
        }, callback);
    }
}
