/*
 * Tracks whether the active data SIM is on a 5G network with a listed operator code, and runs a
 * five-state debounce machine that reports its moves to a DetectionListener. start first checks
 * SDK level, permission, plan and a preference. It then binds a per-subscription TelephonyManager,
 * listens for data-subscription and display-info changes that refresh the cached override and
 * network types, and posts a poll to the main-looper handler every second. Each poll combines the
 * cached type with the operator code into one 5G flag and feeds it to stateTransition, which
 * changes state only after the flag has held long enough. stop undoes the registrations but leaves
 * the machine's state in place.
 */
package com.lanretix.dezilla.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.util.Objects;

/**
 * 5G検出管理クラス
 */
public class Detection5gManager {

    /**
     * 5G検出状態
     */
    // 未検出
    private final static int STATUS_NONE = 0;

    // 5G検出:候補
    private final static int STATUS_CANDIDATE = 1;

    // 5G/非5G判定中
    private final static int STATUS_LOST2 = 2;

    // 5G:確定
    private final static int STATUS_CONFIRMED = 3;

    // 非5G:解除確定
    private final static int STATUS_FALLEN_BACK = 4;


    /**
     * ログ用のタグ文字列
     */
    private final String tag = Detection5gManager.class.getSimpleName();

    /**
     * ポーリング間隔(ミリ秒)
     */
    private final int pollIntervalMs = 1000;

    /**
     * 5G検出　通信事業者コードリスト
     */
    private final String[] operatorCodes5g = new String[] {
            "44050", "44051", "44054"
    };

    /**
     * 状態別のdelay
     */
    private int state0DelaySec = 1;
    /**
     * Milliseconds, unlike the *Sec fields that stateTransition multiplies by 1000; no code
     * assigns it, so it stays 0 and the STATUS_CANDIDATE check passes on the first poll in that
     * state.
     */
    private int state1DelayMs;
    /**
     * Seconds that on5g must hold in STATUS_LOST2 before moving to STATUS_CONFIRMED.
     */
    private int state2DelaySec = 2;
    /**
     * Seconds that non-5G readings must hold in STATUS_CONFIRMED before dropping back to
     * STATUS_LOST2.
     */
    private int state3DelaySec = 2;
    /**
     * Milliseconds, left at 0, so STATUS_FALLEN_BACK returns to STATUS_NONE on its first poll.
     */
    private int state4DelayMs;

    /**
     * Seconds of non-5G readings in STATUS_LOST2 before moving to STATUS_FALLEN_BACK; the
     * constructor replaces the default 8 with the stored icon5g setting when one exists.
     */
    private int fallbackDelaySec = 8;
    private int spare = 0;


    private final boolean[] supported5gTable = new boolean[] {
        false, false, true, true, true,
        true, true, true, true, true,
        false, true, true, true, false,
        false, false, false, false, false,
        false, false, false, false, false,
        false, false
    };

    /**
     * Consecutive polls with on5g true or false. A streak's start time is recorded when its
     * counter is 0, and each transition leaves both counters at 0, so the next state's timer
     * starts fresh.
     */
    private int keep5gCounter = 0;
    private int keep4gCounter = 0;

    /**
     * 現在の状態
     */
    private int currentStatus = STATUS_NONE;

    /**
     * Set false only when a cellular network reports NET_CAPABILITY_TEMPORARILY_NOT_METERED on API
     * 30 or later; onAvailable and onLost both set it true.
     */
    private boolean networkAvailable = true;

    /**
     * 動作中状態
     */
    private boolean running = false;
    private boolean manualOverride;

    /**
     * 5G/非5Gの継続開始時刻
     */
    private long candidateSinceMs;
    /**
     * Start time of the current non-5G streak, taken on the first poll of that streak.
     */
    private long fallbackSinceMs;

    /**
     * 取得情報の状態保持
     */
    @SuppressLint("InlinedApi")

    private int overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;
    /**
     * Cached from the last display-info callback and reset to UNKNOWN when the data subscription
     * becomes invalid; read by isOverride5g.
     */
    private int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    /**
     * Last data subscription id seen, so repeat callbacks for the same SIM cause no rebinding.
     */
    private int activeSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;



    /**
     * TelephonyManager bound to the watched subscription, or null when there is none; display-info
     * listening and the operator check both go through it.
     */
    private TelephonyManager subTelephony;
    private final TelephonyManager telephonyManager;
    private final DetectionListener listener;
    private final Handler handler;
    private final ConnectivityManager.NetworkCallback networkCallback;



    /**
     * 監視するSIMのSubscriptionIdの変化
     */
    private final PhoneStateListener subIdListener = new PhoneStateListener() {

        @RequiresApi(api = Build.VERSION_CODES.R)
        @Override
        public void onActiveDataSubscriptionIdChanged(int subId) {
            LogUtil.d(tag, "onActiveDataSubscriptionIdChanged: subId=" + subId);

            if (activeSubId != subId) {
                activeSubId = subId;

                // Unregister from the old bound manager before setSubscription replaces it;
                // otherwise the listener would stay attached to the previous SIM with no reference
                // left to remove it.
                stopDisplayInfo();
                setSubscription(subId);
                listenDisplayInfo();

                // With no SIM bound, listenDisplayInfo registered nothing, so the cached types are
                // cleared rather than keeping the previous SIM's values, and isOverride5g then
                // returns false.
                if (SubscriptionManager.INVALID_SUBSCRIPTION_ID == subId) {
                    overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;
                    networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                }
            }
        }
    };

    /**
     * LTE-A/5GのoverrideNetworkTypeを監視
     */
    private final PhoneStateListener displayInfoListener = new PhoneStateListener() {

        @RequiresApi(api = Build.VERSION_CODES.R)
        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo info) {

            // The label feeds only the log line; types not listed leave it empty.
            String str = "";
            switch (info.getOverrideNetworkType()) {
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE:
                    str = "NONE";
                    break;
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA:
                    str = "LTE-CA";
                    break;
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO:
                    str = "LTE-ADV-PRO";
                    break;
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
                    str = "NR-NSA";
                    break;
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
                    str = "NR-NSA-MMWAVE";
                    break;
                case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED:
                    str = "NR-ADVANCED";
                    break;
            }

            // Both values are only cached here; the next poll evaluates them.
            overrideNetworkType = info.getOverrideNetworkType();
            networkType = info.getNetworkType();

            LogUtil.d(tag, "onDisplayInfoChanged: overrideNetworkType="
                    + str + ", networkType=" + networkType);
        }
    };

    /**
     * Called from stateTransition: onCandidate on NONE to CANDIDATE, onConfirmed on CANDIDATE to
     * LOST2 and on CONFIRMED to LOST2, onLost2 on LOST2 to CONFIRMED, onReset on LOST2 to
     * FALLEN_BACK, and onFallback on FALLEN_BACK to NONE.
     */
    public interface DetectionListener {
        void onCandidate();

        void onLost2();

        void onConfirmed();

        void onFallback();

        void onReset();

    }



    /**
     * Constructor
     * @param context
     * @param listener
     */
    public Detection5gManager(final Context context, final DetectionListener listener) {
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LogUtil.d(tag, "onAvailable");
                networkAvailable = true;
            }
            @Override
            public void onCapabilitiesChanged(@NonNull Network network, NetworkCapabilities networkCapabilities) {
                LogUtil.d(tag, "onCapabilitiesChanged");
                // Only cellular networks change the flag; capability updates from other transports
                // are ignored.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        networkAvailable = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
                    } else {
                        networkAvailable = true;
                    }
                }
            }
            @Override
            public void onLost(Network network) {
                LogUtil.d(tag, "onLost");
                networkAvailable = true;
            }
        };
        // Main-looper handler, so polling, every state change and every listener callback run on
        // the main thread.
        this.handler = new Handler(Looper.getMainLooper());

        this.listener = listener;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Keeps the default fallbackDelaySec when no response or no icon5g section is stored.
        VersionResponse response = PreferenceUtil.getDuplicateVersionResponse(context);
        if (response != null) {
            if (response.icon5g != null) {
                this.fallbackDelaySec = response.icon5g.getFallbackDelaySec();
            }
        }
    }

    /**
     * 監視対象のSubscription設定
     * @param subId
     */
    private void setSubscription(int subId) {
        // A valid id below API 30 leaves subTelephony as it was, since the bound manager is only
        // created on R and later.
        if (SubscriptionManager.INVALID_SUBSCRIPTION_ID == subId) {
            subTelephony = null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                subTelephony = telephonyManager.createForSubscriptionId(subId);
            }
        }
    }

    /**
     * 状態評価・遷移を行う。
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            evaluate();
            // Reschedules itself after each evaluation, so polling continues until stop removes
            // the callback; the interval counts from the end of evaluate.
            handler.postDelayed(this, pollIntervalMs);
        }
    };

    /**
     * Both conditions must hold, e.g. an NR_NSA override with an operator code outside the list
     * gives on5g false, as does any poll with no bound SIM.
     */
    private void evaluate() {
        // 5G通信可否の取得
        boolean on5g = isOverride5g() && isOperator5g() ;
        stateTransition(on5g);
    }


    /**
     * 開始可否の判定
     * @param context
     * @return
     */
    private boolean canStart(Context context, MainResponse mainResponse) {
        // Requires API 30 (R), READ_PHONE_STATE and a special-plan result for the line selected in
        // preferences; a null mainResponse fails the check.
        boolean sdkChk = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
        String operationId = PreferenceUtil.getSelectedLineHash(context);
        boolean mainResponseChk = mainResponse != null && mainResponse.isSpecialPlan(context, mainResponse.getLineByHash(operationId));
        boolean permissionChk = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionChk = context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        return sdkChk
                && permissionChk
                && (mainResponseChk);
    }

    /**
     * OverrideNetworkTypeの評価判定
     * @return
     */
    private boolean isOverride5g() {
        // NSA, mmWave NSA and NR-advanced overrides count as 5G, while LTE-CA and LTE-advanced-pro
        // do not; a NONE override still counts when the raw network type is NR.
        boolean override5g = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
                overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        if (!override5g && networkType == TelephonyManager.NETWORK_TYPE_NR) {
            override5g = true;
        }
        return override5g;
    }

    /**
     * テレフォニーマネージャーのNetworkOperatorの評価判定
     * @return
     */
    private boolean isOperator5g() {
        // Compares the bound SIM's registered operator code (MCC plus MNC) with operatorCodes5g;
        // returns false with no bound SIM.
        if (subTelephony == null) return false;
        boolean operator5g = false;

        for (String carrierCode : operatorCodes5g) {
            if (subTelephony.getNetworkOperator().equals(carrierCode)) {
                operator5g = true;
                break;
            }
        }
        return operator5g;
    }

    /**
     * 状態遷移
     * @param on5g
     */
    private void stateTransition(boolean on5g) {
        // Each state times a streak from its first poll. Example in STATUS_NONE with 5G: the poll
        // at t=0 records candidateSinceMs=0, and elapsed 0 is below 1000. The poll at about t=1000
        // reaches 1000 and moves to STATUS_CANDIDATE, so the move takes two polls.
        long now = System.currentTimeMillis();
        switch (currentStatus) {
            // A non-5G poll here only restarts the 5G streak; STATUS_NONE has no timeout of its
            // own.
            case STATUS_NONE:
                if (on5g) {
                    keep4gCounter = 0;
                    if (keep5gCounter == 0) {
                        candidateSinceMs = now;
                    }
                    keep5gCounter ++;

                    if (now - candidateSinceMs >= (state0DelaySec * 1000)) {

                        currentStatus = STATUS_CANDIDATE;
                        keep5gCounter = 0;

                        if (listener != null) {
                            listener.onCandidate();
                        }
                    }
                } else {
                    if (keep4gCounter == 0) {
                        fallbackSinceMs = now;
                    }
                    keep4gCounter ++;
                    keep5gCounter = 0;
                }
                break;
            // on5g is not read in this state; with state1DelayMs at 0, the first poll moves to
            // STATUS_LOST2.
            case STATUS_CANDIDATE:
                keep4gCounter = 0;

                if (keep5gCounter == 0) {
                    candidateSinceMs = now;
                }
                keep5gCounter ++;

                if (now - candidateSinceMs >= (state1DelayMs)) {

                    currentStatus = STATUS_LOST2;
                    keep5gCounter = 0;

                    if (listener != null) {
                        listener.onConfirmed();
                    }
                }
                break;
            // A 5G streak of state2DelaySec moves to STATUS_CONFIRMED, and a non-5G streak of
            // fallbackDelaySec moves to STATUS_FALLEN_BACK; a reading of the other kind zeroes the
            // opposite counter and restarts its timer.
            case STATUS_LOST2:
                if (on5g) {
                    keep4gCounter = 0;

                    if (keep5gCounter == 0) {
                        candidateSinceMs = now;
                    }
                    keep5gCounter ++;

                    if (now - candidateSinceMs >= (state2DelaySec * 1000)) {
                        currentStatus = STATUS_CONFIRMED;
                        keep5gCounter = 0;

                        if (listener != null) {
                            listener.onLost2();
                        }
                    }

                } else {
                    if (keep4gCounter == 0) {
                        fallbackSinceMs = now;
                    }
                    keep4gCounter ++;
                    keep5gCounter = 0;

                    // Example with fallbackDelaySec 8: non-5G is first seen at t=0, polls up to
                    // t=7000 stay here, and the poll near t=8000 moves on, unless a 5G poll in
                    // between restarted the streak.
                    if (now - fallbackSinceMs >= (fallbackDelaySec * 1000)) {
                        currentStatus = STATUS_FALLEN_BACK;
                        keep4gCounter = 0;

                        if (listener != null) {
                            listener.onReset();
                        }
                    }
                }
                break;
            // 5G polls only extend the 5G streak; leaving needs state3DelaySec of non-5G, e.g.
            // polls at about t=0, 1000 and 2000.
            case STATUS_CONFIRMED:
                if (on5g) {
                    keep4gCounter = 0;

                    if (keep5gCounter == 0) {
                        candidateSinceMs = now;
                    }
                    keep5gCounter ++;
                } else {
                    if (keep4gCounter == 0) {
                        fallbackSinceMs = now;
                    }
                    keep4gCounter ++;
                    keep5gCounter = 0;

                    if (now - fallbackSinceMs >= (state3DelaySec * 1000)) {

                        currentStatus = STATUS_LOST2;
                        keep4gCounter = 0;

                        if (listener != null) {
                            listener.onConfirmed();
                        }
                    }
                }
                break;
            // Waits state4DelayMs, then returns to STATUS_NONE so detection starts over.
            case STATUS_FALLEN_BACK:
                if (keep4gCounter == 0) {
                    fallbackSinceMs = now;
                }
                keep4gCounter ++;
                keep5gCounter = 0;

                if (now - fallbackSinceMs >= (state4DelayMs)) {
                    currentStatus = STATUS_NONE;
                    keep4gCounter = 0;

                    if (listener != null) {
                        listener.onFallback();
                    }
                }
                break;
        }

        LogUtil.i(tag, "stateTransition: mCurrentStatus=" + currentStatus
                + ", mKeep4gCounter=" + keep4gCounter
                + ", mKeep5gCounter=" +keep5gCounter);
    }

    /**
     * 通信状態の変化検出をスタート
     */
    private void listenDisplayInfo() {
        // On API 30 and later this does nothing while no SIM is bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Objects.isNull(subTelephony)) return;
        }
        subTelephony.listen(displayInfoListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
    }

    /**
     * 通信状態の変化検出をストップ
     */
    private void stopDisplayInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Objects.isNull(subTelephony)) return;
        }
        subTelephony.listen(displayInfoListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 手動オーバーライドの設定
     * @param override
     */
    public void setManualOverride(boolean override) {
        this.manualOverride = override;
    }

    /**
     * 状態コード文字列
     * @return
     */
    public String getStatusCode() {
        // Codes differ from the constants: STATUS_NONE gives "4" and each other state its constant
        // minus one; an unexpected value gives an empty string.
        String code = "";
        switch (currentStatus) {
            case STATUS_NONE:
                code = "4";
                break;
            case STATUS_CANDIDATE:
                code = "0";
                break;
            case STATUS_LOST2:
                code = "1";
                break;
            case STATUS_CONFIRMED:
                code = "2";
                break;
            case STATUS_FALLEN_BACK:
                code = "3";
                break;
        }
        return code;
    }

    /**
     * サービスが動作中か否かを返す
     * @return
     */
    public boolean isRunning() {
        return running;
    }


    /**
     * サービスを開始する。
     * @param context
     */
    public void start(Context context, MainResponse mainResponse) {
        LogUtil.d(tag, "start");

        // The checks run on every call; if one fails, this logs and returns without stopping an
        // instance that is already running.
        if (canStart(context, mainResponse) && PreferenceUtil.getIcon5gDispFlag(context)) {
            // Captured before running is set, so the network callback below is registered only on
            // the first start after construction or after stop.
            boolean wasRunning = running;
            running = true;
            // Pollingの開始
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && !handler.hasCallbacks(pollRunnable)) {
                // hasCallbacks keeps a repeated start from queuing a second poll loop.
                handler.post(pollRunnable);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Binds to the default subscription until the data-subscription listener reports a
                // change.
                setSubscription(SubscriptionManager.getDefaultSubscriptionId());
            }
            // Registered on the unbound manager because it follows which SIM carries data rather
            // than one SIM's state.
            telephonyManager.listen(subIdListener, PhoneStateListener.LISTEN_ACTIVE_DATA_SUBSCRIPTION_ID_CHANGE);
            listenDisplayInfo();

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null && !wasRunning) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                // Registered here and removed in stop. Calling start again without stop does not
                // register it again.
                manager.registerNetworkCallback(builder.build(), networkCallback);
            }

        } else {
            LogUtil.d(tag, "No_start");
        }
    }

    /**
     * サービスを終了する。起動中なら終了、起動していなければ何もしない
     * @param context
     */
    public void stop(Context context, MainResponse mainResponse) {
        LogUtil.d(tag, "stop");
        if (!running) {
            LogUtil.d(tag, "No_stop");
            return;
        }

        // Only running and the registrations are reset; currentStatus, the counters and the cached
        // types stay, so a later start resumes from the same state.
        running = false;

        // 監視系のStop
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        telephonyManager.listen(subIdListener, PhoneStateListener.LISTEN_NONE);
        stopDisplayInfo();

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // unregisterNetworkCallback throws when the callback is not registered; that case is
            // logged and ignored.
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                LogUtil.d(tag, "Callback is not registered");
            }
        }
    }
}
