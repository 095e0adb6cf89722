/*
 * Sends analytics events and user properties to Firebase Analytics and leaves a matching
 * breadcrumb in the Crashlytics log. Most event methods follow one path: createBaseBundle stamps
 * the send date and time, the method adds its own string parameters, logEvent sends them under the
 * caller's event name, and recordCrashlyticsLog writes "FirebaseAnalytics:track=" plus that name.
 * The two shared formatter fields are the only state, and each is locked while formatting because
 * SimpleDateFormat is not thread-safe. logLogin, setPlanUserProperty and setUserId send without
 * the time stamp and without a breadcrumb.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FirebaseAnalyticsUtil
 * 
 */
public abstract class FirebaseAnalyticsUtil {
    private final static String TAG = "FirebaseAnalyticsUtil";

    /**
     * Both formatters use the device time zone and are shared by every caller, which is why
     * createBaseBundle locks them.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.JAPAN);

    /**
     * ログイン
     * ログイン実行時
     *
     * @param context
     * @param loginAuID
     */
    public static void logLogin(@NonNull Context context, @NonNull String loginAuID) {
        Bundle param = new Bundle();
        // Sent under the standard LOGIN event name with only the auID parameter, so no sendDate,
        // sendTime or Crashlytics breadcrumb accompanies it.
        param.putString("auID", loginAuID);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, param);
    }

    /**
     * 作業内容ログ
     *
     * @param fbaEngine
     * @param context
     */
    public static void logEvent(@NonNull String fbaEngine, @NonNull Context context) {
        // logEvent and logEventNonInteractive both go to logEventInternal and differ only in the
        // flag they pass.
        logEventInternal(fbaEngine, context, false);
    }

    /**
     * 作業内容ログ（非インタラクティブ）
     *
     * @param fbaEngine
     * @param context
     */
    public static void logEventNonInteractive(@NonNull String fbaEngine, @NonNull Context context) {
        logEventInternal(fbaEngine, context, true);
    }

    /**
     * 作業内容ログ
     *
     * @param fbaEngine
     * @param context
     * @param isNonInteractive
     */
    public static void logEventInternal(@NonNull String fbaEngine, @NonNull Context context, boolean isNonInteractive) {
        // The stamped bundle is sent with no parameters beyond sendDate and sendTime.
        Bundle param = createBaseBundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        // The breadcrumb is written after the event, so a crash that follows carries the last
        // event name in its Crashlytics log.
        recordCrashlyticsLog(fbaEngine);
    }

    /**
     * チャージ容量付きイベント送信
     *
     * @param chargeCapacity
     * @param fbaEngine
     * @param context
     */
    public static void logChargeCapacityEvent(@NonNull String chargeCapacity, @NonNull String fbaEngine, @NonNull Context context) {
        Bundle param = createBaseBundle();
        // The capacity text is passed through unchanged, so its format is whatever the caller
        // supplies.
        param.putString("chargeCapacity", chargeCapacity);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }

    /**
     * チャージ容量・期間付きイベント送信
     *
     * @param context
     * @param fbaEngine
     * @param chargeCapacity
     * @param chargeDuration
     */
    public static void logChargeEvent(@NonNull Context context, @NonNull String fbaEngine, @NonNull String chargeCapacity, @NonNull String chargeDuration) {
        Bundle param = createBaseBundle();
        param.putString("chargeCapacity", chargeCapacity);
        param.putString("chargeDuration", chargeDuration);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }

    public static void logChargeEventWithAmount(@NonNull Context context, @NonNull String fbaEngine, @NonNull String chargeCapacity, @NonNull String chargeDuration, @NonNull String chargeAmount) {
        // Builds on logChargeEvent's two parameters with chargeAmount added, all as
        // caller-supplied strings.
        Bundle param = createBaseBundle();
        param.putString("chargeCapacity", chargeCapacity);
        param.putString("chargeDuration", chargeDuration);
        param.putString("chargeAmount", chargeAmount);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }

    public static void logPurchaseEvent(
            @NonNull String fbaEngine,
            int purchasedAmount,
            int chargeAmount,
            int settingAmount,
            @NonNull Context context
    ) {
        Bundle param = createBaseBundle();
        // The int amounts are sent as decimal strings, 500 becoming "500", so every parameter in
        // these bundles has the string type.
        param.putString("purchasedAmount", String.valueOf(purchasedAmount));
        param.putString("chargeAmount", String.valueOf(chargeAmount));
        param.putString("settingAmount", String.valueOf(settingAmount));

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }

    public static void logSettingEvent(@NonNull String fbaEngine, @NonNull String setting, int settingAmount, @NonNull Context context) {
        Bundle param = createBaseBundle();
        // The setting text goes under the key settingSwitch, beside its amount as a string.
        param.putString("settingSwitch", setting);
        param.putString("settingAmount", String.valueOf(settingAmount));

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }


    /**
     * 情報実行時
     *
     * @param infoTitle
     * @param infoUrl
     * @param fbaEngine
     * @param cpsPushID
     * @param context
     */
    public static void logInfoEvent(@NonNull String infoTitle, @NonNull String infoUrl, @NonNull String fbaEngine,
                                    @NonNull String cpsPushID, @NonNull Context context) {
        Bundle param = createBaseBundle();
        param.putString("infoTitle", infoTitle);
        param.putString("infoUrl", infoUrl);
        // Parameter keys are case-sensitive, so cpsPushId here and cpsPushID in logCpsPushEvent
        // arrive as two separate parameters.
        param.putString("cpsPushId", cpsPushID);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }

    /**
     * CPS Push 実行時
     *
     * @param cpsPushID
     * @param infoTitle
     * @param fbaEngine
     * @param context
     */
    public static void logCpsPushEvent(@NonNull String cpsPushID, @NonNull String infoTitle, @NonNull String fbaEngine, @NonNull Context context) {
        Bundle param = createBaseBundle();
        param.putString("infoTitle", infoTitle);
        param.putString("cpsPushID", cpsPushID);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(fbaEngine, param);
        recordCrashlyticsLog(fbaEngine);
    }


    /**
     * プランのユーザープロパティ設定
     *
     * @param plan
     * @param context
     */
    public static void setPlanUserProperty(@NonNull String plan, @NonNull Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Each call replaces the previous value of the plan user property.
        firebaseAnalytics.setUserProperty("plan", plan);
    }

    /**
     * Webからのイベント送信
     *
     * @param fbaEngine
     * @param param JSON形式のパラメータ
     * @param context
     * @param isNonInteractive
     */
    public static void logWebEvent(@NonNull String fbaEngine, @NonNull String param, @NonNull Context context, boolean isNonInteractive) {
        try {
            // Every JSON value becomes a string parameter, so {"screen":"top","count":3} sends
            // screen "top" and count "3"; this bundle carries no sendDate or sendTime.
            Bundle bundle = jsonToBundle(new JSONObject(param));
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(fbaEngine, bundle);
            recordCrashlyticsLog(fbaEngine);
        } catch (JSONException e) {
            // Invalid JSON is logged and nothing is sent, not even the breadcrumb.
            LogUtil.b(TAG, "sendWebEvent", e);
        }
    }

    /**
     * ユーザープロパティ設定
     *
     * @param propertyName
     * @param value
     * @param context
     */
    public static void setUserProperty(@NonNull String propertyName, @NonNull String value, @NonNull Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value);
        // The property name, not its value, is what the Crashlytics breadcrumb records.
        recordCrashlyticsLog(propertyName);
    }

    /**
     * ユーザーID送信
     *
     * @param context
     * @param auID
     */
    public static void setUserId(@NonNull Context context, @NonNull String auID) {
        FirebaseAnalytics.getInstance(context).setUserId(auID);
    }

    /**
     * 作業内容をクラッシュレポートのログに記録する
     * @param fbaEngine
     */
    private static void recordCrashlyticsLog(@NonNull String fbaEngine) {
        // The label goes to the Crashlytics custom log, which is attached to the next crash report
        // rather than sent on its own.
        FirebaseCrashlytics.getInstance().log(buildTrackLabel(fbaEngine));
    }

    /**
     * トラックラベルを作成
     * @param track
     * @return FirebaseAnalytics:track=&lt;track>...
     */
    private static String buildTrackLabel(@NonNull String track) {
        StringBuilder label = new StringBuilder();
        label.append("FirebaseAnalytics:");
        // An empty track leaves the label as just "FirebaseAnalytics:".
        if (!TextUtils.isEmpty(track)) {
            label.append("track=").append(track);
        }
        return label.toString();
    }

    /**
     * Bundle　作成
     * @return Bundle
     */
    @NonNull
    private static Bundle createBaseBundle() {
        // One Date feeds both strings, so just before midnight the date and time halves still come
        // from the same instant.
        Date now = new Date();
        Bundle bundle = new Bundle();
        // Each formatter has its own lock, so concurrent callers wait only on the format they are
        // using.
        synchronized (dateFormat) {
            bundle.putString("sendDate", dateFormat.format(now));
        }
        synchronized (timeFormat) {
            bundle.putString("sendTime", timeFormat.format(now));
        }
        return bundle;
    }

    /**
     * JSON　to　Bundle
     * @param json
     * @return Bundle
     */
    @NonNull
    private static Bundle jsonToBundle(@NonNull JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into text, and nested objects or arrays into
            // their JSON text.
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}
