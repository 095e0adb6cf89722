/*
 * Runs a de-provisioning request as a task: canExecute decides from the client's state whether a
 * request is needed, and execute sends it. Only PROVISIONED proceeds. UNPROVISIONED finishes at
 * once with success after a deProvision call using the token stored under key_d_failed_dt, and any
 * other state ends with a code51 result. execute reads the provisioned device token and sends a
 * deprovi request through sendRequest. Its callback reports DE_PROVISIONING on start and
 * UNPROVISIONED on either outcome, clearing the stored provisioning data first.
 */
package com.lanretix.android.kpp2lib.internal.task

import android.content.Context
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.android.kpp2lib.internal.Client
import com.lanretix.android.kpp2lib.internal.datastore.Shared
import com.lanretix.android.kpp2lib.internal.result.Result
import com.lanretix.android.kpp2lib.internal.util.LogUtil

internal class TaskDeProvisioning(context: Context,
                                  requestId: Int,
                                  webapi: String,
                                  client: Client,
                                  callbackToClient: Client.Callback)
    : TaskBase(context, requestId, webapi, client, callbackToClient) {

    override fun canExecute(): Boolean {
        LogUtil.logWarning("")

        val state = client.getState()

        LogUtil.logDebug("state=$state")

        val ret: Boolean

        when (state) {
            Client.State.PROVISIONED -> {
                // 処理続行
                ret = true
            }
            Client.State.UNPROVISIONED -> {
                // 即正常終了
                val dToken = Shared.getString2(context, "key_d_failed_dt")

                // Hands deProvision the token kept from an earlier failed request before success
                // is reported, so that stored token is still acted on when the client already
                // counts as unprovisioned.
                deProvision(context, dToken)

                notifyStateResult(Client.State.UNPROVISIONED,
                    Result.makeResult(requestId,
                                             Result.successCodes))
                // The result has already been notified above, so returning false ends the task
                // without a request.
                ret = false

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

        val deviceToken = Shared.getString2(context, "key_p_dt")

        // execute does not check the client state again, so a missing token is reported as a
        // code51 error with UNPROVISIONED and no request is sent.
        if (deviceToken.isEmpty()) {
            LogUtil.logInfo("device token is empty")

            notifyStateResult(Client.State.UNPROVISIONED,
                Result.makeResult(requestId,
                                         Result.code51Codes))
            return
        }

        val packageName = context.packageName

        val requestBody = HttpUtil.buildRequestBody("deprovi",
                                                       packageName,
                                                       deviceToken)

        val callback = object : WebApiCallback {

            override fun onResult(result: Kpp2LibClient.Result) {
                // プロビジョニングデータを破棄
                clearProvisionedInfo()

                // DEPROVI失敗時のデバイストークンを破棄
                clearDeProvisioningFailedToken()

                // Both stores are cleared first and the device token is then saved back as the
                // failed token only when Result.isAccepted holds for the message; doing the save
                // before the clears would wipe the token just written.
                if (Result.isAccepted(result.message)) {
                    saveDeProvisioningFailedToken(deviceToken)
                }

                // A failed request still leaves the client UNPROVISIONED, and the server's result
                // is passed through unchanged.
                notifyStateResult(Client.State.UNPROVISIONED, result)
            }

            override fun onStart() {
                notifyState(Client.State.DE_PROVISIONING)
            }

            override fun onSuccess() {
                // プロビジョニングデータを破棄
                clearProvisionedInfo()
                // DEPROVI失敗時のデバイストークンを破棄
                clearDeProvisioningFailedToken()

                notifyStateResult(Client.State.UNPROVISIONED,
                    Result.makeResult(requestId,
                                             Result.successCodes))
            }
        }

        sendRequest(requestBody, callback)

        LogUtil.logVerbose("")
    }

}
