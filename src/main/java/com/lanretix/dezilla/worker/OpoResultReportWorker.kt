/*
 * Reports the outcome of received push messages to a server in the background through WorkManager.
 * enqueueSendReport packs the message ID, receive time and two flags into the input Data of a send
 * job. doWork then builds a JSON report from that Data, Base64-encodes it, posts it, and records
 * the result as the message's send status in KPPDao. enqueueReport instead queues a resend job;
 * its doWork run reads the unsent entries from KPPDao and queues one send job for each, with
 * pushFirst false. Both enqueue paths need a non-null context.
 */
package com.lanretix.dezilla.worker

import android.content.Context
import android.os.Build
import android.util.Base64
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanretix.datacharge.kpp.KPPDao
import com.lanretix.datacharge.kpp.KPPDto
import com.lanretix.dezilla.DezillaApplication
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.http.opo.ApiManager
import java.io.IOException
import java.net.HttpURLConnection
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OpoResultReportWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    @Throws(JSONException::class)
    fun createReportJson(data: Data): String {
        LogUtil.a(TAG, "createInfo()")

        // dataからOPOのINFOを読み込む
        val opoId: String? = data.getString(EXTRA_OPO_ID)
        // A missing receive time defaults to 0, which formats as the epoch instant in Tokyo time.
        val receiveTime = data.getLong(EXTRA_RECEIVE_TIME, 0)
        val contentPull = data.getBoolean(EXTRA_CONTENT_PULL, false)
        val pushSetting = data.getBoolean(EXTRA_PUSH_SETTING, false)

        // Push Result JSONに変換
        val pushArray = JSONArray()
        // The report always holds a one-element array, shaped as {"push_result":[{...}]}.
        pushArray.put(createPushResultObject(opoId, receiveTime, contentPull, pushSetting))
        val reportRoot = JSONObject()
        reportRoot.put("push_result", pushArray)
        return reportRoot.toString()
    }

    @Throws(JSONException::class)
    fun createPushResultObject(opoId: String?, receiveTime: Long, contentPull: Boolean, pushSetting: Boolean): JSONObject {
        LogUtil.a(TAG, "createInfo() opoId=" + opoId + ", receiveTime=" + receiveTime + ", pushSetting=" + pushSetting)
        val info = JSONObject()
        info.put("push_ID", opoId)

        // The time is formatted in Asia/Tokyo whatever the device zone is. For example, 0 ms
        // becomes "19700101090000", because Tokyo is UTC+9.
        val fmt: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN)
        fmt.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        info.put("receive_time", fmt.format(Date(receiveTime)))
        // Both flags are stored as the strings "true" or "false", not as JSON booleans.
        info.put("content_pull", contentPull.toString())
        info.put("push_setting", pushSetting.toString())

        return info
    }

    override fun doWork(): Result {
        val ctx = applicationContext

        // アクションの種類を読み込み
        val action = inputData.getString(EXTRA_ACTION)
        // Any other action, including a missing one, takes the resend branch.
        if (action == ACTION_SEND_REPORT) {
            // 送信する
            val sendPushFirst = inputData.getBoolean(EXTRA_PUSH_FIRST, false)
            val opoId = inputData.getString(EXTRA_OPO_ID)
            try {
                // JSONを作成
                val json = createReportJson(inputData)

                // 結果通知送信
                val resultCode = ApiManager.getInstance().apiService.sendPushResultReport(DezillaApplication.getUserAgent(applicationContext, null), "1.0",
                        Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)).execute()
                val responseBody = resultCode.body()
                // Checks run in order. A parsed body not marked failed counts as success.
                // Otherwise, HTTP 200 alone counts as success. A failure on a first attempt is set
                // back to UNSENT so a later resend run can pick it up. A failure on a resend is
                // still marked COMPLETE.
                if (responseBody != null && !responseBody.isFailed) {
                    // サーバーからは成功とみなす
                    KPPDao.getInstance(ctx).setSendStatus(opoId, KPPDto.SEND_STATUS.COMPLETE)
                } else if (resultCode.code() == HttpURLConnection.HTTP_OK) {
                    // 成功とみなす
                    KPPDao.getInstance(ctx).setSendStatus(opoId, KPPDto.SEND_STATUS.COMPLETE)
                } else if (sendPushFirst) {
                    // 最初のトライならば、リトライのために未送信に戻す
                    KPPDao.getInstance(ctx).setSendStatus(opoId, KPPDto.SEND_STATUS.UNSENT)
                } else {
                    // 送信失敗した場合も、送信済みとしておく
                    KPPDao.getInstance(ctx).setSendStatus(opoId, KPPDto.SEND_STATUS.COMPLETE)
                }
            } catch (e: JSONException) {
                // A JSON or network error is only logged. The send status stays unchanged and the
                // work still returns success, so WorkManager does not retry it.
                LogUtil.k(TAG, e)
            } catch (e: IOException) {
                LogUtil.k(TAG, e)
            }
        } else {
            // 再送する
            val notificationState = PreferenceUtil.getNotification(applicationContext)
            val dao = KPPDao.getInstance(ctx)
            for (opo in dao.unsentPushes) {
                // extraFlag is passed as the message ID and flag as contentPull. pushSetting comes
                // from the current notification preference, not the value at receipt time.
                // pushFirst is false, so a failure of this send is marked COMPLETE instead of
                // UNSENT.
                enqueueSendReport(ctx, opo.extraFlag, opo.receiveTime, opo.flag, notificationState, false)
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = OpoResultReportWorker::class.java.simpleName

        private const val EXTRA_ACTION = "extra_action"
        private const val ACTION_SEND_REPORT = "action_send_report"
        private const val ACTION_RESEND = "action_resend"

        private const val EXTRA_PUSH_FIRST = "extra_push_first"
        private const val EXTRA_OPO_ID = "extra_opo_id"
        private const val EXTRA_RECEIVE_TIME = "extra_receive_time"
        private const val EXTRA_CONTENT_PULL = "extra_content_pull"
        private const val EXTRA_PUSH_SETTING = "extra_push_setting"

        fun enqueueSendReport(ctx: Context?, opoId: String?, receiveTime: Long?, contentPull: Boolean, pushSetting: Boolean, pushFirst: Boolean) {
            val data = Data.Builder()
            data.putString(EXTRA_OPO_ID, opoId)
            // A null receiveTime throws NullPointerException here, and a null ctx throws at
            // getInstance below.
            data.putLong(EXTRA_RECEIVE_TIME, receiveTime!!)
            data.putBoolean(EXTRA_CONTENT_PULL, contentPull)
            data.putBoolean(EXTRA_PUSH_SETTING, pushSetting)
            data.putBoolean(EXTRA_PUSH_FIRST, pushFirst)
            data.putString(EXTRA_ACTION, ACTION_SEND_REPORT)
            val wb = OneTimeWorkRequest.Builder(OpoResultReportWorker::class.java)
                    .setInputData(data.build())
            // Expedited only above Android 11 (API 30). When the expedited quota is used up, the
            // job runs as ordinary work instead of being dropped.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                wb.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            WorkManager.getInstance(ctx!!)
                    .enqueue(wb.build())
        }

        fun enqueueReport(ctx: Context?) {
            val data = Data.Builder()
            data.putString(EXTRA_ACTION, ACTION_RESEND)
            val wb = OneTimeWorkRequest.Builder(OpoResultReportWorker::class.java)
                    .setInputData(data.build())
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                wb.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            WorkManager.getInstance(ctx!!)
                    .enqueue(wb.build())
        }
    }
}
