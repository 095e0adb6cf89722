/*
 * Drives the app's coupon screens end to end under Robolectric: each test opens MainActivity from
 * a datacharge deep link for a chosen line, then waits for, reads and taps the fragment in the
 * main content area, and checks the result both on screen and through direct HTTP calls to the
 * coupon API. open() signs in, answers MainActivity's login request with the parsed main page and
 * selects the line. The current, shows, rows, tapRow and click helpers poll by settling the app
 * host, so network work can finish between steps. The static login response is shared: open()
 * replaces it and added() reads its session cookie, so added() only works after open(). Tests run
 * in name order.
 */
package com.lanretix.datacharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanretix.dezilla.activity.CouponChargeDetailFragment;
import com.lanretix.dezilla.activity.CouponChargeFragment;
import com.lanretix.dezilla.activity.CouponConfirmChargeFragment;
import com.lanretix.dezilla.activity.CouponConfirmGiftFragment;
import com.lanretix.dezilla.activity.CouponGiftFragment;
import com.lanretix.dezilla.activity.CouponGiftSelectFamilyFragment;
import com.lanretix.dezilla.activity.CouponGiftSelectTargetFragment;
import com.lanretix.dezilla.activity.CouponGiveFragment;
import com.lanretix.dezilla.activity.CouponHistoryFragment;
import com.lanretix.dezilla.activity.CouponListFragment;
import com.lanretix.dezilla.activity.ErrorFragment;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.activity.MainFragment;
import com.lanretix.dezilla.activity.WebViewFragment;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsRequest;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponGiftRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;
import com.lanretix.dezilla.http.html.MainResponse;

import java.math.BigDecimal;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Coupon jobs K1-K8 from their deep links, logged in as AuthActivity hands its result to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponJobsTest {
    /**
     * Response of the most recent sign-in. Its Set-Cookie headers seed the cookie store in open(),
     * and its VTKT cookie authorizes the direct main-page fetches in open() and added().
     */
    static Connection.Response login;

    /** Signs in at the stand-in, launches the deep link and answers MainActivity's login with the main page. */
    static MainActivity open(String link, String tel) throws Exception {
        // The application is prepared first so the provider, permission and preferences below are
        // set on it before launch.
        Application app = AppHost.prepare();
        // Redirects are not followed, so the Set-Cookie headers of the sign-in response itself
        // stay readable.
        login = Jsoup.connect("https://charge.example/login/session").method(Connection.Method.POST)
            .followRedirects(false).ignoreContentType(true).execute();
        // Registers the empty contacts provider under the contacts authority, and the next line
        // grants read access, so contact queries made by the screens return an empty cursor.
        Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        PreferenceUtil.resetExternalSendingDispVersion(app);
        PreferenceUtil.resetTosDispVersionLater15(app);
        // setClass makes the view intent explicit, so it goes straight to MainActivity with the
        // deep link as its data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, MainActivity.class);
        MainActivity activity = AppHost.<MainActivity>launch(intent).get();
        // after the start, which drops the session cookies left from before
        for (String c : login.headers("Set-Cookie")) {
            // Each cookie is stored for both hosts, so pages loaded from either one carry the
            // session.
            CookieManager.getInstance().setCookie("https://charge.example", c);
            CookieManager.getInstance().setCookie("https://dc.service.example", c);
        }
        ShadowActivity shadow = shadowOf(activity);
        // At launch MainActivity starts an activity for a result. The recorded request is answered
        // below instead of running that activity.
        ShadowActivity.IntentForResult auth = shadow.getNextStartedActivityForResult();
        Connection.Response page = Jsoup.connect("https://dc.service.example/main/LightMainPage")
            .cookie("VTKT", login.cookie("VTKT")).execute();
        String html = page.body();
        MainResponse response = new MainResponse(Jsoup.parse(html), html);
        // The passed tel has no dashes, so each listed line's dashes are removed before comparing.
        // For example, 080-1111-2222 matches 08011112222 and is stored in its dashed form. If no
        // line matches, no selection is stored.
        for (MainResponse.LineInfo l : response.getAllLines()) {
            if (l.tel.replace("-", "").equals(tel)) {
                PreferenceUtil.setSelectedLineHash(app, l.tel);
            }
        }
        // Returns RESULT_OK with the parsed page under extra_response to the recorded request. The
        // 4-second settle that follows lets MainActivity act on it and on the deep link before the
        // activity is returned.
        shadow.receiveResult(auth.intent, Activity.RESULT_OK, new Intent().putExtra("extra_response", response));
        AppHost.settle(4000);
        return activity;
    }

    /** The device's contacts provider, holding no contacts (Robolectric has none, so queries give null). */
    public static class NoContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the requested columns, or a lone _id column when none are given. Every query
            // therefore gets a non-null cursor with zero rows.
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Fragment current(MainActivity a) {
        // The current screen is whichever fragment occupies main_content in the platform
        // FragmentManager. It is null before any screen is placed there.
        return a.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Lets the app work until the screen of the given type is current (as long as a slow network may take). */
    static boolean shows(MainActivity a, Class<?> type) {
        // Polls at most 100 times, 200 ms apart, which is about 20 seconds of app time. Because
        // isInstance(null) is false, an empty container counts as not shown. Returns false instead
        // of throwing, so callers assert on the result and print the current screen.
        for (int i = 0; i < 100 && !type.isInstance(current(a)); i++) {
            AppHost.settle(200);
        }
        return type.isInstance(current(a));
    }

    static View view(MainActivity a, int id) {
        // Searches only the current screen's view tree. It returns null for an id that screen
        // lacks, so callers that act on the result then throw NullPointerException.
        return current(a).getView().findViewById(id);
    }

    static void click(MainActivity a, int id) {
        // The 3-second settle after each tap lets the navigation or request it starts finish
        // before the test's next step.
        view(a, id).performClick();
        AppHost.settle(3000);
    }

    /** Taps the list row whose texts hold the given text. */
    static void tapRow(MainActivity a, int listId, String text) {
        // Called first only for its wait, so the adapter has rows before matching. Rows are built
        // fresh through getView with no recycled view. The first row whose collected texts contain
        // the given string as a substring is clicked.
        rows(a, listId);
        ListView list = (ListView) view(a, listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppHost.settle(3000);
                return;
            }
        }
        // Reached only when no row matched. The message lists every row's texts.
        throw new AssertionError(text + " not in " + rows(a, listId));
    }

    static String rows(MainActivity a, int listId) {
        ListView list = (ListView) view(a, listId);
        // Waits up to 100 × 200 ms for an adapter with at least one row, then reads whatever is
        // there. An adapter that is still null makes the loop below throw.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            AppHost.settle(200);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    static String texts(View v) {
        // Depth first: a TextView contributes its text plus a newline, and a ViewGroup then
        // contributes each child's texts in order. Any other view contributes an empty string.
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String cps(String path, String... params) throws Exception {
        // Posts form fields straight to the coupon API. params alternate name and value, as in
        // cps(path, "PHONE", number). The raw body is returned, and tests search it as text or
        // parse it as XML.
        return Jsoup.connect("https://cps.example/appapi/" + path).data(params).method(Connection.Method.POST)
            .ignoreContentType(true).execute().body();
    }

    /** The line's added capacity on the main page (line key as the page names it, e.g. c0). */
    static BigDecimal added(String line) throws Exception {
        // Reads the element addBal plus the key from the main page, using the current session, and
        // drops the GB suffix, so "1.5GB" becomes 1.5. assertEquals on BigDecimal compares scale
        // as well, so 1.5 and 1.50 are unequal.
        return new BigDecimal(Jsoup.connect("https://dc.service.example/main/LightMainPage").cookie("VTKT", login.cookie("VTKT"))
            .get().getElementById("addBal" + line).text().replace("GB", ""));
    }

    @Test
    public void k1CouponListShowsChargeAndGiftTabs() throws Exception {
        MainActivity a = open("datacharge://coupon", "09012345678");
        assertTrue(String.valueOf(current(a)), shows(a, CouponListFragment.class));
        String left = rows(a, R.id.coupon_list);
        assertTrue(left, left.contains("Family present coupon") && left.contains("3GB coupon"));
        // Switches to the other tab, which fills a separate list, coupon_present_list.
        click(a, R.id.button_right);
        String right = rows(a, R.id.coupon_present_list);
        assertTrue(right, right.contains("1GB gift coupon") && right.contains("Family present coupon"));
    }

    @Test
    public void k2AddCouponListsChargeableCoupons() throws Exception {
        MainActivity a = open("datacharge://add_coupon", "09012345678");
        assertTrue(String.valueOf(current(a)), shows(a, CouponChargeFragment.class));
        String list = rows(a, R.id.coupon_list);
        // The chargeable list must hold a current coupon and leave out the expired one that the
        // history screen lists.
        assertTrue(list, list.contains("Family present coupon") && !list.contains("Old 1GB coupon"));
    }

    @Test
    public void k3ChargeRaisesCapacityAndRemovesCoupon() throws Exception {
        MainActivity a = open("datacharge://add_coupon", "08011112222");
        // Added capacity for key c0 is read before the charge and again after the confirmation
        // screen. It must rise by exactly 0.5.
        BigDecimal before = added("c0");
        tapRow(a, R.id.coupon_list, "Half GB charge coupon");
        assertTrue(String.valueOf(current(a)), shows(a, CouponChargeDetailFragment.class));
        click(a, R.id.text_coupon_charge_button);
        assertTrue(String.valueOf(current(a)), shows(a, CouponConfirmChargeFragment.class));
        assertEquals(before.add(new BigDecimal("0.5")), added("c0"));
        // The charged coupon's id must also be gone from the API's coupon list for that phone.
        assertFalse(cps("coupon/charge/getCouponList", "PHONE", "08011112222").contains("CP0011"));
    }

    @Test
    public void k3CouponChargedMeanwhileShowsTheErrorWithItsCode() throws Exception {
        MainActivity a = open("datacharge://add_coupon", "09012345678");
        tapRow(a, R.id.coupon_list, "1GB present coupon");
        // While the detail screen is open, the same coupon is charged directly through the API,
        // using a token read from an XML-parsed list response. The app's own charge that follows
        // must then land on the error screen showing the code E-COUPON.
        String token = Jsoup.parse(cps("coupon/charge/getCouponList", "PHONE", "09012345678"), "", Parser.xmlParser()).selectFirst("token").text();
        cps("coupon/charge/execCouponCharge", "token", token, "PHONE", "09012345678", "COUPONID", "CP0001");
        click(a, R.id.text_coupon_charge_button);
        assertTrue(String.valueOf(current(a)), shows(a, ErrorFragment.class));
        assertTrue(texts(current(a).getView()), texts(current(a).getView()).contains("E-COUPON"));
    }

    @Test
    public void k3DeclinedPaymentShowsTheChargeError() throws Exception {
        MainActivity a = open("datacharge://add_coupon", "09012345678");
        tapRow(a, R.id.coupon_list, "3GB coupon");
        click(a, R.id.text_coupon_charge_button);
        // This coupon leads to a payment page in a WebView rather than an immediate charge.
        assertTrue(String.valueOf(current(a)), shows(a, WebViewFragment.class));
        WebView web = webView(current(a).getView());
        // The page load is simulated by calling the WebView client's onPageFinished with the
        // declined result URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://charge.example/appapi/coupon/charge/executeCouponChargeNGResult");
        assertTrue(String.valueOf(current(a)), shows(a, ErrorFragment.class));
        assertTrue(texts(current(a).getView()), texts(current(a).getView()).contains(a.getString(R.string.error_title_coupon_charge)));
        // The error screen's button must lead back to the main screen.
        click(a, R.id.button);
        assertTrue(String.valueOf(current(a)), shows(a, MainFragment.class));
    }

    @Test
    public void k3PaidCouponIsChargedThroughThePaymentPage() throws Exception {
        MainActivity a = open("datacharge://add_coupon", "09012345678");
        tapRow(a, R.id.coupon_list, "3GB coupon");
        click(a, R.id.text_coupon_charge_button);
        assertTrue(String.valueOf(current(a)), shows(a, WebViewFragment.class));
        WebView web = webView(current(a).getView());
        // The payment URL the WebView last loaded is fetched without following redirects. Its
        // Location header names the page the payment ends on, which must be the OK result and is
        // then reported to the WebView client.
        String payment = shadowOf(web).getLastLoadedUrl();
        // the payment page as the browser runs it: it charges and ends on the OK page
        String ok = Jsoup.connect(payment).followRedirects(false).ignoreContentType(true).execute().header("Location");
        assertTrue(ok, ok.contains("executeCouponChargeOKResult"));
        shadowOf(web).getWebViewClient().onPageFinished(web, ok);
        assertTrue(String.valueOf(current(a)), shows(a, CouponConfirmChargeFragment.class));
        assertFalse(cps("coupon/charge/getCouponList", "PHONE", "09012345678").contains("CP0002"));
    }

    static WebView webView(View v) {
        // Depth-first search that returns the first WebView in the tree, or null when there is
        // none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void k4HistoryListsExpiredCoupon() throws Exception {
        MainActivity a = open("datacharge://coupon", "09012345678");
        // The history button on the coupon screen opens the history, whose list must include the
        // expired coupon.
        click(a, R.id.button_history);
        assertTrue(String.valueOf(current(a)), shows(a, CouponHistoryFragment.class));
        String list = rows(a, R.id.coupon_list);
        assertTrue(list, list.contains("Old 1GB coupon"));
    }

    @Test
    public void k5GiftCouponWithFixedRecipientGoesToSend() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiveFragment.class));
        String list = rows(a, R.id.coupon_list);
        assertTrue(list, list.contains("1GB gift coupon") && list.contains("Family present coupon"));
        // Replaces the screen with a give screen built with true and a fixed number. Tapping a
        // coupon must then open the gift screen, which shows that number in dashed form.
        a.replaceFragment(CouponGiveFragment.newInstance(true, "07033334444"), true, true, null);
        AppHost.settle(3000);
        tapRow(a, R.id.coupon_list, "Family present coupon");
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiftFragment.class));
        assertTrue(texts(current(a).getView()), texts(current(a).getView()).contains("070-3333-4444"));
    }

    /** Sends one of the app's CPS requests as the app does (its cookie handler adds the session) and waits for the answer. */
    static CpsResponse send(CpsRequest request) {
        // The one-element array lets the callback lambda store the answer. The loop polls up to
        // 100 × 100 ms and returns null if no answer arrives.
        CpsResponse[] answer = {null};
        JsoupHelper.getInstance().sendCpsRequest(RuntimeEnvironment.getApplication(), request, r -> answer[0] = r);
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            AppHost.settle(100);
        }
        return answer[0];
    }

    static String names(GetGiftCouponListResponse list) {
        // One coupon name per line, so an empty list yields "" and a single coupon yields its name
        // plus a newline.
        StringBuilder out = new StringBuilder();
        for (GetGiftCouponListResponse.Coupon c : list.mMyCouponList) {
            out.append(c.mCouponName).append('\n');
        }
        return out.toString();
    }

    /**
     * K5: each signed-in account's giftable list holds its own coupons and none of another
     * account's; a coupon from it is given to another number, and through the screens from another
     * line of the account to a family line, and leaves the list.
     */
    @Test
    public void k5GiftableListIsTheSignedInAccountsAndItsCouponsAreGiven() throws Exception {
        // First signs in as a second account and works through the app's request classes alone,
        // with no screens.
        AppHost.login("stubuser02");
        GetGiftCouponListResponse other = (GetGiftCouponListResponse) send(new GetGiftCouponListRequest());
        assertEquals("Saburo's present coupon\n", names(other));
        // Gives CP0020 using the token from that account's list. The coupon must then appear in
        // the receiver's API list, and the sender's giftable list must be empty.
        assertTrue(send(new ExecCouponGiftRequest(other.mToken, "07099990000", "07033334444", null, "CP0020", "", "")).isSuccess());
        assertTrue(cps("coupon/charge/getCouponList", "PHONE", "07033334444").contains("Saburo's present coupon"));
        assertEquals("", names((GetGiftCouponListResponse) send(new GetGiftCouponListRequest())));

        // Switches back to the default sign-in, registers the empty contacts provider again and
        // selects another line of the account. The gift deep link is then delivered to the running
        // activity through onNewIntent.
        MainActivity a = AppHost.login();
        Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
        PreferenceUtil.setSelectedLineHash(a, "070-3333-4444");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, new Intent(Intent.ACTION_VIEW, Uri.parse("datacharge://gift_coupon")));
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiveFragment.class));
        String list = rows(a, R.id.coupon_list);
        // The list must show this account's coupon and nothing from the other account.
        assertTrue(list, list.contains("Spare present coupon") && !list.contains("Saburo"));
        tapRow(a, R.id.coupon_list, "Spare present coupon");
        ViewGroup family = (ViewGroup) view(a, R.id.coupon_gift_select_family_layout);
        // Clicks every family row whose texts hold the target number.
        for (int i = 0; i < family.getChildCount(); i++) {
            if (texts(family.getChildAt(i)).contains("080-1111-2222")) {
                family.getChildAt(i).performClick();
            }
        }
        AppHost.settle(3000);
        click(a, R.id.button_gift_coupon);
        assertTrue(String.valueOf(current(a)), shows(a, CouponConfirmGiftFragment.class));
        // The coupon must appear in the family line's API list and be gone from the sender's
        // giftable list.
        assertTrue(cps("coupon/charge/getCouponList", "PHONE", "08011112222").contains("Spare present coupon"));
        assertFalse(names((GetGiftCouponListResponse) send(new GetGiftCouponListRequest())).contains("Spare present coupon"));
    }

    @Test
    public void k6FamilyTargetsListTheOtherLines() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        // A family-type coupon leads to family selection, which must list the account's other
        // lines.
        tapRow(a, R.id.coupon_list, "Family present coupon");
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiftSelectFamilyFragment.class));
        String family = texts(view(a, R.id.coupon_gift_select_family_layout));
        assertTrue(family, family.contains("080-1111-2222") && family.contains("070-3333-4444"));
    }

    @Test
    public void k7AnyNumberNeedsNumberAndName() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        tapRow(a, R.id.coupon_list, "1GB gift coupon");
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiftSelectTargetFragment.class));
        // D4 on SDK 28 and later: no Bluetooth tab, so no nearby search
        assertFalse(view(a, R.id.category_bluetooth).isShown());
        ((EditText) view(a, R.id.edit_number)).setText("07033334444");
        // With only the number filled, OK stays disabled. Filling the name next enables it.
        assertFalse(view(a, R.id.button_ok).isEnabled());
        ((EditText) view(a, R.id.edit_name)).setText("ジロウ");
        click(a, R.id.button_ok);
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiftFragment.class));
        // The gift screen then shows the entered number in dashed form.
        assertTrue(texts(current(a).getView()).contains("070-3333-4444"));
    }

    @Test
    public void k8GiftReachesTargetLineAndCpsErrorShowsItsMessage() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        // First part: gives the family coupon to the second family row, at index 1, and checks the
        // receiver's API list.
        tapRow(a, R.id.coupon_list, "Family present coupon");
        ((ViewGroup) view(a, R.id.coupon_gift_select_family_layout)).getChildAt(1).performClick();
        // Lets the family row click finish before checking for the gift screen.
        AppHost.settle(3000);
        assertTrue(String.valueOf(current(a)), shows(a, CouponGiftFragment.class));
        click(a, R.id.button_gift_coupon);
        assertTrue(String.valueOf(current(a)), shows(a, CouponConfirmGiftFragment.class));
        String target = cps("coupon/charge/getCouponList", "PHONE", "07033334444");
        assertTrue(target, target.contains("Family present coupon"));

        // Second part: open() signs in again, which replaces login, as the receiving line. It then
        // gives a coupon to that same number, which must bring the API's refusal message.
        a = open("datacharge://gift_coupon", "07033334444");
        tapRow(a, R.id.coupon_list, "1GB gift coupon");
        ((EditText) view(a, R.id.edit_number)).setText("07033334444");
        ((EditText) view(a, R.id.edit_name)).setText("ジロウ");
        click(a, R.id.button_ok);
        click(a, R.id.button_gift_coupon);
        String shown = "";
        // The message is searched in the whole window's decor view, not the current fragment,
        // polling up to 100 × 200 ms.
        for (int i = 0; i < 100 && !shown.contains("The coupon can't be given to this line."); i++) {
            AppHost.settle(200);
            shown = AppHost.visibleTexts(a.getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("The coupon can't be given to this line."));
    }

    /** Sends the gift screen's coupon; its payment page pays it, or is declined, and the WebView ends on the page it leads to. */
    static void sendPaidGift(MainActivity a, boolean pay) throws Exception {
        click(a, R.id.button_gift_coupon);
        assertTrue(String.valueOf(current(a)), shows(a, WebViewFragment.class));
        WebView web = webView(current(a).getView());
        // When pay is false no page is fetched, and the declined gift URL is reported directly.
        // When true, the payment URL is fetched without redirects and its Location header is
        // reported, as in the paid charge test.
        String end = !pay ? "https://charge.example/appapi/coupon/gift/executeCouponGiftNGResult"
            : Jsoup.connect(shadowOf(web).getLastLoadedUrl()).followRedirects(false).ignoreContentType(true).execute().header("Location");
        shadowOf(web).getWebViewClient().onPageFinished(web, end);
        // A paid gift must reach the gift confirmation screen; a declined one must reach the error
        // screen with the gift error title.
        assertTrue(String.valueOf(current(a)), shows(a, pay ? CouponConfirmGiftFragment.class : ErrorFragment.class));
        if (!pay) {
            assertTrue(texts(current(a).getView()), texts(current(a).getView()).contains(a.getString(R.string.error_title_coupon_gift)));
        }
    }

    @Test
    public void k8BoughtCouponToAnyNumberIsGivenOncePaid() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        // Runs the declined round first, then the paid round, on one activity. The coupon must be
        // absent from the receiver's list after the first round and present after the second.
        for (boolean pay : new boolean[] {false, true}) {
            // Each round rebuilds the give screen with false and an empty number, so a number and
            // name must be entered.
            a.replaceFragment(CouponGiveFragment.newInstance(false, ""), true, true, null);
            AppHost.settle(3000);
            tapRow(a, R.id.coupon_list, "1GB gift coupon");
            ((EditText) view(a, R.id.edit_number)).setText("08011112222");
            ((EditText) view(a, R.id.edit_name)).setText("ハナコ");
            click(a, R.id.button_ok);
            sendPaidGift(a, pay);
            assertEquals(pay, cps("coupon/charge/getCouponList", "PHONE", "08011112222").contains("1GB gift coupon"));
        }
    }

    @Test
    public void k8BoughtCouponToAFixedRecipientIsGivenOncePaid() throws Exception {
        MainActivity a = open("datacharge://gift_coupon", "09012345678");
        for (boolean pay : new boolean[] {false, true}) {
            // Same two rounds with a fixed recipient, so tapping the coupon goes straight to the
            // gift screen.
            a.replaceFragment(CouponGiveFragment.newInstance(true, "07033334444"), true, true, null);
            AppHost.settle(3000);
            tapRow(a, R.id.coupon_list, "1GB gift coupon");
            assertTrue(String.valueOf(current(a)), shows(a, CouponGiftFragment.class));
            sendPaidGift(a, pay);
            assertEquals(pay, cps("coupon/charge/getCouponList", "PHONE", "07033334444").contains("1GB gift coupon"));
        }
    }
}
