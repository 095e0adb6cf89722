package com.lanretix.dezilla.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
    private WebChromeClient chromeClient;
    private ViewGroup customViewContainer = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private View loadingProgressView = null;
    public Object listener;

    @BindView(R.id.button_back)
    View mBackButton;

    @BindView(R.id.button_forward)
    View mForwardButton;

    @BindView(R.id.button_reload)
    View mReloadButton;
    public String pendingUrl;
    public BaseResponse pendingResponse = null;
    private Handler mainHandler = new Handler();
    private Handler progressHandler = new Handler();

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

    public interface WebViewStartTicketUseListener {
        void onStartTicketUseFailed(String resultCode, String transactionId);

        void onStartTicketUseSucceeded(String resultCode, String transactionId);
    }

    private void configureWebView() {
        WebSettings settings = this.mJsLinkWebView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        this.mJsLinkWebView.setVerticalScrollbarOverlay(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUserAgentString(DezillaApplication.getUserAgent(getActivity(), this.mJsLinkWebView));
        this.mJsLinkWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
                super.doUpdateVisitedHistory(webView, str, z);
                WebViewFragment.this.updateNavigationButtons();
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                WebViewFragment.this.updateNavigationButtons();
                WebViewFragment.this.setProgressEnabled(false, 250);
                JsLinkWebView jsLinkWebView = WebViewFragment.this.mJsLinkWebView;
                if (jsLinkWebView != null) {
                    jsLinkWebView.setLoadedHtml(true);
                }
                if (str.indexOf("ChargePlanOKResultNormal") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewChargeListener) WebViewFragment.this.listener).onChargeSucceeded();
                }
                if (str.indexOf("ChargePlanNGResultNormal") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewChargeListener) WebViewFragment.this.listener).onChargeFailed();
                }
                if (str.indexOf("executeCouponChargeOKResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponChargeListener) WebViewFragment.this.listener).onCouponChargeSucceeded();
                }
                if (str.indexOf("executeCouponChargeNGResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponChargeListener) WebViewFragment.this.listener).onCouponChargeFailed();
                }
                if (str.indexOf("executeCouponGiftOKResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponGiftListener) WebViewFragment.this.listener).onCouponGiftSucceeded();
                }
                if (str.indexOf("executeCouponGiftNGResult") != -1 && WebViewFragment.this.listener != null) {
                    ((WebViewCouponGiftListener) WebViewFragment.this.listener).onCouponGiftFailed();
                }
                if (str.startsWith("https://fscontroller.portal.example/ticket/api/start-ticket-use") && (WebViewFragment.this.listener instanceof WebViewStartTicketUseListener)) {
                    Uri uri = Uri.parse(str);
                    String queryParameter = uri.getQueryParameter("X-ResultCd");
                    String queryParameter2 = uri.getQueryParameter("transactionId");
                    if (uri.getPath() != null && uri.getPath().contains("error")) {
                        ((WebViewStartTicketUseListener) WebViewFragment.this.listener).onStartTicketUseFailed(queryParameter, queryParameter2);
                    } else {
                        ((WebViewStartTicketUseListener) WebViewFragment.this.listener).onStartTicketUseSucceeded(queryParameter, queryParameter2);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                super.onPageStarted(webView, str, bitmap);
                WebViewFragment.this.updateNavigationButtons();
                WebViewFragment.this.setProgressEnabled(true, 0);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String str, String str2) {
                super.onReceivedError(webView, i, str, str2);
                LogUtil.debug(WebViewFragment.TAG, "onReceivedError#errorCode:" + i + ", failingUrl:" + str2);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
                LogUtil.info(WebViewFragment.TAG, "onReceivedHttpAuthRequest: host=" + str + ", realm=" + str2);
                DezillaApplication.getServiceId();
                DezillaApplication.getServiceKey();
                if (httpAuthHandler != null && str != null && (str.equals("djlrec-stage.portal.example")
                        || str.equals("datacp-stage.portal.example") || str.equals("tstdjlrec.portal.example")
                        || str.equals("datacp.portal.example"))) {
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
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                LogUtil.debug(WebViewFragment.TAG, "shouldOverrideUrlLoading: url=" + str);
                // Logout and login pages are not shown inside this web view
                if (str.startsWith("https://connect.portal.example/net/vw/cca_lg_eu_net/logoutseq")
                        || str.startsWith("https://connect.portal.example/net/vwc/cca_lg_eu_nets/logoutseq")) {
                    webView.stopLoading();
                    WebViewFragment.this.handleAuthUrl();
                    return true;
                }
                if (str.startsWith("https://connect.portal.example/net/vwc/cca_lg_eu_nets/login")
                        || str.startsWith("https://connect.portal.example/net/vw/cca_lg_eu_net/login")) {
                    webView.stopLoading();
                    WebViewFragment.this.handleAuthUrl();
                    return true;
                }
                if (SchemeUtil.isInternalUrl(str) && !str.startsWith("https://djlrecommend.portal.example")) {
                    if (SchemeUtil.isOpenableUrl(str)) {
                        WebViewFragment.this.setTitleText(str);
                        WebViewFragment.this.updateVisibility(true, true, false);
                    } else {
                        WebViewFragment.this.setTabTitle(str);
                    }
                    return true;
                }
                if (!WebViewFragment.this.isAllowDomain(str)) {
                    if (!WebViewFragment.this.launchChrome(str)) {
                        WebViewFragment.this.openExternalUrl(str);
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
            public void onButtonTap(final String str) {
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                WebViewFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String command = str.split(",")[0].trim();
                        if (command.equals("OP-CLOSE")) {
                            WebViewFragment.this.closeSideBar();
                        } else {
                            WebViewFragment webViewFragment = WebViewFragment.this;
                            webViewFragment.dispatchCommand(webViewFragment, str);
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
                if (WebViewFragment.this.customViewContainer == null) {
                    return;
                }
                WebViewFragment.this.customViewContainer.removeAllViews();
                WebViewFragment.this.rootView.removeView(WebViewFragment.this.customViewContainer);
                WebViewFragment.this.mFootor.setVisibility(0);
                WebViewFragment.this.mJsLinkWebView.setVisibility(0);
                WebViewFragment.this.customViewCallback.onCustomViewHidden();
                WebViewFragment.this.customViewCallback = null;
                WebViewFragment.this.customViewContainer = null;
                Window window = WebViewFragment.this.getActivity().getWindow();
                WebViewFragment.this.getActivity().setRequestedOrientation(1);
                window.clearFlags(1024);
                WebViewFragment.this.setLoadingVisible(true);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                if (WebViewFragment.this.customViewContainer != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                WebViewFragment.this.mFootor.setVisibility(4);
                WebViewFragment.this.mJsLinkWebView.setVisibility(4);
                WebViewFragment.this.mProgress.setVisibility(4);
                FrameLayout frameLayout = new FrameLayout(WebViewFragment.this.getActivity());
                frameLayout.setBackgroundColor(-16777216);
                WebViewFragment.this.rootView.addView(frameLayout, new ViewGroup.LayoutParams(-1, -1));
                frameLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
                WebViewFragment.this.customViewContainer = frameLayout;
                WebViewFragment.this.customViewCallback = customViewCallback;
                Window window = WebViewFragment.this.getActivity().getWindow();
                WebViewFragment.this.getActivity().setRequestedOrientation(0);
                window.addFlags(1024);
                WebViewFragment.this.setLoadingVisible(false);
            }
        };
        this.chromeClient = webChromeClient;
        this.mJsLinkWebView.setWebChromeClient(webChromeClient);
    }

    private boolean isAllowDomain(String str) {
        boolean z = getArguments().getBoolean("isAllowDomainKey", false);
        LogUtil.debug(TAG, "isAllowDomain: " + z);
        if (z) {
            return true;
        }
        String dcHost = Uri.parse("https://dc.portal.example/").getHost();
        String recommendHost = Uri.parse("https://djlrecommend.portal.example").getHost();
        String ticketHost = Uri.parse("https://fscontroller.portal.example/ticket/api/").getHost();
        String host = Uri.parse(str).getHost();
        if (host == null) {
            return false;
        }
        return isSameOrSubHost(host, dcHost) || isSameOrSubHost(host, recommendHost) || isSameOrSubHost(host, ticketHost)
                || isSameOrSubHost(host, "datacp.portal.example") || isSameOrSubHost(host, "my.carrier.example")
                || isSameOrSubHost(host, "connect.portal.example") || isSameOrSubHost(host, "connect.carrier.example");
    }

    private static boolean isSameOrSubHost(String host, String allowed) {
        return host.equals(allowed) || host.endsWith("." + allowed);
    }

    private boolean launchChrome(String str) {
        if (!str.contains("youtube.com")) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        intent.addFlags(335544320);
        try {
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

    public static WebViewFragment newInstance(String str, boolean z) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.lanretix.pass.launcher.EXTRA_KEY_URL", str);
        bundle.putBoolean("isAllowDomainKey", z);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    private void setProgressEnabled(boolean z, int i) {
        LogUtil.trace(TAG, "setProgressEnabled: enabled=" + z);
        this.progressHandler.removeCallbacksAndMessages(null);
        final int i2 = z ? 0 : 4;
        View view = this.mProgress;
        if (view != null && view.getVisibility() != i2) {
            this.progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.trace(WebViewFragment.TAG, "mHandler#run: enabled=false");
                    View view2 = WebViewFragment.this.mProgress;
                    if (view2 != null) {
                        view2.setVisibility(i2);
                    }
                }
            }, i);
        }
    }

    private void updateNavigationButtons() {
        JsLinkWebView jsLinkWebView = this.mJsLinkWebView;
        if (jsLinkWebView != null && this.mBackButton != null && this.mForwardButton != null) {
            this.mBackButton.setEnabled(jsLinkWebView.canGoBack());
            this.mForwardButton.setEnabled(this.mJsLinkWebView.canGoForward());
        }
    }

    @Override
    protected boolean allowsSwipeBack() {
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

    void loadNewUrl(String str) {
        this.mJsLinkWebView.loadUrl("about:blank");
        this.mJsLinkWebView.clearMatches();
        this.mJsLinkWebView.clearFormData();
        this.mJsLinkWebView.loadUrl(str);
        getArguments().putString("com.lanretix.pass.launcher.EXTRA_KEY_URL", str);
    }

    public void setPendingResponse(BaseResponse baseResponse, String str) {
        this.pendingResponse = baseResponse;
        this.pendingUrl = str;
    }

    public void setListener(Object obj) {
        this.listener = obj;
    }

    @Override
    public void onErrorAction(int i, int i2, Bundle bundle) {
        if (i2 == 3) {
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
        if (!this.mJsLinkWebView.isLoadedHtml()) {
            configureWebView();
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
        setProgressEnabled(true, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mJsLinkWebView.onResume();
        if (this.pendingUrl != null) {
            showResponseError(this.pendingResponse, this.pendingUrl);
            this.pendingResponse = null;
            this.pendingUrl = null;
        }
    }
}
