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
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** C13, C21: a deep link to the settings opens them over the main screen. */
    @Test
    public void aDeepLinkOpensTheSettings() throws Exception {
        MainActivity main = AppHost.login();
        main.launchInternal("datacharge://setting");
        AppHost.settle(1000);
        assertTrue(String.valueOf(current(main)), current(main) instanceof SettingsFragment);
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
}
