/*
 * Gson fills src from the JSON; it stays null when the key is missing.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi.model;

import com.google.gson.annotations.SerializedName;

/**
 * An icon of a service.
 */
public class Image {

    @SerializedName("src")
    private String src;

    public String getSrc() {
        return src;
    }
}
