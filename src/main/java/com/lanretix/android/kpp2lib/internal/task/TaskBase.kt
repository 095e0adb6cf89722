/*
 * Base for background tasks that talk to the provisioning web API: run calls canExecute and, only
 * if it returns true, the subclass's execute. sendRequest posts a JSON body to webApiUrl and turns
 * each outcome into a WebApiCallback call. The helper methods keep provisioning info and the
 * failed de-provisioning token in Shared preferences. Results and state changes go to the
 * Client.Callback tagged with requestId, which also serves as the result category.
 */
package com.lanretix.android.kpp2lib.internal.task

import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.android.kpp2lib.internal.Client
import com.lanretix.android.kpp2lib.internal.datastore.Shared
import com.lanretix.android.kpp2lib.internal.result.Result
import com.lanretix.android.kpp2lib.internal.util.LogUtil

internal abstract class TaskBase(
    protected val context: android.content.Context,
    protected val requestId: Int,
    private val webApiUrl: String,
    protected val client: com.lanretix.android.kpp2lib.internal.Client,
    private val callback: com.lanretix.android.kpp2lib.internal.Client.Callback )
    : Runnable
{
    // sendRequest calls onStart once it holds an HTTP connection, then normally either onSuccess
    // when the server reports success or onResult with a mapped error; every call runs
    // synchronously on the thread running sendRequest.
    interface WebApiCallback
    {
        fun onResult( result: com.lanretix.android.kpp2lib.Kpp2LibClient.Result )
        fun onSuccess()
        fun onStart()
    }

    abstract fun canExecute() : Boolean
    abstract fun execute()

    fun sendRequest(
        reqBody: String,
        callback: WebApiCallback
    )
    {
        LogUtil.logWarning("api=$webApiUrl")

        var coni: java.net.HttpURLConnection? = null
        try
        {
            val conn = java.net.URL( webApiUrl ).openConnection()

            // A URL whose connection is not HTTP gives null here and is reported as a local app
            // error before onStart is called.
            coni = conn as? java.net.HttpURLConnection
            if( coni == null )
            {
                LogUtil.logInfo("openConnection failed")
                callback.onResult(
                    Result.makeResult(requestId, Result.code51Codes) )
                return
            }

            callback.onStart()

            HttpUtil.setupConnection(coni, reqBody.length.toString())

            coni.connect()

            java.io.DataOutputStream(coni.outputStream).write(reqBody.toByteArray())

            // Reading responseCode sends the request and waits for the reply, which the 30 second
            // read timeout bounds.
            val responseCode = coni.responseCode
            if( responseCode == java.net.HttpURLConnection.HTTP_OK )
            {
                val (status, rpCode, rpMessage) = HttpUtil.parseResponse(coni.inputStream)

                LogUtil.logDebug(
                    "Server resp status=$status code=$rpCode message=$rpMessage")

                if( status == "success" )
                {
                    callback.onSuccess()
                }
                else
                {
                    // Example: requestId 1 with server code "4011" maps to code 53, giving the
                    // message KPP2Lib010153_<message>_4011.
                    callback.onResult(
                        Result.makeResultFromServer(
                            requestId, rpCode, rpMessage ) )
                }
            }
            else
            {
                LogUtil.logInfo("HTTP responseCode=${responseCode}")
                callback.onResult(
                    Result.makeResult(requestId, Result.code52Codes) )
            }
        }
        catch( e: Exception )
        {
            // IO failures such as timeouts or refused connections become communication errors. Any
            // other exception becomes a local app error, including a malformed JSON reply or an
            // exception thrown by a callback.
            if( e is java.io.IOException )
            {
                LogUtil.logInfo( "$e" )
                callback.onResult(
                    Result.makeResult(requestId, Result.code52Codes) )
            }
            else
            {
                LogUtil.logInfo( "$e" )
                callback.onResult(
                    Result.makeResult(requestId, Result.code51Codes) )
            }
        }
        finally
        {
            // Runs on every path, including the early return for a non-HTTP connection.
            coni?.disconnect()
        }
        LogUtil.logVerbose("")
    }

    protected fun clearDeProvisioningFailedToken()
    {
        LogUtil.logDebug("Clear DeProvisioning Failed DT")
        Shared.put(context, Shared.KEY_D_FAILED_DT, "")
    }

    protected fun clearProvisionedInfo()
    {
        LogUtil.logDebug("Clear provisioned Info")
        Shared.put(context, Shared.KEY_P_DT, "")
        Shared.put(context, Shared.KEY_P_TIME, 0)
    }

    // Sends one "deprovi" request for deviceToken. On success any saved failed token is cleared.
    // Otherwise the token is saved under KEY_D_FAILED_DT when Result.isAccepted approves the
    // result message, so deProvisioningRetry can resend it later.
    protected fun deProvision( context: android.content.Context, deviceToken: String )
    {
        LogUtil.logWarning("deviceToken=${deviceToken}")

        if (deviceToken.isEmpty()) {
            LogUtil.logInfo("deviceToken is Empty")
            return
        }

        sendRequest(
            HttpUtil.buildRequestBody(
                "deprovi",
                context.packageName,
                deviceToken),
            object: WebApiCallback
            {
                override fun onStart()
                {
                    // Nothing do
                }

                override fun onResult(result: Kpp2LibClient.Result)
                {
                    if( Result.isAccepted( result.message ) )
                    {
                        saveDeProvisioningFailedToken( deviceToken )
                    }
                }

                override fun onSuccess()
                {
                    clearDeProvisioningFailedToken()
                }
            }
        )
        LogUtil.logVerbose("")
    }

    // Resends the saved failed token once and clears it whatever the outcome, so a second failure
    // is not kept. Returns the token that was retried, or an empty string when none was saved.
    protected fun deProvisioningRetry( context: android.content.Context ) : String
    {
        LogUtil.logWarning("")
        var rc: String = ""

        val cache = Shared.getString2(context, Shared.KEY_D_FAILED_DT)

        if (cache.isEmpty()) {
            LogUtil.logDebug("deviceToken is Empty and No need to retry")
            return rc
        }

        sendRequest(
            HttpUtil.buildRequestBody(
                "deprovi",
                context.packageName,
                cache),
            object: WebApiCallback
            {
                override fun onStart()
                {
                    // Nothing do
                }

                override fun onResult(result: Kpp2LibClient.Result)
                {
                    // Nothing do
                }

                override fun onSuccess()
                {
                    // Nothing do
                }
            }
        )
        clearDeProvisioningFailedToken()
        rc = cache
        LogUtil.logVerbose("")

        return rc
    }

    protected fun notifyStateResult(state: Client.State, result: Kpp2LibClient.Result)
    {
        LogUtil.logDebug("state=${state} code=${result.code}")
        callback.onTaskDone(requestId, state, result)
    }

    protected fun saveDeProvisioningFailedToken( deviceToken: String )
    {
        LogUtil.logDebug("Save DeProvisioning Failed DT=$deviceToken")
        Shared.put(context, Shared.KEY_D_FAILED_DT, deviceToken)
    }

    // The time is stored as a Long of epoch milliseconds.
    protected fun saveProvisionedInfo(deviceToken: String)
    {
        LogUtil.logDebug("Save provisioned Info\u3000DT=$deviceToken")
        Shared.put(context, Shared.KEY_P_DT, deviceToken)
        Shared.put(context, Shared.KEY_P_TIME, System.currentTimeMillis())
    }

    protected fun notifyState(state: Client.State)
    {
        LogUtil.logDebug("state=${state}")
        callback.onStateChanged(state)
    }

    override fun run()
    {
        LogUtil.logWarning( "" )

        if( canExecute() )
        {
            execute()
        }

        LogUtil.logVerbose( "" )
    }
}
