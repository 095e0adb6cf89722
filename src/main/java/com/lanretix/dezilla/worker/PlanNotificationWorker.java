/*
 * Downloads plan notification XML through a WorkManager worker. enqueuePlanNotification sets an
 * application-wide backgrounded flag that blocks repeat enqueues, finds the selected line's plan
 * code and queues the work. doWork then either downloads the notification list, prunes stored
 * texts to those still listed and continues, or goes straight to requestPlanNotificationIfNeeded.
 * That method fetches each matching entry not yet stored, and every request counts down a shared
 * latch. waitForPlanData waits up to 30 seconds off the calling thread, then
 * notifyNotificationDataBroadcast clears the flag and sends the local completion broadcast.
 */
package com.lanretix.dezilla.worker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.PlanNotificationResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.Document;

/**
 * プラン通知XML取得
 */
public class PlanNotificationWorker extends Worker {
    /**
     * Sized to the number of entries requested by requestPlanNotificationIfNeeded, and null when
     * none qualify, in which case the waiter skips it.
     */
    private CountDownLatch planLatch;

    public PlanNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String extraAction = getInputData().getString("extra_action");
        String planCode = getInputData().getString("mainPlanCode");
        // Only these two actions do any work.
        if (TextUtils.equals(extraAction, "request_plan_notification")) {
            requestPlanNotification(planCode);
        } else if (TextUtils.equals(extraAction, "request_plan_notification_item")) {
            requestPlanNotificationIfNeeded(planCode);
        }
        return Result.success();
    }

    /**
     * プラン通知XML取得処理
     * @param url ダウンロードURL
     * @param notificationXml XMLファイル名
     */
    private void requestPlanData(@NonNull String url, @NonNull String notificationXml) {
        // Counting down on empty input keeps the latch, sized from the request list, able to reach
        // zero.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(notificationXml)) {
            planLatch.countDown();
            return;
        }
        // The notification domain acts as a prefix and the XML file name is appended to it.
        String dataUrl = url + notificationXml;
        JsoupHelper.getInstance().get(getApplicationContext(), dataUrl, new JsoupHelper.Listener2() {
            @Override
            public void onSuccess(String url, String data) {
                if (!TextUtils.isEmpty(data)) {
                    // Re-read at callback time so texts stored by other finished requests are
                    // kept; keys are the XML names and insertion order is preserved.
                    LinkedHashMap<String, String> notificationDataList = PreferenceUtil.getNotificationDataList(getApplicationContext());
                    if (notificationDataList == null) {
                        notificationDataList = new LinkedHashMap<>();
                    }
                    notificationDataList.put(notificationXml, data);
                    PreferenceUtil.setNotificationDataList(getApplicationContext(), notificationDataList);
                    planLatch.countDown();
                }
            }

            @Override
            public void onFailure() {
                LogUtil.debug("PlanNotificationService", "getPlanData: onErrorResponse");
                planLatch.countDown();
            }
        });
    }

    /**
     * プラン通知一覧取得処理
     * @param mainPlanCode 基本料金プランコード
     */
    private void requestPlanNotification(@NonNull String mainPlanCode) {
        LogUtil.debug("PlanNotificationService", "getPlanNotification : start");
        // The notification list always comes from this one fixed URL, unlike the versioned
        // duplicate data.
        JsoupHelper.getInstance().getDocument(getApplicationContext(), "https://content.example/app_data/planNotification.xml", new JsoupHelper.Listener() {
            @Override
            public void onSuccess(String url, Document document, String encoding) {
                PlanNotificationResponse planNotificationResponse = new PlanNotificationResponse();
                // If parsing fails, the previously saved response and texts stay in place, and the
                // fetch below works from them.
                if (planNotificationResponse.parseDocument(document)) {
                    PreferenceUtil.setPlanNotificationResponse(getApplicationContext(), planNotificationResponse);

                    LinkedHashMap<String, String> notificationDataList = PreferenceUtil.getNotificationDataList(getApplicationContext());
                    LinkedHashMap<String, String> updateNotificationList = new LinkedHashMap<>();
                    List<PlanNotificationResponse.NotificationData> dataList = planNotificationResponse.planNotificationList;
                    // Pruning needs both a stored map and a new list, or the stored texts are left
                    // untouched. For example, stored {x.xml, y.xml} with only x.xml listed becomes
                    // {x.xml}.
                    if (notificationDataList != null && dataList != null) {
                        Set<Map.Entry<String, String>> entries = notificationDataList.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            for (PlanNotificationResponse.NotificationData data : dataList) {
                                if (TextUtils.equals(data.notificationXml, entry.getKey())) {
                                    updateNotificationList.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                        LogUtil.info("PlanNotificationService", "getPlanNotification: notificationDataList: " + notificationDataList.toString());
                        LogUtil.info("PlanNotificationService", "getPlanNotification: updateNotificationList: " + updateNotificationList.toString());
                        PreferenceUtil.setNotificationDataList(getApplicationContext(), updateNotificationList);
                    }
                }
                // Both success and failure continue, so the flag is cleared and the broadcast sent
                // either way.
                requestPlanNotificationIfNeeded(mainPlanCode);
            }

            @Override
            public void onFailure(String url, String message) {
                LogUtil.debug("PlanNotificationService", "getPlanNotification: onErrorResponse");
                requestPlanNotificationIfNeeded(mainPlanCode);
            }
        });
    }

    /**
     * プラン通知項目個別取得処理
     * @param mainPlanCode 基本料金プランコード
     */
    private void requestPlanNotificationIfNeeded(@NonNull String mainPlanCode) {
        LogUtil.debug("PlanNotificationService", "getPlanNotificationIfNeeded");
        // An empty plan code requests nothing; waitForPlanData still clears the background flag
        // set by enqueuePlanNotification and sends the broadcast.
        if (TextUtils.isEmpty(mainPlanCode)) {
            waitForPlanData();
            return;
        }
        // Reads the saved response, which is either the one just stored or one from an earlier
        // run.
        PlanNotificationResponse planNotificationResponse = PreferenceUtil.getPlanNotificationResponse(getApplicationContext());
        List<PlanNotificationResponse.NotificationData> dataList = null;
        if (planNotificationResponse != null) {
            dataList = planNotificationResponse.planNotificationList;
        }
        if (dataList != null) {
            List<PlanNotificationResponse.NotificationData> notificationDataList = new ArrayList<>();
            for (PlanNotificationResponse.NotificationData data : dataList) {
                // An entry qualifies only if it matches the plan code, has no stored text yet and
                // passes its own OS version check.
                if (data.matchesPlanCode(mainPlanCode) && isNotificationNeeded(data) && data.isOsVersionInRange()) {
                    notificationDataList.add(data);
                }
            }
            if (!notificationDataList.isEmpty()) {
                // The latch is sized before any request starts, so early callbacks cannot release
                // the waiter before every request is counted.
                planLatch = new CountDownLatch(notificationDataList.size());
                for (PlanNotificationResponse.NotificationData data : notificationDataList) {
                    requestPlanData(planNotificationResponse.notificationDomain, data.notificationXml);
                }
            }
        }
        waitForPlanData();
    }

    /**
     * プラン通知XML取得完了ブロードキャストを送信
     */
    private void notifyNotificationDataBroadcast() {
        // Clears the flag set in enqueuePlanNotification so that a later enqueue is accepted
        // again.
        if (getApplicationContext() instanceof DezillaApplication) {
            ((DezillaApplication) getApplicationContext()).setBackgrounded(false);
        }
        // 完了ブロードキャストを送信
        Intent intent = new Intent("complete_get_notification_data");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // ログ
        LogUtil.debug("PlanNotificationService", "notifyNotificationDataBroadcast");
    }

    /**
     * プラン通知情報取得取得実行
     * @param context コンテキスト
     * @param mainResponse 下り電文
     * @param extraAction アクション
     */
    public static void enqueuePlanNotification(@NonNull Context context, @NonNull MainResponse mainResponse, String extraAction) {
        // While the flag is set, further enqueue calls return without work; the guard applies only
        // when the application context is a DezillaApplication.
        if (context.getApplicationContext() instanceof DezillaApplication) {
            DezillaApplication application = (DezillaApplication) context.getApplicationContext();
            if (application.isBackgrounded()) {
                return;
            }
            application.setBackgrounded(true);
        }
        String lineHash = PreferenceUtil.getSelectedLineHash(context);
        String selectLineHash = mainResponse.getLineByHash(lineHash);
        // The selected line must be found, because planCode is read without a null check.
        MainResponse.LineInfo lineInfo = mainResponse.findLine(selectLineHash);
        String mainPlanCode = lineInfo.planCode;

        // パラメータ設定
        Data.Builder builder = new Data.Builder();
        builder.putString("mainPlanCode", mainPlanCode);
        builder.putString("extra_action", extraAction);

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(PlanNotificationWorker.class)
                .setInputData(builder.build());
        // Only above API 30 is the request made expedited; when the expedited quota is used up,
        // RUN_AS_NON_EXPEDITED_WORK_REQUEST lets it run as ordinary work.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        }
        // WorkManager実行
        WorkManager.getInstance(context).enqueue(workRequestBuilder.build());
    }

    /**
     * True when no non-empty text is stored for this XML name; a missing map or key gives null,
     * which TextUtils.isEmpty treats as empty.
     */
    private boolean isNotificationNeeded(@NonNull PlanNotificationResponse.NotificationData notificationData) {
        String data = "";
        LinkedHashMap<String, String> notificationDataList = PreferenceUtil.getNotificationDataList(getApplicationContext());
        if (notificationDataList != null) {
            data = notificationDataList.get(notificationData.notificationXml);
        }
        return TextUtils.isEmpty(data);
    }

    private void waitForPlanData() {
        // Waits up to 30 seconds in doInBackground so the calling thread is not blocked; the await
        // result is ignored, so a timeout continues like completion.
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (planLatch != null) {
                        planLatch.await(30, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // InterruptedExceptionが発生した時の処理
                    LogUtil.error("PlanNotificationService", e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs after the wait ends on any outcome, so the flag reset and the broadcast
                // happen even on a timeout or an interrupt.
                notifyNotificationDataBroadcast();
            }
        };

        mTask.execute();
    }
}
