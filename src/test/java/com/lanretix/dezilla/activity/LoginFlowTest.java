package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lanretix.datacharge.AppHost;
import com.lanretix.android.lola.auIdLoginLOLa;
import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.LOLaErrorUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The sign-in from the logged-out screen, what follows it, and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Runs the AuthActivity that MainActivity started last until it finishes, and hands its result back. */
    private static AuthActivity runAuth(MainActivity main) {
        Intent request = shadowOf(main).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request).setup().get();
        for (int i = 0; i < 100 && !auth.isFinishing(); i++) {
            AppHost.settle(100);
        }
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        AppHost.settle(2000);
        return auth;
    }

    /** C4, C6, C7, C9. */
    @Test
    public void loginShowsTheLinesAndCapacitiesOnTheMainPage() throws Exception {
        MainActivity main = AppHost.login();
        assertTrue(current(main) instanceof MainFragment);
        String js = shadowOf(main.<JsLinkWebView>findViewById(R.id.web_view)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"APP_TOP\","));
        // the stand-in's balances as its main page shows them now (other tests change them)
        Document page = Jsoup.connect("https://dc.service.example/main/LightMainPage").cookie("VTKT", CookieUtils.getVtktCookie()).get();
        assertTrue(js, js.contains("\"totBal\":\"" + page.getElementById("totBal").text() + "\""));
        assertTrue(js, js.contains("\"tel\":\"080-1111-2222\",\"monBal\":\"" + page.getElementById("monBalc0").text() + "\""));
        assertTrue(js, js.contains("\"selectedLine\":\"090-1234-5678\""));
    }

    /** C5: with a token and the cookies kept, the next login is a ticket check, no sign-in page. */
    @Test
    public void aKeptSessionIsCheckedByTicketWithoutTheSignInPage() throws Exception {
        MainActivity main = AppHost.login();
        main.startLogin(false, false, false, false);
        AuthActivity auth = runAuth(main);
        assertNull(shadowOf(auth.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertNotNull(shadowOf(auth).getResultIntent().getParcelableExtra("extra_response"));
        assertTrue(current(main) instanceof MainFragment);
    }

    /** C7 (S1), C15: a login for a notice only opens that notice. */
    @Test
    public void aLoginForANoticeOpensTheNotice() throws Exception {
        MainActivity main = AppHost.login();
        main.setIntent(new Intent(main, MainActivity.class).putExtra("extra_information_push_id", "p1")
            .putExtra("extra_information_info_id", "i1"));
        main.startAuthActivity();
        runAuth(main);
        assertTrue(String.valueOf(current(main)), current(main) instanceof InfoFragment);
    }

    /** C8, C11: the side menu's line choice offers every line and the one picked becomes current. */
    @Test
    public void theSideMenuLineChoiceChangesTheLine() throws Exception {
        MainActivity main = AppHost.login();
        main.onMenuItemSelected(3);
        AppHost.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        assertEquals("080-1111-2222", main.getCurrentLine());
        assertTrue(current(main) instanceof MainFragment);
    }

    /** C13, C21, C25: a deep link to the settings opens them over the main screen; on SDK 35 they offer no D2D switch. */
    @Test
    public void aDeepLinkOpensTheSettings() throws Exception {
        MainActivity main = AppHost.login();
        PreferenceUtil.setD2dSearch(main, true);
        main.launchInternal("datacharge://setting");
        AppHost.settle(1000);
        assertTrue(String.valueOf(current(main)), current(main) instanceof SettingsFragment);
        assertEquals(View.GONE, main.findViewById(R.id.d2d_setting).getVisibility());
    }

    /** C18, C19: logout runs the sign-out page, drops the cookies and shows the logged-out screen. */
    @Test
    public void logoutEndsOnTheLoggedOutScreen() throws Exception {
        MainActivity main = AppHost.login();
        main.logout();
        Intent request = shadowOf(main).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request).setup().get();
        WebView web = auth.findViewById(R.id.webview);
        String end = Jsoup.connect(shadowOf(web).getLastLoadedUrl()).followRedirects(false).execute().header("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end);
        AppHost.settle(500);
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        AppHost.settle(1000);
        assertTrue(current(main) instanceof LogoutFragment);
        assertNull(CookieManager.getInstance().getCookie("https://charge.example/"));
    }

    /** C2, C15 (G29): a tapped push, its type as the notification wrote it, opens its notice in a signed-in app. */
    @Test
    public void aTappedPushOpensItsNotice() throws Exception {
        MainActivity first = AppHost.login();
        MainActivity main = AppHost.<MainActivity>launch(new Intent(first, MainActivity.class)
            .setAction("com.lanretix.datacharge.action.show_information").putExtra("extra_information_push_id", "PS0001")
            .putExtra("extra_information_info_id", "N-PUSH").putExtra("extra_information_push_type", KPPDto.TYPE.RECOMMEND)).get();
        assertTrue(String.valueOf(current(main)), current(main) instanceof InfoFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** C20: an account whose lines are all on a plan the app no longer serves gets the unsupported-plan screen. */
    @Test
    public void anAccountOnlyOnUnsupportedPlansGetsTheUnsupportedPlanScreen() throws Exception {
        MainActivity main = AppHost.login("stubuser02");
        assertTrue(String.valueOf(current(main)), current(main) instanceof NotAvailablePlanFragment);
        main.findViewById(R.id.reference_detail).performClick();
        AppHost.settle(100);
        assertEquals("http://short-link.example/Hct", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** C16: a session the server dropped sends the main page to the login page: the auth error; its cancel ends the app. */
    @Test
    public void aDroppedSessionShowsTheAuthErrorWhoseCancelEnds() throws Exception {
        MainActivity main = AppHost.login();
        Jsoup.connect("https://login.example/net/vwc/cca_lg_eu_nets/logoutseq").followRedirects(false).execute();
        main.startLogin(true, false, false, false);
        Intent request = shadowOf(main).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request).setup().get();
        AppHost.settle(2000);
        assertTrue(auth.getFragmentManager().findFragmentById(R.id.layout_error) instanceof AuthErrorFragment);
        auth.findViewById(R.id.button2).performClick();
        AppHost.settle(100);
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(102, shadowOf(auth).getResultCode());
        assertTrue(main.isFinishing());
    }

    /** C16: a sign-in SDK fault shows its page with the code; its retry asks for the sign-in again. */
    @Test
    public void aSignInFaultPageRetriesTheSignIn() throws Exception {
        AppHost.prepare();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("extra_get_authentication", true)).setup().get();
        AppHost.settle(500);
        WebView web = auth.findViewById(R.id.webview);
        String first = shadowOf(web).getLastLoadedUrl();
        auth.showLolaError(new LOLaErrorUtil(auth, new auIdLoginLOLa.Result(55, "device token")), 2);
        AppHost.settle(200);
        assertTrue(AppHost.visibleTexts(auth.findViewById(R.id.layout_error)).contains("55"));
        auth.findViewById(R.id.button1).performClick();
        AppHost.settle(500);
        assertEquals(View.INVISIBLE, auth.findViewById(R.id.layout_error).getVisibility());
        assertTrue(first != null && !first.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** The sign-in page is loaded with JavaScript on. */
    @Test
    public void theSignInPageRunsWithJavaScript() throws Exception {
        AppHost.prepare();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("extra_get_authentication", true)).setup().get();
        AppHost.settle(500);
        WebView web = auth.findViewById(R.id.webview);
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** C27: the login reaches the analytics stand-ins: the user id is the ACST cookie, the login event names the account, Adjust hears the resume. */
    @Test
    public void theLoginIsTracked() throws Exception {
        AppHost.login();
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.tag).append(' ').append(item.msg).append('\n');
        }
        assertTrue(logs.toString().contains("FirebaseAnalytics userId " + CookieUtils.getAcstCookie()));
        assertTrue(logs.toString().contains("FirebaseAnalytics event login Bundle[{auID=stubuser01}]"));
        assertTrue(logs.toString().contains("Adjust onResume"));
    }

    /** A session cookie whose value ends in base64 padding is read whole. */
    @Test
    public void aPaddedSessionCookieIsReadWhole() {
        CookieManager.getInstance().setCookie("https://charge.example/", "VTKT=djEyMw==");
        assertEquals("djEyMw==", CookieUtils.getVtktCookie());
    }
}
