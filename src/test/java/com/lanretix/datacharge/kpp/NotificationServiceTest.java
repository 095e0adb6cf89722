/*
 * Checks what NotificationService starts when a push notification is tapped, by running the
 * service directly with the selected_notification action and the tapped push's pushId and infoId.
 * Pushes are first stored by broadcasting them to the app, and where a body is needed, KPPWorker
 * fetches it before the tap. The started activity is read from the application shadow right after
 * the start command, with no settle. The last test checks that the service stops itself once the
 * tap is handled.
 */
package com.lanretix.datacharge.kpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.worker.SyncWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B7: a tap on a push notification opens the information screen, the app at the push's link, or the browser. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Test
    public void tapOpensTheInformationScreen() throws Exception {
        Application app = AppHost.prepare();
        SyncWork.install(app);
        PreferenceUtil.setPrivacyPolicy(app, true);
        app.sendBroadcast(new Intent("com.lanretix.datacharge.kpp.RECEIVE_KPP_BROADCAST").setPackage(app.getPackageName())
            .putExtra("KPPSerialID", "N-1").putExtra("pushId", "PS-TAP").putExtra("type", "R").putExtra("infoId", "T1"));
        AppHost.settle(300);

        // The tap is the selected_notification action, naming the stored push by its pushId and
        // infoId.
        Intent tap = new Intent(app, NotificationService.class).setAction("selected_notification")
            .putExtra("pushId", "PS-TAP").putExtra("infoId", "T1");
        // Creates the service and delivers one start command with start id 1; the started activity
        // is read immediately afterwards.
        Robolectric.buildService(NotificationService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.lanretix.datacharge.action.show_information", opened.getAction());
        assertEquals("PS-TAP", opened.getStringExtra("extra_information_push_id"));
        // the type goes under the name, and in the form, that MainActivity reads (G29)
        assertEquals(KPPDto.TYPE.RECOMMEND, opened.getSerializableExtra("extra_information_push_type"));
    }

    @Test
    public void tapOnAPushWithAPageOpensItsLinkInTheAppOrTheBrowser() throws Exception {
        Application app = AppHost.prepare();
        SyncWork.install(app);
        PreferenceUtil.setPrivacyPolicy(app, true);
        PreferenceUtil.setLogin2(app, true);
        for (String push : new String[] {"PS90010,RU90010", "PS90011,RU90011"}) {
            app.sendBroadcast(new Intent("com.lanretix.datacharge.kpp.RECEIVE_KPP_BROADCAST").setPackage(app.getPackageName())
                .putExtra("KPPSerialID", push).putExtra("pushId", push.split(",")[0]).putExtra("type", "R").putExtra("infoId", push.split(",")[1]));
        }
        AppHost.settle(1000);
        KPPDao dao = KPPDao.getInstance(app);
        KPPWorker.enqueueIncompleteMessages(app, "09012345678", dao.getAllPushesForMessageList());
        // Polls up to 50 times, settling 200 each round, until both pushes have bodies; the loop
        // ends either way, so a body that never arrives shows up in the assertions below.
        for (int i = 0; i < 50 && (dao.getPush("PS90010", "RU90010").getMessage() == null || dao.getPush("PS90011", "RU90011").getMessage() == null); i++) {
            AppHost.settle(200);
        }

        // The first push's page is an outside address, so the tap opens it with ACTION_VIEW.
        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class).setAction("selected_notification")
            .putExtra("pushId", "PS90010").putExtra("infoId", "RU90010")).create().startCommand(0, 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.carrier.example/mobile/spring/"), browser.getData());

        // A second service gets start id 2; this push's link is an internal datacharge link, so
        // MainActivity is started with the launch_internal action and the link as an extra.
        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class).setAction("selected_notification")
            .putExtra("pushId", "PS90011").putExtra("infoId", "RU90011")).create().startCommand(0, 2);
        Intent inApp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lanretix.datacharge.action.launch_internal", inApp.getAction());
        assertEquals("datacharge://coupon", inApp.getStringExtra("extra_internal_url"));
    }

    @Test
    public void theServiceStopsOnceTheTapIsHandled() throws Exception {
        Application app = AppHost.prepare();
        // No PS-GONE push is stored and no sync work is installed here, yet the service must still
        // stop itself after the start command.
        NotificationService service = Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)
            .setAction("selected_notification").putExtra("pushId", "PS-GONE").putExtra("infoId", "G1")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
