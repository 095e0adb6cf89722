/*
 * Tests MainActivity's logged-in screens against the stub servers. Each test logs in through
 * AppHost and opens a screen by fragment type. The app's request threads are let run with
 * AppHost.settle, and the screen is read as visible texts, one per line. The data-charge page is
 * driven without a browser: the test reports the page as loaded, then calls the JavaScript bridge
 * the app registered, as the page's script would. Amounts the tests rely on come from earlier
 * calls to the servers' payment and charge endpoints.
 */
package com.lanretix.datacharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import com.lanretix.dezilla.activity.ChargeCapacityCompleteFragment;
import com.lanretix.dezilla.activity.CouponChargeDetailFragment;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.activity.WebViewFragment;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.ChargeSettingDialogFragment;
import com.lanretix.dezilla.dialog.CouponChargeWarningFragment;
import com.lanretix.dezilla.dialog.DataChargeWarningDialogFragment;
import com.lanretix.dezilla.dialog.InitialPermissionDialogFragment;
import com.lanretix.dezilla.dialog.MailRegisterDialogFragment;
import com.lanretix.dezilla.dialog.MailRegisterErrorDialogFragment;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.view.JsLinkWebView;

import java.time.LocalDate;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logged-in screens: capacities, the diary, the data-charge page, paying and cancelling there (I19–I25), the first-run permission dialog (I33), the coupon over-cap warning (I35). */
@RunWith(RobolectricTestRunner.class)
public class CapacityScreensTest {
    /**
     * Shows the fragment, waits 3 seconds of real time for its requests, then returns the
     * fragment's class name followed by its visible texts. Because each TextView gives its own
     * line, a figure and its unit read as, for example, "5.00\nGB".
     */
    private static String show(MainActivity main, MainActivity.FRAGMENT_TYPE type) {
        main.showFragmentByType(type, true, false);
        AppHost.settle(3000);
        Fragment f = main.getFragmentManager().findFragmentById(R.id.main_content);
        String texts = f.getClass().getSimpleName() + "\n" + AppHost.visibleTexts(f.getView());
        return texts;
    }

    @Test
    public void remainingCapacityShowsTheCarryOverPagesNumbers() throws Exception {
        String texts = show(AppHost.login(), MainActivity.FRAGMENT_TYPE.REMAIN_CAPACITY);
        // monthly and one-time as the carry-over page gives them (other tests' charges raise the added data)
        assertTrue(texts, texts.contains("5.00\nGB") && texts.contains("0.20\nGB"));
    }

    @Test
    public void monthCapacityShowsTheServersBreakdown() throws Exception {
        String texts = show(AppHost.login(), MainActivity.FRAGMENT_TYPE.UNLIMITED);
        assertTrue(texts, texts.contains("3.20\nGB") && texts.contains("2.40\nGB") && texts.contains("0.50\nGB"));
    }


    @Test
    public void offlineTheDiaryShowsTheErrorWithoutTheSpinner() throws Exception {
        MainActivity main = AppHost.login();
        // A null active network makes the app see no connection; the test only checks that the
        // progress view is GONE one second later.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.showFragmentByType(MainActivity.FRAGMENT_TYPE.DATA_DIARY, true, false);
        AppHost.settle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());
    }

    @Test
    public void dataDiaryShowsTheChosenMonthsUsage() throws Exception {
        // The contacts authority is answered by CouponJobsTest.NoContacts, registered before login
        // so the app's contact queries reach it.
        Robolectric.setupContentProvider(CouponJobsTest.NoContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = AppHost.login();
        // a charge paid on the payment page today, as the stand-in records it
        Jsoup.connect("https://charge.example/appapi/charge/payment?PLAN_ID=P05&PHONE=09012345678").ignoreContentType(true).execute();
        String texts = show(main, MainActivity.FRAGMENT_TYPE.DATA_DIARY);
        LocalDate now = LocalDate.now();
        // Month labels must come in order: this month, then each month before it. minusMonths
        // wraps the year, so in January the expected text is "1月\n12月\n11月".
        assertTrue(texts, texts.contains(now.getMonthValue() + "月\n" + now.minusMonths(1).getMonthValue() + "月\n"
            + now.minusMonths(2).getMonthValue() + "月"));
        // Today's entry appears as month/day, with the 0.5 from the payment made above.
        assertTrue(texts, texts.contains(now.getMonthValue() + "/" + now.getDayOfMonth()) && texts.contains("0.5"));
        Fragment diary = main.getFragmentManager().findFragmentById(R.id.main_content);
        // After switching to another month, today's date must no longer be shown.
        diary.getView().findViewById(R.id.button_right).performClick();
        AppHost.settle(300);
        texts = AppHost.visibleTexts(diary.getView());
        assertFalse(texts, texts.contains(now.getMonthValue() + "/" + now.getDayOfMonth()));
    }

    /** The data-charge page once loaded, as the WebView reports it. */
    private static JsLinkWebView chargePage(MainActivity main) {
        // Robolectric's WebView renders nothing, so onPageFinished is called with the last loaded
        // URL in its place. The app then evaluates its screen script, which the tests read back.
        show(main, MainActivity.FRAGMENT_TYPE.CHARGE);
        JsLinkWebView web = main.getFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.settle(3000);
        return web;
    }

    /** The page's bridge, as its script calls it. */
    private static JsLinkWebView.JsInterFace bridge(JsLinkWebView web) {
        // This is the object the app registered under JS_INTERFACE_NAME. Calling its methods
        // directly acts as the page's script.
        return (JsLinkWebView.JsInterFace) shadowOf(web).getJavascriptInterface(JsLinkWebView.JS_INTERFACE_NAME);
    }

    /**
     * Scans every fragment the activity's manager holds, dialog fragments included, and returns
     * the first of the given type, or null if none is shown.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * A line whose tel equals the number once hyphens are removed becomes the selected line,
     * stored by its tel as written. If nothing matches, the selection is left as it was.
     */
    private static void select(MainActivity main, String number) {
        for (MainResponse.LineInfo l : main.getMainResponse().getAllLines()) {
            if (l.tel.replace("-", "").equals(number)) {
                PreferenceUtil.setSelectedLineHash(main, l.tel);
            }
        }
    }

    /**
     * The payment info the page hands to onPayment: 1,100 yen for capacity 1, not reserved. The
     * cancel test replaces false with true to record a reserved charge.
     */
    private static final String PAY_1GB = "{\"chargeSetting\":{\"price\":\"1100\",\"capacity\":\"1\"},\"reserved\":false}";

    @Test
    public void chargePageGetsThePlansOnceLoaded() throws Exception {
        JsLinkWebView web = chargePage(AppHost.login());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The first script must update the DATA_CHARGE_TOP screen and carry the plan and kurikoshi
        // fields.
        assertTrue(js, js.startsWith("updateScreen(\"DATA_CHARGE_TOP\"") && js.contains("\"getPlan\":\"PD94") && js.contains("\"kurikoshi\":"));
    }

    @Test
    public void payingAsksForALimitThenWarnsOverItThenOpensThePaymentPage() throws Exception {
        MainActivity main = AppHost.login();
        select(main, "08011112222");
        // 550 yen paid on the payment page earlier this month
        Jsoup.connect("https://charge.example/appapi/charge/payment?PLAN_ID=P05&PHONE=08011112222").ignoreContentType(true).execute();
        JsLinkWebView web = chargePage(main);
        // No limit is set yet, so this first payment shows ChargeSettingDialogFragment instead of
        // paying.
        bridge(web).onPayment(PAY_1GB);
        AppHost.settle(500);
        android.app.Dialog limit = shown(main, ChargeSettingDialogFragment.class).getDialog();
        ((ToggleButton) limit.findViewById(R.id.datacharge_toggle_button)).setChecked(true);
        ((NumberPicker) limit.findViewById(R.id.nopick3)).setValue(1);
        limit.findViewById(R.id.button_change_setting).performClick();
        AppHost.settle(500);
        // Turning the limit on with the picker at 1 stores a limit of 1,000 yen.
        assertEquals(1000, PreferenceUtil.getMaxDataChargePayment(main));
        bridge(web).onPayment(PAY_1GB);
        AppHost.settle(3000);
        String warning = AppHost.visibleTexts(shown(main, DataChargeWarningDialogFragment.class).getDialog().getWindow().getDecorView());
        // 550 yen paid earlier this month plus 1,100 yen now is over the 1,000 yen limit, so the
        // warning lists all three amounts.
        assertTrue(warning, warning.contains("今月のご購入累計額\n550円\n今回のご購入額\n1,100円\n購入上限金額\n1,000円"));
        // With the limit flag cleared, the third payment skips the warning and opens the payment
        // page in a WebViewFragment.
        PreferenceUtil.setDataChargeSettingFlag(main, false);
        bridge(web).onPayment(PAY_1GB);
        AppHost.settle(3000);
        assertTrue(CouponJobsTest.shows(main, WebViewFragment.class));
        String url = shadowOf(CouponJobsTest.webView(CouponJobsTest.current(main).getView())).getLastLoadedUrl();
        assertTrue(url, url.contains("charge/payment?PLAN_ID=P10"));
    }

    @Test
    public void payingWithoutARegisteredMailAsksForItAndSendsIt() throws Exception {
        MainActivity main = AppHost.login();
        select(main, "07033334444");
        // Marks the limit as already asked. Without it, onPayment first shows the limit dialog, as
        // the test above shows.
        PreferenceUtil.setMaxDataChargeSettingFlag(main, true);
        bridge(chargePage(main)).onPayment(PAY_1GB);
        AppHost.settle(500);
        android.app.Dialog mail = shown(main, MailRegisterDialogFragment.class).getDialog();
        ((EditText) mail.findViewById(R.id.mail_text)).setText("jiro@mail.example");
        // Sending the mail opens the payment WebViewFragment at once, with no settle needed. The
        // server then reports a mail for the line through mailExistFlag 1.
        mail.findViewById(R.id.dialog_mail_register_text).performClick();
        assertTrue(CouponJobsTest.shows(main, WebViewFragment.class));
        assertTrue(CouponJobsTest.cps("charge/chargeGetPlan", "PHONE", "07033334444").contains("<mailExistFlag>1</mailExistFlag>"));
    }

    @Test
    public void aMailWithoutTheNameBeforeTheAtIsRefused() throws Exception {
        MainActivity main = AppHost.login();
        chargePage(main);
        // as the charge page asks for it when the line has no mail registered
        MailRegisterDialogFragment.newInstance(CouponJobsTest.current(main), PAY_1GB).show(main.getFragmentManager(), null);
        AppHost.settle(500);
        android.app.Dialog mail = shown(main, MailRegisterDialogFragment.class).getDialog();
        ((EditText) mail.findViewById(R.id.mail_text)).setText("@mail.example");
        // An address with nothing before the @ must bring up the error dialog and must not go on
        // to the payment page.
        mail.findViewById(R.id.dialog_mail_register_text).performClick();
        AppHost.settle(500);
        assertNotNull(shown(main, MailRegisterErrorDialogFragment.class));
        assertFalse(CouponJobsTest.current(main) instanceof WebViewFragment);
    }

    @Test
    public void aSecondTapWhileTheLimitIsCheckedStartsNothing() throws Exception {
        MainActivity main = AppHost.login();
        PreferenceUtil.setMaxDataChargeSettingFlag(main, true);
        PreferenceUtil.setDataChargeSettingFlag(main, true);
        PreferenceUtil.setMaxDataChargePayment(main, 1000);
        JsLinkWebView web = chargePage(main);
        // Two taps with no settle between them; after settling, exactly one warning fragment may
        // exist, since 1,100 yen is over the 1,000 yen limit.
        bridge(web).onPayment(PAY_1GB);
        bridge(web).onPayment(PAY_1GB);
        AppHost.settle(3000);
        int warnings = 0;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            warnings += f instanceof DataChargeWarningDialogFragment ? 1 : 0;
        }
        assertEquals(1, warnings);
    }

    @Test
    public void paidChargeEndsOnTheCompletePage() throws Exception {
        MainActivity main = AppHost.login();
        PreferenceUtil.setMaxDataChargeSettingFlag(main, true);
        bridge(chargePage(main)).onPayment(PAY_1GB);
        AppHost.settle(3000);
        assertTrue(CouponJobsTest.shows(main, WebViewFragment.class));
        WebView payment = CouponJobsTest.webView(CouponJobsTest.current(main).getView());
        // the payment page as the browser runs it: it charges and ends on the OK page
        String ok = Jsoup.connect(shadowOf(payment).getLastLoadedUrl()).followRedirects(false).ignoreContentType(true).execute().header("Location");
        // The payment URL's redirect Location is reported as the page the WebView finished on.
        // That must switch the main content to ChargeCapacityCompleteFragment.
        shadowOf(payment).getWebViewClient().onPageFinished(payment, ok);
        assertTrue(String.valueOf(CouponJobsTest.current(main)), CouponJobsTest.shows(main, ChargeCapacityCompleteFragment.class));
    }

    @Test
    public void cancellingTheReservedChargeShowsTheCanceledPage() throws Exception {
        MainActivity main = AppHost.login();
        // a charge reserved earlier on the page: the stand-in keeps it as the configured plan
        String token = Jsoup.parse(CouponJobsTest.cps("charge/chargeGetPlan", "PHONE", "09012345678")).selectFirst("token").text();
        // Posting the payment info with reserved set to true, using the token from chargeGetPlan,
        // leaves a configured plan for the line.
        CouponJobsTest.cps("charge/chargeRedirectPayment", "token", token, "PAYMENT_INFO", PAY_1GB.replace("false", "true"));
        JsLinkWebView web = chargePage(main);
        // The cancel button's id as the page sends it. The app must then show the canceled screen,
        // and the server must no longer list a configured plan.
        bridge(web).onButtonTap("DC-CANCEL");
        AppHost.settle(3000);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"DATA_CHARGE_CANCELED\""));
        assertFalse(CouponJobsTest.cps("charge/chargeGetPlan", "PHONE", "09012345678").contains("ConfiguredPlan"));
    }

    @Test
    public void cappedCouponWarnsOverTheChargeCapThenGoesOn() throws Exception {
        MainActivity main = CouponJobsTest.open("datacharge://add_coupon", "07033334444");
        // the cap that update.xml gives, at the line's added data
        PreferenceUtil.setUpdateXmlChargeCap(main, "0.5");
        CouponJobsTest.tapRow(main, R.id.coupon_list, "Capped 1GB coupon");
        CouponChargeWarningFragment warning = shown(main, CouponChargeWarningFragment.class);
        // The warning must show the coupon over-cap text formatted with the cap of 0.5.
        assertTrue(CouponJobsTest.texts(warning.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.coupon_charge_dialog_capacity_over, "0.5")));
        // Answering yes goes on to the coupon charge detail instead of stopping at the warning.
        warning.getDialog().findViewById(R.id.button_yes).performClick();
        assertTrue(CouponJobsTest.shows(main, CouponChargeDetailFragment.class));
    }

    @Test
    public void firstMainScreenExplainsThenAsksForNotifications() throws Exception {
        MainActivity main = AppHost.login();
        // The first main screen after login shows InitialPermissionDialogFragment; its yes button
        // leads to the notification permission request.
        shown(main, InitialPermissionDialogFragment.class).getDialog().findViewById(R.id.button_yes).performClick();
        AppHost.settle(300);
        String[] asked = null;
        // Activity.requestPermissions starts an activity with the REQUEST_PERMISSIONS action, so
        // the loop drains every started activity and keeps the names from the last such request.
        for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                asked = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            }
        }
        assertTrue(java.util.Arrays.asList(asked).contains("android.permission.POST_NOTIFICATIONS"));
    }
}
