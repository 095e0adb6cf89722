package com.lanretix.datacharge.kpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.worker.SyncWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B7: a tap on a push notification opens the information screen for that push. */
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

        Intent tap = new Intent(app, NotificationService.class).setAction("selected_notification")
            .putExtra("pushId", "PS-TAP").putExtra("infoId", "T1");
        Robolectric.buildService(NotificationService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.lanretix.datacharge.action.show_information", opened.getAction());
        assertEquals("PS-TAP", opened.getStringExtra("extra_information_push_id"));
        // the type goes under the name, and in the form, that MainActivity reads (G29)
        assertEquals(KPPDto.TYPE.RECOMMEND, opened.getSerializableExtra("extra_information_push_type"));
    }
}
