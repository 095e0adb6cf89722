/*
 * Downloads duplicate data in a WorkManager worker. enqueueDuplicateRequest packs the plan code,
 * remaining capacity and an action into the input data. doWork then either downloads the versioned
 * XML first or goes straight to checkDuplicateUpdate, and both paths end there.
 * checkDuplicateUpdate can start one image download and several message requests, and each of them
 * counts down a shared latch. waitForDuplicateDownloads waits on those latches in an AsyncTask and
 * then sends the local completion broadcast; the saved version, the parsed data and a map from
 * message key to fetched text all live in PreferenceUtil.
 */
package com.lanretix.dezilla.worker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.Document;

/**
 * カウントダウン掲示板情報を取得
 */
public class DuplicateInfoWorker extends Worker {
    /**
     * Created with a count of 1 only when the current capacity is 0.5 or less, and null otherwise,
     * so the waiter skips it. It is counted down once, either by downloadDuplicateImage on every
     * outcome or directly when no version response is saved.
     */
    private CountDownLatch imageLatch;
    /**
     * Created with a count equal to the number of message requests started from
     * checkDuplicateUpdate. It stays null when no message is requested.
     */
    private CountDownLatch messageLatch;

    public DuplicateInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns success for every action, including a missing or unrecognised one, which starts
     * nothing and sends no broadcast.
     */
    @NonNull
    @Override
    public Result doWork() {
        String extraAction = getInputData().getString("extra_action");
        String planCode = getInputData().getString("mainPlanCode");
        String capacity = getInputData().getString("currentCapacity");
        if (TextUtils.equals(extraAction, "complete_request_duplicate_data")) {
            // The saved version response is dereferenced without a null check, so this action
            // needs a version response to have been stored earlier.
            String version = PreferenceUtil.getDuplicateVersionResponse(getApplicationContext()).getLatestVersionNumber();
            requestDuplicateInfo(version, planCode, capacity);
        } else if (TextUtils.equals(extraAction, "complete_request_message_data")) {
            LogUtil.debug("DuplicateInfoService", "Already Get Version Response Today");
            // Skips the XML download and works only from the data response already saved in
            // preferences.
            checkDuplicateUpdate(planCode, capacity);
        }
        return Result.success();
    }

    /**
     * カウントダウン掲示板情報取得完了ブロードキャストを送信
     */
    private void notifyDuplicateDataBroadcast() {
        // 完了ブロードキャストを送信
        Intent intent = new Intent("complete_get_duplicate_data");
        // LocalBroadcastManager delivers only to receivers registered in this app process for this
        // action.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // ログ
        LogUtil.debug("DuplicateInfoService", "getDuplicateDataBroadcast");
    }

    /**
     * カウントダウン掲示板画像取得処理
     * @param fileName ファイル名
     * @param url ダウンロードURL
     */
    private void downloadDuplicateImage(@NonNull String fileName, @NonNull String url) {
        // A file already saved under this name is reused, and the latch is still counted down so
        // the waiter does not sit out its full 30 seconds.
        if (FileUtil.fileExists(getApplicationContext(), fileName)) {
            LogUtil.debug("DuplicateInfoService", "getDuplicateImage: alreadySaved: " + fileName);
            imageLatch.countDown();
            return;
        }
        ImageDownloadUtil.AsyncTaskImageDownload asyncTaskImageDownload = new ImageDownloadUtil.AsyncTaskImageDownload(
                getApplicationContext(), new ImageDownloadUtil.AsyncTaskImageDownload.OnCompleteListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // A null bitmap means the download failed; nothing is saved, so a later run sees
                // no file and tries again.
                if (bitmap != null) {
                    LogUtil.debug("DuplicateInfoService", "getDuplicateImage: successSave: " + fileName);
                    FileUtil.saveBitmap(getApplicationContext(), fileName, bitmap);
                } else {
                    LogUtil.debug("DuplicateInfoService", "getDuplicateImage: failedSave: " + fileName);
                }
                // Counted down on success and on failure, so each call consumes exactly one count.
                imageLatch.countDown();
            }
        });
        asyncTaskImageDownload.execute(url);
    }

    /**
     * カウントダウン掲示板取得処理
     */
    private void requestDuplicateInfo(@NonNull String versionNumber, @NonNull String mainPlanCode, @NonNull String currentCapacity) {
        LogUtil.debug("DuplicateInfoService", "getDuplicateInfo : start");
        // The version number becomes the file name, so version "12" requests app_data/12.xml.
        JsoupHelper.getInstance().getDocument(getApplicationContext(), "https://content.example/app_data/" + versionNumber + ".xml", new JsoupHelper.Listener() {
            @Override
            public void onSuccess(String url, Document document, String encoding) {
                DuplicateResponse duplicateResponse = new DuplicateResponse();
                // If parsing fails, the saved data response and message map stay as they were, and
                // the check below runs on the old data.
                if (duplicateResponse.parseDocument(document)) {
                    PreferenceUtil.setDuplicateDataResponse(getApplicationContext(), duplicateResponse);

                    // Prunes the saved message texts to keys still used by the new data table or
                    // by its first base entry. For example, saved keys {a, b, c}, with the table
                    // using a and the base entry using c, leave {a, c}.
                    Map<String, String> messageDataList = PreferenceUtil.getMessageDataList(getApplicationContext());
                    Map<String, String> updateMessageDataList = new HashMap<>();
                    List<DuplicateResponse.DuplicateData> dataTable = duplicateResponse.mDataTable;
                    List<DuplicateResponse.DuplicateData> baseDataTable = duplicateResponse.mBaseDataTable;
                    if (messageDataList != null) {
                        Set<String> keys = messageDataList.keySet();
                        for (String key : keys) {
                            if (dataTable != null) {
                                for (DuplicateResponse.DuplicateData data : dataTable) {
                                    if (TextUtils.equals(key, data.mMessageData)) {
                                        updateMessageDataList.put(key, messageDataList.get(key));
                                    }
                                }
                            }
                            // Only the first base entry counts, matching how checkDuplicateUpdate
                            // uses the base table.
                            if (baseDataTable != null && !baseDataTable.isEmpty() && TextUtils.equals(key, baseDataTable.get(0).mMessageData)) {
                                updateMessageDataList.put(key, messageDataList.get(key));
                            }
                        }
                        LogUtil.info("DuplicateInfoService", "getDuplicateInfo: messageDataList: " + messageDataList.toString());
                        LogUtil.info("DuplicateInfoService", "getDuplicateInfo: updateMessageDataList: " + updateMessageDataList.toString());
                    }
                    // When no map was saved before, an empty map is stored.
                    PreferenceUtil.setMessageDataList(getApplicationContext(), updateMessageDataList);
                }
                // Both success and failure go on to the check, so the completion broadcast is sent
                // either way.
                checkDuplicateUpdate(mainPlanCode, currentCapacity);
            }

            @Override
            public void onFailure(String url, String message) {
                LogUtil.debug("DuplicateInfoService", "getDuplicateInfo: onErrorResponse");
                checkDuplicateUpdate(mainPlanCode, currentCapacity);
            }
        });
    }

    /**
     * カウントダウン掲示板メッセージ取得処理
     * @param messageUrl メッセージURL
     * @param messageData メッセージデータ
     */
    private void requestMessageData(@NonNull String messageUrl, @NonNull String messageData) {
        // Counting down on empty input keeps the latch, sized from the request list, able to reach
        // zero.
        if (TextUtils.isEmpty(messageUrl) || TextUtils.isEmpty(messageData)) {
            messageLatch.countDown();
            return;
        }
        // The message URL acts as a prefix and the message key is appended to it.
        String url = messageUrl + messageData;

        JsoupHelper.getInstance().get(getApplicationContext(), url, new JsoupHelper.Listener2() {
            @Override
            public void onSuccess(String url, String data) {
                if (!TextUtils.isEmpty(data)) {
                    // Re-read at callback time so that texts stored by other finished requests are
                    // kept when the map is written back.
                    Map<String, String> messageDataList = PreferenceUtil.getMessageDataList(getApplicationContext());
                    if (messageDataList == null) {
                        messageDataList = new HashMap<>();
                    }
                    // This is the same key that isDuplicateNeeded looks up, so a stored non-empty
                    // text stops this message from being fetched again.
                    messageDataList.put(messageData, data);
                    PreferenceUtil.setMessageDataList(getApplicationContext(), messageDataList);
                }
                messageLatch.countDown();
            }

            @Override
            public void onFailure() {
                LogUtil.debug("DuplicateInfoService", "getMessageData: onErrorResponse");
                messageLatch.countDown();
            }
        });
    }

    /**
     * カウントダウン掲示板の画像・メッセージ取得処理
     * @param mainPlanCode 基本料金プランコード
     * @param currentCapacity 現在容量
     */
    private void checkDuplicateUpdate(@NonNull String mainPlanCode, @NonNull String currentCapacity) {
        // currentCapacity must parse as a decimal, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal currCapacity = new BigDecimal(currentCapacity);
        BigDecimal standardCapacity = new BigDecimal("0.5");
        // For example, 0.3 and 0.5 start the image download, while 0.6 does not.
        if (currCapacity.compareTo(standardCapacity) <= 0) {
            // 現在容量が0.5以下の場合、カウントダウン掲示板画像をダウンロードする
            imageLatch = new CountDownLatch(1);
            VersionResponse versionResponse = PreferenceUtil.getDuplicateVersionResponse(getApplicationContext());
            // With no saved version response, the latch is counted down at once.
            if (versionResponse != null) {
                downloadDuplicateImage(versionResponse.getFileName(), versionResponse.getUrl());
            } else {
                imageLatch.countDown();
            }
        }

        // 保存済みのカウントダウン掲示板情報を取得
        DuplicateResponse duplicateResponse = PreferenceUtil.getDuplicateDataResponse(getApplicationContext());
        // With no saved data response both tables stay null, and only the image, if any, is waited
        // for.
        List<DuplicateResponse.DuplicateData> dataTable = null;
        if (duplicateResponse != null) {
            dataTable = duplicateResponse.mDataTable;
        }
        List<DuplicateResponse.DuplicateData> baseDataTable = null;
        if (duplicateResponse != null) {
            baseDataTable = duplicateResponse.mBaseDataTable;
        }
        boolean existPlanCode = false;
        if (dataTable != null) {
            List<DuplicateResponse.DuplicateData> requestList = new ArrayList<>();
            for (DuplicateResponse.DuplicateData data : dataTable) {
                // existPlanCode is set for any entry matching the plan code, even one not
                // requested, so the base entry is used only when no table entry matches the plan
                // at all.
                if (data.matchesPlanCode(mainPlanCode)) {
                    // The width added to the max or target capacity in isInVersionRange.
                    BigDecimal version = new BigDecimal("0.5");
                    if (isInVersionRange(currCapacity, version, data.mTargetCapacity, data.mMaxCapacity, data.mMinimumCapacity) && isDuplicateNeeded(data.mPushIds, data.mMessageData)) {
                        requestList.add(data);
                    }
                    existPlanCode = true;
                }
            }
            if (!requestList.isEmpty()) {
                // The latch is sized before any request starts, so callbacks that count down at
                // once cannot release the waiter before every request is counted.
                messageLatch = new CountDownLatch(requestList.size());
                for (DuplicateResponse.DuplicateData data : requestList) {
                    requestMessageData(duplicateResponse.mMessageUrl, data.mMessageData);
                }
            }
        }
        if (baseDataTable != null && !baseDataTable.isEmpty()) {
            DuplicateResponse.DuplicateData data = baseDataTable.get(0);
            // The base entry is the fallback for plans absent from the data table, judged by the
            // same range and duplicate checks.
            if (!existPlanCode && isInVersionRange(currCapacity, new BigDecimal("0.5"), data.mTargetCapacity, data.mMaxCapacity, data.mMinimumCapacity)
                    && isDuplicateNeeded(data.mPushIds, data.mMessageData)) {
                messageLatch = new CountDownLatch(1);
                requestMessageData(duplicateResponse.mMessageUrl, data.mMessageData);
            }
        }
        // Runs whether or not anything was started; null latches are skipped and the broadcast
        // still follows.
        waitForDuplicateDownloads();
    }

    /**
     * 本日既にカウントダウン掲示板のバージョンを取得済みかどうか判定する
     * @return true…取得済み, false…未取得
     */
    public static boolean isCheckedToday(Context context) {
        // True only when the last version update time and the current time format to the same day
        // string.
        String prevDate = DateUtil.formatDateYyyyMmDd(PreferenceUtil.getDuplicateVersionUpdateDate(context));
        String nowDate  = DateUtil.formatDateYyyyMmDd(System.currentTimeMillis());

        return TextUtils.equals(prevDate, nowDate);
    }

    /**
     * 現在容量が対象範囲内かどうか判定する
     * @param currCapacity 現在容量
     * @param version 容量の幅
     * @param target 対象容量
     * @param max 最大容量
     * @param min 最小容量
     * @return true…範囲内, false…範囲内でない
     */
    private boolean isInVersionRange(@NonNull BigDecimal currCapacity, @NonNull BigDecimal version, String target, String max, String min) {
        // Passes either when min < current <= max + width, which needs both max and min, or when
        // target <= current <= target + width. With width 0.5, max "2" and min "1", 2.5 passes
        // while 1 and 2.6 fail; target "3" accepts 3 through 3.5.
        if (!TextUtils.isEmpty(max) && currCapacity.compareTo(new BigDecimal(max).add(version)) <= 0 &&
                !TextUtils.isEmpty(min) && currCapacity.compareTo(new BigDecimal(min)) > 0) {
            // 最小容量より大きく、最大容量＋幅以下
            return true;
        } else if (!TextUtils.isEmpty(target) && currCapacity.compareTo(new BigDecimal(target).add(version)) <= 0 &&
                currCapacity.compareTo(new BigDecimal(target)) >= 0) {
            // 対象容量以上、対象容量＋幅以下
            return true;
        }
        // Reached when neither range applies, including when max, min and target are all empty.
        return false;
    }

    /**
     * カウントダウン掲示板取得を実行
     * @param context コンテキスト
     * @param mainResponse 下り電文
     * @param extraAction アクション
     */
    public static void enqueueDuplicateRequest(@NonNull Context context, @NonNull MainResponse mainResponse, @NonNull String extraAction) {
        LogUtil.info("DuplicateInfoService", "requestDuplicate");

        String lineHash = PreferenceUtil.getSelectedLineHash(context);
        String selectedLineHash = mainResponse.getLineByHash(lineHash);
        // BigDecimal.toString can yield exponent notation, but new BigDecimal parses it back to
        // the same value in checkDuplicateUpdate.
        BigDecimal serviceCapacity = mainResponse.getAvailableData(selectedLineHash, false);
        String currentCapacity = serviceCapacity.toString();
        // The selected line must be found, because planCode is read without a null check.
        MainResponse.LineInfo lineInfo = mainResponse.findLine(selectedLineHash);
        String mainPlanCode = lineInfo.planCode;

        // パラメータ設定
        Data.Builder builder = new Data.Builder();
        builder.putString("mainPlanCode", mainPlanCode);
        builder.putString("currentCapacity", currentCapacity);
        builder.putString("extra_action", extraAction);

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(DuplicateInfoWorker.class)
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
     * プッシュとカウントダウン掲示板の内容が重複していないか判定
     * @return true…重複なし, false…重複あり
     */
    private boolean isDuplicateNeeded(List<String> pushIds, String messageData) {
        // プッシュが受信済みでないかチェックする
        boolean isReceivedPush = false;
        KPPDao kppDao = KPPDao.getInstance(getApplicationContext());
        // pushIds must be non-null. Any id already stored by KPPDao means the content was received
        // as a push, so the message is not fetched.
        for (String pushId : pushIds) {
            if (kppDao.isExistMessage(pushId)) {
                isReceivedPush = true;
                break;
            }
        }
        if (isReceivedPush) {
            return false;
        }

        // 保存済みのメッセージがあるかチェックする
        String message = "";
        // A missing map or key gives null, which TextUtils.isEmpty treats as empty, so the message
        // counts as needed.
        Map<String, String> messageDataList = PreferenceUtil.getMessageDataList(getApplicationContext());
        if (messageDataList != null) {
            message = messageDataList.get(messageData);
        }
        if (TextUtils.isEmpty(message)) {
            return true;
        }
        return false;
    }

    private void waitForDuplicateDownloads() {
        // The wait runs in doInBackground so the calling thread is not blocked. imageLatch and
        // then messageLatch each get up to 30 seconds, so the worst case is about 60 seconds.
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (imageLatch != null) {
                        // The await result is ignored, so a timeout continues just like
                        // completion.
                        imageLatch.await(30, TimeUnit.SECONDS);
                    }
                    if (messageLatch != null) {
                        messageLatch.await(30, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // InterruptedExceptionが発生した時の処理
                    LogUtil.error("DuplicateInfoService", e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs after the wait ends, whether the downloads finished, timed
                // out or were interrupted.
                notifyDuplicateDataBroadcast();
            }
        };

        mTask.execute();
    }
}
