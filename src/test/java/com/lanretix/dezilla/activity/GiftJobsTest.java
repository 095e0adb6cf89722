/*
 * Runs the gift and give-me screens of a logged-in MainActivity, opened through in-app links, and
 * checks their effect with direct CPS requests to the server, plus one check that a system
 * broadcast reaches local receivers. Before each test, start() pauses the choreographer, installs
 * a contacts provider and logs in. open, screen and tap drive the UI, each followed by
 * AppHost.settle so queued work runs. send turns sendCpsRequest's callback into a blocking call by
 * settling until the callback marks it done. Capacities are parsed as BigDecimal and compared with
 * compareTo, so scale differences do not matter.
 */
package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.CouponJobsTest;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsRequest;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GiftTargetRequest;
import com.lanretix.dezilla.http.cps.GiftTargetResponse;
import com.lanretix.dezilla.http.cps.PushGetMessageRequest;
import com.lanretix.dezilla.http.cps.PushGetMessageResponse;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** K9 and K10 through their screens from the logged-in main screen, against the stand-in server; B25's relay. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    /**
     * The signed-in giving line; the give-me push must name it as sender.
     */
    private static final String TARO = "09012345678";
    /**
     * The receiving line, listed first in the member and target lists as 080-1111-2222.
     */
    private static final String HANAKO = "08011112222";
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // the gift screen's characters keep frames coming: let them run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // Registers CouponJobsTest.NoContacts for ContactsContract.AUTHORITY before the login, so
        // every contacts query the screens make goes to it.
        Robolectric.buildContentProvider(CouponJobsTest.NoContacts.class).create(ContactsContract.AUTHORITY);
        activity = AppHost.login();
    }

    /** Opens the in-app link and gives the screen it shows. */
    private View open(String link) {
        activity.launchInternal(link);
        AppHost.settle(3000);
        return screen();
    }

    private View screen() {
        // The fragment in main_content is the current screen; if none is there, f is null and
        // getView throws.
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.main_content);
        return f.getView();
    }

    private static void tap(View v) {
        v.performClick();
        AppHost.settle(300);
    }

    private CpsResponse send(CpsRequest request) {
        // One-element arrays let the lambda store its result, since captured locals must be
        // effectively final; done is kept apart from out so a null response still counts as an
        // answer.
        CpsResponse[] out = new CpsResponse[1];
        boolean[] done = new boolean[1];
        JsoupHelper.getInstance().sendCpsRequest(activity, request, response -> {
            out[0] = response;
            done[0] = true;
        });
        // Settles in 100 ms steps, at most 100 of them (about 10 seconds of clock), stopping as
        // soon as the callback has run.
        for (int i = 0; i < 100 && !done[0]; i++) {
            AppHost.settle(100);
        }
        assertTrue("no answer to " + request.getUrl(), done[0]);
        return out[0];
    }

    private BigDecimal capacity(String phone) {
        // capacity arrives as a string and is parsed whole into a BigDecimal.
        return new BigDecimal(((GiftTargetResponse) send(new GiftTargetRequest(phone))).capacity);
    }

    @Test
    public void k9_giftMovesCapacityByOneStep() {
        // The giver's step size and capacity and the receiver's capacity are read before the gift,
        // so the checks after it are relative to them.
        GiftTargetResponse target = (GiftTargetResponse) send(new GiftTargetRequest(TARO));
        BigDecimal step = new BigDecimal(target.stepSize);
        BigDecimal from = new BigDecimal(target.capacity);
        BigDecimal to = capacity(HANAKO);
        View gift = open("datacharge://gift");
        tap(((ViewGroup) gift.findViewById(R.id.gift_select_member_layout)).getChildAt(0)); // 080-1111-2222
        View confirm = gift.findViewById(R.id.gift_select_confirm_text);
        // Confirm stays disabled while the amount is still zero.
        assertFalse(confirm.isEnabled());
        // One tap raises the amount by one step; the shown text then compares equal to stepSize,
        // e.g. "0.50" against "0.5".
        tap(gift.findViewById(R.id.gift_select_capacity_plus_image)); // one step, the minimum
        assertEquals(0, step.compareTo(new BigDecimal(((TextView) gift.findViewById(R.id.gift_select_capacity_text)).getText().toString())));
        tap(confirm);
        AppHost.settle(2000);
        assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_select_confirm_layout).getVisibility());
        assertEquals(0, step.compareTo(new BigDecimal(((TextView) gift.findViewById(R.id.gift_top_capacity_you_gb)).getText().toString())));
        assertEquals(View.GONE, gift.findViewById(R.id.gift_select_caution_text).getVisibility());
        // The giver loses exactly one step and the receiver gains it: from 3.0 with a 0.5 step,
        // the giver ends at 2.5.
        assertEquals(0, from.subtract(step).compareTo(capacity(TARO)));
        assertEquals(0, to.add(step).compareTo(capacity(HANAKO)));
    }

    @Test
    public void k9_lineWithLessThanTheMinimumLeftGetsTheNgScreen() {
        // Jiro gives all his capacity; the next gift finds less than minGiftSize left
        PreferenceUtil.setSelectedLineHash(activity, "070-3333-4444");
        View gift = open("datacharge://gift");
        tap(((ViewGroup) gift.findViewById(R.id.gift_select_member_layout)).getChildAt(0));
        View plus = gift.findViewById(R.id.gift_select_capacity_plus_image);
        // Taps plus until it disables at the largest allowed gift; the limit of 20 keeps the loop
        // bounded if it never does.
        for (int i = 0; i < 20 && plus.isEnabled(); i++) {
            tap(plus);
        }
        tap(gift.findViewById(R.id.gift_select_confirm_text));
        AppHost.settle(2000);
        // Starts another gift from the complete screen; with too little left the app must show
        // GiftNgFragment instead.
        tap(gift.findViewById(R.id.gift_complete_other_text));
        AppHost.settle(2000);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_content) instanceof GiftNgFragment);
        String shown = ((TextView) screen().findViewById(R.id.image_text_02)).getText().toString();
        assertTrue(shown, shown.contains("0.50GB"));
    }

    @Test
    public void k10_giveMeReachesTheOtherLineAsPush() {
        // LINE is installed: only its share button shows
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Chat");
        // Registers an activity for the chat app's package with a VIEW filter on the line scheme,
        // so the package manager resolves line links to that app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("line");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(line, filter);
        View list = open("datacharge://onedari");
        // With that app resolvable, its share layout shows and the SMS one is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_launch_line).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.layout_launch_sms).getVisibility());
        tap(((ViewGroup) list.findViewById(R.id.layout_target_list_base)).getChildAt(0)); // 080-1111-2222
        AppHost.settle(1000);
        View input = screen();
        // nanoTime makes the message unique, so the push search below matches only this test's
        // message and not one from an earlier run.
        String message = "give me " + System.nanoTime();
        ((EditText) input.findViewById(R.id.edit_message)).setText(message);
        tap(input.findViewById(R.id.button_send));
        AppHost.settle(2000);
        assertEquals(View.VISIBLE, input.findViewById(R.id.layout_complete_mode_buttons).getVisibility());
        // the push id reaches the phone by the push service: look it up as the stand-in numbers them
        PushGetMessageResponse push = null;
        // Push ids are tried as PS00001, PS00002 and on to PS00199, five digits each, until one
        // carries our message.
        for (int i = 1; i < 200 && push == null; i++) {
            CpsResponse r = send(new PushGetMessageRequest(HANAKO, String.format("PS%05d", i), "O", null));
            // Failed answers, other response types and pushes without onedariInfo are skipped, not
            // treated as failures.
            if (r instanceof PushGetMessageResponse && r.isSuccess() && ((PushGetMessageResponse) r).onedariInfo != null
                && message.equals(((PushGetMessageResponse) r).onedariInfo.message)) {
                push = (PushGetMessageResponse) r;
            }
        }
        assertNotNull("no push for the asked line", push);
        assertEquals(TARO, push.onedariInfo.fromPhone);
    }

    @Test
    public void k10_giveMeOpensWhenAnotherAppTakesLineLinks() {
        // line:// links go to an app other than LINE, and LINE itself is not installed
        ComponentName other = new ComponentName("com.example.linkreader", "com.example.linkreader.Open");
        // Line links now resolve, but to an unrelated package; the share layout is expected
        // hidden, so resolving alone is not enough.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("line");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
        View list = open("datacharge://onedari");
        assertEquals(View.GONE, list.findViewById(R.id.layout_launch_line).getVisibility());
    }

    @Test
    public void b25_systemPowerSaveChangeReachesLocalReceivers() {
        // An array so the anonymous receiver can record the call.
        boolean[] got = new boolean[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Sent as an app-wide broadcast through the activity, not through LocalBroadcastManager;
        // the local receiver can only hear it if the app passes it on.
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Settling runs the main looper, where both broadcast deliveries happen.
        AppHost.settle(200);
        assertTrue(got[0]);
    }
}
