/*
 * Serialises the batch with Gson and POSTs it through ApiClient. The parser discards the answer's
 * body, so on success onReceive gets null.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.google.gson.Gson;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.EventBatchSendRequest;

/**
 * POST events: one batch of analytics events as JSON.
 */
public final class EventApi {

    private EventApi() {
    }

    public static void batchSend(Context context, EventBatchSendRequest request, ApiCallback<Void> callback) {
        ApiClient.send("POST", "events", new Gson().toJson(request), body -> null, callback);
    }
}
