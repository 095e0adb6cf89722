/*
 * Handles Firebase push messages and token refreshes for the KPP/OPO push flows. For each message,
 * validatePush picks the kind of push. The fields from the JSON "extras" entry go into WorkManager
 * input data tagged with extra_action, and a one-time KPPWorker is enqueued. After enqueueing,
 * LOLa is initialised and callKpp runs only when init returns code 0. On a new token, the same
 * init gate leads to de-provisioning, and callKpp runs from its completion callback.
 */
package com.lanretix.dezilla.service

import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.datacharge.kpp.KPPWorker
import com.lanretix.dezilla.common.LOLaKppHelper
import com.lanretix.dezilla.common.LogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Every message field is printed with the same quoted layout, and absent values show as null.
 */
class KPPFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LogUtil.debug(TAG,
                "aSTaCore KPP : onMessageReceived: remoteMessage" + remoteMessage.data)
        val kpp2LibClient = Kpp2LibClient.factory.getInstance(applicationContext)
        val data = remoteMessage.data
        val builder = Data.Builder()

        // A false result from validatePush marks a KPP push, and a true result marks an OPO push.
        // In both branches the extras entry is optional, and without it the worker runs with only
        // extra_action set.
        if (!kpp2LibClient.validatePush(remoteMessage.data)) {
            builder.putString("extra_action", "kpp_received")
            val extrasData = data["extras"]
            if (extrasData != null) {
                try {
                    putKppFields(JSONObject(extrasData), builder)
                } catch (e: JSONException) {
                    LogUtil.error(TAG, "receivedKpp", e)
                    // Malformed extras JSON stops handling here, so no worker is enqueued and
                    // callKpp is not reached.
                    return
                }
            }
        } else {
            builder.putString("extra_action", "opo_received")
            val extrasData = data["extras"]
            if (extrasData != null) {
                try {
                    putOpoFields(JSONObject(extrasData), builder)
                } catch (e: JSONException) {
                    LogUtil.error(TAG, "receivedOpo", e)
                    return
                }
            }
        }

        val request = OneTimeWorkRequest.Builder(KPPWorker::class.java)
            .setInputData(builder.build())
        // Above API 30 (Android 11) the request is expedited, and if the expedited quota is used
        // up it runs as ordinary work instead of being rejected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            request.setExpedited(
                OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            )
        }

        // The worker is queued before LOLa initialisation, so it still runs even when init fails
        // below.
        WorkManager.getInstance(applicationContext).enqueue(request.build())

        val helper: LOLaKppHelper = LOLaKppHelper.getOrCreate(applicationContext)
        val lolaInitResult = helper.initLola(applicationContext)
        // A nonzero init code skips callKpp only, and the work request already enqueued is
        // unaffected.
        if (lolaInitResult.code != 0) {
            return
        }
        val kppHelper: LOLaKppHelper = LOLaKppHelper.getOrCreate(applicationContext)
        kppHelper.callKpp(applicationContext)
    }

    /**
     * optString does not throw on a missing key, so all eight keys are always written, even when
     * the push omits some.
     */
    private fun putKppFields(json: JSONObject, builder: Data.Builder) {
        builder.putString("KPPSerialID", json.optString("KPPSerialID"))
        builder.putString("pushId", json.optString("pushId"))
        builder.putString("type", json.optString("type"))
        builder.putString("infoId", json.optString("infoId"))
        builder.putString("timeStamp", json.optString("timeStamp"))
        builder.putString("popup", json.optString("popup"))
        builder.putString("soundFlag", json.optString("soundFlag"))
        builder.putString("vibeFlag", json.optString("vibeFlag"))
    }

    /**
     * Maps the short OPO keys onto worker keys: "b" is stored as popup, while "a", "f" and
     * KPPSerialID keep their names. receiveTime records when this device handled the push.
     */
    private fun putOpoFields(json: JSONObject, builder: Data.Builder) {
        builder.putString("a", json.optString("a"))
        builder.putString("popup", json.optString("b"))
        // The nested object is parsed only after the outer fields are put. A "c" that is not a
        // valid JSON object throws JSONException, which the caller catches before anything is
        // enqueued.
        val extras = json.optString("c")
        builder.putString("f", json.optString("f"))
        builder.putString("KPPSerialID", json.optString("KPPSerialID"))
        builder.putLong("receiveTime", System.currentTimeMillis())

        // "c" carries a nested JSON object with the push details
        val json = JSONObject(extras)
        builder.putString("pushId", json.optString("pushId"))
        builder.putString("type", json.optString("type"))
        builder.putString("infoId", json.optString("infoId"))
        builder.putString("timeStamp", json.optString("timeStamp"))
    }

    /**
     * De-provisioning must finish before callKpp runs, which is why callKpp is called only from
     * the completion listener and never directly after deProvision returns.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.debug(TAG, "aSTaCore KPP : onTokenRefresh:")
        val helper: LOLaKppHelper = LOLaKppHelper.getOrCreate(applicationContext)
        val lolaInitResult = helper.initLola(applicationContext)
        if (lolaInitResult.code != 0) {
            return
        }
        val kppHelper: LOLaKppHelper = LOLaKppHelper.getOrCreate(applicationContext)
        kppHelper.deProvision(applicationContext,
            object : LOLaKppHelper.OnDeProvisioningCompleteListener {
                override fun onDeProvisioned() {
                    val listenerHelper: LOLaKppHelper =
                        LOLaKppHelper.getOrCreate(applicationContext)
                    listenerHelper.callKpp(applicationContext)
                }
            }
        )
    }

    companion object {
        private val TAG = KPPFirebaseMessagingService::class.java.simpleName
    }
}
