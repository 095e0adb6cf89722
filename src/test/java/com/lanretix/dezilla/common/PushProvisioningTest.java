/*
 * Runs once per account. Each run first checks that a session with no id token gets nothing
 * provisioned for the Play services token, then logs in and polls until StubServers records
 * provisioning with the session's id token. It then installs SyncWork, turns notifications on and
 * delivers a push straight to KPPFirebaseMessagingService, then checks the stored row and the
 * newest notification.
 */
package com.lanretix.dezilla.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.PlayServices;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.service.KPPFirebaseMessagingService;
import com.lanretix.dezilla.worker.SyncWork;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.server.StubServers;

/**
 * B19 from the login, then B1: the device is provisioned with the session's id token and the token
 * that Firebase got from the host's Play services, after which an OPO push is taken as OPO.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PushProvisioningTest {
    private final String account;

    public PushProvisioningTest(String account) {
        this.account = account;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> accounts() {
        // Two runs, each named after its account.
        return Arrays.asList(new Object[] {"stubuser01"}, new Object[] {"stubuser02"});
    }

    @Test
    public void aLoginProvisionsTheDeviceAndAnOpoPushIsThenTakenAsOpo() throws Exception {
        Application app = AppHost.prepare();
        LOLaKppHelper helper = LOLaKppHelper.getInstance(app);
        // Tokens are saved with no id token; the assertion below expects no provisioning from
        // them.
        helper.saveTokens("at-none", null, "user", "https://login.example/");
        helper.startKppProvisioning(app);
        AppHost.settle(1000);
        assertNull("a session without an id token sends nothing", StubServers.provisioned(PlayServices.token()));

        MainActivity main = AppHost.login(account);
        String idToken = helper.getJsonString(helper.getSecureString(main), "idToken");
        // Provisioning finishes in the background, so this polls up to 50 times at 100 ms before
        // comparing.
        for (int i = 0; i < 50 && StubServers.provisioned(PlayServices.token()) == null; i++) {
            AppHost.settle(100);
        }
        assertTrue(idToken, idToken.startsWith("rt-"));
        assertEquals(idToken, StubServers.provisioned(PlayServices.token()));

        SyncWork.install(app);
        // Notifications are switched on so that the push leaves a notification, which is checked
        // at the end.
        PreferenceUtil.setNotification(app, true);
        String opo = "OPO_LOGIN_" + account;
        // The c value is itself a JSON string, escaped inside extras, and holds the pushId, type
        // and infoId that the stored row is then looked up by.
        Robolectric.buildService(KPPFirebaseMessagingService.class).create().get().onMessageReceived(
            new RemoteMessage.Builder("app@fcm").addData("extras", "{\"a\":\"" + opo + "\",\"b\":\"Offer for you\",\"f\":\"1\","
                + "\"KPPSerialID\":\"S-" + account + "\",\"c\":\"{\\\"pushId\\\":\\\"PS-" + account + "\\\",\\\"type\\\":\\\"R\\\","
                + "\\\"infoId\\\":\\\"I-" + account + "\\\"}\"}").build());
        AppHost.settle(1500);
        KPPDto row = KPPDao.getInstance(app).getPush("PS-" + account, "I-" + account);
        assertNotNull(row);
        assertEquals(opo, row.extraFlag);
        assertTrue(row.flag);
        assertEquals("R", row.type);
        StatusBarNotification[] shown = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getActiveNotifications();
        // The last active notification is taken as the one this push posted.
        assertEquals("Offer for you", shown[shown.length - 1].getNotification().extras.getString("android.text"));
    }
}
