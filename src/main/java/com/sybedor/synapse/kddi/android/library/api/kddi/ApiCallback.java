package com.sybedor.synapse.kddi.android.library.api.kddi;

/**
 * Result of one call to the side-menu server, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void onReceive(T apiResponse);

    /** statusCode is the HTTP status, or 0 when no answer came. */
    void onError(int statusCode, String errorBody);
}
