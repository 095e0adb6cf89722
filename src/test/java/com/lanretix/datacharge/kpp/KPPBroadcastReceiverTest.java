/*
 * Feeds push broadcasts into the app and checks what KPPDao stores, what KPPWorker later fetches
 * and which notifications are posted. Two shapes are sent. One is an action broadcast that carries
 * KPPSerialID, pushId, type and infoId. The other goes to KPPBroadcastReceiver by class, with
 * extras a, b, f and c, where c holds JSON naming the push. Rows are looked up by pushId and
 * infoId; their message bodies start empty and are filled only after enqueueIncompleteMessages
 * runs and the test settles long enough.
 */
package com.lanretix.datacharge.kpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.worker.SyncWork;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B4 and B6: pushes handed over as broadcasts, then the message bodies fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KPPBroadcastReceiverTest {
    private Application app;

    /**
     * Every test starts with sync work installed and both the privacy consent and notifications
     * turned on.
     */
    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        SyncWork.install(app);
        PreferenceUtil.setPrivacyPolicy(app, true);
        PreferenceUtil.setNotification(app, true);
    }

    @Test
    public void kppBroadcastIsStoredAndItsBodyFetched() {
        List<String> heard = new ArrayList<>();
        // Records every local complete_get_push_message broadcast, so the test can check that the
        // fetch announced itself.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("complete_get_push_message"));
        app.sendBroadcast(new Intent("com.lanretix.datacharge.kpp.RECEIVE_KPP_BROADCAST").setPackage(app.getPackageName())
            .putExtra("KPPSerialID", "B-1").putExtra("pushId", "PS0001").putExtra("type", "R")
            .putExtra("infoId", "B-I1").putExtra("popup", "Welcome"));
        AppHost.settle(300);
        KPPDto row = KPPDao.getInstance(app).getPush("PS0001", "B-I1");
        assertNotNull(row);
        assertNull("the body is fetched later", row.getMessage());

        // Fetches bodies for every push the list query returns, for the given phone number, then
        // allows a long settle for the work to finish.
        KPPWorker.enqueueIncompleteMessages(app, "09012345678", KPPDao.getInstance(app).getAllPushesForMessageList());
        AppHost.settle(3000);
        // The fetched subject must be Welcome, and at least one completion broadcast must have
        // been heard.
        assertEquals("Welcome", KPPDao.getInstance(app).getPush("PS0001", "B-I1").getMessage().subject);
        assertFalse(heard.isEmpty());
    }

    @Test
    public void opoBroadcastKeepsItsTextAndReportId() {
        // The JSON in extra c supplies the pushId and infoId that the row is stored under.
        app.sendBroadcast(new Intent().setClass(app, KPPBroadcastReceiver.class).putExtra("a", "OPO_BC_1")
            .putExtra("b", "An offer").putExtra("f", "1").putExtra("c", "{\"pushId\":\"PS-BC\",\"type\":\"R\",\"infoId\":\"BC\"}"));
        AppHost.settle(1500);
        KPPDto row = KPPDao.getInstance(app).getPush("PS-BC", "BC");
        // Extra a is kept on the row as extraFlag, and extra b becomes the text of the first
        // active notification.
        assertEquals("OPO_BC_1", row.extraFlag);
        assertEquals("An offer", ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getActiveNotifications()[0].getNotification().extras.getString("android.text"));
    }

    @Test
    public void aPushDeletedMeanwhileDoesNotStopTheOtherBodiesBeingFetched() {
        // Each entry is pushId and infoId joined by a comma, split apart for the extras; the whole
        // string also serves as the serial id.
        for (String push : new String[] {"PS0001,B-I1", "PS90010,RU90010"}) {
            app.sendBroadcast(new Intent("com.lanretix.datacharge.kpp.RECEIVE_KPP_BROADCAST").setPackage(app.getPackageName())
                .putExtra("KPPSerialID", push).putExtra("pushId", push.split(",")[0]).putExtra("type", "R").putExtra("infoId", push.split(",")[1]));
        }
        AppHost.settle(500);
        ArrayList<KPPDto.KeyInfo> keys = KPPDao.getInstance(app).getAllPushesForMessageList();
        // The key list is taken before the first row is removed, so the worker is handed a key
        // whose row no longer exists; the second row's body must still arrive.
        KPPDao.getInstance(app).removePush(keys.get(0).pushId, keys.get(0).infoId);
        KPPWorker.enqueueIncompleteMessages(app, "09012345678", keys);
        AppHost.settle(3000);
        assertNotNull(KPPDao.getInstance(app).getPush(keys.get(1).pushId, keys.get(1).infoId).getMessage());
    }

    @Test
    public void anOpoBroadcastWithoutItsDetailIsDropped() {
        // Without the c detail, no notification is posted at all.
        app.sendBroadcast(new Intent().setClass(app, KPPBroadcastReceiver.class).putExtra("a", "OPO_BC_2").putExtra("b", "An offer"));
        AppHost.settle(500);
        assertEquals(0, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
    }
}
