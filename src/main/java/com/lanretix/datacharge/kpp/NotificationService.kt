/*
 * Handles a tap on a push notification when started by the PendingIntent that KPPWorker creates
 * below Android 12. It reports the OPO result if needed, loads the stored push from KPPDao, and
 * hands the push and the login flag to dispatchSelectedNotification. That method picks the
 * destination through the listener: an external view intent, an in-app launch of the main screen,
 * or the information screen. The service stops itself after each start command.
 */
package com.lanretix.datacharge.kpp

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.lanretix.dezilla.activity.MainActivity
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.OpoUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.common.SchemeUtil
import com.lanretix.dezilla.worker.OpoResultReportWorker

/**
 * ステータスバーでメッセージを選択した場合に動作するサービス.
 *
 *
 * メッセージの種別に応じた遷移先にリダイレクトする.
 *
 */
class NotificationService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * ステータスバーでメッセージを選択した場合に呼び出される.
     *
     *
     * メッセージの種別に応じた遷移先にリダイレクトする.
     *
     * @param intent    通知選択時に送信されたIntent
     * @param flags     フラグ
     * @param startId   AndroidにサービスのIDとして割り振られる一意の値。
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.debug(TAG, "onStartCommand: intent=$intent, flags=$flags, startId=$startId")

        // A null intent can arrive when the system restarts the service; in that case nothing is
        // done and the service stops.
        if (intent == null) {
            return stopServiceWithId(startId)
        }

        // 通知選択時
        if ("selected_notification" == intent.action) {

            // OPO通知の場合、実績通知を行う
            if (intent.getBooleanExtra("isOpo", false) && OpoUtil.isAvailable(applicationContext)) {
                // The report is enqueued only for OPO notifications, and only when OpoUtil reports
                // OPO as available.
                OpoResultReportWorker.enqueueReport(applicationContext)
            }


            val pushId = intent.getStringExtra("pushId")
            val infoId = intent.getStringExtra("infoId")
            // If no stored push matches, dto is null and dispatchSelectedNotification does
            // nothing, so the tap only stops the service.
            val dto = KPPDao.getInstance(applicationContext).getPush(pushId, infoId)
            val login = PreferenceUtil.getLogin2(applicationContext)

            dispatchSelectedNotification(dto, login, object :
                SelectedNotificationListener {
                override fun handleUrl(url: String): Boolean {
                    return startViewIntent(url)
                }

                override fun onShowInformation(dto: KPPDto) {
                    val intent = Intent(this@NotificationService, MainActivity::class.java)
                    // Uses the same action and extras as KPPWorker.createIntentArg, except isOpo,
                    // so the main screen shows the information the same way on both paths.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.action = "com.lanretix.datacharge.action.show_information"
                    intent.putExtra("extra_information_push_id", dto.pushId)
                    intent.putExtra("extra_information_info_id", dto.infoId)
                    intent.putExtra("extra_information_push_type", dto.getType())
                    this@NotificationService.startActivity(intent)
                }
                override fun onLaunchInternal(url: String?) {
                    launchInternalUrl(url)
                }
            })
        }
        // Each start stops the service by its own startId, so a newer pending start is not cut
        // short.
        return stopServiceWithId(startId)
    }

    interface SelectedNotificationListener {
        fun handleUrl(url: String): Boolean

        fun onShowInformation(dto: KPPDto)

        fun onLaunchInternal(url: String?)
    }

    /**
     * URLをACTION_VIEWで開く. 起動できた場合はtrueを返す.
     */
    private fun startViewIntent(url: String): Boolean{
        // Any exception from parsing the URL or starting the activity, such as no app handling the
        // URL, is logged and returns false. A false result lets the loop in
        // dispatchSelectedNotification try the next URL.
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtil.logException(TAG, e)
            false
        }
    }

    /**
     * URLをアプリ内で開くためにメイン画面を起動する
     */
    private fun launchInternalUrl(url: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // Unlike onShowInformation, this uses CLEAR_TOP, which reuses an existing main screen
        // instance instead of clearing the task. A null or empty url launches the main screen
        // without a URL extra.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "com.lanretix.datacharge.action.launch_internal"
        if (!url.isNullOrEmpty()) {
            intent.putExtra("extra_internal_url", url)
        }
        startActivity(intent)
    }

    /**
     * サービスを停止する.
     */
    private fun stopServiceWithId(startId: Int): Int {
        stopSelf(startId)
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return Service.START_NOT_STICKY
    }

    companion object {
        private val TAG = NotificationService::class.java.simpleName

        /**
         * 選択された通知の種類に応じて処理を振り分ける
         */
        @JvmStatic
         fun dispatchSelectedNotification(dto: KPPDto?, loginFlag: Boolean, listener: SelectedNotificationListener) {
            if (dto == null) {
                return
            }

            // Only RECOMMEND pushes with a non-empty screenUrl are routed by URL. Every other
            // push, including a RECOMMEND push without a URL, opens the information screen.
            if (dto.getType() == KPPDto.TYPE.RECOMMEND && dto.getMessage()?.screenUrl.isNullOrEmpty() == false) {
                // screenUrl may hold several URLs separated by ";". The first one decides the
                // branch, and the others are only tried by the loop below.
                val urls = dto.getMessage()?.screenUrl!!.split(";".toRegex())
                val uri = Uri.parse(urls[0])
                
                if (loginFlag) {
                    if (uri.scheme == "http" || uri.scheme == "https"){
                        // When logged in, http and https URLs open externally unless they start
                        // with the hard-coded prefix, in which case they open inside the app. The
                        // result of handleUrl is ignored in this branch.
                        if (!urls[0].startsWith("https://djlrecommend.portal.example")){
                            listener.handleUrl(urls[0])
                        }else{
                            listener.onLaunchInternal(urls[0])
                        }
                    }
                    else if (uri.scheme == "datacharge") {
                        listener.onLaunchInternal(urls[0])
                    }
                    else {
                        // 開けるURLが見つかるまで順に試す
                        urls.any {
                            // any stops at the first URL that opens. Example: if the first entry
                            // uses a scheme no app handles and the second is https, the first call
                            // returns false, the second opens the https URL and the loop ends.
                            listener.handleUrl(it)
                        }
                    }
                } else {
                    // When not logged in, no external URL is opened. A URL that SchemeUtil does
                    // not treat as internal still launches the main screen, but without a URL.
                    if (SchemeUtil.isInternalUrl(urls[0])) {
                        listener.onLaunchInternal(urls[0])
                    } else {
                        // URLを渡さずに起動だけする
                        listener.onLaunchInternal(null)
                    }
                }
            } else {
                listener.onShowInformation(dto)
            }
        }

    }

}
