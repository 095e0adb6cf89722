/*
 * Provides the library's logging calls with empty bodies, so every message and exception passed in
 * is dropped, and isValidServerEnv returns true for any string.
 */
package com.lanretix.android.kpp2lib.internal.util

// ログ出力は行わない
internal object LogUtil {

    fun isValidServerEnv(serverEnv: String): Boolean {
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun logTrace(where: String?) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logVerbose(msg: String) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logDebug(msg: String) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logInfo(msg: String) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logWarning(msg: String) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logError(e: Throwable) {
    }
}
