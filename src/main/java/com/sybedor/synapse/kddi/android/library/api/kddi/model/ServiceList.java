package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's side-menu service list, {"services":[...]}.
 */
public class ServiceList {

    @SerializedName("services")
    private List<ServiceListItem> serviceListItems;

    /** Never null: a missing list reads as empty. */
    public List<ServiceListItem> getServiceListItems() {
        return serviceListItems == null ? new ArrayList<ServiceListItem>() : serviceListItems;
    }
}
