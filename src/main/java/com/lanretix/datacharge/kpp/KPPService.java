/*
 * Handles push-message work queued to a JobIntentService, and onHandleWork picks one of two paths
 * from the intent action. For "kpp_received" and "opo_received", handleReceivedKpp checks the
 * privacy-policy preference and drops serial IDs already seen within 24 hours. It then shows a
 * notification, replaces the stored KPPDao record, reports any OPO result, refreshes the badge and
 * sends a local broadcast. For "get_inconmlete_message", queued by enqueueIncompleteMessages, each
 * listed record is loaded, its message is requested over JsoupHelper and the result is saved and
 * broadcast. The serial-ID history is kept in preferences as one JSON object and rewritten on
 * every check.
 */
package com.lanretix.datacharge.kpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.ShortcutBadgerUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.PushGetMessageRequest;
import com.lanretix.dezilla.http.cps.PushGetMessageResponse;
import com.lanretix.dezilla.service.ActionNotificationService;
import com.lanretix.dezilla.service.OpoResultReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KPPService extends JobIntentService {

    /**
     * Used on API 31 and later so a notification tap opens MainActivity directly. Extras are not
     * part of PendingIntent equality, so the per-notification request code keeps
     * FLAG_UPDATE_CURRENT from overwriting another notification's IDs. API 31 requires a
     * mutability flag, and this one passes FLAG_MUTABLE.
     */
    @RequiresApi(api = 31)
    private PendingIntent createInformationIntent(int notifyId, @NonNull KPPDto dto, boolean isOpo) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.lanretix.datacharge.action.show_information");
        intent.putExtra("extra_information_push_id", dto.pushId);
        intent.putExtra("extra_information_info_id", dto.infoId);
        intent.putExtra("extra_information_push_type", dto.getType());
        intent.putExtra("isOpo", isOpo);
        return PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null only when a non-empty serial was already seen. A missing or empty serial skips
     * the duplicate check, so such pushes are never filtered.
     */
    private KPPDto getDtoFromIntent(Intent intent) {
        final String serial = intent.getStringExtra("KPPSerialID");
        LogUtil.debug("KPPService", "receivedKpp: getDto: KPPSerialID=" + serial);
        // 24時間以内に同じシリアルIDを受信済みの場合は null
        if (!TextUtils.isEmpty(serial) && !markSerialIfNew(serial)) {
            return null;
        }

        intent.getStringExtra("pushId");
        return new KPPDto(intent);
    }

    /**
     * 受信したシリアルIDの履歴を過去24時間分保持する
     * 過去24時間以内に同じシリアルIDを受信済みの場合は false を返す
     */
    private boolean markSerialIfNew(String serialNo) {
        boolean isNew = true;
        long now = System.currentTimeMillis();

        Map<String, Long> map = new HashMap<>();
        String json = PreferenceUtil.getKppSerialIds(this);
        if (json != null) { // 過去のシリアルIDリストを取得
            try {
                long baseTime = now - DateUtils.DAY_IN_MILLIS;
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String s = it.next();
                    long time = jsonObject.getLong(s);
                    // The comparison is strict, so an entry exactly 24 hours old counts as
                    // expired.
                    if (time > baseTime) { // 過去24時間以内
                        if (TextUtils.equals(serialNo, s)) {
                            isNew = false;
                        }
                        map.put(s, time);
                    }
                }
            } catch (JSONException e) {
                LogUtil.debug("KPPService", "isNew:" + e.getMessage());
            }
        }
        if (isNew) {
            map.put(serialNo, now);
        }
        // Written back even for a duplicate, so the pruned map is saved.
        PreferenceUtil.setKppSerialIds(this, new JSONObject(map).toString());

        return isNew;
    }

    /**
     * The serial is recorded by getDtoFromIntent before the pushId/password check. A push that
     * fails that check still blocks later copies for 24 hours.
     */
    private void handleReceivedKpp(Intent intent, String action) {
        if (!PreferenceUtil.getPrivacyPolicy(getApplicationContext())) {
            return;
        }

        KPPDto dto = getDtoFromIntent(intent);
        final String popup = intent.getStringExtra("popup");
        final String soundFlag = intent.getStringExtra("soundFlag");
        final String vibeFlag = intent.getStringExtra("vibeFlag");
        LogUtil.debug("KPPService", "receivedKpp: popup=" + popup);
        LogUtil.debug("KPPService", "receivedKpp: soundFlag=" + soundFlag);
        LogUtil.debug("KPPService", "receivedKpp: vibeFlag=" + vibeFlag);
        if (dto == null) { // 同じシリアルIDで受信済み、通知しない
            return;
        }
        // Without both pushId and password, nothing is notified, stored, reported or broadcast.
        if (!TextUtils.isEmpty(dto.pushId) && !TextUtils.isEmpty(dto.password)) {
            // A missing flag or "0" means the feature is on. For example, soundFlag "1" gives
            // withSound false and vibeFlag null gives withVibrator true.
            showNotification(dto, popup, soundFlag == null || TextUtils.equals(soundFlag, "0"),
                    vibeFlag == null || TextUtils.equals(vibeFlag, "0"), action);

            if (KPPDao.getInstance(getApplicationContext()).find(dto.pushId, dto.infoId) != null) {
                // 同じpushId/infoIdの情報を削除
                KPPDao.getInstance(getApplicationContext()).delete(dto.pushId, dto.infoId);
            }

            // The save runs whether or not an older record for the same pushId/infoId was found
            // and deleted.
            KPPDao.getInstance(getApplicationContext()).save(dto);

            // Only OPO pushes report. permission is true only when extra "f" is exactly "1", and
            // no report is sent when result code "a" is empty.
            if (TextUtils.equals(action, "opo_received")) {
                String resultCode = intent.getStringExtra("a");
                long receiveTime = intent.getLongExtra("receiveTime", 0L);
                boolean permission = TextUtils.equals(intent.getStringExtra("f"), "1");
                boolean isOpoEnabled = PreferenceUtil.getNotification(getApplicationContext());
                if (!TextUtils.isEmpty(resultCode)) {
                    OpoResultReportService.report(getApplicationContext(), resultCode, receiveTime, permission, isOpoEnabled, true);
                }
            }

            // The badge update and broadcast come after the save.
            ShortcutBadgerUtil.updateBadge(getApplicationContext(), true);

            sendLocalBroadcast("kpp_push_received");
        }
    }

    private void sendLocalBroadcast(String action) {
        Intent message = new Intent(action);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(message);
    }

    /**
     * The popup text is both the content text and the ticker. When the notification preference is
     * off, the method returns before a request code is taken, but the caller still saves the
     * record.
     */
    private void showNotification(KPPDto dto, String text, boolean withSound, boolean withVibrator, String action) {
        int defaultType = 0;
        if (withSound) {
            defaultType |= Notification.DEFAULT_SOUND;
        }
        if (!PreferenceUtil.getNotification(getApplicationContext())) {
            return;
        }
        Intent intent = new Intent(this, NotificationService.class);
        intent.setAction("selected_notification");
        intent.putExtra("pushId", dto.pushId);
        intent.putExtra("infoId", dto.infoId);
        boolean isOpo = TextUtils.equals(action, "opo_received");
        intent.putExtra("isOpo", isOpo);

        // One fresh code serves as both the PendingIntent request code and the notification ID
        // under tag "KPPService", so each push gets its own notification.
        int notifyId = PreferenceUtil.nextPendingIntentRequestCode(getApplicationContext());

        PendingIntent pendingIntent;
        // Below API 31 a tap starts NotificationService with "selected_notification". From API 31
        // on, it opens MainActivity through createInformationIntent.
        if (Build.VERSION.SDK_INT < 31) {
            pendingIntent = PendingIntent.getService(this, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = createInformationIntent(notifyId, dto, isOpo);
        }

        Notification notification;
        // On O and later the builder sets neither sound nor vibration defaults, so withSound and
        // withVibrator only take effect on the pre-O branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this,
                    "data_charge_channel_id_notification");
            builder.setContentTitle(getString(R.string.app_name)).setContentText(text).setTicker(text)
                    .setSmallIcon(R.drawable.ic_stat_notify).setAutoCancel(true).setContentIntent(pendingIntent);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name)).setContentText(text).setTicker(text)
                    .setSmallIcon(R.drawable.ic_stat_notify).setAutoCancel(true).setContentIntent(pendingIntent);
            if (withVibrator) {
                defaultType |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaultType);
            notification = builder.build();
        }

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify("KPPService", notifyId, notification);

    }

    /**
     * Returns without queuing if any argument is null. JobIntentService expects the same job ID
     * for all work on one service class, and 900 is used here. The ArrayList goes in as a
     * Serializable extra and is read back under the same key.
     */
    public static void enqueueIncompleteMessages(Context context, String selectedLine, ArrayList<KPPDto.KeyInfo> keyList) {
        if (context == null || selectedLine == null || keyList == null)
            return;
        Intent intent = new Intent(context, KPPService.class);
        intent.setAction("get_inconmlete_message");
        intent.putExtra("extra_selected_line", selectedLine);
        intent.putExtra("extra_push_id_list", keyList);
        JobIntentService.enqueueWork(context, KPPService.class, 900, intent);
    }

    /**
     * Sends one request per key, with lineId on both the record and the request set to the
     * selected line. Each callback invocation sends its own success or failure broadcast, so
     * listeners can get one per key.
     */
    private void fetchIncompletePushMessages(Intent intent) {
        ArrayList<KPPDto.KeyInfo> keyList = (ArrayList<KPPDto.KeyInfo>) intent.getSerializableExtra("extra_push_id_list");
        String selectedLine = intent.getStringExtra("extra_selected_line");
        for (KPPDto.KeyInfo it: keyList) {
            final KPPDto dto = KPPDao.getInstance(getApplicationContext()).find(it.pushId, it.infoId);
            dto.lineId = selectedLine;
            final String pushId = dto.pushId;
            final String infoId = dto.infoId;
            final String password = dto.password;
            final String lineId = selectedLine;
            PushGetMessageRequest request = new PushGetMessageRequest(lineId, pushId, password, infoId);
            JsoupHelper.getInstance().sendCpsRequest(getApplicationContext(), request, new JsoupHelper.Listener3() {
                @Override
                public void onResult(CpsResponse response) {
                    // On success the response is attached to the record and saved before the
                    // broadcast. A GIFT-type record also triggers the gift notification.
                    if (response instanceof PushGetMessageResponse && response.isSuccess()) {
                        dto.pushMessage = (PushGetMessageResponse) response;
                        KPPDao.getInstance(getApplicationContext()).save(dto);
                        sendLocalBroadcast("complete_get_push_message");
                        if (dto.getType().equals(KPPDto.TYPE.GIFT)) {
                            ActionNotificationService.notifyGift(getApplicationContext());
                        }
                    } else {
                        sendLocalBroadcast("failed_get_push_message");
                    }
                }
            });
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        LogUtil.debug("KPPService", "onHandleIntent: intent=" + intent);
        if (intent.getAction() == null)
            return;

        final String action = intent.getAction();
        if (TextUtils.equals(action, "kpp_received")
                || TextUtils.equals(action, "opo_received")) {
            handleReceivedKpp(intent, action);
        } else if (TextUtils.equals(action, "get_inconmlete_message")) {
            fetchIncompletePushMessages(intent);
        }
    }
}
