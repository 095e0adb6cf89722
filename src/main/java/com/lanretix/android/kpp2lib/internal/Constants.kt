/*
 * Holds the supported environment names with their server URLs and reads a string from the app
 * manifest's application meta-data.
 */
package com.lanretix.android.kpp2lib.internal

import android.content.Context
import android.content.pm.PackageManager
import com.lanretix.android.kpp2lib.internal.util.LogUtil

internal object Constants {
    internal val supportedEnvs = listOf("release", "test_k1")
    internal  val serverUrls = mapOf(
        "release" to "https://release.server.example:9133/provi/v1/endpoint",
        "test_k1" to "https://test.server.example:9133/provi/v1/endpoint"
    )

    internal fun getMetaData(context: Context, key: String, defaultValue: String = ""): String {
        LogUtil.logWarning("")
        try {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // Null meta-data and an absent key both fall back to defaultValue; only a missing
            // package returns an empty string.
            val ret = metaData?.getString(key, defaultValue) ?: defaultValue
            return ret
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.logError(e)
            return ""
        }finally{
            LogUtil.logVerbose("")
        }
    }

    internal fun getServerUrl(key: String, list: Map<String, String>) : String{
        // A key absent from the map gives the text null, since toString on a null value returns
        // that text.
        return  list[key].toString()
    }
}
