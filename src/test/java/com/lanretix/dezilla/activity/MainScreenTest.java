package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.activity.ticket.TicketTermsFragment;
import com.lanretix.dezilla.http.html.UpdateResponse;
import com.lanretix.dezilla.video.VideoPlayerActivity;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The logged-in main screen: its page's buttons, the header, the update prompt and the video link. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static Fragment current(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    private static void tap(MainActivity main, String text) {
        JsLinkWebView web = main.findViewById(R.id.web_view);
        ((JsLinkWebView.JsInterFace) shadowOf(web).getJavascriptInterface(JsLinkWebView.JS_INTERFACE_NAME)).onButtonTap(text);
        AppHost.settle(1000);
    }

    /** C10, C26: a page button opens its screen; the header's close button goes back to the main screen. */
    @Test
    public void aPageButtonOpensItsScreenAndTheHeaderClosesIt() throws Exception {
        MainActivity main = AppHost.login();
        tap(main, "TP-CAPACITY");
        assertTrue(String.valueOf(current(main)), current(main) instanceof RemainCapacityFragment);
        main.getActionBar().getCustomView().findViewById(R.id.button_close).performClick();
        AppHost.settle(1000);
        assertTrue(String.valueOf(current(main)), current(main) instanceof MainFragment);
    }

    /** C11, C12: the side menu lists the stand-in's side-menu services that the main screen loaded. */
    @Test
    public void theSideMenuListsTheServices() throws Exception {
        MainActivity main = AppHost.login();
        ExpandableListView list = main.findViewById(R.id.side_list);
        BaseExpandableListAdapter menu = (BaseExpandableListAdapter) list.getExpandableListAdapter();
        int services = 0;
        for (int g = 0; g < menu.getGroupCount(); g++) {
            if (menu.getChildrenCount(g) > 0 && menu.getChildType(g, 0) == 3) {
                services = menu.getChildrenCount(g);
            }
        }
        assertEquals(2, services);
    }

    /**
     * C11, C24: with no update required the side menu's About, Settings, Info, How-to and Options open
     * their screens; once the update XML requires one, they show the update prompt instead.
     */
    @Test
    public void theSideMenuOpensItsScreensUnlessAnUpdateIsRequired() throws Exception {
        MainActivity main = AppHost.login();
        main.onMenuItemSelected(4);
        AppHost.settle(500);
        String js = shadowOf((JsLinkWebView) main.findViewById(R.id.web_view)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("updateScreen(\"HOW_TO_USE\""));
        int[] items = {23, 5, 21, 22};
        Class<?>[] screens = {AboutAppFragment.class, SettingsFragment.class, InfoFragment.class, TicketTermsFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.onMenuItemSelected(items[i]);
            AppHost.settle(1000);
            assertTrue(String.valueOf(current(main)), screens[i].isInstance(current(main)));
            main.getFragmentManager().popBackStackImmediate();
            AppHost.settle(1000);
        }
        assertEquals(null, shadowOf(main).getLastShownDialogId());

        Document xml = Jsoup.connect("https://update.example/app/update_Android.xml").get();
        xml.select("versioncode_forGP").first().text("10781001");
        xml.select("forceversionup_forGP > max").first().text("10781000");
        new UpdateResponse(xml).saveToPreferences(main, true);
        main.onMenuItemSelected(5);
        AppHost.settle(500);
        assertTrue(current(main) instanceof MainFragment);
        assertEquals(Integer.valueOf(0), shadowOf(main).getLastShownDialogId());
    }

    /** C24: while an update is required, a page button shows the update prompt, whose OK opens the store. */
    @Test
    public void aRequiredUpdateStopsThePageButtons() throws Exception {
        MainActivity main = AppHost.login();
        PreferenceUtil.setNeedUpdateTop(main, true);
        tap(main, "TS-HISTORY");
        assertTrue(current(main) instanceof MainFragment);
        // Robolectric's showDialog asks onCreateDialog(int) only; Android asks onCreateDialog(int, Bundle).
        assertEquals(Integer.valueOf(0), shadowOf(main).getLastShownDialogId());
        AlertDialog dialog = ReflectionHelpers.callInstanceMethod(main, "onCreateDialog",
            ClassParameter.from(int.class, 0), ClassParameter.from(Bundle.class, null));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(200);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PreferenceUtil.getUpdateUrl(main), store.getDataString());
    }

    /** C22, C23: a movie link starts the player with its address and title; another link opens outside. */
    @Test
    public void aMovieLinkStartsThePlayer() throws Exception {
        MainActivity main = AppHost.login();
        assertTrue(main.launchBrowser("datacharge://movieplayer?content=https%3A%2F%2Fcontent.example%2Fm.mp4&title=Guide&servMissionId=M01"));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://content.example/m.mp4", video.getStringExtra("url"));
        assertEquals("Guide", video.getStringExtra("title"));
        assertEquals("M01", video.getStringExtra("servMissionId"));
        main.launchBrowser("https://www.carrier.example/mobile/");
        assertEquals("https://www.carrier.example/mobile/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** C14: the page's give-me button fetches the lines that can be asked and opens the give-me screen. */
    @Test
    public void theGiveMeButtonOpensTheGiveMeScreen() throws Exception {
        Robolectric.setupContentProvider(NoticesTest.NoContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = AppHost.login();
        tap(main, "OP-SCREEN,ONEDARI");
        AppHost.settle(1000);
        assertTrue(String.valueOf(current(main)), current(main) instanceof GiveMeFragment);
    }
}
