package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsRequest;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecOnedariRequest;
import com.lanretix.dezilla.http.cps.GetOnedariTargetRequest;
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse;
import com.lanretix.dezilla.http.cps.GiftExcecRequest;
import com.lanretix.dezilla.http.cps.GiftExcecResponse;
import com.lanretix.dezilla.http.cps.GiftTargetRequest;
import com.lanretix.dezilla.http.cps.GiftTargetResponse;
import com.lanretix.dezilla.http.cps.PushGetMessageRequest;
import com.lanretix.dezilla.http.cps.PushGetMessageResponse;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K9 and K10 against the stand-in server, with the requests the gift and give-me screens send; B25's relay. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    private static final String HANAKO = "08011112222";
    private static final String JIRO = "07033334444";
    private Activity activity;

    @Before
    public void start() throws Exception {
        Application app = AppHost.prepare();
        activity = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    private CpsResponse send(CpsRequest request) {
        CpsResponse[] out = new CpsResponse[1];
        boolean[] done = new boolean[1];
        JsoupHelper.getInstance().sendCpsRequest(activity, request, response -> {
            out[0] = response;
            done[0] = true;
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            AppHost.settle(100);
        }
        assertTrue("no answer to " + request.getUrl(), done[0]);
        return out[0];
    }

    private BigDecimal capacity(String phone) {
        return new BigDecimal(((GiftTargetResponse) send(new GiftTargetRequest(phone))).capacity);
    }

    @Test
    public void k9_giftMovesCapacityByOneStep() {
        GiftTargetResponse target = (GiftTargetResponse) send(new GiftTargetRequest(HANAKO));
        BigDecimal step = new BigDecimal(target.stepSize);
        BigDecimal from = new BigDecimal(target.capacity);
        BigDecimal to = capacity(JIRO);
        String[] size = step.toPlainString().split("\\.");
        CpsResponse done = send(new GiftExcecRequest(target.token, JIRO, size[0], size.length > 1 ? size[1] : "0"));
        assertTrue(done instanceof GiftExcecResponse && done.isSuccess());
        assertEquals(0, step.compareTo(new BigDecimal(((GiftExcecResponse) done).giftedSize)));
        assertEquals(0, from.subtract(step).compareTo(capacity(HANAKO)));
        assertEquals(0, to.add(step).compareTo(capacity(JIRO)));
    }

    @Test
    public void k10_giveMeReachesTheOtherLineAsPush() {
        GetOnedariTargetResponse targets = (GetOnedariTargetResponse) send(new GetOnedariTargetRequest(JIRO, "0"));
        String message = "give me " + System.nanoTime();
        assertTrue(send(new ExecOnedariRequest(targets.mToken, HANAKO, message)).isSuccess());
        // the push id reaches the phone by the push service: look it up as the stand-in numbers them
        PushGetMessageResponse push = null;
        for (int i = 1; i < 200 && push == null; i++) {
            CpsResponse r = send(new PushGetMessageRequest(HANAKO, String.format("PS%05d", i), "O", null));
            if (r instanceof PushGetMessageResponse && r.isSuccess() && ((PushGetMessageResponse) r).onedariInfo != null
                && message.equals(((PushGetMessageResponse) r).onedariInfo.message)) {
                push = (PushGetMessageResponse) r;
            }
        }
        assertNotNull("no push for the asked line", push);
        assertEquals(JIRO, push.onedariInfo.fromPhone);
    }

    @Test
    public void b25_systemPowerSaveChangeReachesLocalReceivers() {
        boolean[] got = new boolean[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        AppHost.settle(200);
        assertTrue(got[0]);
    }
}
