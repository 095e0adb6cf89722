/*
 * Runs two kinds of background jobs chosen by the "extra_action" input: handling a received push
 * ("kpp_received" or "opo_received") and re-fetching message bodies for stored pushes whose
 * message was not yet obtained. A received push passes through a privacy-consent check, duplicate
 * filtering by serial ID (kept as a JSON map in preferences), a status-bar notification,
 * replacement of the stored record in KPPDao, an optional OPO result report, a badge update and a
 * local broadcast. The re-fetch job is enqueued by the companion method, which packs the key list
 * into a JSON string input. Each fetched message is written back through KPPDao, with a broadcast
 * on success or failure.
 */
package com.lanretix.datacharge.kpp

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanretix.datacharge.R
import com.lanretix.dezilla.activity.MainActivity
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.common.ShortcutBadgerUtil
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.cps.PushGetMessageRequest
import com.lanretix.dezilla.http.cps.PushGetMessageResponse
import com.lanretix.dezilla.worker.OpoResultReportWorker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * KPPから通知を受け取ったときの処理を専用のWorkerのスレッドで処理するクラス.
 *
 */
class KPPWorker(context: Context, workerParams: WorkerParameters) : Worker (context, workerParams){

    /**
     * 通知選択時にメイン画面を表示するPendingIntentを作成する.
     *
     * @param requestCode リクエストコード
     * @param dto   通知のデータ
     * @param isOpo OPO通知の場合true
     * @return      PendingIntent
     */
    private fun createIntentArg(requestCode: Int, dto: KPPDto, isOpo: Boolean): PendingIntent {
        // メイン画面を表示するIntent作成
        val intent = Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK replaces any existing task, so the main screen opens
        // fresh. The action and the three information extras match the intent NotificationService
        // builds in onShowInformation, so the main screen receives the same input on either path.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.action = "com.lanretix.datacharge.action.show_information"
        intent.putExtra("extra_information_push_id", dto.pushId)
        intent.putExtra("extra_information_info_id", dto.infoId)
        intent.putExtra("extra_information_push_type", dto.getType())
        intent.putExtra("isOpo", isOpo)
        // FLAG_IMMUTABLE is used because this path serves Android 12 and later. requestCode is
        // passed in by showPushNotification; distinct codes keep PendingIntents separate, because
        // FLAG_UPDATE_CURRENT would otherwise replace the extras of a matching one.
        val retVal = PendingIntent.getActivity(applicationContext, requestCode,
                intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        return retVal
    }

    /**
     * KPPから渡されたデータからDTOを作成する.
     * 既に受信済みのSerialIDの場合はnullを返す.
     */
    private fun createDtoFromData(data : Data): KPPDto? {
        // A missing or empty serial skips the duplicate check, so such pushes are never filtered.
        // Otherwise isNewPushSerial both checks and records the serial, so the serial counts as
        // seen from this call on, even if the DTO later fails validation.
        val sSerialId = data.getString("KPPSerialID")
        LogUtil.debug("KPPService", "receivedKpp: getDto: KPPSerialID=$sSerialId")
        // 受信済みのSerial IDの場合は無視する
        if (!TextUtils.isEmpty(sSerialId) && !isNewPushSerial(sSerialId)) {
            return null
        }
        return KPPDto(data)
    }

    /**
     * Each key in the JSON list is looked up in KPPDao, and keys with no stored push are skipped.
     * Each push that is found gets its own CPS request, and that request's callback stores the
     * message and broadcasts the result, so one broadcast is sent per request.
     */
    private fun fetchIncompleteMessages(phoneNumber: String?, jsonPushIdList: String?) {
        // メッセージを取得していない pushId を取得
        val incompleteKeyInfoList = KPPDto.KeyInfo.parseList(jsonPushIdList)

        // 未取得のメッセージを再取得
        for (keyInfo in incompleteKeyInfoList) {
            val dto = KPPDao.getInstance(applicationContext).getPush(keyInfo.pushId, keyInfo.infoId) ?: continue
            dto.phoneNumber = phoneNumber // 未取得の履歴はこのタイミングで あらためて電話番号をセット

            // CPSサーバからメッセージを取得
            val request = PushGetMessageRequest(phoneNumber, dto.pushId, dto.type, dto.infoId)

            JsoupHelper.getInstance().sendCpsRequest(applicationContext, request) { cpsResponse ->
                when(cpsResponse) {
                    is PushGetMessageResponse -> {
                        if (cpsResponse.isSuccess) {
                            // Only a successful response is attached and saved. A failed or
                            // unexpected response leaves the stored record unchanged and only
                            // broadcasts the failure.
                            dto.response = cpsResponse
                            KPPDao.getInstance(applicationContext).setPushGetMessage(dto)
                            // メッセージ履歴画面をリフレッシュ
                            sendLocalBroadcast("complete_get_push_message")
                        } else {
                            sendLocalBroadcast("failed_get_push_message")
                        }
                    }
                    else -> {
                        sendLocalBroadcast("failed_get_push_message")
                    }
                }
            }
        }
    }

    /**
     * 受信したSerialIDが新規かどうかを判定し、24時間以内に受信したSerialIDを保存する.
     */
    private fun isNewPushSerial(pushSerial: String?): Boolean {
        // The stored value is a JSON object that maps each serial ID to its receive time in
        // milliseconds. It is rebuilt and saved on every call, so entries older than 24 hours are
        // pruned as a side effect.
        val jsonPushSerial = PreferenceUtil.getKppSerialIds(applicationContext)
        var isNew = true
        var map: MutableMap<String?, Long> = LinkedHashMap<String?, Long>()
        val currentTime = System.currentTimeMillis()
        try {
            if (jsonPushSerial != null) {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: with stored {A: now-25h, B:
                // now-1h} and serial B, A is dropped, B is kept, isNew is false and {B: now-1h} is
                // saved; with serial C instead, B is kept and C is added with the current time.
                val expireTime = currentTime - 24 * 60 * 60 * 1000 // 24h 前
                val jsonObject = JSONObject(jsonPushSerial)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next() // キー
                    val value = jsonObject.getLong(key) // 値
                    if (value > expireTime) {
                        // Only unexpired entries can mark the serial as a duplicate, so a serial
                        // that repeats after more than 24 hours is treated as new.
                        if (TextUtils.equals(pushSerial, key)) {
                            isNew = false
                        }
                        map.put(key, value)
                    }
                }
            }
        } catch (e: JSONException) {
            // If the stored JSON is malformed, the entries read before the error are kept and the
            // rest are lost. The serial then counts as new unless it was already matched, and the
            // saved map overwrites the bad value.
            LogUtil.debug("KPPService", "isNew:" + e.message)
        }

        // 新規の場合、受信したSerialIDを追加
        if (isNew) {
            // A duplicate keeps its original timestamp, so its 24-hour window is counted from the
            // first receipt.
            map.put(pushSerial, currentTime)
        }

        // 保存
        PreferenceUtil.setKppSerialIds(applicationContext, JSONObject(map).toString())

        return isNew
    }
    /**
     * KPPから渡されたデータを処理する.
     *
     *
     * ステータスバーに通知を表示し、受信したデータを保存する.
     */
    private fun handleReceivedKpp(currentDataReceivedAction: String?, data: Data) {
        // プライバシーポリシーに同意済みの場合のみ処理する
        if (PreferenceUtil.getPrivacyPolicy(applicationContext)) {
            // 重複判定を行う
            val dto = createDtoFromData(data)


            // 追加データを取得
            val popup = data.getString("popup")
            // The flags are mapped below so that a missing value or "0" means on and any other
            // value means off; for example, soundFlag "1" turns sound off.
            val soundFlagStr = data.getString("soundFlag")
            val vibeFlagStr = data.getString("vibeFlag")
            LogUtil.debug("KPPService", "receivedKpp: popup=$popup")
            LogUtil.debug("KPPService", "receivedKpp: soundFlag=$soundFlagStr")
            LogUtil.debug("KPPService", "receivedKpp: vibeFlag=$vibeFlagStr")

            // dtoのデータが壊れていないかチェック
            if (dto == null || TextUtils.isEmpty(dto.pushId) || TextUtils.isEmpty(dto.type)) {
                // A null DTO here means a duplicate serial, and an empty pushId or type means the
                // data is unusable. In either case nothing is shown or stored.
                return
            }


            // 通知を表示
            showPushNotification(dto, popup,
                soundFlagStr == null || TextUtils.equals(soundFlagStr, "0"),
                vibeFlagStr == null || TextUtils.equals(vibeFlagStr, "0"),
                currentDataReceivedAction)

            // 同じデータが既に保存されているか確認
            val existDto = KPPDao.getInstance(applicationContext).getPush(dto.pushId, dto.infoId)
            // 古いデータを削除する
            if (existDto != null) {
                // The old record is removed before saving, so the stored copy reflects the latest
                // push for the same pushId and infoId pair.
                KPPDao.getInstance(applicationContext).removePush(dto.pushId, dto.infoId)
            }

            // 最新の状態に更新
            KPPDao.getInstance(applicationContext).setPushGetMessage(dto)

            // OPOの実績通知を行う
            if (TextUtils.equals(currentDataReceivedAction, "opo_received")) {
                // The report is enqueued only when the result ID "a" is non-empty. receiveTime
                // defaults to 0 when absent, "f" equal to "1" sets isOpo, and the current
                // notification setting is passed along.
                val resultId = data.getString("a")
                val receiveTime = data.getLong("receiveTime", 0)
                val isOpo = TextUtils.equals(data.getString("f"), "1")

                val notificationSetting = PreferenceUtil.getNotification(applicationContext)

                if (!TextUtils.isEmpty(resultId)) {
                    OpoResultReportWorker.enqueueSendReport(applicationContext, resultId, receiveTime, isOpo, notificationSetting, true)
                }
            }

            // バッジ更新
            ShortcutBadgerUtil.updateBadgeCount(applicationContext, true)

            // メッセージ履歴画面をリフレッシュ
            sendLocalBroadcast("kpp_push_received")
        }
    }

    /**
     * LocalBroadcastを送信する.
     *
     * @param action    送信するアクション
     */
    private fun sendLocalBroadcast(action: String) {
        val intent = Intent(action)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * KPPのPushを通知する.
     *
     * @param dto   通知を出すためのデータ
     * @param popup 通知で表示する文言(nullは可能性として存在する)
     * @param soundFlag true: 音あり, false: 音なし
     * @param vibrationFlag true: バイブあり, false:バイブなし
     */
    private fun showPushNotification(dto: KPPDto, popup: String?, soundFlag: Boolean, vibrationFlag: Boolean, currentDataReceivedAction: String?) {
        // When notifications are turned off, nothing is shown here, but handleReceivedKpp still
        // stores the push, updates the badge and broadcasts.
        val notificationSetting = PreferenceUtil.getNotification(applicationContext)
        if (!notificationSetting) {
            return
        }

        val NOTIFICATION_TAG = "KPPService"

        val isOpo = TextUtils.equals(currentDataReceivedAction, "opo_received")
        val intent = Intent(applicationContext, NotificationService::class.java)
        intent.action = "selected_notification"
        intent.putExtra("pushId", dto.pushId)
        intent.putExtra("infoId", dto.infoId)
        intent.putExtra("isOpo", isOpo)
        // The same code serves as the PendingIntent request code and, together with the fixed tag,
        // as the notification ID. Notifications with distinct codes therefore stay separate
        // instead of replacing one another.
        val requestCode = PreferenceUtil.nextPendingIntentRequestCode(applicationContext)

        // Android 12 以降はメイン画面を直接起動するPendingIntentを使用する
        val piNotify =
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Before Android 12, a tap goes through NotificationService, which chooses the
            // destination from the stored message. From Android 12 on, a tap opens the main screen
            // directly with the push keys.
            PendingIntent.getService(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            createIntentArg(requestCode, dto, isOpo)
        }
        val notification =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val builder = NotificationCompat.Builder(applicationContext)
                    .setContentTitle(applicationContext.getString(R.string.app_name))
                    .setContentText(popup)
                    .setTicker(popup)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setAutoCancel(true)
                    .setContentIntent(piNotify)

                // Sound and vibration flags are applied only here, before Android 8; the later
                // branch builds on the "data_charge_channel_id_notification" channel and does not
                // set them. Example: soundFlag true and vibrationFlag false give DEFAULT_SOUND
                // only.
                val defaults = if (soundFlag) Notification.DEFAULT_SOUND else 0
                builder.setDefaults(if (vibrationFlag) defaults or Notification.DEFAULT_VIBRATE else defaults)

                builder.build()
            }else
            {
                val builder = Notification.Builder(
                    applicationContext,
                    "data_charge_channel_id_notification"
                )
                    .setContentTitle(applicationContext.getString( R.string.app_name))
                    .setContentText(popup)
                    .setTicker(popup)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setAutoCancel(true)
                    .setContentIntent(piNotify)

                builder.build()
            }

        // NotificationManagerのnotifyメソッドを呼ぶ
        val notificationManager = applicationContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.notify(NOTIFICATION_TAG, requestCode, notification)


    }

    companion object {
        /**
         * KPP未受信の可能性のある通知を取得する.
         *
         * @param context コンテキスト
         * @param phoneNumber 電話番号
         * @param pushIdList 未取得の通知のキー情報
         */
        @JvmStatic
        fun enqueueIncompleteMessages(context: Context?, phoneNumber: String?, pushIdList:ArrayList<KPPDto.KeyInfo>?) {
            // If any argument is null, nothing is enqueued. The key list is serialized to a JSON
            // string because work input Data holds only simple values; doWork reads it back under
            // "extra_push_id_list".
            if (context != null && phoneNumber != null && pushIdList != null) {
                val jsonPushIdList: JSONArray = KPPDto.KeyInfo.toJsonArray(pushIdList)
                val pushIdListString = jsonPushIdList.toString()

                val requestBuilder = OneTimeWorkRequest.Builder(KPPWorker::class.java)
                val data =
                    Data.Builder()
                        .putString("extra_selected_line", phoneNumber)
                        .putString("extra_push_id_list", pushIdListString)
                        .putString("extra_action", "get_inconmlete_message").build()
                requestBuilder.setInputData(data)
                // Work is expedited only above Android 11. When the expedited quota is used up,
                // the request runs as ordinary work instead of being dropped.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                }
                val request = requestBuilder.build()
                WorkManager.getInstance(context).enqueue(request)
            }
        }

    }



    /**
     * Always reports success, even when processing is skipped or a request fails, so WorkManager
     * never retries this work. An unknown action does nothing.
     */
    override fun doWork(): Result {

        val action = inputData.getString("extra_action")

        if (TextUtils.equals(action, "kpp_received") || TextUtils.equals(action, "opo_received")) {
            handleReceivedKpp(action, inputData)
        } else if (TextUtils.equals(action, "get_inconmlete_message")) {
            val phoneNumber = inputData.getString("extra_selected_line")

            val pushIdList = inputData.getString("extra_push_id_list")

            fetchIncompleteMessages(phoneNumber, pushIdList)
        }


        return Result.success()
    }




}
