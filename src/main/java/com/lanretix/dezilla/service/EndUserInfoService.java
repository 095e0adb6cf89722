/*
 * Gets the end user's status from the server, stores it, and fetches news when the stored news id
 * differs from the latest one. Each successful status response also asks ActionNotificationService
 * to resend stored actions. The flow runs from enqueueUserInfo to onHandleWork to requestStatus,
 * and then into the status listener. From there it may go on to requestNewsInfo, which saves the
 * news items, records the news id and broadcasts completion. A 401 status produces a local
 * auth-error broadcast instead.
 */
package com.lanretix.dezilla.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceBingo;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.ns.EndUserStatusRequest;
import com.lanretix.dezilla.http.ns.EndUserStatusResponse;
import com.lanretix.dezilla.http.ns.NewsRequest;
import com.lanretix.dezilla.http.ns.NewsResponse;
import com.lanretix.dezilla.http.ns.NsResponse;

import javax.net.ssl.HttpsURLConnection;

/**
 * エンドユーザ情報、およびお知らせ情報
 * 通知処理
 */
public class EndUserInfoService extends JobIntentService {

    /**
     * Tag for every LogUtil call in this service.
     */
    private static final String TAG = EndUserInfoService.class.getSimpleName();


    /**
     * エンドユーザのステータスを取得
     */
    private void requestStatus() {
        // Without a network connection the request is skipped silently: no broadcast and no
        // resend.
        LogUtil.debug(TAG, "requestStatus:");
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            return;
        }
        String amlId = PreferenceBingo.getAmlId(getApplicationContext());
        // The same value that ActionNotificationService uses as its default app version.
        int appVersion = 10691001;

        EndUserStatusRequest request = new EndUserStatusRequest(amlId, appVersion);
        JsoupHelper.getInstance().requestNs(getApplicationContext(), request, new JsoupHelper.NsListener() {
            @Override
            public void onResponse(NsResponse nsResponse) {
                LogUtil.debug(TAG, "requestStatus: onResponse");
                // The 401 check comes first, so an unauthorized response is never saved and does
                // not trigger news or a resend.
                if (nsResponse != null && nsResponse.getStatusCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    sendAuthErrorBroadcast(getApplicationContext());
                } else if (nsResponse instanceof EndUserStatusResponse) {
                    EndUserStatusResponse response = ((EndUserStatusResponse) nsResponse);
                    // The news ids are read after this save, so the comparison sees whatever
                    // saveToPreferences stored.
                    response.saveToPreferences(getApplicationContext());
                    String newsId = PreferenceBingo.getNewsId(getApplicationContext());
                    String currentNewsId = PreferenceBingo.getLatestNewsId(getApplicationContext());
                    // Differing ids start a news fetch from the stored id. Equal ids skip it.
                    if (!TextUtils.equals(newsId, currentNewsId)) {
                        requestNewsInfo(newsId);
                    }
                    // アクションの再送を要求 :
                    ActionNotificationService.enqueueResend(getApplicationContext());
                }
            }
        });
    }

      /**
     * エンドユーザ/お知らせ情報取得完了をBroadcast
     */
    private static void sendCompletionBroadcast(Context context, String action) {
        // Does nothing when the action is empty or there is no context.
        LogUtil.debug(TAG, "notifyCompletion:");
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendAuthErrorBroadcast(Context context) {
        LogUtil.debug(TAG, "notifyError:");
        if (context == null) {
            return;
        }
        // Listeners for this action string are told that the status request was rejected as
        // unauthorized.
        Intent intent = new Intent("ACTION_NOTIFY_SHOW_AUTH_ERROR");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * お知らせ情報を取得
     */
    private void requestNewsInfo(String sinceId) {
        // Without a network connection it returns quietly, leaving the stored news id unchanged,
        // so the next status check tries again.
        LogUtil.debug(TAG, "requestNewsInfo  sinceId : " + sinceId);
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            return;
        }

        NewsRequest request = new NewsRequest(sinceId);
        JsoupHelper.getInstance().requestNs(getApplicationContext(), request, new JsoupHelper.NsListener() {
            @Override
            public void onResponse(NsResponse nsResponse) {
                LogUtil.debug(TAG, "requestNewsInfo  onResponse:");
                // Only a NewsResponse is handled. A null or any other response sends no completion
                // broadcast.
                if (nsResponse instanceof NewsResponse) {
                    NewsResponse.NewsInfoDao.getInstance(getApplicationContext())
                            .saveNews(((NewsResponse) nsResponse).newsItems);
                    // 取得したニュースIDで更新
                    String latestNewsId = PreferenceBingo.getLatestNewsId(getApplicationContext());
                    // Copies the latest id into the stored news id, so later status checks skip
                    // the news fetch until the latest id changes.
                    PreferenceBingo.setNewsId(getApplicationContext(), latestNewsId);
                    sendCompletionBroadcast(getApplicationContext(),
                            "ACTION_NOTIFY_COMPLETE_NS_NEWS_INFO_REQUEST");
                }
            }
        });
    }

    public static void enqueueUserInfo(Context context){
        Intent intent = new Intent(context, EndUserInfoService.class);
        // Uses job id 300. The intent has no action or extras; onHandleWork only checks that it is
        // non-null.
        JobIntentService.enqueueWork(context, EndUserInfoService.class, 300, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        requestStatus();
    }
}
