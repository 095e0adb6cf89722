package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a service or a notification leads: a URL and the one tried when it cannot be opened.
 */
public class Link {

    @SerializedName("url")
    private String url;

    @SerializedName("fallback_url")
    private String fallbackUrl;

    public String getUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}
