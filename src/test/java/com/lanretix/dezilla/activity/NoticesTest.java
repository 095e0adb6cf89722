package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;

import androidx.work.Data;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.worker.SyncWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notices (InfoFragment) of a logged-in MainActivity: pushes stored as KPPWorker stores them on
 * arrival, their bodies fetched from the stand-in's push/getMessage/v2, their dialogs and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Set by login() before each test; the helpers use it both as the context for KPPDao and as
     * the activity that receives the links.
     */
    private MainActivity main;

    /** The device's contacts: none. */
    public static class NoContacts extends ContentProvider {
        /**
         * Returning true tells the platform the provider started, which it needs before it will
         * route queries here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with exactly the columns asked for, so every contacts query succeeds
            // and returns zero rows.
            return new MatrixCursor(projection);
        }
        /**
         * Writes change nothing: insert gives no Uri, and delete and update report 0 rows
         * affected.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void login() throws Exception {
        // Both are set up before AppHost.login(), so they are already in place while MainActivity
        // is created and the main screen loads.
        SyncWork.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        main = AppHost.login();
    }

    /** Stores a push without its body, as KPPWorker does when one arrives. */
    private void arrive(String pushId, String infoId, String type) {
        // Any existing row for the same pushId and infoId is removed first, so the row stored
        // below is the only one for that pair and holds no body fetched earlier.
        if (KPPDao.getInstance(main).getPush(pushId, infoId) != null) {
            KPPDao.getInstance(main).removePush(pushId, infoId);
        }
        // The DTO is built from WorkManager Data with the four keys only, and the timestamp is
        // fixed, so every stored push has the same time.
        KPPDao.getInstance(main).setPushGetMessage(new KPPDto(new Data.Builder().putString("pushId", pushId)
            .putString("infoId", infoId).putString("type", type).putString("timeStamp", "2026-12-16 10:00:00").build()));
    }

    /** Opens one push as the deep link datacharge://info?pushId&infoId does (InfoFragment.newPushInstance). */
    private Dialog open(String pushId, String infoId, String type) {
        arrive(pushId, infoId, type);
        // The link carries both ids, so the fragment looks up the row that arrive() has just
        // stored.
        main.launchInternal("datacharge://info?pushId=" + pushId + "&infoId=" + infoId);
        // The wait gives the body fetch and the dialog time to appear; the newest dialog is taken
        // to be the push's own.
        AppHost.settle(3000);
        return ShadowDialog.getLatestDialog();
    }

    private String texts(Dialog dialog) {
        // Used both as the text that is searched and as the assertion message, so a failure prints
        // what was on screen.
        return AppHost.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void listShowsStoredPushesWithTheirFetchedSubjects() {
        // The stored row has no subject, so "Welcome" can reach the list only through the body
        // fetched after the list opens.
        arrive("PS0001", "N-LIST", "R");
        main.launchInternal("datacharge://info");
        AppHost.settle(4000);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof InfoFragment);
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.main_content)), AppHost.visibleTexts(main.findViewById(R.id.main_content)).contains("Welcome"));
    }

    /** B6, I1: a notice whose body the main screen fetched stays in the list with that body. */
    @Test
    public void aNoticeFetchedByTheMainScreenStaysInTheList() {
        arrive("PS0001", "N-MAIN", "R");
        // Showing the main screen is what fetches the body here; the check on the next line reads
        // it from the stored row, not from any view.
        main.showFragmentByType(MainActivity.FRAGMENT_TYPE.MAIN, false, false);
        AppHost.settle(4000);
        assertEquals("Welcome", KPPDao.getInstance(main).getPush("PS0001", "N-MAIN").getMessage().subject);
        main.launchInternal("datacharge://info");
        AppHost.settle(4000);
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.main_content)).contains("Welcome"));
    }

    @Test
    public void markAllReadDisablesTheButton() {
        arrive("PS0001", "N-ALL", "R");
        main.launchInternal("datacharge://info");
        AppHost.settle(4000);
        // The button is enabled after one push is stored; it is disabled only after the
        // confirmation below is answered.
        View allRead = main.findViewById(R.id.button_all_read);
        assertTrue(allRead.isEnabled());
        allRead.performClick();
        AppHost.settle(500);
        // The yes button belongs to the confirmation dialog that the click opened, which is now
        // the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        AppHost.settle(1000);
        assertFalse(allRead.isEnabled());
    }

    @Test
    public void pushOpenedFromALinkFetchesItsBodyAndShowsItsDialog() {
        Dialog dialog = open("PS0001", "N-OPEN", "R");
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog), texts(dialog).contains("Welcome"));
        // The detail background is shown behind the open push dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_detail_background).getVisibility());
    }

    @Test
    public void messageButtonOpensItsLinkInTheBrowser() {
        // This pair of ids is chosen because the server's message for it carries a recommend
        // button; the test checks the browser intent that the button starts.
        Dialog dialog = open("PS90003", "RC90003", "R");
        dialog.findViewById(R.id.button_recommend).performClick();
        AppHost.settle(1000);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.carrier.example/mobile/service/", browser.getDataString());
    }

    @Test
    public void giftThanksReachTheStandInAndDisableTheButton() {
        Dialog dialog = open("PS90001", "GI90001", "G");
        assertTrue(texts(dialog), texts(dialog).contains("0.50"));
        dialog.findViewById(R.id.button_send_thank_you).performClick();
        AppHost.settle(3000);
        // The newest dialog is read again rather than reusing the first one, and the stored gift
        // info is checked too, so the thanks must be both shown and saved.
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(again.findViewById(R.id.button_send_thank_you).isEnabled());
        assertTrue(KPPDao.getInstance(main).getPush("PS90001", "GI90001").getGiftInfo().thanksFlag);
    }

    @Test
    public void refusingAGiveMeSendsSorryAndShowsItRefused() {
        Dialog dialog = open("PS90002", "ON90002", "O");
        dialog.findViewById(R.id.button_refuse).performClick();
        AppHost.settle(500);
        // Refusing asks for a confirmation first; only the yes answer sends the refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        AppHost.settle(3000);
        Dialog again = ShadowDialog.getLatestDialog();
        // After the refusal the send-gift button is hidden in the newest dialog.
        assertEquals(View.GONE, again.findViewById(R.id.button_send_gift).getVisibility());
    }

    @Test
    public void couponGiftThanksReachTheStandIn() {
        Dialog dialog = open("PS90006", "CG90006", "C");
        assertTrue(texts(dialog), texts(dialog).contains("0.5GB gift"));
        dialog.findViewById(R.id.button_send_thank_you).performClick();
        AppHost.settle(3000);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.button_send_thank_you).isEnabled());
    }

    @Test
    public void thanksNoticeNamesTheThanker() {
        Dialog dialog = open("PS90004", "TH90004", "T");
        assertTrue(texts(dialog), texts(dialog).contains("1111"));
    }

    @Test
    public void askingAgainAfterARefusalOpensTheGiveMeScreen() {
        Dialog dialog = open("PS90005", "SR90005", "S");
        // Asking again leaves the dialog and puts GiveMeFragment in main_content.
        dialog.findViewById(R.id.button_send_onedari).performClick();
        AppHost.settle(3000);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof GiveMeFragment);
    }

    @Test
    public void couponFromANoticeGoesOnToItsPaymentPage() {
        Dialog dialog = open("PS90007", "RB90007", "I");
        dialog.findViewById(R.id.button_use_coupon).performClick();
        AppHost.settle(4000);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof WebViewFragment);
        // The coupon id must appear in the payment address that the web view was asked to load.
        String url = shadowOf(main.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("coupon/charge/payment?COUPONID=CP0002"));
    }
}
