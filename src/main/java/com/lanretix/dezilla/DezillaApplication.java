/*
 * Holds process-wide setup and shared state. On creation it measures the screen into static scale
 * factors for the scale helpers, decodes two values from asset files through KslUtil, then starts
 * the sidebar SDK, Adjust and the notification channel. BaseActivity reports resumes and pauses
 * here. The app keeps the resumed activities as weak references, and two seconds after the last
 * one pauses it calls stopExpose on the registered D2DActivity. A WebView user-agent string is
 * built on the main thread once and cached statically.
 */
package com.lanretix.dezilla;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.D2DActivity;
import com.lanretix.dezilla.activity.LogCheckFragment;
import com.lanretix.dezilla.common.DeprecatedUtil;
import com.lanretix.dezilla.common.KslUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.sidebar.SidebarSdkManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DezillaApplication extends Application implements Configuration.Provider {
    private static final String TAG = "DezillaApplication";

    /**
     * 画面のサイズ幅とレイアウトのサイズ幅の比率
     */
    private static double ratio;

    /**
     * 画面のサイズ高さとレイアウトのサイズ高さの比率
     */
    private static double ratioHeight;

    /**
     * SPのとき、画面サイズ幅とレイアウトのサイズ幅を考慮した比率
     */
    private static double spRatio;

    private static String serviceKey;

    private static String serviceId;

    private static String sUserAgent;

    private static String authCpsId;

    private static String authCpsPass;

    /**
     * Weak references to the currently resumed activities, so entries never keep an activity
     * alive. Cleared references are pruned in pauseActivity.
     */
    private ArrayList activityStack = new ArrayList();

    /**
     * Created with the looper of the thread that constructs the application, which is the main
     * thread, so the delayed stop check runs there.
     */
    private Handler handler = new Handler();

    private WeakReference d2dActivity;

    private boolean paused = false;

    private boolean backgrounded = false;

    /**
     * Scales a length from a 320-wide design to pixels of the real portrait width. For example, 15
     * on a 1080-wide screen gives round(15 × 3.375) = 51. It returns 0 until initScreenRatio has
     * run, since ratio starts at 0.0.
     */
    public static int scaleWidth(int width) {
        return (int) Math.round(width * ratio);
    }

    public static int scaleHalfWidth(int width) {
        return (int) Math.round((width * ratio) / 2);
    }

    /**
     * The result is in sp, and the platform multiplies sp by density again, so the final pixel
     * size is about textSize × ratio at font scale 1. For example, 1080 wide at density 3 gives
     * spRatio 1.125, so 18 becomes 20 sp, about 60 px.
     */
    public static int scaleSp(int textSize) {
        return (int) Math.round(textSize * spRatio);
    }

    /**
     * Returns authCpsPass, and getServiceId returns authCpsId, both set in loadAuthCredentials.
     * Each is null if its asset failed to load.
     */
    public static String getServiceKey() {
        return authCpsPass;
    }

    public static String getServiceId() {
        return authCpsId;
    }

    /**
     * Builds the string on the first call and reuses it afterwards. It can still return null if
     * the main thread did not finish within the wait in initUserAgent.
     */
    public static synchronized String getUserAgent(final Context context, final WebView webView) {
        if(sUserAgent == null) {
            initUserAgent(context, webView);
        }
        return sUserAgent;
    }

    private void initAdjust() {
        String environment;
        // リリースビルドの場合は本番環境、それ以外はサンドボックス環境
        if (TextUtils.equals("release", "release")) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment);
        Adjust.onCreate(config);
    }

    /**
     * Each asset is read in its own try, so one failure does not stop the other. A field that
     * fails keeps its previous value (null on first start), and the exception is only logged.
     */
    private void loadAuthCredentials() {
        try {
            authCpsId = KslUtil.decodeStream(this, getAssets().open("bacic_auth_cps_id.ksf"));
        } catch(Exception e) {
            LogUtil.logException(TAG, e);
        }

        try {
            authCpsPass = KslUtil.decodeStream(this, getAssets().open("bacic_auth_cps_pass.ksf"));
        } catch(Exception e) {
            LogUtil.logException(TAG, e);
        }
    }

    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel =
                    new NotificationChannel("data_charge_channel_id_notification",
                                            getString(R.string.push_category_name),
                                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initSidebar() {
        SidebarSdkManager.getInstance().init(this);
    }

    /**
     * WebView must be created and queried on the main thread. The task runs directly when already
     * on it; otherwise it is posted to the main looper while this thread blocks on the latch.
     */
    private static synchronized void initUserAgent(final Context context,
                                                   final WebView webView) {
        final CountDownLatch latch = new CountDownLatch(1);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                WebView w;
                if(webView != null) {
                    w = webView;
                } else {
                    w = new WebView(context);
                }

                sUserAgent = w.getSettings().getUserAgentString() + " " +
                        context.getString(R.string.user_agent) + " 1078.10.00";

                if (webView == null) {
                    w.destroy();
                }

                latch.countDown();
            }
        };

        if(Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);

            try {
                // Waits at most 5 seconds. On timeout the task still runs later and sets
                // sUserAgent, but this caller reads whatever is there now, possibly null.
                boolean success = latch.await(5, TimeUnit.SECONDS);
                if(!success) {
                    LogUtil.warn(TAG, "initUserAgent: timeout!");
                }
            } catch(InterruptedException e) {
                LogUtil.error(TAG, "initUserAgent", e);
            }
        }

        LogUtil.info(TAG, "initUserAgent: sUserAgent=" + sUserAgent);
    }

    /**
     * Returns true only when the set contains Build.MODEL and ratio > ratioHeight, that is, when
     * the portrait shape is wider than 320:550. A 1080×1920 screen gives 3.375 vs 3.49, so false;
     * 1080×1776 gives 3.375 vs 3.23, so true if listed.
     */
    public static boolean isExcludedModel(Set excludesSet) {
        if(excludesSet != null && excludesSet.contains(Build.MODEL) && ratio > ratioHeight) {
            return true;
        }
        return false;
    }

    public void initScreenRatio() {
        Point point = DeprecatedUtil.getDisplaySize(this);
        int width = point.x;
        int height = point.y;

        // Swaps the two values without a temporary, so width is always the shorter side. For
        // 1920×1080, width becomes 3000, then height 1920, then width 1080.
        if(width > height) {
            width = width + height;
            height = width - height;
            width = width - height;
        }

        // 縦向きのサイズ幅と縦のレイアウトのサイズ幅の比率
        ratio = (double) width / 320.0;

        ratioHeight = (double) height / 550.0;

        LogUtil.info(TAG, "sRatio=" + ratio + ", sRatioH=" + ratioHeight);

        // SPのときに比率を考慮したものを計算しておく
        spRatio = ratio / getResources().getDisplayMetrics().density;

        LogUtil.info(TAG, "onCreate: sSpRatio=" + spRatio);
    }

    @Override
    public void onCreate() {
        LogUtil.setLogFile(LogCheckFragment.getLogFile(this));
        LogUtil.info(TAG, "onCreate");
        super.onCreate();

        // Runs first so every later caller of the scale helpers gets non-zero factors.
        initScreenRatio();

        loadAuthCredentials();

        initSidebar();

        initAdjust();

        createNotificationChannel();
    }

    /**
     * No merged library manifest starts WorkManager here, so it starts on first use, with its
     * defaults.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void pauseActivity(Activity activity) {
        LogUtil.debug(TAG, "pauseActivity: activity=" + activity);

        Iterator it = activityStack.iterator();
        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            final Activity a = (Activity) ref.get();
            if (a != null && a.equals(activity)) {
                it.remove();
                break;
            }
            // ref must be null
            else if(a == null) {
                it.remove();
            }
        }

        // With no resumed activity left, waits 2 seconds before stopping. A resumeActivity in that
        // window cancels the check, so moving between the app's own screens does not stop the
        // D2DActivity.
        if(activityStack.isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(activityStack.isEmpty() && d2dActivity != null) {
                        D2DActivity activity = (D2DActivity) d2dActivity.get();
                        if(activity != null) {
                            LogUtil.debug(TAG, "pauseActivity: timeout");
                            activity.stopExpose();
                        }
                    }
                }
            }, 2000);
        }
    }

    public void resumeActivity(Activity activity) {
        LogUtil.debug(TAG, "resumeActivity: activity=" + activity);
        WeakReference ref = new WeakReference(activity);
        activityStack.add(ref);
        // A null token removes every pending callback on this handler, which cancels the stop
        // check posted by pauseActivity.
        handler.removeCallbacksAndMessages(null);
    }

    public void setD2DActivity(D2DActivity d2dActivity) {
        this.d2dActivity = new WeakReference(d2dActivity);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }
}
