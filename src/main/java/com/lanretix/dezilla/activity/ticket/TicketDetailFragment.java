/*
 * Shows one ticket's detail in a JS-linked web view, either for a store ticket or for one of the
 * user's own tickets, chosen by which arguments the factory methods stored. setupWebView loads a
 * base page, and when it finishes loading, loadTicketPage pushes the ticket data, timestamp, main
 * response and other values into the web view and switches it to the detail screen. Button taps
 * from the page arrive as comma-separated commands and are handled on the main thread. Close,
 * reload and same-screen commands are handled here, and the rest go to dispatchCommand. The
 * argument keys written by the two factories must match the keys read in getWebPage and
 * loadTicketPage.
 */
package com.lanretix.dezilla.activity.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.json.JSONObject;

/**
 * チケット照会詳細画面
 */
public class TicketDetailFragment extends TicketBaseFragment {

    /**
     * Bound to the main looper, so posted command handling always runs on the UI thread, whatever
     * thread calls onButtonTap.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* ===================================================================== */
    /* Initialize Method                                                     */
    /* ===================================================================== */

    public static TicketDetailFragment newMyTicketDetail(String ticketUserInfo,
                                                         String ticketId,
                                                         String timeStamp) {
        // Only the user-info, ticket-id and timestamp keys are set, so when both values are
        // non-null, getWebPage returns MY_TICKET_TOP and loadTicketPage takes the own-ticket
        // branch.
        TicketDetailFragment fragment = new TicketDetailFragment();
        Bundle args = new Bundle();
        args.putString("TicketUserInfo", ticketUserInfo);
        args.putString("TicketId", ticketId);
        args.putString("FscTimeStamp", timeStamp);
        fragment.setArguments(args);
        return fragment;
    }

    public static TicketDetailFragment newStoreTicketDetail(String ticketCatalog,
                                                            String ticketCatalogId,
                                                            String ticketTariffId,
                                                            String timeStamp) {
        // All three catalog values must be non-null for the store branch. If any is null and the
        // own-ticket keys are absent, getWebPage returns null and loadTicketPage shows the error
        // result screen.
        TicketDetailFragment fragment = new TicketDetailFragment();
        Bundle args = new Bundle();
        args.putString("TicketCatalog", ticketCatalog);
        args.putString("TicketCatalogId", ticketCatalogId);
        args.putString("TicketCatalogTariffId", ticketTariffId);
        args.putString("FscTimeStamp", timeStamp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected JsLinkWebView.WEB_PAGE getWebPage() {
        // The store check runs first, so a bundle holding both argument sets counts as a store
        // ticket. Null is returned when neither set is complete, and the OP-SCREEN handler then
        // treats it as no match.
        String ticketCatalog = getArguments().getString("TicketCatalog");
        String ticketCatalogId = getArguments().getString("TicketCatalogId");
        String ticketTariffId = getArguments().getString("TicketCatalogTariffId");
        String ticketUserInfo = getArguments().getString("TicketUserInfo");
        String ticketId = getArguments().getString("TicketId");

        if((ticketCatalog != null) && (ticketCatalogId != null) && (ticketTariffId != null)) {
            return JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP;
        }
        if((ticketUserInfo != null) && (ticketId != null)) {
            return JsLinkWebView.WEB_PAGE.MY_TICKET_TOP;
        }

        return null;
    }

    @Override
    protected boolean allowsSwipeBack() {
        // The back swipe is passed to the web view through pushKey and reported as handled. The
        // base class decides only when the view is not bound.
        if (this.mJsLinkWebView != null) {
            this.mJsLinkWebView.pushKey();
            return true;
        }
        return super.allowsSwipeBack();
    }

    @Override
    protected boolean shouldShowSearch() {
        return false;
    }

    @Override
    protected boolean isFootorVisible() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupWebView calls loadUrl again, so it is skipped once the page reports its HTML as
        // loaded, and only the progress indicator is hidden.
        if (!this.mJsLinkWebView.isLoadedHtml()) {
            this.setupWebView();
        } else {
            this.mJsLinkWebView.dispProgress2(false);
        }
    }


    private void setupWebView() {
        if (mJsLinkWebView == null) {
            return;
        }
        mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override
            public void onPayment(String s) {
            }

            @Override
            public void onButtonTap(final String command) {

                // Empty or null commands are dropped before anything is posted to the main thread.
                if (TextUtils.isEmpty(command)) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, "OP-SCREEN, abc" splits into "OP-SCREEN" and " abc", and
                        // trimming gives the command OP-SCREEN and the screen id abc.
                        String[] commandArray = command.split(",");

                        // A command made only of commas, such as ",,", splits to an empty array
                        // because trailing empty strings are removed, so this check prevents
                        // reading a missing first element.
                        if (commandArray.length < 1) {
                            return;
                        }

                        switch (commandArray[0].trim()) {
                        case "OP-CLOSE":
                            closeSideBar();
                            return;
                        case "OP-UPDATE":
                            TicketDetailFragment.this.loadTicketPage();
                            return;
                        // An OP-SCREEN naming this fragment's own screen key only closes the side
                        // bar. With another key, or with no second field, control falls through to
                        // the default, and the whole command string is dispatched.
                        case "OP-SCREEN":
                            if (commandArray.length >= 2) {
                                String screenId = commandArray[1].trim();
                                JsLinkWebView.WEB_PAGE webPage = getWebPage();
                                if (webPage != null && TextUtils.equals(screenId, webPage.key)) {
                                    closeSideBar();
                                    return;
                                }
                            }
                            // fall into
                        default:
                            dispatchCommand(TicketDetailFragment.this, command);
                            return;
                        }
                    }
                });
            }

            @Override
            public void onContentsView(String s) {
            }
        }, false);

        // Ticket data is pushed from onPageFinished, so it is sent only after the base page load
        // completes. The loaded flag set here is what onActivityCreated checks later.
        mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("TicketDetailFragment", "onPageFinished url=" + url);
                if (mJsLinkWebView == null) {
                    return;
                }
                mJsLinkWebView.setLoadedHtml(true);
                // チケット詳細画面ロード
                loadTicketPage();
            }
        }
        );

        // The same base page is loaded for store and own tickets alike. The screen actually shown
        // is chosen later by updateScreen2 in loadTicketPage.
        String url = WebPage.getWebPageUrl(getActivity(), JsLinkWebView.WEB_PAGE.MY_TICKET_DETAIL);
        mJsLinkWebView.loadUrl(url);
    }

    /**
     * チケット詳細画面ロード
     */
    private void loadTicketPage() {
        if (mJsLinkWebView == null) {
            return;
        }

        // Any exception, including a JSONException from malformed ticket JSON in the arguments,
        // shows the error result screen and then still reaches dispProgress2(false) below. The
        // early return when neither argument set is complete skips that call.
        try {
            String ticketCatalog = getArguments().getString("TicketCatalog");
            String ticketCatalogId = getArguments().getString("TicketCatalogId");
            String ticketTariffId = getArguments().getString("TicketCatalogTariffId");
            String ticketUserInfo = getArguments().getString("TicketUserInfo");
            String ticketId = getArguments().getString("TicketId");
            String timeStamp = getArguments().getString("FscTimeStamp");

            JsLinkWebView.WEB_PAGE nextPage;
            if ((ticketCatalog != null) && (ticketCatalogId != null) && (ticketTariffId != null)) {
                mJsLinkWebView.putTicketCatalog(new JSONObject(ticketCatalog), 1, false);
                mJsLinkWebView.putTicketDetail(ticketCatalogId, ticketTariffId);
                nextPage = JsLinkWebView.WEB_PAGE.STORE_TICKET_DETAIL;
            } else if ((ticketUserInfo != null) && (ticketId != null)) {
                mJsLinkWebView.setTicketUserInfo(new JSONObject(ticketUserInfo));
                mJsLinkWebView.setTicketDetail(ticketId);
                nextPage = JsLinkWebView.WEB_PAGE.MY_TICKET_DETAIL;
            } else {
                this.showResultScreen(2, 2, null, this);
                return;
            }
            // These shared values are pushed after the ticket-specific ones, and updateScreen2
            // comes last, after every value is in place.
            mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, timeStamp);
            String mainName = PreferenceUtil.getSelectedLineHash(getActivity());
            mJsLinkWebView.putMainResponse(getMainResponse(), mainName);
            mJsLinkWebView.putProduction();
            mJsLinkWebView.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, PreferenceUtil.getDuplicateVersionResponseXml(this.getActivity()));
            mJsLinkWebView.updateScreen2(this.getActivity(), nextPage.key);

        } catch (Exception e) {
            LogUtil.logException("TicketDetailFragment", e);
            this.showResultScreen(2, 2, null, this);
        }

        mJsLinkWebView.dispProgress2(false);
    }

}
