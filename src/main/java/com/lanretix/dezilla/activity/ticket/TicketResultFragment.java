/*
 * Shows a result page chosen by the caller, filled with an optional JSON response and timestamp
 * passed in the arguments. newInstance stores the screen, the data and a logout flag. setupWebView
 * loads that screen's URL and, after the page finishes loading, pushes the data and switches the
 * page to the same screen. Close commands, and OP-SCREEN commands naming the app top page, lead
 * home, with the logout flag changing how that happens. Every other command is dispatched
 * unchanged.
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
import com.lanretix.dezilla.view.JsLinkWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * チケット処理結果画面
 */
public class TicketResultFragment extends TicketBaseFragment {
    private static final String TAG3 = TicketResultFragment.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the fragment, and tap commands are posted
     * here.
     */
    private Handler mainHandler = new Handler();

    public static TicketResultFragment newInstance(JsLinkWebView.WEB_PAGE webPage, JSONObject json, String timeStamp, Bundle args, boolean isLogout) {
        TicketResultFragment fragment = new TicketResultFragment();
        // A caller's bundle is reused and written into, so its existing keys travel along as
        // arguments too. The response and time keys are added only when present, so a missing one
        // is read back as null.
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("key_screen", webPage);
        if (json != null) {
            args.putString("key_response", json.toString());
        }
        if (!TextUtils.isEmpty(timeStamp)) {
            args.putString("key_time", timeStamp);
        }
        args.putBoolean("key_logout", isLogout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected JsLinkWebView.WEB_PAGE getWebPage() {
        return null;
    }

    @Override
    protected boolean allowsSwipeBack() {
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
        // Setup, which calls loadUrl, runs only while the web view has not yet loaded its HTML.
        if (!this.mJsLinkWebView.isLoadedHtml()) {
            this.setupWebView();
        }
    }

    void setupWebView() {
        if (mJsLinkWebView == null) {
            return;
        }

        mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override
            public void onPayment(final String url) {
            }

            @Override
            public void onButtonTap(final String command) {
                // For example, "OP-SCREEN," followed by the APP_TOP key counts as going home, just
                // like OP-CLOSE. OP-SCREEN with another key, or with no second field, is
                // dispatched unchanged.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String[] commands = command.split(",");
                        String cmd = commands[0].trim();

                        boolean isHome = cmd.equals("OP-CLOSE");
                        if (!isHome && cmd.equals("OP-SCREEN")) {
                            if (commands.length > 1) {
                                isHome = commands[1].trim().equals(JsLinkWebView.WEB_PAGE.APP_TOP.key);
                            }
                        }
                        if (isHome) {
                            Bundle args = getArguments();
                            // With the logout flag set, home is shown only when there is no main
                            // response. Otherwise the fragment stack is cleared when at least one
                            // line exists, and nothing happens when the line list is null or
                            // empty. Without the flag, home is always shown.
                            if (args != null && args.getBoolean("key_logout", false)) {
                                if (getMainResponse() == null) {
                                    showHome();
                                    return;
                                }
                                List ecList = getMainResponse().getAllLines();
                                if (ecList != null && ecList.size() > 0) {
                                    clearFragmentStack();
                                }
                            } else {
                                showHome();
                            }
                            return;
                        }

                        dispatchCommand(TicketResultFragment.this, command);
                    }
                });
            }

            @Override
            public void onContentsView(String url) {
            }
        }, false);

        mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug(TAG3, "TicketResultFragment#onPageFinished url=" + url);
                if (mJsLinkWebView == null) {
                    return;
                }

                try {
                    mJsLinkWebView.setLoadedHtml(true);
                    // The screen and time come from the arguments set in newInstance. A missing
                    // time is pushed as null, and JSON data is set only when a response string was
                    // stored.
                    JsLinkWebView.WEB_PAGE webPage = (JsLinkWebView.WEB_PAGE) getArguments().get("key_screen");
                    String time = getArguments().getString("key_time");

                    mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, time);
                    if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_response"))) {
                        mJsLinkWebView.setJsonData(new JSONObject(getArguments().getString("key_response")));
                    }

                    String mainName = PreferenceUtil.getSelectedLineHash(getActivity());
                    mJsLinkWebView.putMainResponse(getMainResponse(), mainName);
                    mJsLinkWebView.putProduction();
                    mJsLinkWebView.updateScreen2(TicketResultFragment.this.getActivity(), webPage.key);
                    mJsLinkWebView.dispProgress2(false);

                } catch (JSONException e) {
                    LogUtil.error(TAG3, e.toString(), e.fillInStackTrace());
                    showResultScreen(2, 3, null, TicketResultFragment.this);
                }

            }
        });

        // The URL loaded is that of the screen passed to newInstance, and onPageFinished later
        // switches the page to the same screen key.
        JsLinkWebView.WEB_PAGE nextPage = (JsLinkWebView.WEB_PAGE) getArguments().get("key_screen");
        String url = WebPage.getWebPageUrl(this.getActivity(), nextPage);
        this.mJsLinkWebView.loadUrl(url);
    }
}
