/*
 * Exercises JsLinkWebView's JavaScript bridge in both directions under Robolectric, reading what
 * the view evaluated through its shadow. A call into the bridge object registered under
 * JS_INTERFACE_NAME reaches the JsFunction callback only after the main looper runs. Values set
 * with putBoolean and putBase64 appear in the JSON argument of an updateScreen call.
 * DataChargePaymentInfo, parsed with Gson, is checked for which settings isChargeValid accepts.
 */
package com.lanretix.dezilla.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local pages' bridge: what the page taps reaches the screen, what the screen puts reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class JsLinkWebViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes the text between the first comma and the last closing parenthesis. For
     * updateScreen(null,{"source":"main}) that is the object {...}; a comma inside the first
     * argument would break this.
     */
    private static JSONObject pageData(String js) throws Exception {
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void pageTapsReachTheScreenOnTheMainThread() {
        JsLinkWebView web = new JsLinkWebView(context);
        final List<String> taps = new ArrayList<>();
        web.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override public void onPayment(String argument) { }
            @Override public void onButtonTap(String text) { taps.add(text); }
            @Override public void onContentsView(String name) { }
        }, false);

        // Fetches the interface object the page would call, so the tap below goes through the
        // bridge rather than straight to the callback.
        JsLinkWebView.JsInterFace bridge = (JsLinkWebView.JsInterFace) shadowOf(web).getJavascriptInterface(JsLinkWebView.JS_INTERFACE_NAME);
        bridge.onButtonTap("OP-SCREEN,DATA_CHARGE_TOP");
        // Nothing arrives before the looper is idled, which shows the bridge posts the tap to the
        // main thread.
        assertTrue(taps.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OP-SCREEN,DATA_CHARGE_TOP", taps.get(0));
        // The tap text is split at its comma, and the second part is the WEB_PAGE key; an unknown
        // key gives null.
        assertEquals(JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP, JsLinkWebView.WEB_PAGE.findByKey(taps.get(0).split(",")[1]));
        assertNull(JsLinkWebView.WEB_PAGE.findByKey("NO_SUCH_SCREEN"));
        assertEquals(JsLinkWebView.FOOTER_BUTTON.GIFT, JsLinkWebView.FOOTER_BUTTON.findByKey("gift"));
    }

    @Test
    public void updateScreenHandsThePageItsDataAndTheHoldKeepsThePage() throws Exception {
        JsLinkWebView web = new JsLinkWebView(context);
        web.putBoolean(JsLinkWebView.KEY_NAME.FIRST_LAUNCH.key, true);
        // putBase64 stores the text Base64-encoded; it appears under duplicateInfo and decodes
        // back to the same string.
        web.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, "<version>106</version>");
        web.updateScreen2(context, JsLinkWebView.WEB_PAGE.APP_TOP.key);

        // getLastEvaluatedJavascript gives only the most recent script, so each check is read
        // right after the call it belongs to.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"APP_TOP\","));
        JSONObject data = pageData(js);
        assertTrue(data.getBoolean("firstLaunch"));
        assertEquals("<version>106</version>", new String(Base64.decode(data.getString("duplicateInfo"), Base64.DEFAULT), "UTF-8"));

        web.dispProgress2(true);
        // With the hold on, the posted update must not run, so the last script stays the
        // dispProgress call made before it.
        web.setHoldUpdateScreen(true);
        web.postScreenUpdate(context, JsLinkWebView.WEB_PAGE.APP_TOP.key, "main");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dispProgress(true);", shadowOf(web).getLastEvaluatedJavascript());

        web.setHoldUpdateScreen(false);
        // A null page key yields a literal null first argument, and the source argument "main"
        // appears in the data under source.
        web.postScreenUpdate(context, null, "main");
        shadowOf(Looper.getMainLooper()).idle();
        js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(null,"));
        assertEquals("main", pageData(js).getString("source"));
    }

    @Test
    public void aChargeNeedsANumericPrice() {
        Gson gson = new Gson();
        // A price of 550 parses as a number, so the charge is valid. The text "free" does not, and
        // a missing chargeSetting is invalid too, though reserved is still read.
        assertTrue(gson.fromJson("{\"chargeSetting\":{\"price\":\"550\",\"capacity\":\"1\"}}", JsLinkWebView.DataChargePaymentInfo.class).isChargeValid());
        assertFalse(gson.fromJson("{\"chargeSetting\":{\"price\":\"free\"}}", JsLinkWebView.DataChargePaymentInfo.class).isChargeValid());
        JsLinkWebView.DataChargePaymentInfo noSetting = gson.fromJson("{\"reserved\":true}", JsLinkWebView.DataChargePaymentInfo.class);
        assertFalse(noSetting.isChargeValid());
        assertTrue(noSetting.isReserved());
    }
}
