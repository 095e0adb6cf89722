/*
 * Hosts a JsLinkWebView that shows either the store-ticket top page or the my-ticket top page,
 * chosen by the ScreenId argument in onActivityCreated. setupWebView loads the page URL, and only
 * when the HTML has finished loading does refreshPageContent fetch the catalog or the user info.
 * The result goes through showPage into the web view's JavaScript side. Taps in the page come back
 * as comma-separated commands, which are run on the UI thread to page the catalog, open detail
 * fragments or refresh. After each showPage, any catalog, tariff or ticket id passed in the
 * arguments opens its detail screen once.
 */
package com.lanretix.dezilla.activity.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.http.ticket.ErrorResponse;
import com.lanretix.dezilla.http.ticket.GetTicketCatalogRequest;
import com.lanretix.dezilla.http.ticket.GetTicketCatalogResponse;
import com.lanretix.dezilla.http.ticket.GetUserInfoResponse;
import com.lanretix.dezilla.http.ticket.TicketApiManager;
import com.lanretix.dezilla.view.JsLinkWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketTopFragment extends TicketBaseFragment {
    private final static String logTag = "TicketTopFragment";

    // UI Thread Handler
    private final Handler uiHandler = new Handler();

    // android.os.Bundle keys
    private final static String Arg_ScreenId = "ScreenId";
    /**
     * With CatalogId and CatalogTariffId both set, the fragment opens a store ticket detail; with
     * only TicketId set, it opens a my-ticket detail. Each key is removed from the arguments once
     * used, so the detail is not reopened by a later showPage.
     */
    private final static String Arg_CatalogId = "CatalogId";
    private final static String Arg_CatalogTariffId = "CatalogTariffId";
    private final static String Arg_TicketId = "TicketId";

    /**
     * 画面識別ID（チケット購入トップページ、マイチケットトップページの判定）
     */
    private JsLinkWebView.WEB_PAGE screen;
    /**
     * JavaScriptに渡した日時
     */
    private String timestamp;
    /**
     * 検索結果のキャッシュ
     */
    private GetTicketCatalogResponse catalogResponse;

    /**
     * All detail ids are null, so openTicketFromArguments finds nothing to open and the plain top
     * page is shown.
     */
    public static TicketTopFragment newInstance(String screenId) {
        return newInstanceWithArgs(screenId, null, null, null);
    }

    /**
     * Null ids are stored as absent values, which TextUtils.isEmpty treats as "nothing to open".
     */
    public static TicketTopFragment newInstanceWithArgs(String screenId, String catalogId, String catalogTariffId, String ticketId) {
        TicketTopFragment fragment = new TicketTopFragment();
        Bundle args = new Bundle();
        args.putString(TicketTopFragment.Arg_ScreenId, screenId);
        args.putString(TicketTopFragment.Arg_CatalogId, catalogId);
        args.putString(TicketTopFragment.Arg_CatalogTariffId, catalogTariffId);
        args.putString(TicketTopFragment.Arg_TicketId, ticketId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * WebViewの戻るボタンを有効にする
     */
    @Override
    protected boolean allowsSwipeBack() {
        // While the web view exists, the back gesture is passed to the page as a key press and
        // reported as handled, so the page decides what "back" means; otherwise the base class
        // decides.
        if (mJsLinkWebView != null) {
            mJsLinkWebView.pushKey();
            return true;
        } else {
            return super.allowsSwipeBack();
        }
    }

    /**
     * 指定ページのチケットカタログを取得する
     */
    void loadCatalogPage(final int page, boolean active) {
        // Fetches one more catalog page for scrolling in the page, sent by the "TS-SCROLL"
        // command. Unlike requestTicketCatalog, the result is not kept in ticketCatalogJson or
        // catalogResponse; it is handed straight to the page with its page number.
        if (mJsLinkWebView == null) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            return;
        }
        final String screenId = getCurrentScreenId();
        if (TextUtils.isEmpty(screenId)) {
            return;
        }
        // Scroll loads pass active=false, so the page's own content stays visible without the
        // progress overlay.
        if (active) {
            mJsLinkWebView.dispProgress2(true);
        }
        GetTicketCatalogRequest request = new GetTicketCatalogRequest(screenId, page);
        TicketApiManager.getInstance().send(getActivity(), request, new TicketApiManager.Listener() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The callback can arrive after the fragment has left its activity; the result is
                // dropped in that case, because every later step needs the activity.
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                if (mJsLinkWebView == null) {
                    return;
                }
                try {
                    // The third argument is false on success; the error path passes a null catalog
                    // with true, so the page can mark that page number as failed.
                    mJsLinkWebView.putTicketCatalog(new JSONObject(response.body.toString()), page, false);
                    String timestamp = PreferenceUtil.getSelectedLineHash(getActivity());
                    mJsLinkWebView.putMainResponse(getMainResponse(), timestamp);
                    // The response status string is what is stored under the timestamp key here,
                    // as in showPage.
                    mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                    mJsLinkWebView.updateScreen2(getActivity(), screen.key);
                } catch (JSONException e) {
                    LogUtil.logException(logTag, e.toString(), e.fillInStackTrace());
                }
                // The progress overlay is hidden even after a JSON failure, so the page is not
                // left blocked.
                mJsLinkWebView.dispProgress2(false);
            }

            @Override
            public void onError(ErrorResponse response, boolean networkTroubleOccured) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                if (mJsLinkWebView == null) {
                    return;
                }
                try {
                    mJsLinkWebView.putTicketCatalog(null, page, true);
                    mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                    mJsLinkWebView.updateScreen2(getActivity(), screen.key);
                } catch (JSONException e) {
                    LogUtil.logException(logTag, e.toString(), e.fillInStackTrace());
                }
                mJsLinkWebView.dispProgress2(false);
            }
        });
    }

    /**
     * ScreenId に応じて WebViewを設定する
     */
    void setupWebView() {
        // initWebView must run before loadUrl so the JavaScript bridge exists when the page starts
        // calling it.
        if (mJsLinkWebView == null) {
            return;
        }
        mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override
            public void onButtonTap(final String command) {
                if (TextUtils.isEmpty(command)) {
                    return;
                }
                // WebView JavaScript interface callbacks run off the main thread, so each command
                // is posted to the handler before it touches fragments or views.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first comma-separated token picks the command. For example,
                        // "TS-STORETICKETDETAIL,123,45" gives parts
                        // {"TS-STORETICKETDETAIL","123","45"} and opens catalog "123" with tariff
                        // "45". Only the command token and the scroll page are trimmed.
                        String[] parts = command.split(",");
                        switch (parts[0].trim()) {
                            case "TS-SCROLL": {
                                if (parts.length > 1) {
                                    try {
                                        // "TS-SCROLL, 3" becomes page 3; a page that is not a
                                        // number is ignored by the empty catch.
                                        int page = Integer.valueOf(parts[1].trim());
                                        loadCatalogPage(page, false);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            break;
                            case "TS-STORETICKETDETAIL": {
                                // The detail is opened only when exactly an id and a tariff id
                                // follow; any other count is ignored.
                                if (parts.length == 3) {
                                    String id = parts[1];
                                    String tariffId = parts[2];
                                    openStoreTicketDetail(id, tariffId);
                                }
                            }
                            break;
                            case "TS-HISTORY": {
                                pushFragmentAnimated(TicketHistoryFragment.newInstance(), true, false);
                            }
                            break;
                            case "TS-MYTICKETDETAIL": {
                                if (parts.length == 2) {
                                    String id = parts[1];
                                    openMyTicketDetail(id);
                                }
                            }
                            break;
                            // The cast assumes the host activity is MainActivity. The user is
                            // refetched and the current screen's data is then reloaded.
                            case "OP-UPDATE": {
                                MainActivity main = (MainActivity) getActivity();
                                main.fetchTicketUser(true, null);
                                refreshPageContent();
                            }
                            break;
                            case "OP-CLOSE": {
                                closeSideBar();
                            }
                            break;
                            // Any command not listed here goes to the shared dispatcher along with
                            // this fragment.
                            default: {
                                TicketBaseFragment fragment = TicketTopFragment.this;
                                dispatchCommand(fragment, command);
                            }
                            break;
                        }
                    }
                });
            }

            // Payment and contents callbacks do nothing on these top pages.
            @Override
            public void onPayment(String param) {
            }

            @Override
            public void onContentsView(String contentsCd) {
            }

        }, false);
        mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.log(logTag, "TicketTopFragment#onPageFinished url=" + url);
                if (mJsLinkWebView == null) {
                    return;
                }
                mJsLinkWebView.setLoadedHtml(true);
                refreshPageContent();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // No link opens inside this web view: every navigation becomes an ACTION_VIEW
                // intent, and returning true keeps the current page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        // screen must already be set from the arguments, because it picks the URL.
        String url = WebPage.getWebPageUrl(this.getActivity(), screen);
        mJsLinkWebView.loadUrl(url);
    }

    /**
     * 画面に応じたデータを取得する
     */
    void refreshPageContent() {
        // The overlay shown here is hidden by the request paths or by showPage. Only the two top
        // screens start a request.
        if (mJsLinkWebView == null) {
            return;
        }
        mJsLinkWebView.dispProgress2(true);
        switch (screen) {
            case STORE_TICKET_TOP:
                requestTicketCatalog();
                break;
            case MY_TICKET_TOP:
                requestUserInfo();
                break;
        }
    }

    /**
     * Pushes the cached data for the current screen and the shared values into the page. The
     * status string passed in is stored as this fragment's timestamp for later detail screens.
     */
    void showPage(String timestamp) {
        if (mJsLinkWebView == null) {
            return;
        }
        try {
            switch (screen) {
                case STORE_TICKET_TOP:
                    // The store page is always refilled from page 1, and a null catalog is flagged
                    // to the page as an error.
                    mJsLinkWebView.putTicketCatalog(ticketCatalogJson, 1, (ticketCatalogJson == null));
                    break;
                case MY_TICKET_TOP:
                    mJsLinkWebView.setTicketUserInfo(ticketUserInfoJson);
                    break;
            }
            mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, timestamp);

            String ticketTimestamp = PreferenceUtil.getSelectedLineHash(getActivity());
            mJsLinkWebView.putMainResponse(getMainResponse(), ticketTimestamp);

            // The stored duplicate-version XML is passed to the page Base64-encoded under its own
            // key.
            String duplicateInfoResponse = PreferenceUtil.getDuplicateVersionResponseXml(getActivity());
            mJsLinkWebView.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, duplicateInfoResponse);
            mJsLinkWebView.putProduction();
            mJsLinkWebView.setTutorial(getActivity());
            mJsLinkWebView.setAnalyticsFlag(true);

            String screenData = resolveText("datacharge://ticket");
            mJsLinkWebView.postScreenUpdate(getActivity(), screen.key, screenData);

            // Set only when every push succeeded; the detail fragments opened later receive this
            // value.
            this.timestamp = timestamp;
        } catch (JSONException e) {
            LogUtil.logException(logTag, e.toString(), e.fillInStackTrace());
            // A JSON failure shows result screen (2, 2). The overlay is still hidden below.
            showResultScreen(2, 2, null, this);
        }
        mJsLinkWebView.dispProgress2(false);

        // Runs after every showPage, so arguments that were not yet matched are tried again on
        // each refresh.
        openTicketFromArguments();
    }

    /**
     * チケットカタログ情報 を取得する
     */
    @Override
    void requestTicketCatalog() {
        String functionName = "getCatalog";
        LogUtil.log(logTag, functionName + " page=1");
        // When the network check fails, nothing is sent and this method returns at once.
        if (!requestWithNetworkCheck(functionName, this)) {
            return;
        }
        final String screenId = getCurrentScreenId();
        // Without a screen id there is nothing to ask for, so only the overlay is cleared.
        if (TextUtils.isEmpty(screenId)) {
            if (mJsLinkWebView != null) {
                mJsLinkWebView.dispProgress2(false);
            }
            return;
        }
        GetTicketCatalogRequest request = new GetTicketCatalogRequest(screenId, 1);
        TicketApiManager.getInstance().send(getActivity(), request, new TicketApiManager.Listener() {
            @Override
            public void onSuccess(BaseResponse response) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                try {
                    ticketCatalogJson = new JSONObject(response.body.toString());
                    if (response instanceof GetTicketCatalogResponse) {
                        // Availability "0" sends the user to the terms screen and drops the cached
                        // catalog. An empty code shows result screen (11, 3). Any other value
                        // keeps the response so openTicketFromArguments can search it.
                        String availabilityCd = ((GetTicketCatalogResponse) response).findTicketOptionDiv(screenId);
                        if (availabilityCd.equals("0")) {
                            requestTermsFragment("0", false);
                            ticketCatalogJson = null;
                            if (mJsLinkWebView != null) {
                                mJsLinkWebView.dispProgress2(false);
                            }
                            return;
                        } else if (availabilityCd.isEmpty()) {
                            showResultScreen(11, 3, null, TicketTopFragment.this);
                            if (mJsLinkWebView != null) {
                                mJsLinkWebView.dispProgress2(false);
                            }
                            return;
                        }
                        catalogResponse = (GetTicketCatalogResponse) response;
                    }
                    // Only a catalog that passed the availability check reaches showPage.
                    showPage(response.status);
                } catch (JSONException e) {
                    LogUtil.logException(logTag, e.toString(), e.fillInStackTrace());
                    showResultScreen(2, 2, null, TicketTopFragment.this);
                }
                if (mJsLinkWebView != null) {
                    mJsLinkWebView.dispProgress2(false);
                }
            }

            @Override
            public void onError(ErrorResponse response, boolean networkTroubleOccured) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                LogUtil.log(logTag, "getTicketCategory#onFailed:" + response);
                // Clearing the cache means openStoreTicketDetail does nothing until a later fetch
                // succeeds.
                ticketCatalogJson = null;
                if (mJsLinkWebView != null) {
                    mJsLinkWebView.dispProgress2(false);
                }
                // A network failure queues a deferred retry named "getCatalog", the same name
                // onErrorAction matches to call this method again. Other failures go through the
                // shared error handler with the catalog error key.
                if (networkTroubleOccured) {
                    queueDeferredAction("getCatalog", null, null, null, TicketTopFragment.this);
                } else {
                    handleTicketError(0, null, TicketTopFragment.this, "searchTicketCatalogErrs", response);
                }
            }
        });
    }

    @Override
    public void onErrorAction(int errState, int action, Bundle bundle) {
        // Action 1 retries the request named in the bundle. For example, EXTRA_FUNCTION_NAME
        // "getUsrInfo" calls requestUserInfo. Other actions and names fall through to the base
        // class.
        if (action == 1) {
            String functionName = bundle.getString("EXTRA_FUNCTION_NAME", null);
            switch (functionName) {
                case "getUsrInfo":
                    requestUserInfo();
                    return;
                case "getCatalog":
                    requestTicketCatalog();
                    return;
            }
        }
        super.onErrorAction(errState, action, bundle);
    }

    @Override
    protected boolean shouldShowSearch() {
        return false;
    }

    @Override
    protected JsLinkWebView.WEB_PAGE getWebPage() {
        // Null until onActivityCreated has read the ScreenId argument.
        return screen;
    }

    @Override
    protected boolean isFootorVisible() {
        return false;
    }

    @Override
    void requestUserInfo() {
        String functionName = "getUsrInfo";
        if (!requestWithNetworkCheck(functionName, this)) {
            return;
        }
        runAfterAction(false, new AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                if (response != null && response.body != null) {
                    try {
                        ticketUserInfoJson = new JSONObject(response.body.toString());
                    } catch (JSONException e) {
                        LogUtil.logException(logTag, e.toString(), e.fillInStackTrace());
                        showResultScreen(2, 2, null, TicketTopFragment.this);
                    }
                }
                if (response != null) {
                    showPage(response.status);
                } else {
                    handleTicketError(0, null, TicketTopFragment.this, "viewTicketSummaryErrs", (ErrorResponse) response);
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean isNetworkError) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                // A network error queues a retry named "getUsrInfo", which onErrorAction sends
                // back here; other failures use the ticket summary error key.
                if (isNetworkError) {
                    queueDeferredAction("getUsrInfo", null, null, null, TicketTopFragment.this);
                } else {
                    handleTicketError(0, null, TicketTopFragment.this, "viewTicketSummaryErrs", (ErrorResponse) response);
                }
            }
        });
    }

    /**
     * マイチケットの詳細画面を開く
     */
    private void openMyTicketDetail(String ticketId) {
        getUserInfo();
        // The detail receives the whole user info body as a string, plus the ticket id and the
        // timestamp stored by showPage. Without user info, nothing opens.
        if (getUserInfo() != null && getUserInfo().body != null) {
            TicketDetailFragment fragment = TicketDetailFragment.newMyTicketDetail(getUserInfo().body.toString(), ticketId, timestamp);
            pushFragmentAnimated(fragment, true, false);
        }
    }

    /**
     * ストアチケット購入の詳細画面を開く
     */
    private void openStoreTicketDetail(String ticketCatalogId, String tariffId) {
        // The store detail needs the cached catalog JSON, so nothing opens before a successful
        // catalog fetch.
        if (ticketCatalogJson == null) {
            return;
        }
        TicketDetailFragment fragment = TicketDetailFragment.newStoreTicketDetail(ticketCatalogJson.toString(), ticketCatalogId, tariffId, timestamp);
        pushFragmentAnimated(fragment, true, false);
    }

    /**
     * 引数で指定されたチケットの詳細画面を開く
     */
    private void openTicketFromArguments() {
        // The catalog and tariff pair is checked first, and only when it is absent is TicketId
        // used. The catalog path needs availability "1" and a catalog whose tariff list has a
        // matching id. For example, CatalogId "A" with CatalogTariffId "T2" opens only if catalog
        // "A" lists tariff "T2".
        Bundle bundle = getArguments();
        String ticketCatalogId = bundle.getString(Arg_CatalogId);
        String catalogTariffId = bundle.getString(Arg_CatalogTariffId);
        String ticketId = bundle.getString(Arg_TicketId);
        if (!TextUtils.isEmpty(ticketCatalogId) && !TextUtils.isEmpty(catalogTariffId)) {
            if (catalogResponse != null && catalogResponse.accounts != null) {
                final String screenId = getCurrentScreenId();
                for (GetTicketCatalogResponse.Account account : catalogResponse.accounts) {
                    String availability = catalogResponse.findTicketOptionDiv(screenId);
                    if (TextUtils.equals("1", availability) && account.ticketCatalogs != null) {
                        for (GetTicketCatalogResponse.Account.TicketCatalog ticketCatalog : account.ticketCatalogs) {
                            if (TextUtils.equals(ticketCatalogId, ticketCatalog.ticketCatalogId)) {
                                if (ticketCatalog.ticketCatalogTariffs != null) {
                                    for (GetTicketCatalogResponse.Account.TicketCatalog.TicketCatalogTariff tc : ticketCatalog.ticketCatalogTariffs) {
                                        if (TextUtils.equals(catalogTariffId, tc.ticketCatalogTariffId)) {
                                            // The keys are removed before opening, so the next
                                            // showPage cannot push the same detail again.
                                            bundle.remove(Arg_CatalogId);
                                            bundle.remove(Arg_CatalogTariffId);
                                            openStoreTicketDetail(ticketCatalogId, catalogTariffId);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(ticketId)) {
            // The ticket is searched only in the account whose phone number equals the current
            // screen id.
            GetUserInfoResponse userInfo = getUserInfo();
            if (userInfo != null && userInfo.getAccounts() != null) {
                for (GetUserInfoResponse.Account account : (List<GetUserInfoResponse.Account>) userInfo.getAccounts()) {
                    // Only the current line's account is searched for the ticket id.
                    if (TextUtils.equals(account.getAuPhoneNumber(), getCurrentScreenId()) && account.getTickets() != null) {
                        for (Object ticket : account.getTickets()) {
                            if (TextUtils.equals(ticketId, ((GetUserInfoResponse.Account.Tickets) ticket).getTicketId())) {
                                // As with the catalog keys, the ticket id is used up before the
                                // detail opens.
                                bundle.remove(Arg_TicketId);
                                openMyTicketDetail(ticketId);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read here, after the base setup, so screen is set before setupWebView
        // builds the URL from it.
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String screenId = bundle.getString(Arg_ScreenId);
        screen = JsLinkWebView.WEB_PAGE.findByKey(screenId);
        // When the HTML is already loaded, for example when this fragment's view is rebuilt, the
        // page is not reloaded; only the overlay is hidden.
        if (!mJsLinkWebView.isLoadedHtml()) {
            setupWebView();
        } else {
            mJsLinkWebView.dispProgress2(false);
        }
    }
}
