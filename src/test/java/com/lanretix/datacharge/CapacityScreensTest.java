package com.lanretix.datacharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.dialog.InitialPermissionDialogFragment;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-in screens: capacities, the diary and the data-charge page with the stand-in's numbers (I19–I22), the first-run permission dialog (I33). */
@RunWith(RobolectricTestRunner.class)
public class CapacityScreensTest {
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
    public void chargePageGetsThePlansOnceLoaded() throws Exception {
        MainActivity main = AppHost.login();
        show(main, MainActivity.FRAGMENT_TYPE.CHARGE);
        Fragment f = main.getFragmentManager().findFragmentById(R.id.main_content);
        JsLinkWebView web = f.getView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.settle(3000);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"DATA_CHARGE_TOP\"") && js.contains("\"getPlan\":\"PD94") && js.contains("\"kurikoshi\":"));
    }

    @Test
    public void firstMainScreenExplainsThenAsksForNotifications() throws Exception {
        MainActivity main = AppHost.login();
        InitialPermissionDialogFragment dialog = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof InitialPermissionDialogFragment) {
                dialog = (InitialPermissionDialogFragment) f;
            }
        }
        dialog.getDialog().findViewById(R.id.button_yes).performClick();
        AppHost.settle(300);
        String[] asked = null;
        for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                asked = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            }
        }
        assertTrue(java.util.Arrays.asList(asked).contains("android.permission.POST_NOTIFICATIONS"));
    }
}
