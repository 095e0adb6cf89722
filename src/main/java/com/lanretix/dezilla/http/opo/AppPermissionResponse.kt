/*
 * Gson-mapped reply to the app-permission request, where isFailed is true unless status is exactly
 * "success", so a missing status also counts as failure.
 */
package com.lanretix.dezilla.http.opo

import com.google.gson.annotations.SerializedName

class AppPermissionResponse {
    @SerializedName("ver")
    private var version: String? = null

    @SerializedName("status")
    private var status: String? = null

    /**
     * Only Gson sets this, but callers can read it, for example to check it against "1002" and
     * decide whether to retry.
     */
    @SerializedName("code")
    var code: String? = null
        private set

    @SerializedName("message")
    private var message: String? = null

    val isFailed: Boolean
        get() = STATUS_SUCCESS != status

    override fun toString(): String {
        return ("AppPermissionResponse{"
                + "ver='" + version + '\''
                + ", status='" + status + '\''
                + ", code='" + code + '\''
                + ", message='" + message + '\'' + '}')
    }

    companion object {
        private const val STATUS_SUCCESS = "success"
    }
}
