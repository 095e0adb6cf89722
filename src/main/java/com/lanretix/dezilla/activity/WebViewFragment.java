/*
 * Hosts a JsLinkWebView that loads the URL passed in its arguments and keeps back and forward
 * buttons in step with its history. It also turns finished-page URLs into callbacks on an optional
 * listener. onActivityCreated configures the view and loads the stored URL only when no page has
 * been loaded yet. The WebViewClient decides for each navigation whether to load it here, hand it
 * to the fragment's title or tab logic, or send it outside the app. The WebChromeClient swaps in a
 * full-screen container for custom video views and restores the layout when that view is hidden.
 */
package com.lanretix.dezilla.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.activity.ticket.TicketBaseFragment;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.SchemeUtil;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.view.JsLinkWebView;

public class WebViewFragment extends TicketBaseFragment implements ErrorFragment.Listener {
    private static final String TAG = "WebViewFragment";
    /**
     * Kept so allowsSwipeBack and onPause can force a full-screen custom view closed by calling
     * onHideCustomView directly.
     */
    private WebChromeClient chromeClient;
    /**
     * Non-null exactly while a custom view is shown; it also acts as the flag that makes
     * onShowCustomView refuse a second view.
     */
    private ViewGroup customViewContainer = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * Inflated once on first request and reused for every later video loading request.
     */
    private View loadingProgressView = null;
    /**
     * Typed as Object. onPageFinished casts it to whichever listener interface matches the result
     * URL, and isTabBarVisible and isCartVisible depend on which of the four interfaces it
     * implements.
     */
    public Object listener;

    @BindView(R.id.button_back)
    View mBackButton;

    @BindView(R.id.button_forward)
    View mForwardButton;

    @BindView(R.id.button_reload)
    View mReloadButton;
    /**
     * Set together with pendingResponse by setPendingResponse; onResume shows the error only when
     * this is non-null and then clears both.
     */
    public String pendingUrl;
    public BaseResponse pendingResponse = null;
    /**
     * Used by the JavaScript button callback to run its work through this handler rather than on
     * the caller's thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Separate from mainHandler so that setProgressEnabled can drop its own queued visibility
     * changes without cancelling other posted work.
     */
    private Handler progressHandler = new Handler();

    /**
     * Each of the first three interfaces pairs with an OK and an NG marker that onPageFinished
     * looks for in page URLs. A listener implementing any of the four interfaces also shows the
     * tab bar and hides the cart.
     */
    public interface WebViewChargeListener {
        void onChargeFailed();

        void onChargeSucceeded();
    }

    public interface WebViewCouponChargeListener {
        void onCouponChargeFailed();

        void onCouponChargeSucceeded();
    }

    public interface WebViewCouponGiftListener {
        void onCouponGiftFailed();

        void onCouponGiftSucceeded();
    }

    /**
     * Both methods receive the X-ResultCd and transactionId query parameters of the finished URL,
     * either of which is null when that parameter is absent.
     */
    public interface WebViewStartTicketUseListener {
        void onStartTicketUseFailed(String resultCode, String transactionId);

        void onStartTicketUseSucceeded(String resultCode, String transactionId);
    }

    private void configureWebView() {
        WebSettings settings = this.mJsLinkWebView.getSettings();
        // Passwords and form data are not stored; wide viewport together with overview mode scales
        // the page to fit the screen width.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        this.mJsLinkWebView.setVerticalScrollbarOverlay(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // With this mode, a page loaded over HTTPS cannot load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUserAgentString(DezillaApplication.getUserAgent(getActivity(), this.mJsLinkWebView));
        this.mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // History updates, page starts and page finishes all refresh the enabled state of
                // back and forward, since each can change canGoBack or canGoForward.
                WebViewFragment.this.updateNavigationButtons();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                WebViewFragment.this.updateNavigationButtons();
                // The 250 ms delay keeps the spinner up briefly after a page finishes; a page
                // start within that window cancels the pending hide, because setProgressEnabled
                // clears the handler queue first.
                WebViewFragment.this.setProgressEnabled(false, 250);
                JsLinkWebView jsLinkWebView = WebViewFragment.this.mJsLinkWebView;
                if (jsLinkWebView != null) {
                    // onActivityCreated reads this flag and skips configuration and the initial
                    // load once it is set.
                    jsLinkWebView.setLoadedHtml(true);
                }
                // Each marker is found anywhere in the URL with indexOf, and the checks are
                // independent rather than else-if, so a URL holding two markers triggers both
                // callbacks.
                if (url.indexOf("ChargePlanOKResultNormal") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewChargeListener) WebViewFragment.this.listener).onChargeSucceeded();
                }
                if (url.indexOf("ChargePlanNGResultNormal") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewChargeListener) WebViewFragment.this.listener).onChargeFailed();
                }
                if (url.indexOf("executeCouponChargeOKResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponChargeListener) WebViewFragment.this.listener).onCouponChargeSucceeded();
                }
                if (url.indexOf("executeCouponChargeNGResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponChargeListener) WebViewFragment.this.listener).onCouponChargeFailed();
                }
                if (url.indexOf("executeCouponGiftOKResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponGiftListener) WebViewFragment.this.listener).onCouponGiftSucceeded();
                }
                if (url.indexOf("executeCouponGiftNGResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponGiftListener) WebViewFragment.this.listener).onCouponGiftFailed();
                }
                // Unlike the marker checks, this branch tests the listener with instanceof, so a
                // listener of another type is skipped. The path decides the outcome: a path
                // containing "error" calls onStartTicketUseFailed, and any other path calls
                // onStartTicketUseSucceeded, both with the two query values.
                if (url.startsWith("https://fscontroller.portal.example/ticket/api/start-ticket-use") && (WebViewFragment.this.listener instanceof WebViewStartTicketUseListener)) {
                    Uri uri = Uri.parse(url);
                    String queryParameter = uri.getQueryParameter("X-ResultCd");
                    String queryParameter2 = uri.getQueryParameter("transactionId");
                    // getPath can return null, so it is checked before contains is called.
                    if (uri.getPath() != null && uri.getPath().contains("error")) {
                        ((WebViewStartTicketUseListener) WebViewFragment.this.listener).onStartTicketUseFailed(queryParameter, queryParameter2);
                    } else {
                        ((WebViewStartTicketUseListener) WebViewFragment.this.listener).onStartTicketUseSucceeded(queryParameter, queryParameter2);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                WebViewFragment.this.updateNavigationButtons();
                // A zero delay still goes through the handler, so the spinner appears on the next
                // pass of the message loop, and any pending hide is cancelled first.
                WebViewFragment.this.setProgressEnabled(true, 0);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Only logged; nothing here changes what the view shows for the failed page.
                LogUtil.debug(WebViewFragment.TAG, "onReceivedError#errorCode:" + errorCode + ", failingUrl:" + failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
                LogUtil.info(WebViewFragment.TAG, "onReceivedHttpAuthRequest: host=" + host + ", realm=" + realm);
                DezillaApplication.getServiceId();
                DezillaApplication.getServiceKey();
                if (httpAuthHandler != null && host != null && (host.equals("djlrec-stage.portal.example")
                        || host.equals("datacp-stage.portal.example") || host.equals("tstdjlrec.portal.example")
                        || host.equals("datacp.portal.example"))) {
                    httpAuthHandler.proceed("AUTH_USER_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER");
                } else if (httpAuthHandler != null) {
                    httpAuthHandler.cancel();
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtil.debug(WebViewFragment.TAG, "onReceivedError#error.getUrl():" + sslError.getUrl() + ", error.toString():" + sslError.toString());
                // Certificate errors are accepted only for the listed service hosts
                String sslHost = TextUtils.isEmpty(sslError.getUrl()) ? null : Uri.parse(sslError.getUrl()).getHost();
                if (sslHost != null && (sslHost.equals("djlrec-stage.portal.example")
                        || sslHost.equals("datacp-stage.portal.example") || sslHost.equals("tstdjlrec.portal.example")
                        || sslHost.equals("datacp.portal.example"))) {
                    sslErrorHandler.proceed();
                } else {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the URL itself; each branch that
                // does so hands the URL elsewhere, and only a final false lets it load in this
                // view.
                LogUtil.debug(WebViewFragment.TAG, "shouldOverrideUrlLoading: url=" + url);
                // Logout and login pages are not shown inside this web view
                if (url.startsWith("https://connect.portal.example/net/vw/cca_lg_eu_net/logoutseq")
                        || url.startsWith("https://connect.portal.example/net/vwc/cca_lg_eu_nets/logoutseq")) {
                    webView.stopLoading();
                    WebViewFragment.this.handleAuthUrl();
                    return true;
                }
                if (url.startsWith("https://connect.portal.example/net/vwc/cca_lg_eu_nets/login")
                        || url.startsWith("https://connect.portal.example/net/vw/cca_lg_eu_net/login")) {
                    webView.stopLoading();
                    WebViewFragment.this.handleAuthUrl();
                    return true;
                }
                // Internal URLs are handled by the fragment, except those on the one excluded
                // host, which fall through to the domain check. Openable ones set the title and
                // change visibility, and the rest select a tab.
                if (SchemeUtil.isInternalUrl(url) && !url.startsWith("https://djlrecommend.portal.example")) {
                    if (SchemeUtil.isOpenableUrl(url)) {
                        WebViewFragment.this.setTitleText(url);
                        WebViewFragment.this.updateVisibility(true, true, false);
                    } else {
                        WebViewFragment.this.setTabTitle(url);
                    }
                    return true;
                }
                // For a disallowed host, launchChrome is tried first; if it declines or fails,
                // openExternalUrl handles the URL.
                if (!WebViewFragment.this.isAllowDomain(url)) {
                    if (!WebViewFragment.this.launchChrome(url)) {
                        WebViewFragment.this.openExternalUrl(url);
                    }
                    return true;
                }
                return false;
            }
        });
        this.mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
            @Override
            public void onContentsView(String str) {
            }

            @Override
            public void onPayment(String str) {
            }

            @Override
            public void onButtonTap(final String params) {
                // Null or empty params are dropped before anything is posted.
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                WebViewFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The command is the first comma-separated field, trimmed. For example,
                        // "OP-CLOSE, x" gives "OP-CLOSE" and closes the side bar; any other
                        // command passes the full, unsplit params to dispatchCommand.
                        String command = params.split(",")[0].trim();
                        if (command.equals("OP-CLOSE")) {
                            WebViewFragment.this.closeSideBar();
                        } else {
                            WebViewFragment webViewFragment = WebViewFragment.this;
                            webViewFragment.dispatchCommand(webViewFragment, params);
                        }
                    }
                });
            }
        }, true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                LogUtil.debug(WebViewFragment.TAG, "getVideoLoadingProgressView");
                if (WebViewFragment.this.loadingProgressView == null) {
                    WebViewFragment.this.loadingProgressView = LayoutInflater.from(WebViewFragment.this.getActivity()).inflate(R.layout.include_progress_in_fragment, (ViewGroup) null);
                }
                return WebViewFragment.this.loadingProgressView;
            }

            @Override
            public void onHideCustomView() {
                // Returns at once when nothing is shown, so the calls from onPause and
                // allowsSwipeBack do nothing when no video is full screen.
                if (WebViewFragment.this.customViewContainer == null) {
                    return;
                }
                // Reverses onShowCustomView: it empties and removes the container, shows the
                // footer and web view, and tells the WebView the custom view is gone. It then
                // clears both fields, returns to portrait without full screen, and turns the
                // loading display back on.
                WebViewFragment.this.customViewContainer.removeAllViews();
                WebViewFragment.this.rootView.removeView(WebViewFragment.this.customViewContainer);
                WebViewFragment.this.mFootor.setVisibility(View.VISIBLE);
                WebViewFragment.this.mJsLinkWebView.setVisibility(View.VISIBLE);
                WebViewFragment.this.customViewCallback.onCustomViewHidden();
                WebViewFragment.this.customViewCallback = null;
                WebViewFragment.this.customViewContainer = null;
                Window window = WebViewFragment.this.getActivity().getWindow();
                WebViewFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WebViewFragment.this.setLoadingVisible(true);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                // Only one custom view is shown at a time; a second request is refused by telling
                // its callback the view is already hidden.
                if (WebViewFragment.this.customViewContainer != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                WebViewFragment.this.mFootor.setVisibility(View.INVISIBLE);
                WebViewFragment.this.mJsLinkWebView.setVisibility(View.INVISIBLE);
                WebViewFragment.this.mProgress.setVisibility(View.INVISIBLE);
                FrameLayout frameLayout = new FrameLayout(WebViewFragment.this.getActivity());
                frameLayout.setBackgroundColor(Color.BLACK);
                // The black container fills rootView over the hidden web view, and the video view
                // in turn fills the container.
                WebViewFragment.this.rootView.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebViewFragment.this.customViewContainer = frameLayout;
                WebViewFragment.this.customViewCallback = customViewCallback;
                Window window = WebViewFragment.this.getActivity().getWindow();
                // Forces landscape and full screen while the custom view is shown.
                WebViewFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WebViewFragment.this.setLoadingVisible(false);
            }
        };
        this.chromeClient = webChromeClient;
        this.mJsLinkWebView.setWebChromeClient(webChromeClient);
    }

    private boolean isAllowDomain(String url) {
        // The flag set by newInstance; when it is true, every URL is allowed.
        boolean allowAnyDomain = getArguments().getBoolean("isAllowDomainKey", false);
        LogUtil.debug(TAG, "isAllowDomain: " + allowAnyDomain);
        if (allowAnyDomain) {
            return true;
        }
        // The allowed hosts come from parsing fixed base URLs, plus four literal host names.
        String dcHost = Uri.parse("https://dc.portal.example/").getHost();
        String recommendHost = Uri.parse("https://djlrecommend.portal.example").getHost();
        String ticketHost = Uri.parse("https://fscontroller.portal.example/ticket/api/").getHost();
        String host = Uri.parse(url).getHost();
        // A URL with no host, such as a bare path, is never allowed unless the flag is set.
        if (host == null) {
            return false;
        }
        return isSameOrSubHost(host, dcHost) || isSameOrSubHost(host, recommendHost) || isSameOrSubHost(host, ticketHost)
                || isSameOrSubHost(host, "datacp.portal.example") || isSameOrSubHost(host, "my.carrier.example")
                || isSameOrSubHost(host, "connect.portal.example") || isSameOrSubHost(host, "connect.carrier.example");
    }

    /**
     * Accepts the host itself or any subdomain of it. With allowed "a.example", both "a.example"
     * and "x.a.example" pass, but "xa.example" fails because the leading dot is required.
     */
    private static boolean isSameOrSubHost(String host, String allowed) {
        return host.equals(allowed) || host.endsWith("." + allowed);
    }

    private boolean launchChrome(String url) {
        // Returns false without trying when the substring is missing, so the caller falls back to
        // openExternalUrl.
        if (!url.contains("youtube.com")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Restricting the intent to one package makes startActivity throw if that package
            // cannot handle it; the catch then reports false.
            intent.setPackage("com.android.chrome");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "launchChrome", e);
            return false;
        }
    }

    /**
     * A login or logout page met in this web view: the app's own login runs instead.
     */
    private void handleAuthUrl() {
        updateVisibility(false, false, true);
    }

    /**
     * A page outside the allowed hosts opens in the browser.
     */
    private void openExternalUrl(String url) {
        isTabSelected(url);
    }

    /**
     * The URL and the allow-any-domain flag travel in the arguments bundle, so they survive
     * fragment recreation; onActivityCreated and isAllowDomain read them back.
     */
    public static WebViewFragment newInstance(String url, boolean allowAnyDomain) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.lanretix.pass.launcher.EXTRA_KEY_URL", url);
        bundle.putBoolean("isAllowDomainKey", allowAnyDomain);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    private void setProgressEnabled(boolean enabled, int delayMillis) {
        LogUtil.trace(TAG, "setProgressEnabled: enabled=" + enabled);
        // Each call first cancels any queued change, so only the latest request takes effect. For
        // example, a finish posts a hide 250 ms out, and a page start inside that window cancels
        // it and posts a show.
        this.progressHandler.removeCallbacksAndMessages(null);
        final int visibility = enabled ? View.VISIBLE : View.INVISIBLE;
        View view = this.mProgress;
        // Nothing is posted when the view already has the target visibility.
        if (view != null && view.getVisibility() != visibility) {
            this.progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.trace(WebViewFragment.TAG, "mHandler#run: enabled=false");
                    View view2 = WebViewFragment.this.mProgress;
                    // mProgress is checked again when the runnable runs, because the view may be
                    // gone by then.
                    if (view2 != null) {
                        view2.setVisibility(visibility);
                    }
                }
            }, delayMillis);
        }
    }

    private void updateNavigationButtons() {
        JsLinkWebView jsLinkWebView = this.mJsLinkWebView;
        // Skipped unless the web view and both buttons exist.
        if (jsLinkWebView != null && this.mBackButton != null && this.mForwardButton != null) {
            this.mBackButton.setEnabled(jsLinkWebView.canGoBack());
            this.mForwardButton.setEnabled(this.mJsLinkWebView.canGoForward());
        }
    }

    @Override
    protected boolean allowsSwipeBack() {
        // A back gesture first closes any full-screen video, then steps back in web history and
        // reports true if it can. Only when there is no history left does the base class decide.
        if (this.customViewContainer != null) {
            WebChromeClient webChromeClient = this.chromeClient;
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            }
        }
        if (this.mJsLinkWebView.canGoBack()) {
            this.mJsLinkWebView.goBack();
            return true;
        }
        return super.allowsSwipeBack();
    }

    void loadNewUrl(String url) {
        // Loading about:blank and clearing find matches and form data resets the view before the
        // new URL loads.
        this.mJsLinkWebView.loadUrl("about:blank");
        this.mJsLinkWebView.clearMatches();
        this.mJsLinkWebView.clearFormData();
        this.mJsLinkWebView.loadUrl(url);
        // Writing the URL back to the arguments makes a later recreation load this URL rather than
        // the first one.
        getArguments().putString("com.lanretix.pass.launcher.EXTRA_KEY_URL", url);
    }

    public void setPendingResponse(BaseResponse baseResponse, String url) {
        this.pendingResponse = baseResponse;
        this.pendingUrl = url;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorAction(int errorId, int action, Bundle bundle) {
        // Action value 3 returns to home; any other action finishes the hosting activity.
        if (action == 3) {
            showHome();
            return;
        }
        getActivity().finish();
    }

    @Override
    protected JsLinkWebView.WEB_PAGE getWebPage() {
        return null;
    }

    @Override
    protected boolean isTabBarVisible() {
        Object obj = this.listener;
        // The exact complement of isCartVisible: the tab bar shows and the cart hides whenever the
        // listener implements any of the four interfaces, and a null listener gives the opposite.
        return (obj instanceof WebViewChargeListener) || (obj instanceof WebViewCouponChargeListener) || (obj instanceof WebViewCouponGiftListener) || (obj instanceof WebViewStartTicketUseListener);
    }

    @Override
    protected boolean isCartVisible() {
        Object obj = this.listener;
        return !(obj instanceof WebViewChargeListener) && !(obj instanceof WebViewCouponChargeListener) && !(obj instanceof WebViewCouponGiftListener) && !(obj instanceof WebViewStartTicketUseListener);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Skips setup once content has loaded, so the existing page and history are kept instead
        // of reloading the argument URL.
        if (!this.mJsLinkWebView.isLoadedHtml()) {
            configureWebView();
            // Both buttons start disabled until the first history update sets them from canGoBack
            // and canGoForward.
            this.mBackButton.setEnabled(false);
            this.mForwardButton.setEnabled(false);
            String string = getArguments().getString("com.lanretix.pass.launcher.EXTRA_KEY_URL");
            this.mJsLinkWebView.loadUrl(string);
        }
    }

    @OnClick(R.id.button_back)
    void onBackButton() {
        this.mJsLinkWebView.goBack();
    }

    @OnClick(R.id.button_forward)
    void onForwardButton() {
        this.mJsLinkWebView.goForward();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any full-screen video is closed before the web view pauses, which also restores portrait
        // and clears full screen.
        if (this.customViewContainer != null) {
            WebChromeClient webChromeClient = this.chromeClient;
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            }
        }
        this.mJsLinkWebView.onPause();
    }

    @OnClick(R.id.button_reload)
    void onReloadButton() {
        this.mJsLinkWebView.reload();
        // Shows the spinner at once; onPageFinished hides it again after its delay.
        setProgressEnabled(true, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mJsLinkWebView.onResume();
        // A response saved while the fragment was not resumed is shown once here, then both fields
        // are cleared so it does not appear again.
        if (this.pendingUrl != null) {
            showResponseError(this.pendingResponse, this.pendingUrl);
            this.pendingResponse = null;
            this.pendingUrl = null;
        }
    }
}
