/*
 * Shows a terms page in a web view and decides, from a fetched list of charge members, whether the
 * user may accept the terms, joins automatically, or sees an error screen. Views are bound in
 * onCreateView, then onActivityCreated disables the Yes button, installs the scroll and page-load
 * listeners, sizes the layout and starts the request. A successful response is parsed into the
 * shared response field, the web view loads the terms, and each member is resolved into
 * selectedMember, directly or through the line dialog, before handleChargeMember routes it. The
 * Yes button is enabled once the page fits on screen or is scrolled near its end.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.LineSelectDialogFragment;
import com.lanretix.dezilla.http.arena.GetDcopLineResponse;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.view.ScrollWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jsoup.Connection;

/**
 * Acts as its own side-bar listener, line-selection callback and error-screen listener, so the
 * callbacks below come back into this same instance.
 */
public class DcopTermsFragment extends BaseFragment implements MainActivity.SideBarUpdateListener, LineSelectDialogFragment.OnSelectListener, ErrorFragment.Listener {
    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.webview)
    ScrollWebView mWebView;
    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.button_yes)
    TextView mYesButtonView;
    @BindView(R.id.button_no)
    TextView mNoButtonView;
    @BindView(R.id.discription)
    TextView mDiscriptionView;

    @BindView(R.id.open_side_bar)
    View mOpenSideBar;
    @BindView(R.id.badge_one)
    View mSideBarBadgeOne;
    @BindView(R.id.badge_double)
    View mSideBarBadgeDouble;
    @BindView(R.id.image_badge_one)
    ImageView mImageBadgeOne;
    @BindView(R.id.image_badge_double_left)
    ImageView mImageBadgeDoubleLeft;
    @BindView(R.id.image_badge_double_right)
    ImageView mImageBadgeDoubleRight;
    @BindView(R.id.image_open_side_bar)
    View mImageOpenSideBar;

    /**
     * Created in onCreateView and released in onDestroyView; it clears every bound view field.
     */
    private Unbinder unbinder;
    private static final String className = DcopTermsFragment.class.getName();

    /**
     * Null until the first successful response; onLineSelected and onClickYes both read it, and
     * onClickYes dereferences it without a check.
     */
    GetDcopLineResponse response = null;
    /**
     * Null until a single member is taken or a line is picked in the dialog; handleChargeMember
     * does nothing while it is null.
     */
    GetDcopLineResponse.ChargeMember selectedMember = null;

    /**
     * Set true only on the already-applied path, and passed on to the join result screen.
     */
    boolean autoJoin = false;   // 自動参加

    /**
     * True from just after the network check until a response arrives; swipe-back is allowed while
     * it is set.
     */
    boolean loadingLines = false;

    private void applyLayout() {
        Set<String> devices = PreferenceUtil.getFoldableNames(getActivity());
        // A device counts as foldable only when its model name is in the stored set; a null set
        // means not foldable.
        boolean isFoldable = ( null != devices && devices.contains(Build.MODEL) );

        // Tabのインデックス設定
        setTabIndex(scaleSize(140));

        // タイトル
        int titleTextSize = DezillaApplication.scaleSp(18);
        // Foldables get DIP units, which ignore the user's font-size setting, while other devices
        // use SP, which scales with it.
        if (isFoldable) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        } else {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }
        setViewMargins(mTitleView, 0, 20, 0, 20);
        // The web view gets no bottom margin, only side and top ones.
        setViewMargins(mWebView, 16, 15,16,0);

        // ボタン
        int buttonTextSize = DezillaApplication.scaleSp(16);
        setViewPadding(mYesButtonView, 0, 8, 5, 8);
        setViewPadding(mNoButtonView, 28, 8, 28, 8);
        if (isFoldable) {
            mYesButtonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
            mNoButtonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        } else {
            mYesButtonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            mNoButtonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        }

        // 注意事項説明
        setScaledTextSize(this.mDiscriptionView, 11);
        setViewPadding(this.mDiscriptionView, 10, 10, 10, 10);

        // open side bar
        setViewSize(mImageOpenSideBar, 130, 118);
        int padding = scaleSize(10);
        // The left padding stays zero; only the top, right and bottom sides get the scaled
        // padding.
        mImageOpenSideBar.setPadding(0, padding, padding, padding);
        setViewSize(mSideBarBadgeOne, 48, 48);
        setViewSize(mSideBarBadgeDouble, 60, 48);
        setViewMargins(mSideBarBadgeOne, 0, 3, 3, 0);
        setViewMargins(mSideBarBadgeDouble, 0, 3, 3, 0);
        setViewSize(mImageBadgeOne, 18, 24);
        setViewSize(mImageBadgeDoubleLeft, 18, 24);
        setViewSize(mImageBadgeDoubleRight, 18, 24);

    }

    private void showGeneralError(String message) {
        // The three error helpers differ only in the type code given to DcopErrorFragment; the
        // message may be null, as the failure paths pass.
        DcopErrorFragment errorFragment = DcopErrorFragment.newInstance(4, message);
        pushFragment(errorFragment, false);
    }

    private void showFatalError(String message) {
        DcopErrorFragment errorFragment = DcopErrorFragment.newInstance(2, message);
        pushFragment(errorFragment, false);
    }

    private void showRetryError(String message) {
        DcopErrorFragment errorFragment = DcopErrorFragment.newInstance(3, message);
        pushFragment(errorFragment, false);
    }

    @Override
    protected boolean allowsSwipeBack() {
        // loading lines
        if (loadingLines) return true;
        return super.allowsSwipeBack();
    }

    /**
     * Clears the loading state and then routes on the member's status, testing selectable first. A
     * selectable member makes the root view visible so the terms and buttons can be used. An
     * applied member sets autoJoin and goes straight to the join result, as if Yes had been
     * tapped. A not-selectable member gets the retry error, and any other status gets the general
     * error, both with the member's own message.
     */
    public void handleChargeMember() {
        setLoadingState(false);
        if (null == selectedMember) return;

        if (selectedMember.isSelectable()) {
            this.mRootView.setVisibility(View.VISIBLE);
            return;
        } else if (selectedMember.isApplied()) {
            // 参加済
            autoJoin = true;
            onClickYes();
            return;
        } else if (selectedMember.isNotSelectable()) {
            // リトライ可能なエラー
            showRetryError(selectedMember.getMessageText());
        } else {
            showGeneralError(selectedMember.getMessageText());
        }
    }

    /**
     * Starts the member-line request. When there is no network, it shows the result screen with
     * this fragment as listener, so onErrorAction receives the user's action.
     */
    public void requestDcopLines() {
        LogUtil.debug(className, "getDcopLines");

        setLoadingState(true);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            setLoadingState(false);
            showResultScreen(1, 1, null, this);
            return;
        }

        // Set only after the offline check, so the offline path leaves the flag false.
        loadingLines = true;

        String urlPath = "https://support.carrier.example/dss/DSS003W001/DSS0030001BL.do?agdt=2";
        JsoupHelper.getInstance().startRequest(
                getActivity(),
                urlPath,
                false,
                null,new JsoupHelper.Listener4() {

                    @Override
                    public void onFailure() {
                        // A failed request shows the general error with no message; the flag is
                        // not cleared on this path.
                        showGeneralError(null);
                        setLoadingState(false);
                    }

                    @Override
                    public void onSuccess(Connection.Response response) {
                        LogUtil.debug(className, "getDcopLines: onResponse");
                        // The flag is cleared before the attachment check, so it resets even when
                        // the fragment is gone and no view is touched.
                        loadingLines = false;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // 通信成功
                        DcopTermsFragment.this.response = new GetDcopLineResponse().parse(response);
                        // WebViewの設定
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        String indexUrl = DcopTermsFragment.this.response.termsUrl;
                        // Falls back to the bundled terms page when the response has no terms URL
                        // or the device has gone offline.
                        if (TextUtils.isEmpty(indexUrl) || !NetworkUtils.isNetworkAvailable(getActivity())) {
                            // オフラインの時も同梱版利用
                            indexUrl= "file:///android_asset/app-dcop-tyuui-jikou.html";
                        }
                        // webview用リンク読み込み
                        mWebView.loadUrl(indexUrl);

                        // The page is already loading at this point, but an invalid response leads
                        // to an error screen instead of member handling.
                        if (DcopTermsFragment.this.response.isInvalidState()) {
                            // 恒久的なエラー OR リトライ可能なエラー
                            LogUtil.debug(className, "getDcopLines: onResponse: mResponse.isShowError : true");
                            setLoadingState(false);

                            String errorMessage = null;
                            // The error code, when present, is formatted into the message;
                            // otherwise the error screen gets null.
                            if (!TextUtils.isEmpty(DcopTermsFragment.this.response.errorCode)) {
                                errorMessage = getString(R.string.error_message_dcop_error_code, DcopTermsFragment.this.response.errorCode);
                            }

                            // Errors and maintenance count as permanent and get the fatal screen;
                            // other invalid states get the general error.
                            if (DcopTermsFragment.this.response.isErrorOrMaintenance()) {
                                // 恒久的なエラー
                                showFatalError(errorMessage);
                            } else {
                                showGeneralError(errorMessage);
                            }
                            return;
                        }
                        List<GetDcopLineResponse.ChargeMember> members = DcopTermsFragment.this.response.getAllMembers();
                        // Empty list leads to the general error, more than one member leads to the
                        // selection dialog, and exactly one member is handled directly.
                        if (members.isEmpty()) {
                            LogUtil.debug(className, "getDcopLines: onResponse: member list is empty");
                            setLoadingState(false);
                            showGeneralError(null);
                        } else if (1 < members.size()) {
                            List<String> lines = new ArrayList<>();
                            for (GetDcopLineResponse.ChargeMember member : members) {
                                // Members without a phone number are left out, so the dialog can
                                // list fewer entries than there are members.
                                if (!TextUtils.isEmpty(member.telNo)) lines.add(member.telNo);
                            }

                            lines.toArray(lines.toArray());
                            String[] strings = lines.toArray(new String[lines.size()]);
                            DialogFragment dialogFragment = LineSelectDialogFragment.newInstance(DcopTermsFragment.this, strings);
                            // The dialog cannot be cancelled, so the flow continues only through
                            // onLineSelected.
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(getFragmentManager(), className);
                        } else {
                            DcopTermsFragment.this.selectedMember = members.get(0);
                            handleChargeMember();
                        }
                    }
                });
    }

    @Override
    protected void setTabIndex(int top) {
        // The side-bar button's bottom margin is changed in place to the same offset that the base
        // class receives.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOpenSideBar.getLayoutParams();
        layoutParams.bottomMargin = top;
        super.setTabIndex(top);
    }

    @Override
    public void onLineSelected(String telNo, String email) {
        setNavVisible(true);

        if (null == this.response) return;
        selectedMember = this.response.findMember(telNo);
        handleChargeMember();
    }

    @Override
    public void updateSideBar(boolean visibility, boolean enabled) {
        // The button is visible only when it is enabled and visibility is false; every other
        // combination hides it but keeps its space.
        if (!enabled) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (visibility) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
        } else {
            mOpenSideBar.setVisibility(View.VISIBLE);
        }
    }

    /////////////////////////
    // ErrorFragment.Listener
    /////////////////////////

    @Override
    public void onErrorAction(int errorCode, int showType, Bundle arguments) {
        // Any show type other than 1 finishes the host activity; show type 1 leaves the screen in
        // place.
        if (showType != 1) {
            getActivity().finish();
        }
    }

    @Override
    protected boolean isFloatingVisible() {
        return true;
    }

    @Override
    public void onErrorDismissed() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Yes starts disabled and both listeners are installed before the request starts, so the
        // page load that the response triggers is observed.
        super.onActivityCreated(savedInstanceState);

        // [はい] ボタンの初期状態は無効
        mYesButtonView.setEnabled(false);

        // WebViewをスクロールした時のリスナ設定
        mWebView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedCallback() {
            @Override
            public void onScrolled(int l, int t) {
                // 最下部まで読み込んだ際に、[はい] ボタンを有効にする
                float scale = getResources().getDisplayMetrics().density;
                // The ratio is the bottom edge of the visible area over the content height in
                // pixels. For example, at density 2 with content height 1000, scrollY 1200 and
                // view height 700, the ratio is 1900/2000 = 0.95, so the button is enabled.
                // Scrolling back up does not disable it again.
                double scroll = ((double)(mWebView.getScrollY() + mWebView.getHeight())) / (mWebView.getContentHeight() * scale);
                LogUtil.debug(className, "scroll = " + scroll);
                if ( 0.95 <= scroll ) {
                    // 最下部まで読み込んだ場合
                    mYesButtonView.setEnabled(true);
                }
            }
        });

        // Webページの読み込み完了時のリスナ設定
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 300ミリ秒後にWebViewのコンテンツサイズを判定
                Handler h = new Handler();
                h.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        // Returns when the fragment is detached, because getResources needs an
                        // attached fragment.
                        if (activity == null) return;

                        // ピクセル密度の取得
                        float scale = getResources().getDisplayMetrics().density;
                        // contentサイズの取得とログ出力
                        LogUtil.debug(className, "onPageFinished : mWebView.getContentHeight() = " + mWebView.getContentHeight()
                                + " : mWebView.getHeight() = " + mWebView.getHeight() + " : scale = " + scale );
                        // contentサイズが領域内に収まっている場合
                        if ( mWebView.getContentHeight() * scale <= mWebView.getHeight() + scale ) {
                            // [はい] ボタンの初期状態は有効
                            mYesButtonView.setEnabled(true);
                        } else {
                            // [はい] ボタンの初期状態は無効
                            mYesButtonView.setEnabled(false);
                        }
                    }
                }, 300);
            }
        });

        // The layout is sized before the request, whose callbacks change visibility and loading
        // state.
        applyLayout();
        requestDcopLines();
    }

    @OnClick(R.id.button_no)
    void onClickNo() {
        // Declining clears the whole fragment stack rather than popping only this screen.
        clearFragmentStack();
    }

    @OnClick(R.id.button_yes)
    void onClickYes() {
        DcopJoinResultFragment fragment = DcopJoinResultFragment.newInstance(selectedMember, response.dispInfoAction, response.dssValue, autoJoin);
        pushFragment(fragment, false);
    }

    @Override
    public void onClose() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.debug(className, "onCreateView: savedInstanceState=" + savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_dcop_terms, container ,false);
        // Binding and the side-bar registration are both undone in onDestroyView.
        unbinder = ButterKnife.bind(this, root);

        setSideBarListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setSideBarListener(null);
        // A second unbind throws, so this must run once for each onCreateView.
        unbinder.unbind();
    }

    @OnClick(R.id.open_side_bar)
    void onOpenSideBarButton() {
        refreshMenu();
    }
}
