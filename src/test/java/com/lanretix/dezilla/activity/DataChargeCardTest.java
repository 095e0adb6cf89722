/*
 * Walks the data-charge card screens inside a signed-in MainActivity: the guide, the camera
 * reader, the typed-number input, the confirm and complete screens, the error screen, and the
 * data-option terms and join result. Each step taps a view or calls a callback by hand.
 * AppHost.settle then runs the queued work before SignedIn.screen fetches the fragment expected
 * next. The QR case builds a camera frame itself and pushes it through the shadow camera. The
 * charge case compares the line's total balance before and after through a fresh main fetch.
 */
package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.view.JsLinkWebView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** K11–K15: the data-charge card from its guide to the charge, and joining the data option. */
@RunWith(RobolectricTestRunner.class)
public class DataChargeCardTest {
    /**
     * The line used both to sign in and to read balances, so the balance compared in the charge
     * case is the signed-in line's.
     */
    private static final String LINE = "090-1234-5678";

    /**
     * Settling after the click lets the fragment change the tap starts take effect, so the next
     * SignedIn.screen call finds the new screen.
     */
    private static void tap(BaseFragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        AppHost.settle(300);
    }

    /** K13's start: the guide as MainFragment opens it, then its keyboard button. */
    private static DcCardInputFragment input(MainActivity main, String number) {
        main.showDcCardInfo();
        tap(SignedIn.screen(main, DcCardInfoFragment.class), R.id.keyboard_button);
        DcCardInputFragment input = SignedIn.screen(main, DcCardInputFragment.class);
        ((EditText) input.getView().findViewById(R.id.edit_1)).setText(number);
        // Returns the input fragment, though after confirm the current screen is the confirm or
        // error screen, which callers fetch themselves.
        tap(input, R.id.button_confirm);
        return input;
    }

    @Test
    public void k11TheMainPagesCardButtonOpensTheGuide() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        MainFragment top = SignedIn.screen(main, MainFragment.class);
        // The button tap is sent straight to the interface object the web view registered, as page
        // script would, with the screen key taken from the DATA_CARD entry.
        JsLinkWebView page = top.getView().findViewById(R.id.web_view);
        ((JsLinkWebView.JsInterFace) shadowOf(page).getJavascriptInterface(JsLinkWebView.JS_INTERFACE_NAME))
            .onButtonTap("OP-SCREEN," + JsLinkWebView.WEB_PAGE.DATA_CARD.key);
        AppHost.settle(500);
        tap(SignedIn.screen(main, DcCardInfoFragment.class), R.id.camera_button);
        // The returned fragment is unused; the call serves as the check that the reader opened.
        SignedIn.screen(main, QrCodeReaderFragment.class);
    }

    @Test
    public void k12AQrCodeInTheCamerasFrameIsReadAsThePin() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        main.showDcCardInfo();
        tap(SignedIn.screen(main, DcCardInfoFragment.class), R.id.camera_button);
        QrCodeReaderFragment qr = SignedIn.screen(main, QrCodeReaderFragment.class);
        SurfaceView preview = qr.getView().findViewById(R.id.camera_preview);
        // Robolectric creates no surface on its own, so each registered callback is told of
        // creation and a 1080x1920 size, as a real surface would report; only then is the
        // fragment's camera field read.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
            c.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
        }
        AppHost.settle(1500);
        // camera is private, so reflection is the only way to reach it, its shadow and its preview
        // size.
        Field f = QrCodeReaderFragment.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(qr);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the code's modules in the luminance plane, grey chroma behind it
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The code is square and as large as the shorter side, so it fits; for 640x480 it is
        // 480x480 in the top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode("QRCD0000TEST0001", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0 and everything else 255, including the strip right
                // of the code, so the decoder sees full contrast.
                frame[y * size.width + x] = (x < side && y < side && code.get(x, y)) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback as the camera itself would.
        shadowOf(camera).invokePreviewCallback(frame);
        AppHost.settle(500);

        // no such card at the stand-in: its error screen shows the number that was read
        DcCardErrorFragment error = SignedIn.screen(main, DcCardErrorFragment.class);
        // The read number is shown in four groups of four; the visible texts double as the failure
        // message, so a mismatch shows what was on screen.
        assertTrue(AppHost.visibleTexts(error.getView()), AppHost.visibleTexts(error.getView()).contains("QRCD 0000 TEST 0001"));
    }

    @Test
    public void k12NoCodeWithinAMinuteGivesTheInvalidQrError() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        // Opens the reader by fragment type, skipping the guide.
        main.showFragmentByType(MainActivity.FRAGMENT_TYPE.DATA_CHARGE_CARD_QR, true, false);
        SignedIn.screen(main, QrCodeReaderFragment.class);
        // Moving the main looper's clock 61 seconds runs every task delayed by up to that long,
        // the reader's one-minute limit among them, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The error screen takes its kind from the key_error_type argument; the timeout must give
        // type 6.
        assertEquals(6, SignedIn.screen(main, DcCardErrorFragment.class).getArguments().getInt("key_error_type"));
    }

    @Test
    public void k13ALinksShortNumberIsPrefilledAndRefusedWithItsSource() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        // as MainActivity opens datacharge://dcc with an auth_code: the line is asked for first
        main.replaceFragment(DcCardInputFragment.newInstance(true, "datacharge://dcc?auth_code=ab12cd&source=BANNER"), true, true, null);
        DcCardInputFragment input = SignedIn.screen(main, DcCardInputFragment.class);
        AppHost.settle(300);
        // The line must be picked before the input goes on, so the newest dialog is the line list;
        // item 0 is chosen and confirmed.
        AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
        lines.getListView().performItemClick(null, 0, 0);
        lines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertEquals("ab12cd", ((EditText) input.getView().findViewById(R.id.edit_1)).getText().toString());
        tap(input, R.id.button_confirm);

        String shown = AppHost.visibleTexts(SignedIn.screen(main, DcCardErrorFragment.class).getView());
        // The short code is padded with dashes to the full four-group layout, "ab12 cd-- ----
        // ----", and the source is shown in brackets.
        assertTrue(shown, shown.contains("ab12 cd-- ---- ----") && shown.contains("[BANNER]"));
    }

    @Test
    public void k14ACardChargedOnceRaisesTheCapacityAndIsRefusedTheSecondTime() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        // Read before the charge so the comparison holds whatever earlier tests did to this line's
        // balance.
        BigDecimal before = main.getMainResponse().getTotalBalance(LINE);
        input(main, "WXYZ9876QRST5432");
        tap(SignedIn.screen(main, DcCardConfirmFragment.class), R.id.button_confirm);
        SignedIn.screen(main, DcCardCompleteFragment.class);
        // The balance after comes from a fresh main fetch through its extra_response extra, so it
        // is what the server reports after the charge.
        MainResponse after = SignedIn.fetchMain(main.getApplication()).getParcelableExtra("extra_response");
        // compareTo rather than equals, since BigDecimal.equals also compares scale: 2.5 and 2.50
        // compare as 0 but are not equal. The card must add exactly 2.5.
        assertEquals(0, before.add(new BigDecimal("2.5")).compareTo(after.getTotalBalance(LINE)));

        // The same number again must be refused, ending on the error screen instead of the confirm
        // screen.
        input(main, "WXYZ9876QRST5432");
        DcCardErrorFragment error = SignedIn.screen(main, DcCardErrorFragment.class);
        assertTrue(AppHost.visibleTexts(error.getView()), AppHost.visibleTexts(error.getView()).contains("already charged"));
    }

    @Test
    public void k15AJoinOfTheDataOptionReachesTheResultScreen() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        tap(SignedIn.screen(main, MainFragment.class), R.id.button_guide_charge_text);
        DcopTermsFragment terms = SignedIn.screen(main, DcopTermsFragment.class);
        AppHost.settle(1000);
        AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the line list, position 2.
        lines.getListView().performItemClick(null, 2, 2);
        lines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        WebView web = terms.getView().findViewById(R.id.webview);
        // A Robolectric WebView never finishes loading, so onPageFinished is called by hand with
        // the last URL; the yes button is expected enabled only after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.settle(500);
        assertTrue(terms.getView().findViewById(R.id.button_yes).isEnabled());
        tap(terms, R.id.button_yes);

        DcopJoinResultFragment result = SignedIn.screen(main, DcopJoinResultFragment.class);
        AppHost.settle(1000);
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.root_view).getVisibility());
        // A finished join must also leave its completion flag in preferences.
        assertTrue(PreferenceUtil.getCompleteDcopJoin(main));
    }
}
