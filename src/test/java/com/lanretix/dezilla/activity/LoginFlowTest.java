package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C4, C6, C7, C9: the sign-in from the logged-out screen ends on the main screen with the stand-in's lines. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @Test
    public void loginShowsTheLinesAndCapacitiesOnTheMainPage() throws Exception {
        MainActivity main = AppHost.login();
        assertTrue(main.getFragmentManager().findFragmentById(com.lanretix.datacharge.R.id.main_content) instanceof MainFragment);
        String js = shadowOf(main.<JsLinkWebView>findViewById(com.lanretix.datacharge.R.id.web_view)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"APP_TOP\","));
        assertTrue(js, js.contains("\"totBal\":\"6.00GB\"") && js.contains("\"tel\":\"080-1111-2222\",\"monBal\":\"2.00GB\""));
        assertTrue(js, js.contains("\"selectedLine\":\"090-1234-5678\""));
    }
}
