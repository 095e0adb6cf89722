/*
 * The list starts empty and only grows. Each addEvents call appends, so adding the same list twice
 * sends its events twice.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of one batch of events, {"events":[...]}.
 */
public class EventBatchSendRequest {

    @SerializedName("events")
    private final List<Event> events = new ArrayList<>();

    public void addEvents(List<Event> events) {
        this.events.addAll(events);
    }
}
