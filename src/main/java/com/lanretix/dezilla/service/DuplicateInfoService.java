/*
 * Fetches an XML file of duplicate info, keeps the message bodies it refers to in preferences,
 * downloads an image when the selected line's available data is low, and then broadcasts
 * completion. A duplicate request first downloads and saves the XML, pruning cached messages that
 * it no longer lists. A message request skips that download. Both then reach handleDuplicateInfo,
 * which picks the in-range entries whose goods are not held and whose messages are not cached, and
 * starts the downloads. The image and message downloads each count down their own CountDownLatch
 * field. awaitLatches waits on both in an AsyncTask before sending ACTION_DUPLICATE_INFO_COMPLETE
 * through LocalBroadcastManager.
 */
package com.lanretix.dezilla.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.FileUtil;
import com.lanretix.dezilla.common.ImageDownloadUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.DuplicateResponse;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.Document;

/**
 * 重複情報（画像・メッセージ）取得サービス
 */
public class DuplicateInfoService extends JobIntentService {

    /**
     * Tag for every LogUtil call in this service.
     */
    private static final String TAG = "DuplicateInfoService";

    /**
     * Both latches are replaced on each use, the image latch at 1 and the message latch at one per
     * fetch. Every path that starts a download or
     * fetch must count its latch down, or awaitLatches waits the full 30 seconds.
     */
    private CountDownLatch imageLatch;      // 画像
    private CountDownLatch messageLatch;    // メッセージ

    // Intent
    private static final String ACTION_DUPLICATE_INFO_REQUEST = "complete_request_duplicate_data";
    /**
     * Leads straight to handleDuplicateInfo, which works from the XML already saved in
     * preferences.
     */
    private static final String ACTION_MESSAGE_INFO_REQUEST = "complete_request_message_data";
    /**
     * Local broadcast action sent once the latch waits end, whether they finished or timed out.
     */
    private static final String ACTION_DUPLICATE_INFO_COMPLETE = "complete_get_duplicate_data";

    /*
     * 重複情報XMLの取得
     */
    private void fetchDuplicateInfo(final String fileName, final MainResponse response) {
        // Both callbacks end in handleDuplicateInfo. A failed download or parse still processes
        // the previously saved XML and still ends in the completion broadcast.
        LogUtil.debug(TAG, "getDuplicateInfo : start");
        JsoupHelper.getInstance().getDocument(getApplicationContext(), "https://data.example/app_data/" + fileName + ".xml",
                new JsoupHelper.Listener() {
                    @Override
                    public void onFailure(String url, String error) {
                        LogUtil.debug(TAG, "getDuplicateInfo: onErrorResponse");
                        handleDuplicateInfo(response);
                    }

                    @Override
                    public void onSuccess(String url, Document document, String content) {
                        DuplicateResponse duplicateResponse = new DuplicateResponse();
                        // Preferences are changed only when parsing succeeds. Otherwise the saved
                        // XML and the message cache stay as they were.
                        boolean isSuccess = duplicateResponse.parse(document);
                        if (isSuccess){
                            // 成功したらXMLを保存する　失敗したらDL済みを利用する
                            PreferenceUtil.setDuplicateDataResponse(getApplicationContext(), duplicateResponse);
                            // メッセージのデータリストを取得
                            Map<String, String> messageDataList = PreferenceUtil.getMessageDataList(getApplicationContext());
                            // Builds a pruned copy of the message cache. A cached entry is kept
                            // only when its key matches the messageFileName of a dataList entry or
                            // of the first messageList entry. For example, cached keys a, b and c,
                            // with dataList naming a and messageList[0] naming c, leave only a and
                            // c.
                            Map<String, String> updateMessageDataList = new HashMap<>();
                            List<DuplicateResponse.DuplicateData> list = duplicateResponse.dataList;
                            List<DuplicateResponse.DuplicateData> message = duplicateResponse.messageList;
                            // When no cache exists yet, the empty map is saved, which starts a
                            // cache for fetchMessageData to fill.
                            if (messageDataList != null) {
                                for (String dataId : messageDataList.keySet()) {
                                    if (list != null) {
                                        for (DuplicateResponse.DuplicateData data : list) {
                                            if (TextUtils.equals(dataId, data.messageFileName)) {
                                                updateMessageDataList.put(dataId, messageDataList.get(dataId));
                                            }
                                        }
                                    }
                                    // messageも入っていれば残す
                                    if (message != null && !message.isEmpty()) {
                                        String messageDataId = message.get(0).messageFileName;
                                        if (TextUtils.equals(dataId, messageDataId)) {
                                            updateMessageDataList.put(dataId, messageDataList.get(dataId));
                                        }
                                    }
                                }
                                LogUtil.info(TAG, "getDuplicateInfo: messageDataList: " + messageDataList.toString());
                                LogUtil.info(TAG, "getDuplicateInfo: updateMessageDataList: " + updateMessageDataList.toString());
                            }
                            // リスト状態をセーブする
                            PreferenceUtil.setMessageDataList(getApplicationContext(), updateMessageDataList);
                        }
                        handleDuplicateInfo(response);
                    }
                });
    }

    /**
     * メッセージデータ取得
     */
    private void fetchMessageData(final String header, final String fileName) {
        // A missing header or file name still counts the latch down, so one bad entry does not
        // hold awaitLatches for the full 30 seconds.
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(fileName)) {
            messageLatch.countDown();
            return;
        }
        // The message URL is the XML's messageUrlHeader followed directly by the file name, with
        // no separator added.
        final String url = header + fileName;
        JsoupHelper.getInstance().get(getApplicationContext(), url, new JsoupHelper.Listener2() {
            @Override
            public void onFailure() {
                LogUtil.debug(TAG, "getMessageData: onErrorResponse");
                messageLatch.countDown();
            }

            @Override
            public void onSuccess(String requestUrl, String content) {
                // TODO:エラー判定必要？
                if (!TextUtils.isEmpty(content)) {
                    Map<String, String> messageMap = PreferenceUtil.getMessageDataList(getApplicationContext());
                    if (messageMap == null) {
                        messageMap = new HashMap<>();
                    }
                    messageMap.put(fileName, content);
                    PreferenceUtil.setMessageDataList(getApplicationContext(), messageMap);
                }
                // Counts down on success and on failure alike, so the latch reaches zero once
                // every fetch has replied.
                messageLatch.countDown();
            }
        });
    }


    /**
     * 画像取得
     */
    private void downloadImage(final String fileName, final String url) {
        // A file already on disk counts as done, so each image name is downloaded only once.
        if (FileUtil.exists(getApplicationContext(), fileName)) {
            LogUtil.debug(TAG, "getDuplicateImage: alreadySaved: " + fileName);
            imageLatch.countDown();
        } else {
            // load image
            final ImageDownloadUtil.AsyncTaskImageDownload task = new ImageDownloadUtil.AsyncTaskImageDownload(getApplication(), new ImageDownloadUtil.AsyncTaskImageDownload.OnCompleteListener() {
                @Override
                public void onComplete(Bitmap result) {
                    if (result != null) {
                        LogUtil.debug(TAG, "getDuplicateImage: successSave: " + fileName);
                        FileUtil.saveBitmap(getApplicationContext(), fileName, result);
                    } else {
                        LogUtil.debug(TAG, "getDuplicateImage: failedSave: " + fileName);
                    }
                    imageLatch.countDown();
                }
            });
            task.execute(url);
        }
    }
    private void broadcastDuplicateDataComplete() {
        Intent intent = new Intent(ACTION_DUPLICATE_INFO_COMPLETE);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        LogUtil.debug(TAG, "getDuplicateDataBroadcast");
    }

    /**
     * Both timestamps pass through DateUtil.formatDate, so this returns true when the stored
     * update time and now format to the same string.
     */
    public static boolean isCheckedToday(Context context){
        String saveTime = DateUtil.formatDate(PreferenceUtil.getDuplicateVersionUpdateDate(context));
        String startTime = DateUtil.formatDate(System.currentTimeMillis());

        return TextUtils.equals(saveTime, startTime);
    }

    /**
     * Returns true in two cases. The first is when nowPt is at most start plus epsilon and greater
     * than end. The second is when nowPt is between until and until plus epsilon, both ends
     * included. For example, with epsilon 0.5, start "2" and end "1", 2.3 passes because 2.3 ≤ 2.5
     * and 2.3 > 1. 2.6 fails that test, but passes with until "2.4" because 2.4 ≤ 2.6 ≤ 2.9. An
     * empty string skips its test; non-numeric text makes the BigDecimal constructor throw.
     */
    private boolean isInRange(final BigDecimal nowPt, final BigDecimal epsilon, String untilText, String startText, String endText){
        // startText + epsilon 以下かつ endText より大きい場合
        if (!TextUtils.isEmpty(startText) && nowPt.compareTo(new BigDecimal(startText).add(epsilon)) <= 0
                && !TextUtils.isEmpty(endText) && nowPt.compareTo(new BigDecimal(endText)) > 0) {
            return true;
        }
        // untilText 以上かつ untilText + epsilon 以下の場合
        return !TextUtils.isEmpty(untilText) && nowPt.compareTo(new BigDecimal(untilText).add(epsilon)) <= 0
                && nowPt.compareTo(new BigDecimal(untilText)) >= 0;
    }

    private void handleDuplicateInfo(final MainResponse response) {

        // 選択中の回線を取得
        String msisdn = response.getLineByHash(PreferenceUtil.getSelectedLineHash(getApplicationContext()));

        BigDecimal pointData = response.getAvailableData(msisdn, false);

        // lineInfo.lineType is read for each dataList entry, so a line that findLine does not
        // resolve fails there.
        MainResponse.LineInfo lineInfo = response.findLine(msisdn);

        // 0.5以下の場合のみ画像を取得する
        if (pointData.compareTo(new BigDecimal("0.5")) <= 0) {

            // When no saved VersionResponse exists, the latch is counted down at once.
            imageLatch = new CountDownLatch(1);

            VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(getApplicationContext());
            if (version != null) {
                String imageFileName = version.getImageFileName();
                String imageFileUrl = version.getImageUrl();
                downloadImage(imageFileName, imageFileUrl);
            } else {
                imageLatch.countDown();
            }
        }

        // The same 0.5 serves as the epsilon in every isInRange call below.
        final BigDecimal point = new BigDecimal("0.5");

        // 保存されているXMLからデータを取得
        DuplicateResponse duplicateResponse = PreferenceUtil.getDuplicateDataResponse(getApplicationContext());
        List<DuplicateResponse.DuplicateData> dataList = null;
        List<DuplicateResponse.DuplicateData> messageList = null;
        if (duplicateResponse != null) {
            dataList = duplicateResponse.dataList;
            messageList = duplicateResponse.messageList;
        }

        // isList becomes true as soon as any entry targets the line type, even when that entry is
        // out of range or its message is already cached. In that case the messageList fallback
        // below is skipped.
        boolean isList = false;
        List<DuplicateResponse.DuplicateData> fetchList = new ArrayList<>();

        if (dataList != null) {
            for (DuplicateResponse.DuplicateData data : dataList) {
                if (data.isTarget(lineInfo.lineType)) {
                    if (isInRange(pointData, point, data.until, data.start, data.end)) {
                        // メッセージ取得の要否を判定
                        if (isMessageNeeded(data.goodsList, data.messageFileName)) {
                            fetchList.add(data);
                        }
                    }
                    isList = true;
                }
            }
        }

        // The latch count equals the number of fetches started, and each fetchMessageData call
        // counts it down exactly once.
        if (!fetchList.isEmpty()) {
            // メッセージ取得CountDownLatchを用意
            messageLatch = new CountDownLatch(fetchList.size());

            // メッセージ取得
            for (DuplicateResponse.DuplicateData data : fetchList) {
                fetchMessageData(duplicateResponse.messageUrlHeader, data.messageFileName);
            }
        }

        // 対象データがない場合はmessageListの先頭を使用
        if (messageList != null && !messageList.isEmpty() && isList == false) {
            DuplicateResponse.DuplicateData data = messageList.get(0);
            if (isInRange(pointData, point, data.until, data.start, data.end)) {
                // メッセージ取得の要否を判定
                if (isMessageNeeded(data.goodsList, data.messageFileName)) {
                    // メッセージ取得CountDownLatchを用意
                    messageLatch = new CountDownLatch(1);

                    // メッセージ取得
                    fetchMessageData(duplicateResponse.messageUrlHeader, data.messageFileName);
                }
            }
        }

        // AsyncTaskで待つ
        awaitLatches();
    }


    /**
     * 重複情報XMLの取得を開始
     */
    public static void enqueueDuplicateRequest(Context context, MainResponse response){
        // Uses job id 100. The MainResponse travels as a parcelable extra under "mainResponse",
        // which onHandleWork reads back.
        Intent intent = new Intent(context, DuplicateInfoService.class);
        intent.setAction(ACTION_DUPLICATE_INFO_REQUEST);
        intent.putExtra("mainResponse", response);
        JobIntentService.enqueueWork(context, DuplicateInfoService.class, 100,  intent);
    }

    /**
     * 保存済みの重複情報からメッセージ取得を開始
     */
    public static void enqueueMessageRequest(Context context, MainResponse response){
        // Same job id and extra as the duplicate request. Only the action differs, and it makes
        // onHandleWork skip the XML download.
        Intent intent = new Intent(context, DuplicateInfoService.class);
        intent.setAction(ACTION_MESSAGE_INFO_REQUEST);
        intent.putExtra("mainResponse", response);
        JobIntentService.enqueueWork(context, DuplicateInfoService.class, 100,  intent);
    }

    /**
     * Holding any listed goods code in KPPDao means no message is needed. Otherwise a message is
     * needed when the cache has no entry, or an empty one, for that file name. For example, goods
     * none held and cache {x: "body"} give false for x and true for y.
     */
    private boolean isMessageNeeded(List<String> goodsList, String messageFileName) {

        // 1.対象商品を保持していれば終了
        KPPDao dao = KPPDao.getInstance(getApplicationContext());
        for (String goodsCode : goodsList) {
            if (dao.hasGoods(goodsCode)) {
                return false;
            }
        }

        // 2.メッセージ取得済み（プリファレンスでの保持）可否と判定
        Map<String, String> messageDataList = PreferenceUtil.getMessageDataList(getApplicationContext());
        // With no cache at all, the empty string makes the result true.
        String data = messageDataList != null ? messageDataList.get(messageFileName) : "";
        return TextUtils.isEmpty(data);
    }

    /**
     * CountDownLatch待ち用Task
     */
    private void awaitLatches() {
        // The image latch is awaited first and then the message latch, each for up to 30 seconds,
        // so the total wait can reach 60 seconds. onPostExecute broadcasts completion even after a
        // timeout or an interrupt.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (imageLatch != null) {
                        imageLatch.await(30L, TimeUnit.SECONDS);
                    }
                    if (messageLatch != null) {
                        messageLatch.await(30L, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                broadcastDuplicateDataComplete();
            }
        }.execute();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null){
            return;
        }
        String action = intent.getAction();
        // レスポンスを取得
        MainResponse response = intent.getParcelableExtra("mainResponse");
        if (TextUtils.equals(action, ACTION_DUPLICATE_INFO_REQUEST)){
            // The XML file name comes from the VersionResponse saved in preferences, and this path
            // requires that one already exists.
            String fileName = PreferenceUtil.getDuplicateVersionResponse(getApplicationContext()).getDuplicateFileName();
            fetchDuplicateInfo(fileName, response);
        } else if (TextUtils.equals(action, ACTION_MESSAGE_INFO_REQUEST)){
            LogUtil.debug(TAG, "Already Get Version Response Today");
            handleDuplicateInfo(response);
        }
    }


}
