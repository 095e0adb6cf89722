/*
 * Receives two kinds of push broadcast, copies their fields into a WorkManager Data bundle and
 * enqueues a one-time KPPWorker job to process them. An intent with the RECEIVE_KPP_BROADCAST
 * action is copied field by field, while an intent carrying the extra under key a is read partly
 * from a JSON string in extra c; any other intent is ignored. Both paths add the sound and
 * vibration flags and an extra_action tag that names the source before the request is built.
 */
package com.lanretix.datacharge.kpp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.lanretix.dezilla.common.LogUtil
import org.json.JSONException
import org.json.JSONObject

class KPPBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.logDebug(TAG, "onReceive: intent=$intent,extras=${intent.extras}")

        val builder = Data.Builder()

        // The last expression of each accepted branch becomes extraAction. The other paths return
        // early, so work is only enqueued for these two sources.
        val extraAction = if (intent.action == "com.lanretix.datacharge.kpp.RECEIVE_KPP_BROADCAST") {

            with(builder) {
                putString("KPPSerialID", intent.getStringExtra("KPPSerialID"))
                putString("pushId", intent.getStringExtra("pushId"))
                putString("type", intent.getStringExtra("type"))
                putString("infoId", intent.getStringExtra("infoId"))
                putString("timeStamp", intent.getStringExtra("timeStamp"))
                putString("popup", intent.getStringExtra("popup"))
            }

            "kpp_received"

        } else if (intent.extras?.containsKey(OPO_KPP_BROADCAST_EXTRA_FLAG) == true) {

            // A missing extra becomes an empty string, which JSONObject rejects, so the broadcast
            // is dropped through the catch below without enqueuing work.
            val data = intent.getStringExtra(OPO_KPP_BROADCAST_EXTRA_DETAIL_INFO_KEY) ?: ""
            val detailInfo = try {
                // JSONに基づき各項目を取り出す
                JSONObject(data)
            } catch (e: JSONException) {
                LogUtil.logError(TAG, "receivedOpo", e)
                return
            }

            with(builder) {
                // receiveTime, a and f are set only on this path, so KPPDto falls back to 0, null
                // and false for messages from the action path.
                putLong("receiveTime", System.currentTimeMillis())
                putString("a", intent.getStringExtra(OPO_KPP_BROADCAST_EXTRA_FLAG))
                putString("f", intent.getStringExtra("f"))
                putString("popup", intent.getStringExtra(OPO_KPP_BROADCAST_EXTRA_POPUP_KEY))
                // optString gives an empty string for absent keys, so these four fields are never
                // null here, unlike on the action path.
                putString("pushId", detailInfo.optString("pushId"))
                putString("type", detailInfo.optString("type"))
                putString("infoId", detailInfo.optString("infoId"))
                putString("timeStamp", detailInfo.optString("timeStamp"))
            }

            "opo_received"

        } else {

            return

        }

        with(builder) {
            putString("soundFlag", intent.getStringExtra("soundFlag"))
            putString("vibeFlag", intent.getStringExtra("vibeFlag"))

            putString("extra_action", extraAction)
        }

        val request = OneTimeWorkRequest.Builder(KPPWorker::class.java)
            .apply {
                setInputData(builder.build())

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) { // Android 12 以降の場合に実施
                    // With RUN_AS_NON_EXPEDITED_WORK_REQUEST, the job runs as ordinary work once
                    // the expedited quota is used up.
                    setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }

            }.build()

        WorkManager.getInstance(context).enqueue(request)
    }

    companion object {
        const val TAG = "KPPBroadcastReceiver"

        const val OPO_KPP_BROADCAST_EXTRA_FLAG = "a"
        const val OPO_KPP_BROADCAST_EXTRA_POPUP_KEY = "b"
        const val OPO_KPP_BROADCAST_EXTRA_DETAIL_INFO_KEY = "c"
    }
}
