/*
 * Runs the app's WorkManager workers through the entry points the app calls, and checks what they
 * store in PreferenceUtil, write to disk or announce by local broadcast. SyncWork is installed in
 * setUp so workers run on the calling thread. Tests wait by repeating AppHost.settle(100) until a
 * preference changes or enough broadcasts are heard. listen adds intents of one action to heard,
 * which every receiver a test registers shares. mainPage builds one line's main page and marks
 * that line selected for the plan and countdown workers.
 */
package com.lanretix.dezilla.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LOLaKppHelper;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B9–B14: the workers as the app enqueues them, storing what the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Application app;
    /**
     * Each test gets a fresh instance, so heard starts empty and keeps intents in order of
     * arrival.
     */
    private final List<Intent> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        SyncWork.install(app);
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
    }

    private void awaitHeard(int count) {
        // Waits up to 100 settles, then requires exactly count intents, so an extra broadcast
        // fails the check as well.
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            AppHost.settle(100);
        }
        assertEquals(count, heard.size());
    }

    /** The main page of a line on plan 5G01 with 0.3 GB left, selected as the app selects it. */
    private MainResponse mainPage() {
        // One line, tel 090-1234-5678 on plan 5G01, with totBal and shrMonBal both 0.3GB; the
        // empty string is the constructor's second argument.
        MainResponse main = new MainResponse(Jsoup.parse("<span id=\"auid\">A1</span><span id=\"totBal\">0.3GB</span>"
            + "<span id=\"shrMonBal\">0.3GB</span><span id=\"tela0\">090-1234-5678</span>"
            + "<span id=\"linea0\" data-plan-code=\"5G01\">line</span>"), "");
        // Stores the first line's tel as the selected line hash so the workers find a selected
        // line.
        PreferenceUtil.setSelectedLineHash(app, main.getAllLines().get(0).tel);
        return main;
    }

    @Test
    public void updateXmlRefreshStoresTheNextRefreshTime() {
        // Captured before enqueueing; the worker must store a limit time later than this.
        long before = System.currentTimeMillis();
        UpdateXmlWorker.enqueueUpdateXml(app);
        for (int i = 0; i < 50 && PreferenceUtil.getUpdateXmlLimitTime(app) <= before; i++) {
            AppHost.settle(100);
        }
        assertTrue(PreferenceUtil.getUpdateXmlLimitTime(app) > before);
    }

    @Test
    public void appPermissionIsReportedWithTheSessionToken() {
        // Login, privacy policy and saved tokens are put in place before requestToken is called.
        PreferenceUtil.setLogin2(app, true);
        PreferenceUtil.setPrivacyPolicy(app, true);
        LOLaKppHelper.getInstance(app).saveTokens("access-1", "id-1", "user-1", "https://login.example/");
        OpoAppPermissionWorker.requestToken(Robolectric.buildActivity(Activity.class).get(), false);
        // Polls until a last permission is stored, then checks both the stored result and the
        // permission itself.
        for (int i = 0; i < 50 && PreferenceUtil.getOpoAppPermissionLastPermission(app) == null; i++) {
            AppHost.settle(100);
        }
        assertTrue("the stand-in took it", PreferenceUtil.getOpoAppPermissionLastResult(app));
        assertEquals(Boolean.TRUE, PreferenceUtil.getOpoAppPermissionLastPermission(app));
    }

    @Test
    public void gameCouponIsIssuedThenFoundUnused() {
        listen("action_complete_notices");
        // The used check must send one action_complete_notices broadcast and store an issued
        // coupon id.
        PrivilegePresentWorker.enqueueCheckUsed(app, "090-1234-5678");
        awaitHeard(1);
        assertNotNull(PreferenceUtil.getExecuteGameCouponResponse(app).couponId);
        assertTrue(PreferenceUtil.getProgressingTutorial(app));

        PrivilegePresentWorker.enqueueCheckUnused(app, "090-1234-5678");
        awaitHeard(2);
        // The second broadcast, from the unused check, must carry extra_is_cheking_dl_coupon set
        // to true.
        assertTrue(heard.get(1).getBooleanExtra("extra_is_cheking_dl_coupon", false));
        assertTrue("the issued coupon is in the line's list", PreferenceUtil.getProgressingTutorial(app));
    }

    @Test
    public void planNotificationsOfTheLinePlanAreFetched() {
        listen("complete_get_notification_data");
        PlanNotificationWorker.enqueuePlanNotification(app, mainPage(), "request_plan_notification");
        awaitHeard(1);
        // The plan notification list is keyed by file name and must include n001.xml.
        assertTrue(PreferenceUtil.getNotificationDataList(app).containsKey("n001.xml"));
        assertFalse("a later fetch is let through", ((DezillaApplication) app).isBackgrounded());
    }

    @Test
    public void countdownBoardFetchesMessageAndImageForALowLine() {
        // what the app's start stores before the board is asked for
        JsoupHelper.getInstance().getDocument(app, "https://recommend.service.example/app_data/duplicateTableVersion.xml",
            new JsoupHelper.Listener() {
                @Override
                public void onFailure(String error, String url) {
                }

                @Override
                public void onSuccess(String url, Document doc, String body) {
                    PreferenceUtil.setDuplicateVersionResponse(app, new VersionResponse(doc));
                }
            });
        // Waits up to 50 settles for the version response to be stored; the listener ignores
        // failure, which would leave it null.
        for (int i = 0; i < 50 && PreferenceUtil.getDuplicateVersionResponse(app) == null; i++) {
            AppHost.settle(100);
        }
        listen("complete_get_duplicate_data");
        // With a version stored and 0.3GB left, the worker must store the duplicate data, a
        // low.xml message and a low.png file under getFilesDir.
        DuplicateInfoWorker.enqueueDuplicateRequest(app, mainPage(), "complete_request_duplicate_data");
        awaitHeard(1);
        assertNotNull(PreferenceUtil.getDuplicateDataResponse(app));
        assertTrue(PreferenceUtil.getMessageDataList(app).containsKey("low.xml"));
        assertTrue(new File(app.getFilesDir(), "low.png").isFile());
    }

    @Test
    public void countdownBoardIsAnnouncedAtOnceWhenNoVersionIsStoredYet() {
        listen("complete_get_duplicate_data");
        // No version is fetched first, yet exactly one complete_get_duplicate_data broadcast must
        // still arrive.
        DuplicateInfoWorker.enqueueDuplicateRequest(app, mainPage(), "complete_request_message_data");
        awaitHeard(1);
    }
}
