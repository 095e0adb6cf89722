/*
 * Drives KPPFirebaseMessagingService directly with built RemoteMessage pushes and a new token,
 * then checks notifications, rows stored in KPPDao, broadcasts and the provisioning recorded by
 * StubServers. setUp prepares the app, installs SyncWork's WorkManager, turns on the
 * privacy-policy and notification preferences and creates the service. withdraw deprovisions and
 * then clears the Kpp2LibClient singleton's client after each test. Tests that need a provisioned
 * device call provision first, which waits for the library's callback. Every push carries its
 * payload as a JSON string under the extras key.
 */
package com.lanretix.dezilla.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretix.android.kpp2lib.Kpp2LibClient;
import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.LOLaKppHelper;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.worker.SyncWork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** B1, B2, B5, B8, B23: pushes as Firebase hands them to the app, and a new Firebase token. */
@RunWith(RobolectricTestRunner.class)
public class KPPFirebaseMessagingServiceTest {
    private Application app;
    private KPPFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        SyncWork.install(app);
        PreferenceUtil.setPrivacyPolicy(app, true);
        PreferenceUtil.setNotification(app, true);
        // create() runs onCreate, so the service is ready for direct onMessageReceived and
        // onNewToken calls.
        service = Robolectric.buildService(KPPFirebaseMessagingService.class).create().get();
    }

    /**
     * Leaves push provisioning as other tests find it: withdrawn, and the library's singleton built
     * anew from the next test's application, as a new process would.
     */
    @After
    public void withdraw() throws Exception {
        AtomicReference<Kpp2LibClient.Result> answer = new AtomicReference<>();
        // Waits only when deProvision reports code 0 on its immediate result; otherwise no
        // callback is awaited.
        if (Kpp2LibClient.factory.getInstance(app).deProvision(answer::set).getCode() == 0) {
            for (int i = 0; i < 100 && answer.get() == null; i++) {
                AppHost.settle(50);
            }
        }
        // Both fields are private, hence setAccessible. Because instance is static, it is read
        // with get(null), and the write clears client on that one object.
        Field client = Kpp2LibClient.class.getDeclaredField("client");
        Field instance = Kpp2LibClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        instance.setAccessible(true);
        client.set(instance.get(null), null);
    }

    private static RemoteMessage push(String extras) {
        // The JSON goes under the extras data key, the only data this helper sets.
        return new RemoteMessage.Builder("app@fcm").addData("extras", extras).build();
    }

    private void provision() throws Exception {
        AtomicReference<Kpp2LibClient.Result> answer = new AtomicReference<>();
        // The callback sets answer, and up to 100 calls of AppHost.settle(50) wait for it. If no
        // answer ever comes, getCode below fails with a NullPointerException.
        Kpp2LibClient.factory.getInstance(app).provision("id-token", "device-token", answer::set);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            AppHost.settle(50);
        }
        assertEquals(0, answer.get().getCode());
    }

    /** A launcher that takes badge counts, as ShortcutBadger looks for one. */
    private void launcher() {
        // One ResolveInfo is registered for both the home intent and the badge-count action, so a
        // lookup finds this launcher for either.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher.example";
        home.activityInfo.name = "launcher.example.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
    }

    @Test
    public void kppPushGivesNotificationStoredRowBadgeAndBroadcast() {
        launcher();
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("kpp_push_received"));

        // A push with serial S-1, push id PS0001 and info id I-1; its popup text is the
        // notification text checked below.
        service.onMessageReceived(push("{\"KPPSerialID\":\"S-1\",\"pushId\":\"PS0001\",\"type\":\"R\","
            + "\"infoId\":\"I-1\",\"timeStamp\":\"2026-12-17 10:00:00\",\"popup\":\"New data for you\",\"soundFlag\":\"0\",\"vibeFlag\":\"0\"}"));
        AppHost.settle(300);

        StatusBarNotification[] shown = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("data_charge_channel_id_notification", shown[0].getNotification().getChannelId());
        assertEquals("New data for you", shown[0].getNotification().extras.getString("android.text"));
        // The row is looked up by push id and info id, both taken from the payload.
        KPPDto row = KPPDao.getInstance(app).getPush("PS0001", "I-1");
        assertNotNull(row);
        assertEquals("R", row.type);
        assertEquals(1, heard.size());
        boolean badge = false;
        // Any broadcast with a positive badge_count extra counts; -1 is the default when the extra
        // is absent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge |= sent.getIntExtra("badge_count", -1) > 0;
        }
        assertTrue("the launcher badge is set", badge);

        // Same KPPSerialID S-1 with new push and info ids: no row may be stored for it.
        service.onMessageReceived(push("{\"KPPSerialID\":\"S-1\",\"pushId\":\"PS0002\",\"type\":\"R\",\"infoId\":\"I-2\"}"));
        AppHost.settle(300);
        assertEquals("a serial seen before is dropped", null, KPPDao.getInstance(app).getPush("PS0002", "I-2"));
    }

    @Test
    public void opoPushIsStoredAndReportedToTheStandIn() throws Exception {
        provision();
        // An OPO-style payload, with a, b, f and KPPSerialID at the top and the push fields nested
        // as an escaped JSON string under c.
        service.onMessageReceived(push("{\"a\":\"OPO_REPORT_1\",\"b\":\"Offer\",\"f\":\"1\",\"KPPSerialID\":\"S-9\","
            + "\"c\":\"{\\\"pushId\\\":\\\"PS-OPO-1\\\",\\\"type\\\":\\\"R\\\",\\\"infoId\\\":\\\"I-9\\\"}\"}"));
        AppHost.settle(1500);

        KPPDto row = KPPDao.getInstance(app).getPush("PS-OPO-1", "I-9");
        assertNotNull(row);
        // The stored row's extraFlag holds the a value OPO_REPORT_1, which is how unsent reports
        // are matched below.
        assertEquals("OPO_REPORT_1", row.extraFlag);
        // No unsent row may still carry this report's flag; other unsent rows are allowed.
        for (KPPDto unsent : KPPDao.getInstance(app).getUnsentPushes()) {
            assertTrue("the stand-in took the report", !"OPO_REPORT_1".equals(unsent.extraFlag));
        }
    }

    @Test
    public void reportLeftUnsentIsSentAgainWhenTheAppStarts() throws Exception {
        provision();
        service.onMessageReceived(push("{\"a\":\"OPO_REPORT_2\",\"b\":\"Offer\",\"f\":\"1\",\"KPPSerialID\":\"S-10\","
            + "\"c\":\"{\\\"pushId\\\":\\\"PS-OPO-2\\\",\\\"type\\\":\\\"R\\\",\\\"infoId\\\":\\\"I-10\\\"}\"}"));
        AppHost.settle(1500);
        // as a first report that failed leaves it
        KPPDao.getInstance(app).setSendStatus("OPO_REPORT_2", KPPDto.SEND_STATUS.UNSENT);
        assertEquals(1, KPPDao.getInstance(app).getUnsentPushes().size());
        // Launching with the main intent must send the unsent report, which leaves the unsent list
        // empty.
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(KPPDao.getInstance(app).getUnsentPushes().isEmpty());
    }

    @Test
    public void newTokenWithdrawsTheOldRegistrationAndProvisionsTheNewToken() throws Exception {
        // Saves the id token "id-token", which must end up provisioned again under the new
        // Firebase token.
        LOLaKppHelper.getInstance(app).saveTokens("access", "id-token", "user", "https://login.example/");
        provision();
        AtomicReference<String> fresh = new AtomicReference<>();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fresh::set);
        for (int i = 0; i < 100 && fresh.get() == null; i++) {
            AppHost.settle(50);
        }
        service.onNewToken(fresh.get());
        AppHost.settle(1500);
        // StubServers.provisioned maps a device token to its id token; null means device-token is
        // no longer registered.
        assertNull("the old token's registration is withdrawn", StubServers.provisioned("device-token"));
        assertEquals("id-token", StubServers.provisioned(fresh.get()));
        // After the token change, validatePush must still accept an OPO payload given under
        // extras.
        assertTrue("an OPO push is taken", Kpp2LibClient.factory.getInstance(app).validatePush(
            Collections.singletonMap("extras", "{\"a\":\"OPO_TOKEN_1\",\"b\":\"x\",\"c\":\"{}\"}")));
    }
}
