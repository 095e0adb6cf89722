/*
 * Runs a provisioning request for a given ID token and device token. canExecute uses the client
 * state and stored values to decide whether a new request is needed. A changed device token or a
 * registration older than 30 days sends one, and a recent matching registration finishes at once
 * as PROVISIONED. An unprovisioned client first retries pending de-provisioning. execute sends a
 * provi request via sendRequest: success stores the token and clears the failed de-provisioning
 * token, while a server result discards the provisioning data and leaves the client UNPROVISIONED.
 */
package com.lanretix.android.kpp2lib.internal.task

import android.content.Context
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.android.kpp2lib.internal.Client
import com.lanretix.android.kpp2lib.internal.datastore.Shared
import com.lanretix.android.kpp2lib.internal.result.Result
import com.lanretix.android.kpp2lib.internal.util.LogUtil
import java.util.concurrent.TimeUnit

internal open class TaskProvisioning(context: Context,
                                     requestId: Int,
                                     webapi: String,
                                     client: Client,
                                     private val idToken: String,
                                     private val deviceToken: String,
                                     callbackToClient: Client.Callback)
    : TaskBase(context, requestId, webapi, client, callbackToClient) {

    override fun canExecute(): Boolean {
        LogUtil.logWarning("")

        val state = client.getState()

        LogUtil.logDebug("state=$state")

        val ret: Boolean

        when (state) {
            Client.State.PROVISIONED -> {
                val storedDeviceToken =
                    Shared.getString2(context, "key_p_dt")

                if (storedDeviceToken != deviceToken) {
                    LogUtil.logDebug("storedDeviceToken != deviceToken")

                    // The old registration is de-provisioned with its stored token before the new
                    // token is provisioned, and the task then goes on to execute.
                    deProvision(context, storedDeviceToken)

                    ret = true
                } else  {
                    val semEnabledTimeMs =
                        Shared.getLong2(context, "key_p_time")

                    // Example: a stored time T gives a limit of T + 2,592,000,000 ms. A call at T
                    // + 2,592,000,001 ms is past it and provisions again, while a call exactly at
                    // the limit does not, since the comparison below is strict.
                    val srvLimitTimeMs = semEnabledTimeMs + TimeUnit.DAYS.toMillis(30L)

                    val nowTimeMs = System.currentTimeMillis()

                    if (nowTimeMs > srvLimitTimeMs) {
                        LogUtil.logDebug("Over 30 days")
                        ret = true
                    } else {
                        LogUtil.logDebug("Not over 30 days")

                        // 即完了
                        notifyStateResult(Client.State.PROVISIONED,
                            Result.makeResult(requestId,
                                                     Result.successCodes))
                        // The PROVISIONED success result was already sent, so no request goes to
                        // the server.
                        ret = false
                    }
                }
            }
            Client.State.UNPROVISIONED -> {
                // Pending de-provisioning is retried first; the task proceeds whatever that call
                // does, since ret is set to true unconditionally.
                deProvisioningRetry(context)

                ret = true
            }
            else -> {
                // 不正エラー
                LogUtil.logInfo("Illegal State: $state")

                notifyStateResult(Client.State.UNPROVISIONED,
                    Result.makeResult(requestId,
                                             Result.code51Codes))
                ret = false
            }
        }

        LogUtil.logVerbose(ret.toString())

        return ret
    }
    override fun execute() {
        LogUtil.logWarning("")

        val packageName = context.packageName

        val requestBody = HttpUtil.buildRequestBody("provi",
                                                       packageName,
                                                       deviceToken,
                                                       idToken)

        val callback = object : WebApiCallback {

            // Unlike onSuccess, this path leaves the failed de-provisioning token in place and
            // only discards the provisioning data.
            override fun onResult(result: Kpp2LibClient.Result) {

                // プロビジョニングデータを破棄
                clearProvisionedInfo()

                notifyStateResult(Client.State.UNPROVISIONED, result)
            }

            override fun onStart() {
                notifyState(Client.State.PROVISIONING)
            }

            // The token is saved and the failed token cleared before PROVISIONED is notified, so
            // the stored values already match the state that is reported.
            override fun onSuccess() {
                // プロビジョニング成功
                saveProvisionedInfo(deviceToken)
                // DEPROVI失敗時のデバイストークンを破棄
                clearDeProvisioningFailedToken()

                notifyStateResult(Client.State.PROVISIONED,
                    Result.makeResult(requestId,
                                             Result.successCodes))
            }
        }

        sendRequest(requestBody, callback)

        LogUtil.logVerbose("")
    }

}
