package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;

import com.google.gson.Gson;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;

/**
 * The last service list received, kept as JSON so the menu can be drawn offline.
 */
public class ServiceListCacheManager extends AbsSharedPreferenceManager {

    private static final String KEY_SERVICE_LIST = "service_list";

    public ServiceListCacheManager(Context context) {
        super(context, "service_list");
    }

    /** Null when nothing is cached. */
    public ServiceList getServiceList() {
        return new Gson().fromJson(getString(KEY_SERVICE_LIST), ServiceList.class);
    }

    public void saveServiceList(ServiceList serviceList) {
        saveString(KEY_SERVICE_LIST, new Gson().toJson(serviceList));
    }
}
