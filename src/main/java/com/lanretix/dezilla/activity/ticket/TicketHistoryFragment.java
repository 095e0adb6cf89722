/*
 * Shows the user's ticket usage history in a JS-linked web view. On creation, setupWebView
 * installs the page callbacks and loads the history page. When that page finishes loading,
 * loadHistory requests the history for the current screen id through TicketApiManager. On success,
 * it pushes the response body, status and other values into the page before switching to the
 * history screen. A failure either queues a retry under the name getHistory or goes to
 * handleTicketError, and onErrorAction maps that same name back to loadHistory. Page commands run
 * through the handler, and a reload command leads back to loadHistory.
 */
package com.lanretix.dezilla.activity.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.http.ticket.ErrorResponse;
import com.lanretix.dezilla.http.ticket.GetTicketHistoryRequest;
import com.lanretix.dezilla.http.ticket.TicketApiManager;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * チケット利用履歴一覧画面
 */
public class TicketHistoryFragment extends TicketBaseFragment {
    private static final String TAG2 = TicketHistoryFragment.class.getSimpleName();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and posted command handling runs there.
     */
    private Handler mainHandler = new Handler();

    public static TicketHistoryFragment newInstance() {
        return new TicketHistoryFragment();
    }

    @Override
    protected JsLinkWebView.WEB_PAGE getWebPage() {
        return null;
    }

    @Override
    protected boolean allowsSwipeBack() {
        // Whenever the view is bound, the back swipe is handed to the web view through pushKey and
        // reported as handled.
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
        // Unlike the detail and result screens, setup runs on every onActivityCreated without
        // checking isLoadedHtml, so the page and the history are loaded again each time.
        this.setupWebView();
    }

    /**
     * 利用履歴一覧を取得
     */
    public void loadHistory() {
        // チェック
        if ((this.mJsLinkWebView == null) || !requestWithNetworkCheck("getHistory", this)) {
            return;
        }

        // プログレスダイアログ表示
        this.mJsLinkWebView.dispProgress2(true);

        // メイン画面IDを取得
        String mainName = this.getCurrentScreenId();

        // An empty screen id leaves nothing to request for, so only the progress shown above is
        // hidden again.
        if (!TextUtils.isEmpty(mainName)) {
            GetTicketHistoryRequest request = new GetTicketHistoryRequest(mainName);
            // Both callbacks return first when the activity is gone or finishing, or the view is
            // unbound, since the response can arrive after the fragment has left the screen.
            TicketApiManager.getInstance().send(this.getActivity(), request, new TicketApiManager.Listener() {
                @Override
                public void onError(ErrorResponse response, boolean b) {
                    if (TicketHistoryFragment.this.getActivity() == null
                            || TicketHistoryFragment.this.getActivity().isFinishing()
                            || mJsLinkWebView == null) {
                        return;
                    }
                    LogUtil.debug(TAG2, "getTicketHistory#onFailed" + response);

                    // The flag from the manager chooses between queuing a retry named getHistory
                    // and showing the ticket error with its error key. onErrorAction turns that
                    // name back into loadHistory.
                    if (b) {
                        // リトライ
                        queueDeferredAction("getHistory", null, null, null, TicketHistoryFragment.this);
                    } else {
                        handleTicketError(0, null, TicketHistoryFragment.this, "viewTicketUsageHistoryErrs", response);
                    }
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    if (TicketHistoryFragment.this.getActivity() == null
                            || TicketHistoryFragment.this.getActivity().isFinishing()
                            || mJsLinkWebView == null) {
                        return;
                    }
                    // The screen id is read again here because it may have become empty while the
                    // request was in flight. In that case the response is discarded and only the
                    // progress is hidden.
                    if (TextUtils.isEmpty(getCurrentScreenId())) {
                        // プログレスダイアログ非表示
                        mJsLinkWebView.dispProgress2(false);
                        return;
                    }
                    try {
                        // The body is reparsed from its string form, and the response status is
                        // what gets stored as the timestamp. A parse failure shows the error
                        // result screen, and either way the progress is hidden afterward.
                        mJsLinkWebView.putJsonObject(JsLinkWebView.KEY_NAME.TICKET_HISTORY.key, new JSONObject(response.body.toString()));
                        mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                        mJsLinkWebView.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, PreferenceUtil.getDuplicateVersionResponseXml(TicketHistoryFragment.this.getActivity()));
                        mJsLinkWebView.putProduction();
                        String mainName2 = PreferenceUtil.getSelectedLineHash(TicketHistoryFragment.this.getActivity());
                        TicketHistoryFragment.this.mJsLinkWebView.putMainResponse(TicketHistoryFragment.this.getMainResponse(), mainName2);

                        // updateScreen2 runs last, after every value has been pushed.
                        mJsLinkWebView.updateScreen2(TicketHistoryFragment.this.getActivity(), JsLinkWebView.WEB_PAGE.TICKET_HISTORY.key);
                    } catch (JSONException e) {
                        LogUtil.error(TAG2, e.toString(), e.fillInStackTrace());
                        showResultScreen(2, 2, null, TicketHistoryFragment.this);
                    }
                    // プログレスダイアログ非表示
                    mJsLinkWebView.dispProgress2(false);
                }
            });
        } else {
            // プログレスダイアログ非表示
            this.mJsLinkWebView.dispProgress2(false);
        }
    }

    @Override
    public void onErrorAction(int targetId, int action, Bundle result) {
        // Only action 1 with the function name getHistory reruns loadHistory. Every other action
        // or name is passed to the base class.
        if ((action == 1)) {
            String functionName = result.getString("EXTRA_FUNCTION_NAME", null);
            switch (functionName) {
            case "getHistory":
                this.loadHistory();
                break;
            default:
                super.onErrorAction(targetId, action, result);
                break;
            }
        } else {
            super.onErrorAction(targetId, action, result);
        }
    }

    /**
     * 画面設定処理
     */
    public void setupWebView() {
        if (this.mJsLinkWebView == null) {
            return;
        }

        mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override
            public void onPayment(String payment) {

            }

            @Override
            public void onButtonTap(final String command) {
                if (TextUtils.isEmpty(command)) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The trimmed first comma-separated field selects the action. OP-SCREEN
                        // gets no special handling here, so it reaches dispatchCommand with the
                        // whole command string.
                        String[] commandArray = command.split(",");
                        String screenName = commandArray[0].trim();
                        switch (screenName) {
                        case "OP-CLOSE":
                            closeSideBar();
                            break;
                        case "OP-UPDATE":
                            loadHistory();
                            break;
                        default:
                            dispatchCommand(TicketHistoryFragment.this, command);
                            break;
                        }

                    }
                });
            }

            @Override
            public void onContentsView(String command) {
            }
        }, false);

        // The history request starts from onPageFinished, so it is sent only after the page load
        // completes, and the loaded flag is set first.
        this.mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug(TAG2, "TicketHistoryFragment#onPageFinished url=" + url);
                if (mJsLinkWebView == null) {
                    return;
                }

                (mJsLinkWebView).setLoadedHtml(true);
                // チケット利用履歴一覧画面ロード
                loadHistory();
            }
        });

        // This loads the history page itself. Its content is filled in later by loadHistory
        // through updateScreen2.
        String url = WebPage.getWebPageUrl(this.getActivity(), JsLinkWebView.WEB_PAGE.TICKET_HISTORY);
        this.mJsLinkWebView.loadUrl(url);
    }
}
