/*
 * Gson-mapped reply to a push result report whose fields are all private, so only isFailed and
 * toString expose them. isFailed is true unless status equals "success" exactly, which means a
 * reply with no status counts as failed.
 */
package com.lanretix.dezilla.http.opo

import com.google.gson.annotations.SerializedName

class PushResultReportResponse {
    @SerializedName("ver")
    private var version: String? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("content")
    private var content: String? = null

    @SerializedName("code")
    private var code: String? = null

    @SerializedName("message")
    private var message: String? = null

    val isFailed: Boolean
        get() = status != "success"

    override fun toString(): String {
        return ("AddPermissionResponse{"
                + "ver='" + version + '\''
                + ", status='" + status + '\''
                + ", content='" + content + '\''
                + ", code='" + code + '\''
                + ", message='" + message + '\''
                + '}')
    }
}
