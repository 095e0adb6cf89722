/*
 * Shows a ticket option result page in a WebView, picking one of five fixed pages from two
 * fragment arguments (the term kind and a completion flag) and, for one channel, the hour of the
 * day. onCreateView inflates and binds the layout, turns the loading state on and calls loadTerms.
 * loadTerms sizes the lone top button, installs a WebViewClient and loads the chosen URL. The
 * client clears the loading state when a page finishes, and load, main-frame HTTP and SSL errors
 * all go to showErrorPage, whose error screen reports back through onErrorAction. The top button
 * and swipe-back both lead to the home screen, and onDestroyView releases the bindings.
 */
package com.lanretix.dezilla.activity.ticket;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.activity.BaseFragment;
import com.lanretix.dezilla.activity.ErrorFragment;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.ticketop.OptionJoinRequest;
import com.lanretix.dezilla.view.ScrollWebView;

import java.util.Calendar;
import java.util.Set;

public class TicketTermsResultFragment extends BaseFragment implements ErrorFragment.Listener {
    /**
     * Holds the binding made in onCreateView; onDestroyView calls unbind on it.
     */
    private Unbinder unbinder;
    @BindView(R.id.ticket_terms)
    FrameLayout mTicketTerms;
    @BindView(R.id.button_yes)
    TextView mYesButton;
    @BindView(R.id.button_no)
    TextView mNoButton;
    @BindView(R.id.button_top)
    TextView mTopButton;
    @BindView(R.id.layout_buttons)
    View mLayoutButtons;
    @BindView(R.id.webview)
    ScrollWebView mWebView;

    /**
     * The keys "status" and "completion" written here are the same keys onCreateView and loadTerms
     * read back, so both sides must change together.
     */
    public static TicketTermsResultFragment newInstance(String termKind, boolean completion) {
        TicketTermsResultFragment fragment = new TicketTermsResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("completion", completion);
        bundle.putString("status", termKind);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the device's local time, and hours 21 to 23 and 0 to 7 count as night: 20:59 gives hour
     * 20 and false, 21:00 gives true, 7:59 gives hour 7 and true, 8:00 gives false.
     */
    public static boolean isNightTime() {
        boolean isNightTime;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (21 <= hour || hour < 8)
            isNightTime = true;
        else
            isNightTime = false;
        return isNightTime;
    }


    /**
     * Swiping back calls showHome as a side effect before returning true.
     */
    @Override
    protected boolean allowsSwipeBack() {
        showHome();
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.ticket_terms_title;
    }

    @Override
    protected boolean isCartVisible() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LogUtil.a("TermsFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // With no container the fragment returns no view, so nothing is bound and no page is
        // loaded.
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_ticket_terms, container,
                false);
        unbinder = ButterKnife.bind(this, v);

        // The loading state is turned on before the load starts; only onPageFinished or
        // showErrorPage turn it off again.
        setLoadingState(true);
        // Without arguments the term kind is an empty string rather than null.
        final String termKind = getArguments() != null ? getArguments().getString("status") : "";
        loadTerms(termKind);

        return v;
    }

    /**
     * WebViewへTOPPING利用規約を読み込む
     */
    private void loadTerms(final String termKind) {
        // WebViewにURLをセットしてTOPPING利用規約を表示する
        mTicketTerms.setVisibility(View.VISIBLE);

        // On a device whose model is in the stored foldable list the size is applied in dip, which
        // ignores the system font scale; on other devices it is applied in sp, which follows it.
        int buttonTextSize = DezillaApplication.scaleSp(17);
        Set<String> foldableNames = PreferenceUtil.getFoldableNames(getActivity());
        if (foldableNames != null && foldableNames.contains(Build.MODEL)) {
            mTopButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        } else {
            mTopButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        }
        setViewSize(mTopButton, 280, 80);
        // This screen only offers the top button; the yes and no buttons stay hidden.
        mYesButton.setVisibility(View.GONE);
        mNoButton.setVisibility(View.GONE);
        mTopButton.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoadingState(false);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode,
                                        String description,
                                        final String failingUrl) {
                LogUtil.a("TermsFragment", "onReceivedError: errorCode=" + errorCode +
                        ", description=" + description +
                        ", failingUrl=" + failingUrl);
                // WebView読み込み失敗時はエラーダイアログを表示する。ボタン押下時はHOME画面に遷移する。
                showErrorPage();
            }

            // BASIC認証処理
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                LogUtil.i("TermsFragment", "onReceivedHttpAuthRequest: host=" + host +
                        ", realm=" + realm);
                DezillaApplication.getServiceId();
                DezillaApplication.getServiceKey();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request, WebResourceResponse errorResponse) {
                // メインフレームでHTTPエラーが発生した場合はエラーを表示する
                LogUtil.a("TermsFragment", "onReceivedHttpError: request=" + request + ", errorResponse" + errorResponse);
                // Only a failure of the page itself shows the error screen; HTTP errors on images,
                // scripts and other subresources are just logged.
                if (request.isForMainFrame()) {
                    view.stopLoading();
                    showErrorPage();
                }
            }

            // SSL認証関連対応
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // SSL認証処理
                LogUtil.a("TermsFragment", "onReceivedSslError: handler=" + handler + ", error" + error);
                // 証明書エラー時は読み込みを中止する
                handler.cancel();
                // After cancel the page does not load, so the error screen takes its place.
                showErrorPage();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following any link itself; each tapped URL
                // is handed to isTabSelected and the current page stays shown.
                isTabSelected(url);
                return true;
            }
        });

        // Completion counts as false when there are no arguments.
        final boolean completion = getArguments() != null && getArguments().getBoolean("completion");
        String contentsUrl = "";

        // For channelOne a completed ticket gets page 03, otherwise night gets 05 and day gets 04,
        // and each also logs its own analytics event. For example, channelOne, not completed, at
        // 22:30 loads 05 and logs ticketOption5. Any other kind gets 06 or 07 and logs nothing.
        if (TextUtils.equals(termKind, OptionJoinRequest.channelOne)) {
            if (completion) {
                contentsUrl = "https://recommend.example/app_data/topping/03.html";
                FirebaseAnalyticsUtil.logEventNonInteractive("ticketOption3", getActivity());
            } else {
                //21時以降8時まで夜間用の画面を出す
                if (isNightTime()) {
                    contentsUrl = "https://recommend.example/app_data/topping/05.html";
                    FirebaseAnalyticsUtil.logEventNonInteractive("ticketOption5", getActivity());
                } else {
                    contentsUrl = "https://recommend.example/app_data/topping/04.html";
                    FirebaseAnalyticsUtil.logEventNonInteractive("ticketOption4", getActivity());
                }
            }
        } else {
            if (completion) {
                contentsUrl = "https://recommend.example/app_data/topping/06.html";
            } else {
                contentsUrl = "https://recommend.example/app_data/topping/07.html";
            }
        }

        // Every branch above assigns a URL, so the empty initial value is never loaded.
        mWebView.loadUrl(contentsUrl);
    }

    /**
     * エラーメッセージを表示する。
     *
     */
    void showErrorPage() {
        // The loading state is cleared first so it does not stay on behind the error screen.
        setLoadingState(false);
        showOptionScreen(5, 3
                , null, this, getString(R.string.error_title_html)
                , getString(R.string.error_message_html), false);
    }

    @Override
    public void onErrorAction(int requestCode, int buttonType, Bundle args) {
        // Only button type 3 leads home; any other type leaves this screen as it is, and
        // requestCode and args are not used.
        if (buttonType == 3) {
            showHome();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind on the same binding throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.button_top)
    void onTopButton() {
        showHome();
    }


}
