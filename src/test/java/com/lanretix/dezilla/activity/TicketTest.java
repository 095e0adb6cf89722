/*
 * Drives the ticket screens by standing in for their web page, since Robolectric runs no page
 * script. command() calls the bridge's onButtonTap directly, load() fires onPageFinished and
 * returns the last script the screen evaluated, and data() reads what the screen handed the page
 * from JsLinkWebView's private field. Each test signs in through SignedIn.main(), opens a ticket
 * top screen from MainFragment with an OP-SCREEN command, and waits for each screen with
 * SignedIn.screen(). A command or load must come after the screen's view exists, because both use
 * its web_view.
 */
package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanretix.datacharge.AppHost;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.ticket.TicketDetailFragment;
import com.lanretix.dezilla.activity.ticket.TicketHistoryFragment;
import com.lanretix.dezilla.activity.ticket.TicketResultFragment;
import com.lanretix.dezilla.activity.ticket.TicketTermsFragment;
import com.lanretix.dezilla.activity.ticket.TicketTermsResultFragment;
import com.lanretix.dezilla.activity.ticket.TicketTopFragment;
import com.lanretix.dezilla.view.JsLinkWebView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K16–K22: the ticket pages (local web pages whose commands reach the app through the bridge the
 * screens register) and the ticket option, against the stand-in's ticket and option servers.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    /**
     * SignedIn stores this as the selected line; the option test signs in with a different line.
     */
    private static final String LINE = "090-1234-5678";

    private static JsLinkWebView page(BaseFragment screen) {
        // The lookup is made inside the screen's own view, because the activity also has a
        // web_view and searching the activity could return another screen's page.
        return screen.getView().findViewById(R.id.web_view);
    }

    /** A command the page sends through the bridge. */
    private static void command(BaseFragment screen, String command) {
        ((JsLinkWebView.JsInterFace) shadowOf(page(screen)).getJavascriptInterface(JsLinkWebView.JS_INTERFACE_NAME))
            .onButtonTap(command);
        // Lets the command's work finish, including any server call, before the caller looks at
        // the result.
        AppHost.settle(1500);
    }

    /** The page has loaded: what the screen then hands it. */
    private static String load(BaseFragment screen) {
        WebView web = page(screen);
        // Robolectric loads no page, so the test reports the page finished at the last loaded URL;
        // that is what makes the screen send its data.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.settle(1500);
        // a slow answer: the page still shows its progress
        for (int i = 0; i < 50 && String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("dispProgress"); i++) {
            AppHost.settle(100);
        }
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** What the screen has handed the page so far. */
    private static String data(BaseFragment screen) throws Exception {
        // The field is private, so it is read through reflection; String.valueOf turns a null
        // field into "null" rather than throwing.
        Field data = JsLinkWebView.class.getDeclaredField("data");
        data.setAccessible(true);
        return String.valueOf(data.get(page(screen)));
    }

    private static TicketTopFragment top(MainActivity main, JsLinkWebView.WEB_PAGE screen) {
        // The store and My tickets tops are both TicketTopFragment, so waiting for the type alone
        // does not show which one opened.
        command(SignedIn.screen(main, MainFragment.class), "OP-SCREEN," + screen.key);
        return SignedIn.screen(main, TicketTopFragment.class);
    }

    private static String issue(MainActivity main, String catalog, String tariff) {
        TicketTopFragment store = top(main, JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP);
        load(store);
        command(store, "REQUEST-TICKETISSUE," + catalog + "," + tariff);
        // Captures the issued id from the script the screen evaluated: with "ticket_id":"T123" in
        // it, T123 is returned. \w+ accepts only letters, digits and underscores.
        Matcher id = Pattern.compile("\"ticket_id\":\"(\\w+)\"").matcher(shadowOf(page(store)).getLastEvaluatedJavascript());
        assertTrue(shadowOf(page(store)).getLastEvaluatedJavascript(), id.find());
        return id.group(1);
    }

    @Test
    public void k16TheStoreListsTheCatalog() throws Exception {
        String js = load(top(SignedIn.main(LINE), JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP));
        assertTrue(js, js.startsWith("updateScreen(\"STORE_TICKET_TOP\"") && js.contains("TC001") && js.contains("TC002"));
    }

    @Test
    public void k17AndK19AnIssuedTicketAppearsInMyTickets() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        String id = issue(main, "TC002", "TT002");
        TicketTopFragment store = SignedIn.screen(main, TicketTopFragment.class);
        command(store, "OP-SCREEN," + JsLinkWebView.WEB_PAGE.MY_TICKET_TOP.key);
        TicketTopFragment mine = SignedIn.screen(main, TicketTopFragment.class);
        // Both screens share one class, so the identity check is what shows that a new screen
        // opened instead of the store staying.
        assertTrue(mine != store);
        String js = load(mine);
        assertTrue(js, js.startsWith("updateScreen(\"MY_TICKET_TOP\"") && js.contains(id));
    }

    @Test
    public void k18AStoreTicketOpensItsDetail() throws Exception {
        TicketTopFragment store = top(SignedIn.main(LINE), JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP);
        load(store);
        command(store, "TS-STORETICKETDETAIL,TC001,TT001");
        TicketDetailFragment detail = SignedIn.screen((MainActivity) store.getActivity(), TicketDetailFragment.class);
        load(detail);
        // The detail screen must have handed the page both the catalog id and the tariff id from
        // the command.
        assertTrue(data(detail), data(detail).contains("TC001") && data(detail).contains("TT001"));
    }

    @Test
    public void k20ATicketUsedWithPaymentEndsPaid() throws Exception {
        MainActivity main = SignedIn.main(LINE);
        String id = issue(main, "TC001", "TT001");
        // Using the issued ticket leads to the payment page, in a WebViewFragment.
        command(SignedIn.screen(main, TicketTopFragment.class), "TS-MYTICKET," + id);
        // the payment page, as its WebView would follow it to the address that ends it
        WebViewFragment payment = SignedIn.screen(main, WebViewFragment.class);
        WebView web = payment.getView().findViewById(R.id.web_view);
        // Jsoup follows the redirects from the loaded address to where they end; ignoreContentType
        // keeps a non-HTML end page from throwing.
        String end = Jsoup.connect(shadowOf(web).getLastLoadedUrl()).ignoreContentType(true).execute().url().toString();
        shadowOf(web).getWebViewClient().onPageFinished(web, end);
        AppHost.settle(4000);
        TicketResultFragment result = SignedIn.screen(main, TicketResultFragment.class);
        // The result screen records which page it shows under key_screen, and that must be the
        // paid page.
        assertEquals(JsLinkWebView.WEB_PAGE.TICKET_PAID, result.getArguments().get("key_screen"));
    }

    @Test
    public void k21TheOptionIsJoinedThenLeft() throws Exception {
        MainActivity main = SignedIn.main("080-1111-2222");
        // Two rounds, one expected result page each; find() lets the pattern match anywhere in the
        // URL, so ".../topping/04.html" satisfies the first.
        String[] expected = {"topping/0[345].html", "topping/0[67].html"};
        for (String result : expected) {
            // The same terms screen is opened each round; only the expected result page differs
            // between rounds.
            main.showFragmentByType(MainActivity.FRAGMENT_TYPE.TICKET_TERMS, true, false);
            TicketTermsFragment terms = SignedIn.screen(main, TicketTermsFragment.class);
            AppHost.settle(1500);
            terms.getView().findViewById(R.id.button_yes).performClick();
            TicketTermsResultFragment done = SignedIn.screen(main, TicketTermsResultFragment.class);
            AppHost.settle(500);
            // The result screen's web view is R.id.webview, not the web_view the bridge screens
            // use.
            String url = shadowOf((WebView) done.getView().findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, Pattern.compile(result).matcher(url).find());
        }
    }

    @Test
    public void k22MyTicketsOpenTheHistory() throws Exception {
        TicketTopFragment mine = top(SignedIn.main(LINE), JsLinkWebView.WEB_PAGE.MY_TICKET_TOP);
        load(mine);
        command(mine, "TS-HISTORY");
        TicketHistoryFragment history = SignedIn.screen((MainActivity) mine.getActivity(), TicketHistoryFragment.class);
        load(history);
        // The history data must hold the TICKET_HISTORY key followed directly by an object that
        // begins with accounts.
        assertTrue(data(history), data(history).contains("\"" + JsLinkWebView.KEY_NAME.TICKET_HISTORY.key + "\":{\"accounts\""));
    }
}
