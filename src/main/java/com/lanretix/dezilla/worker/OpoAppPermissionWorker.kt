/*
 * Sends the user's notification-permission state to a server as a background WorkManager job,
 * retrying once after refreshing the access token. requestToken enqueues a get-token run. getToken
 * checks the app's paused flag and stored preferences, reads the access token, sets the flag and
 * calls sendAppPermission. On a "1002" reply in a run not yet refreshed, getRefreshAuthToken gets
 * new tokens and enqueues a fresh worker with extra_refreshed set, so that second run cannot
 * refresh again. The outcomes handled after the flag is set clear it, and failures record a false
 * last result in preferences.
 */
package com.lanretix.dezilla.worker

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanretix.android.lola.auIdLoginLOLa
import com.lanretix.dezilla.DezillaApplication
import com.lanretix.dezilla.common.LOLaKppHelper
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.OpoUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.http.opo.ApiManager
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.text.Charsets

class OpoAppPermissionWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Read from the input data of a request that was enqueued after a refresh, and once true the
     * "1002" refresh branch is not taken.
     */
    private var refreshed = inputData.getBoolean(EXTRA_REFRESHED, false)

    /**
     * An unknown or missing action does nothing. Reaching the end returns success even after a
     * failed request, so WorkManager does not retry this job.
     */
    override fun doWork(): Result {
        when (inputData.getString(EXTRA_ACTION)) {
            ACTION_GET_TOKEN -> getToken(inputData.getBoolean(EXTRA_IS_RESUME, false))
            ACTION_SEND_APP_PERMISSION -> sendAppPermission(
                inputData.getString(EXTRA_TOKEN),
                inputData.getBoolean(EXTRA_ENABLE, false),
                inputData.getBoolean(EXTRA_IS_RESUME, false)
            )
        }
        return Result.success()
    }

    private fun getToken(resume: Boolean) {
        LogUtil.debug(TAG, "getToken:$applicationContext")
        val app = applicationContext as DezillaApplication
        // The paused flag is set before a send and cleared when that send ends, so a run that
        // finds it set exits without sending.
        if (app.isPaused()) {
            return
        }

        val enabled = OpoUtil.areNotificationsOn(app)
        // The preference checks can end the run early; see checkPreferences for when a send is
        // skipped.
        if (!checkPreferences(app, enabled, resume)) {
            return
        }

        val lolaKppHelper = LOLaKppHelper.getOrCreate(applicationContext)
        val jsonString = lolaKppHelper.getJsonString(
            lolaKppHelper.getSecureString(applicationContext),
            "accessToken"
        )
        // Without a stored access token nothing can be sent, and the paused flag is not yet set,
        // so returning here leaves it as it was.
        if (TextUtils.isEmpty(jsonString)) {
            return
        }

        app.setPaused(true)

        sendAppPermission(jsonString, enabled, resume)
    }

    private fun sendAppPermission(token: String?, enable: Boolean, resume: Boolean) {
        LogUtil.debug(TAG, "sendAppPermission")
        val app = applicationContext as DezillaApplication

        try {
            val authorization = "Bearer $token"
            val json = JSONObject()
            // The permission value is sent as the string "true" or "false" inside a JSON object,
            // which is then Base64-encoded as a single unwrapped line.
            json.put("permission", enable.toString())
            val permissionBase64 = Base64.encodeToString(
                json.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP
            )
            val userAgent = DezillaApplication.getUserAgent(
                applicationContext,
                null
            )
            val call = ApiManager.getInstance().apiService.requestAppPermission(
                userAgent,
                authorization,
                "com.lanretix.datacharge",
                permissionBase64,
                "v2"
            )
            // execute() runs the request synchronously on this worker thread, and a network
            // failure surfaces as the IOException caught below.
            val response = call.execute()
            // On success both the result and the permission sent are stored, and checkPreferences
            // later compares that permission to skip repeat sends.
            if (response.body() != null && !response.body()!!.isFailed) {
                app.setPaused(false)

                PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, true)
                PreferenceUtil.setOpoAppPermissionLastPermission(applicationContext, enable)
            } else if (response.body() != null && "1002" == response.body()!!.code && !refreshed) {
                // Refresh the token once and send again
                getRefreshAuthToken(applicationContext, enable, resume)
            } else {
                // A missing body, any other failure code, or a second "1002" after a refresh all
                // count as failure.
                app.setPaused(false)
                PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
            }
        } catch (e: JSONException) {
            LogUtil.logException(TAG, e)
            app.setPaused(false)
            PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
        } catch (e: IOException) {
            LogUtil.logException(TAG, e)
            app.setPaused(false)

            PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
        }
    }

    /**
     * When the new tokens are saved, the resend runs in a new worker rather than in this run, and
     * the paused flag stays set until that worker's send ends. A failed init, a failed save,
     * onError, or a nonzero return code each clear the flag and record failure.
     */
    private fun getRefreshAuthToken(context: Context, enable: Boolean, resume: Boolean) {
        val app = context.applicationContext as DezillaApplication
        val resultInit = LOLaKppHelper.getOrCreate(applicationContext).initLola(context)
        if (resultInit.code != 0) {
            app.setPaused(false)

            PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
            return
        }
        val resultRefresh = LOLaKppHelper.getOrCreate(context).getRefreshAuthToken(object :
            auIdLoginLOLa.AuthTokenCallback {
            override fun onSuccess(accessToken: String, accessTokenExpire: Long, idToken: String, auoneToken: String, auoneUrl: String) {
                val result = LOLaKppHelper.getOrCreate(context.applicationContext)
                    .saveTokens(accessToken, idToken, auoneToken, auoneUrl)
                if (result) {
                    // This sets the flag only on this instance. The new worker learns it through
                    // EXTRA_REFRESHED, which its refreshed field reads on creation.
                    refreshed = true

                    val data = Data.Builder()
                    data.putString(EXTRA_ACTION, ACTION_SEND_APP_PERMISSION)
                    data.putString(EXTRA_TOKEN, accessToken)
                    data.putBoolean(EXTRA_ENABLE, enable)
                    data.putBoolean(EXTRA_REFRESHED, true)
                    data.putBoolean(EXTRA_IS_RESUME, resume)
                    val request = OneTimeWorkRequest.Builder(OpoAppPermissionWorker::class.java)
                        .setInputData(data.build())
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        request.setExpedited(
                            OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
                        )
                    }

                    WorkManager.getInstance(context).enqueue(request.build())
                } else {
                    app.setPaused(false)

                    PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
                }
            }

            override fun onError(result: auIdLoginLOLa.Result) {
                LogUtil.debug(TAG, "LOLa KPP :  :result.getCode() " + result.code)
                LogUtil.debug(TAG, "LOLa KPP :  :result.getMessage() " + result.message)

                app.setPaused(false)

                PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
            }
        })
        // A nonzero code returned by the call itself is handled the same way as onError.
        if (resultRefresh.code != 0) {
            LogUtil.debug(TAG, "LOLa KPP :  :result.getCode() " + resultRefresh.code)
            LogUtil.debug(TAG, "LOLa KPP :  :result.getMessage() " + resultRefresh.message)

            app.setPaused(false)

            PreferenceUtil.setOpoAppPermissionLastResult(applicationContext, false)
        }
    }

    companion object {
        const val ACTION_GET_TOKEN =
            "com.lanretix.dezilla.service.OpoAppPermissionService.ACTION_GET_TOKEN"
        const val ACTION_SEND_APP_PERMISSION =
            "com.lanretix.dezilla.service.OpoAppPermissionService.ACTION_SEND_APP_PERMISSION"
        const val EXTRA_ACTION =
            "extra_action"
        const val EXTRA_TOKEN =
            "extra_token"
        const val EXTRA_ENABLE =
            "extra_enable"
        const val EXTRA_IS_RESUME =
            "extra_is_resume"

        private const val TAG = "OpoAppPermissionService"

        private const val EXTRA_REFRESHED =
            "extra_refreshed"

        /**
         * Both the login and privacy-policy preferences must be set. On resume, the last send must
         * also have succeeded. After that, a send goes ahead only if no permission was recorded or
         * the recorded one differs. For example, last true and now true returns false so nothing
         * is sent, while last true and now false returns true.
         */
        private fun checkPreferences(context: Context, enable: Boolean, resume: Boolean): Boolean {
            if (!PreferenceUtil.getLogin2(context)) {
                return false
            }
            if (!PreferenceUtil.getPrivacyPolicy(context)) {
                return false
            }
            if (resume) {
                if (!PreferenceUtil.getOpoAppPermissionLastResult(context)) {
                    return false
                }
            }
            val lastPermission = PreferenceUtil.getOpoAppPermissionLastPermission(context)
                ?: return true
            return lastPermission != enable
        }

        @JvmStatic
        fun requestToken(activity: Activity, resume: Boolean) {
            val data = Data.Builder()
            data.putBoolean(EXTRA_IS_RESUME, resume)
            data.putString(EXTRA_ACTION, ACTION_GET_TOKEN)
            val request = OneTimeWorkRequest.Builder(OpoAppPermissionWorker::class.java)
                .setInputData(data.build())
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                request.setExpedited(
                    OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
                )
            }

            WorkManager.getInstance(activity).enqueue(request.build())
        }
    }
}
