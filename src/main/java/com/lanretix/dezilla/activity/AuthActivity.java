/*
 * Drives a login through the LOLaKppHelper token API and a WebView, then gathers and caches the
 * data the caller needs before returning a result. onCreate picks the entry point from intent
 * extras: a WebView logout, a direct main-page fetch, or one of the token paths (authenticate,
 * refresh token, ticket verify). The token paths end by loading a login URL whose redirect to
 * OPEN_ID_CONNECT_REQUEST_URL2 triggers onLoginSucceeded. After login the main page is fetched,
 * and requestDuplicateVersionXml (skipped when cached), prepareWebPages, extractAssetsWeb,
 * extractDownloadedWeb, checkPlanCode, loadErrorXml and loadRecommendContents run in sequence,
 * each started from the previous step's listener, until finishWithMainResponse returns RESULT_OK.
 * Failures swap an error fragment into layout_error and set errorShown, which buildResultIntent
 * reports back; retries re-enter through retryAuth, onErrorRetry or onErrorAction.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedDispatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanretix.android.lola.auIdLoginLOLa;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.common.CpsMaintenanceUtil;
import com.lanretix.dezilla.common.FileUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LOLaErrorUtil;
import com.lanretix.dezilla.common.LOLaKppHelper;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.MD5;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PlanCodeManager;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.file.ErrorTextFile;
import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.html.VerifyResponse;
import com.lanretix.dezilla.http.kompas.KompasApiManager;
import com.lanretix.dezilla.http.kompas.VersionResponse;
import com.lanretix.dezilla.worker.DuplicateInfoWorker;
import com.lanretix.dezilla.worker.OpoAppPermissionWorker;
import com.lanretix.dezilla.worker.PrivilegePresentWorker;
import com.lanretix.dezilla.worker.UpdateXmlWorker;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.nodes.Document;

/**
 * Result codes set here: RESULT_OK after a main page or a login-only run, 102 on back, cancel or
 * error type 2, 101 when a get-only run finds no VTKT cookie, and 103 from the OIDC error branch
 * for code 54.
 */
public class AuthActivity extends BaseActivity {
    private static final String TAG = "AuthActivity";

    /**
     * Passed as the "done" parameter of the login URL. The WebView client treats an exact string
     * match on this URL as a finished login, so the value and the redirect target built in the
     * token callbacks must stay identical.
     */
    private static final String OPEN_ID_CONNECT_REQUEST_URL2 = "https://ast.login.example/res/vtktloaded";

    /**
     * Created during field initialisation on the main thread, so it posts to the main looper; used
     * to show the asset-extraction error from a WebPage listener whatever thread that listener
     * runs on.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Makes finishAfterLogout run once, even though the logout URL can be seen by onPageStarted,
     * onPageFinished and shouldOverrideUrlLoading and the 15-second timeout can fire as well.
     */
    private boolean finishRequested = false;

    /**
     * Holds the delayed logout timeout; cleared in onLoginSucceeded, finishAfterLogout and
     * onDestroy, and set to null in onDestroy.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * The three views are bound by ButterKnife.bind in onCreate and must not be touched before
     * that call.
     */
    @BindView(R.id.layout_error)
    View mErrorLayout;

    @BindView(R.id.layout_progress)
    View mProgressView;

    @BindView(R.id.webview)
    WebView mWebView;

    /**
     * Set by every show*Error method and never cleared, so a retry that later succeeds still
     * reports that an error screen appeared.
     */
    private boolean errorShown = false;

    /**
     * True only while getRequestAuthentication is waiting for oidcCallback; onDestroy reads it to
     * log a cancel when the activity dies mid-authentication.
     */
    private boolean authInProgress = false;
    /**
     * Set in onLoginSucceeded and read once in mainPageListener to send the login analytics event.
     * The early returns there (login redirect, maintenance, missing lines) skip the reset, so it
     * stays set.
     */
    private boolean loginSucceeded = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Receives the result of getRefreshAuthToken. Unlike the other two token callbacks, unknown
     * error codes here use error screen type 3, and codes 52 and 56 restart with
     * requestAuthentication instead of showing an error.
     */
    private auIdLoginLOLa.AuthTokenCallback refreshTokenCallback = new auIdLoginLOLa.AuthTokenCallback() {
        @Override
        public void onError(auIdLoginLOLa.Result result) {
            LogUtil.w(TAG, "refreshAuthToken.onFailure:" + result.getCode());

            // The callback can arrive after finish(); the guard keeps it from swapping fragments
            // or starting new requests on a closing activity.
            if (isFinishing()) {
                return;
            }
            LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
            switch (result.getCode()) {
                case 52:
                    // 端末トークンを削除して再認証する
                    LOLaKppHelper.getInstance(getApplicationContext()).deleteData(getApplicationContext());
                    requestAuthentication();
                    break;
                case 55:
                    // 端末トークン削除
                    LOLaKppHelper.getInstance(getApplicationContext()).deleteData(getApplicationContext());
                    showLolaError(util, 2);
                    break;
                case 56:
                    // 再認証する
                    requestAuthentication();
                    break;
                default:
                    showLolaError(util, 3);
                    break;
            }
        }

        @Override
        public void onSuccess(String accessToken, long expiresIn, String refreshToken, String userId, String hedUrl) {
            LogUtil.d(TAG, "refreshAuthToken.onSuccess");
            if (isFinishing()) {
                return;
            }
            if (LOLaKppHelper.getInstance(getApplicationContext()).saveTokens(accessToken, refreshToken, userId, hedUrl)) {
                LOLaKppHelper.getInstance(getApplicationContext()).startKppProvisioning(getApplicationContext());
                // 自動ログイン用Tokenを使用し、自動ログインを行う
                Uri.Builder ubuild = Uri.parse(hedUrl).buildUpon();
                ubuild.appendQueryParameter("done", OPEN_ID_CONNECT_REQUEST_URL2);
                ubuild.appendQueryParameter("ccalg", "true");
                loadLoginUrl(ubuild.build().toString());
            } else {
                // 端末トークンの保存失敗エラー(10)
                showError(10, 2, null);
            }
        }
    };

    /**
     * Receives the result of getRequestAuthentication. On success it only fetches tokens through
     * checkAuthToken; the login page is loaded later by authTokenCallback.
     */
    private auIdLoginLOLa.OidcCallback oidcCallback = new auIdLoginLOLa.OidcCallback() {
        @Override
        public void onSuccess(Uri uri) {
            LogUtil.d(TAG, "requestAuthentication.onSuccess");
            // Cleared before the isFinishing check so onDestroy does not log a cancel for an
            // authentication whose callback has already arrived.
            authInProgress = false;
            if (isFinishing()) {
                return;
            }
            checkAuthToken();
        }

        @Override
        public void onError(auIdLoginLOLa.Result result) {
            LogUtil.w(TAG, "requestAuthentication.onFailure:" + result.getCode());
            LogUtil.w(TAG, "requestAuthentication.onFailure:" + result.getMessage());
            authInProgress = false;
            if (isFinishing()) {
                return;
            }
            LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
            // Code 54 closes with result 103 without showing an error. Code 57 leaves the screen
            // as it is, with the progress view still showing. Every other code, including 55,
            // shows LOLa error screen type 2.
            switch (result.getCode()) {
                case 55:
                    // 端末トークン削除
                    LOLaKppHelper.getInstance(getApplicationContext()).deleteData(getApplicationContext());
                    showLolaError(util, 2);
                    break;
                case 54:
                    setResult(103);
                    finish();
                    break;
                case 57:
                    // 何もしない
                    break;
                default:
                    showLolaError(util, 2);
                    break;
            }
        }
    };

    /**
     * Receives the result of getAuthToken started by checkAuthToken. Every error code shows screen
     * type 2; code 55 also deletes the stored data first.
     */
    private auIdLoginLOLa.AuthTokenCallback authTokenCallback = new auIdLoginLOLa.AuthTokenCallback() {
        @Override
        public void onError(auIdLoginLOLa.Result result) {
            LogUtil.w(TAG, "getAuthToken.onFailure:" + result.getCode());
            if (isFinishing()) {
                return;
            }
            if (result.getCode() == 55){
                // 端末トークン削除
                LOLaKppHelper.getInstance(getApplicationContext()).deleteData(getApplicationContext());
            }
            LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
            showLolaError(util, 2);
        }

        @Override
        public void onSuccess(String accessToken, long expiresIn, String refreshToken, String userId, String hedUrl) {
            LogUtil.d(TAG, "getAuthToken.onSuccess");
            if (isFinishing()) {
                return;
            }
            if (LOLaKppHelper.getInstance(getApplicationContext()).saveTokens(accessToken, refreshToken, userId, hedUrl)) {
                LOLaKppHelper.getInstance(getApplicationContext()).startKppProvisioning(getApplicationContext());
                // Only logs whether hedUrl is empty, so no token value reaches the log.
                LogUtil.i(TAG, "aSTaCore KPP : astResult: accessToken:" + (TextUtils.isEmpty(hedUrl) ? "empty" : "set"));
                LogUtil.i(TAG, "Log check: Kantan Login : obtain login URL.");

                // 自動ログイン用Tokenを使用し、自動ログインを行う
                Uri.Builder ubuild = Uri.parse(hedUrl).buildUpon();
                ubuild.appendQueryParameter("done", OPEN_ID_CONNECT_REQUEST_URL2);
                ubuild.appendQueryParameter("ccalg", "true");
                loadLoginUrl(ubuild.build().toString());
            } else {
                // 端末トークンの保存失敗エラー(10)
                showError(10, 2, null);
            }
        }
    };

    /**
     * Handles the main page requested by requestMainPage. Checks run in order: login-page URL,
     * maintenance or sorry page, missing line info. Only then does it save state and move on to
     * the download chain.
     */
    private JsoupHelper.Listener mainPageListener = new JsoupHelper.Listener() {
        @Override
        public void onSuccess(String url, Document document, String html) {
            if (isFinishing()) {
                return;
            }

            LogUtil.i(TAG, "Log check: Main HTML : obtain response.");
            // Checked before MainResponse is built, so a login page is never parsed as a main
            // page. It is a substring test, so a login URL carrying query parameters still
            // matches.
            if (url.contains("https://login.example/net/vwc/cca_lg_eu_nets/login")) {
                // ログイン画面へリダイレクトされた場合は認証エラーを表示する
                LogUtil.i(TAG, "Log check: Main HTML : redirect to login page. show auth error screen.");
                LogUtil.i(TAG, "getMainPage error! url" + url);
                showAuthError();
                return;
            }
            MainResponse response = new MainResponse(document, html);

            LogUtil.d(TAG, "requestMainResponse in AuthActivity response.mSorry=" + response.sorryPage);

            // Recording the maintenance time through CpsMaintenanceUtil affects the checks in
            // startAuthFlow, requestMainPage and requestAuthentication, which consult that utility
            // before any network work.
            if (response.maintenancePage || response.sorryPage) {
                LogUtil.i(TAG, "Log check: Main HTML : show maintenance. maintenance="  + response.maintenancePage + ", sorry=" + response.sorryPage);
                showErrorMessage(10, 2, null, "mainHtmlErrs", "maintenance");
                CpsMaintenanceUtil.recordMaintenanceTime(getApplicationContext());
                return;
            }

            // An empty line list is an error unless the page set noLineWarning; such pages
            // continue, and finishWithMainResponse then skips the privilege checks, which need the
            // first line.
            if (!response.noLineWarning && response.getAllLines().isEmpty()) {
                LogUtil.i(TAG, "Log check: Main HTML : response does not have line info. show system error. ");
                showErrorMessage(10, 2, null, "mainHtmlErrs", "systemerror");
                return;
            }
            LogUtil.i(TAG, "Log check: Main HTML : finish obtaining information.");

            // Resetting these flags makes getCheckGameCoupon return true, so
            // finishWithMainResponse will enqueue the check-used work for the new user's first
            // line.
            boolean userChanged = isUserChanged(response);
            if (userChanged) {
                LogUtil.d(TAG, "user is changed. reset values.");
                PreferenceUtil.setExecuteGameCouponResponse(getApplicationContext(), null);
                PreferenceUtil.setProgressingTutorial(getApplicationContext(), true);
                PreferenceUtil.setCheckGameCoupon(getApplicationContext(), true);
            }
            PreferenceUtil.setAllLinesHash(getApplicationContext(), response.getAllLines());

            // EXTRA_GET_UPDATE_XML defaults to true. The update is enqueued once the stored limit
            // time is at or before now: with a limit of 1000 ms and a current time of 2000 ms it
            // runs; with a limit of 3000 ms it is skipped.
            boolean needsUpdateXml = getIntent()!= null && getIntent().getBooleanExtra(AuthActivity.EXTRA_GET_UPDATE_XML, true);
            long lastUpdate = PreferenceUtil.getUpdateXmlLimitTime(getApplicationContext());
            if (needsUpdateXml && lastUpdate <= System.currentTimeMillis()) {
                UpdateXmlWorker.enqueueUpdateXml(getApplicationContext());
            } else {
                LogUtil.d(TAG, "Log check: UpdateXml : unnecessary. ");
            }

            // All four cached pieces must be present, and the duplicate info checked today, to
            // skip the network fetch; both branches continue into prepareWebPages.
            if (PreferenceUtil.hasFunctionItems(getApplicationContext())
                && DuplicateInfoWorker.isCheckedToday(getApplicationContext())
                && !TextUtils.isEmpty(PreferenceUtil.getDuplicateVersionResponseXml(getApplicationContext()))
                && PreferenceUtil.isVersionResponseSet(getApplicationContext())) {
                LogUtil.i(TAG, "Log check: DuplicateVersionXML : unnecessary. ");
                prepareWebPages(response);
            } else {
                requestDuplicateVersionXml(response);
            }
            // ログイン直後のみログインイベントを送信する
            if (loginSucceeded) {
                // The event is sent only when this page load came right after onLoginSucceeded in
                // this activity; get-only and ticket-verify runs leave loginSucceeded false.
                String auId = response.auId;
                if (!TextUtils.isEmpty(auId)) {
                    FirebaseAnalyticsUtil.logLogin(getApplicationContext(), auId);
                }
            }
            loginSucceeded = false;
        }

        @Override
        public void onFailure(String url, String errorMessage) {

            if (isFinishing()) {
                return;
            }
            showErrorMessage(9, 2, null, "mainHtmlErrs", errorMessage);
        }
    };

    /**
     * Same result as cancelAuth and the API 33 back callback registered in onCreate: 102 with no
     * result intent.
     */
    @Override
    public void onBackPressed() {
        setResult(102);
        finish();
    }

    /**
     * Order matters: theme before setContentView, bind before anything reads the views, and logout
     * handled before the back callback, WebView settings and token flows are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme is applied before setContentView, so the inflated layout uses the
        // progress-background theme.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, false)) {
            setTheme(R.style.Theme_AuthBgOnWeb);
        }

        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);
        // Reads mErrorLayout, so it has to run after ButterKnife.bind.
        updateActionBarVisibility();

        if (getIntent().getBooleanExtra(EXTRA_LOGOUT, false)) {
            // The logout path returns here, so the back callback, progress view and WebView
            // settings below are not applied to it.
            startLogout();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, back is handled by this callback and finishes with the same 102
            // result as onBackPressed.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {
                        // 戻る操作はキャンセルとして終了する
                        setResult(102);
                        finish();
                    });

        }

        setProgressVisible(true);
        // JavaScript and the user agent are set before loadLoginUrl loads anything, so every login
        // page sees them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString(DezillaApplication.getUserAgent(this, mWebView));

        // EXTRA_GET_ONLY skips every token step; EXTRA_REFRESH picks the refresh URL in
        // requestMainPage.
        if (getIntent().getBooleanExtra(EXTRA_GET_ONLY, false)) {
            LogUtil.i(TAG, "Log check: Main HTML : skip auth.");
            requestMainPage(getIntent().getBooleanExtra(EXTRA_REFRESH, false));
        } else {
            if (getApplication() != null) {
                getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            // EXTRA_LOLA_API_TYPE 2 starts authentication, 3 refreshes the token, 0 falls back to
            // the boolean extras, and any other value returns with nothing started. onErrorAction
            // uses the same 2 and 3.
            int type = getIntent().getIntExtra(EXTRA_LOLA_API_TYPE, 0);
            switch (type) {
                case 2:
                    requestAuthentication();
                    return;
                case 3:
                    refreshAuthToken();
                    return;
                case 0:
                    if (getIntent().getBooleanExtra(EXTRA_GET_AUTHENTICATION, false)) {
                        requestAuthentication();
                        return;
                    } else if (getIntent().getBooleanExtra(EXTRA_RE_LOGIN, false)) {
                        reLogin();
                    } else {
                        // 認証→メイン画面取得
                        startAuthFlow();
                    }
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Final success step. Unless noLineWarning is set it enqueues at most one privilege-present
     * check for the first line. A pending game-coupon check takes priority; otherwise the unused
     * check runs only when a coupon response is saved and the tutorial is still in progress, and
     * it flags EXTRA_CHECKING_DL_COUPON for the caller.
     */
    private void finishWithMainResponse(MainResponse response) {
        Intent intent = buildResultIntent();
        if (!response.noLineWarning) {
            if (PreferenceUtil.getCheckGameCoupon(getApplicationContext())) {
                PrivilegePresentWorker.enqueueCheckUsed(getApplicationContext(), response.getAllLines().get(0).tel);
            } else if (PreferenceUtil.getCheckUsedCoupon(getApplicationContext())) {
                if (PreferenceUtil.getExecuteGameCouponResponse(getApplicationContext()) != null
                        && PreferenceUtil.getProgressingTutorial(getApplicationContext())) {
                    PrivilegePresentWorker.enqueueCheckUnused(getApplicationContext(), response.getAllLines().get(0).tel);
                    intent.putExtra(EXTRA_CHECKING_DL_COUPON, true);
                } else {
                    LogUtil.d(TAG, "Log check: PrivilegePresent : unnecessary.");
                }
            } else {
                LogUtil.d(TAG, "Log check: PrivilegePresent : unnecessary.");
            }
        }

        // The parsed response goes back under "extra_response"; the caller receives the whole
        // MainResponse object, not just the lines.
        intent.putExtra("extra_response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reached at most once per login WebView client, because of loginDone. It hides the WebView,
     * drops any pending timeout, marks the login, and then either finishes (EXTRA_ONLY_LOGIN) or
     * requests the main page.
     */
    private void onLoginSucceeded() {
        if (isFinishing()) {
            return;
        }
        loginSucceeded = true;
        mWebView.setVisibility(View.GONE);
        if (getApplication() != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        LogUtil.i(TAG, "Log check: Kantan Login : login is succeeded.");
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        PreferenceUtil.setLogin2(getApplicationContext(), true);
        OpoAppPermissionWorker.requestToken(this, false);
        Context appContext = getApplicationContext();
        if (getIntent().getBooleanExtra(EXTRA_ONLY_LOGIN, false)) {
            setResult(RESULT_OK, buildResultIntent());
            finish();
        } else {
            requestMainPage(false);
        }
        // This runs even when finish() was called above, because finish only schedules teardown;
        // the analytics user id comes from the ACST cookie, falling back to the test cookie.
        String acstCookie = CookieUtils.getAcstCookie();
        if (TextUtils.isEmpty(acstCookie)) {
            acstCookie = CookieUtils.getAcstTestCookie();
        }
        if (!TextUtils.isEmpty(acstCookie)) {
            FirebaseAnalyticsUtil.setUserId(appContext, acstCookie);
        }
    }
    /**
     * Intent extra keys read by onCreate and the result helpers; the package-private ones are used
     * only by classes in this package.
     */
    static final String EXTRA_GET_ONLY = "extra_get_only";
    static final String EXTRA_REFRESH = "extra_refresh";
    static final String EXTRA_ONLY_LOGIN = "extra_only_login";
    static final String EXTRA_GET_UPDATE_XML = "extra_get_update_xml";
    public static final String EXTRA_GET_AUTHENTICATION = "extra_get_authentication";
    public static final String EXTRA_RE_LOGIN = "extra_re_login";
    public static final String EXTRA_IS_SHOW_ERROR = "extra_is_show_error";

    /**
     * Any of the three WebView callbacks or the timeout may call this. The guard makes the cookie
     * clearing and finish happen once, and stopLoading halts any page still in flight.
     */
    private void finishAfterLogout() {
        if (isFinishing() || finishRequested) {
            return;
        }
        finishRequested = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        mWebView.stopLoading();
        CookieSyncManager.createInstance(AuthActivity.this);
        CookieManager.getInstance().removeSessionCookie();
        finish();
    }

    /**
     * callKpp runs first and startAuthFlow starts only from its completion listener, after
     * checking the activity is still alive.
     */
    private void reLogin() {
        LOLaKppHelper.getInstance(getApplicationContext()).callKpp(getApplicationContext(),
                new LOLaKppHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        if (isFinishing()) {
                            return;
                        }
                        startAuthFlow();
                    }
                },
                false
        );
    }

    /**
     * Returns true when tel matches no line and false on a match or on null input. Only the line
     * numbers are stripped of hyphens, so "09012345678" matches a line "090-1234-5678", but a tel
     * that still has hyphens matches nothing. An empty line list returns true.
     */
    private boolean isNewLine(String tel, MainResponse response) {
        if (tel == null || response == null) {
            return false;

        }
        for (MainResponse.LineInfo line : response.getAllLines()) {
            if (TextUtils.equals(tel, line.tel.replaceAll("-", ""))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order: maintenance, network, LOLa init, stored refresh token, then cookies.
     * Each failing check shows its own error and stops the flow.
     */
    private void startAuthFlow() {
        if (CpsMaintenanceUtil.isMaintenanceDoneToday(getApplicationContext())) {
            LogUtil.i(TAG, "Log check: Ticket Confirm : show maintenance in maintenance time.");
            showError(3, 2, null);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Bundle args = new Bundle();
            // This flag makes onErrorRetry send a type 1 retry back to startAuthFlow instead of
            // requestMainPage.
            args.putBoolean("extra_is_version_check", true);
            showError(1, 1, args);
            return;
        }
        if (!checkLoginState()) {
            return;
        }
        if (!hasLoginToken()) {
            requestAuthentication();
            return;
        }
        String ccadast = CookieUtils.getCcadastCookie();
        String vtkt = CookieUtils.getVtktCookie();
        LogUtil.d(TAG, "ccadast:" + (TextUtils.isEmpty(ccadast) ? "empty" : "set"));
        LogUtil.d(TAG, "vtkt:" + (TextUtils.isEmpty(vtkt) ? "empty" : "set"));
        // Ticket verification needs both cookies; if either is empty the flow refreshes the token
        // and logs in again through the WebView.
        if (TextUtils.isEmpty(ccadast) || TextUtils.isEmpty(vtkt)) {
            // Token取得→Login
            refreshAuthToken();
        } else {
            // Ticket confirm
            verifyTicket(ccadast);
        }
    }

    /**
     * Two sources decide this. With a saved coupon response, the user changed if its code matches
     * no current line. Without one, the stored JSON array of last user info is compared with the
     * lines. An empty stored value, a null response or a JSON parse error gives false.
     */
    private boolean isUserChanged(MainResponse response) {
        ExecuteGameCouponResponse response2 = PreferenceUtil.getExecuteGameCouponResponse(getApplicationContext());
        if (response2 != null) {
            return isNewLine(response2.code, response);
        } else {
            // 直前に処理したIDが記録される場所を参照する
            final String lastUserInfo = PreferenceUtil.getLastUserInfo(this);

            List<MainResponse.LineInfo> lineInfos = null;

            if (response != null) {
                lineInfos = response.getAllLines();
            }

            if (!TextUtils.isEmpty(lastUserInfo) && lineInfos != null) {
                try {
                    // 前回処理済みのユーザ情報と現在ユーザ情報を比較する
                    final JSONArray lastAray = new JSONArray(lastUserInfo);
                    // A count mismatch is enough: two stored entries against three current lines
                    // returns true without hashing anything.
                    if (lastAray.length() != lineInfos.size()) {
                        // 番号数が異なる場合
                        LogUtil.d(TAG, "changeUser: old=" + lastAray.length() + ", new=" + lineInfos.size());
                        return true;
                    } else {
                        // 番号が一致しているか確認
                        for (MainResponse.LineInfo lineInfo : lineInfos) {
                            String currentId = null;
                            if (!TextUtils.isEmpty(lineInfo.tel)) {
                                currentId = lineInfo.tel.replaceAll("-", "");
                            }
                            String currentMD5 = null;
                            if (!TextUtils.isEmpty(currentId)) {
                                currentMD5 = MD5.hash(currentId);
                            }
                            // Each hyphen-free number is MD5-hashed and searched for as a
                            // substring of the raw stored JSON text, not matched element by
                            // element. Lines with an empty tel are skipped.
                            if (!TextUtils.isEmpty(currentMD5)
                                    && !lastUserInfo.contains(currentMD5)) {
                                LogUtil.d(TAG, "changeUser: not found=" + lineInfo.tel);
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e);
                }
            }
        }

        return false;
    }

    /**
     * Hands the caller's "extra_user_data" bundle back unchanged and adds errorShown, so the
     * caller knows whether an error screen appeared during the run.
     */
    private Intent buildResultIntent() {
        Intent intent = new Intent();
        if (getIntent() != null && getIntent().getBundleExtra("extra_user_data") != null) {
            intent.putExtra("extra_user_data", getIntent().getBundleExtra("extra_user_data"));
        }
        intent.putExtra(EXTRA_IS_SHOW_ERROR, errorShown);
        return intent;
    }

    public static final String EXTRA_SHOW_PROGRESS = "extra_show_progress";
    public static final String EXTRA_LOGOUT = "extra_logout";
    public static final String EXTRA_CHECKING_DL_COUPON = "extra_cheking_dl_coupon";
    public static final String EXTRA_LOLA_API_TYPE = "extra_lola_api_type";

    /**
     * Either branch ends in extractAssetsWeb; the download result is ignored, so a failed download
     * does not stop the chain.
     */
    private void prepareWebPages(MainResponse response) {
        if (WebPage.shouldDownloadWebPage(getApplicationContext())) {
            WebPage.downloadWebPage(getApplicationContext(), new WebPage.Listener() {
                @Override
                public void onResult(int result) {
                    extractAssetsWeb(response);
                }
            });
        } else {
            extractAssetsWeb(response);
        }
    }

    /**
     * The asset-extraction result is the only result in the web chain that can stop it; on failure
     * error type 5 is posted through uiHandler. Success passes fromAssets true.
     */
    private void extractAssetsWeb(MainResponse response) {
        if (WebPage.isAssetsExtractionNeeded(getApplicationContext())) {
            WebPage.extractAssets(getApplicationContext(), new WebPage.Listener() {
                @Override
                public void onResult(int result) {
                    // Uses isDestroyed rather than isFinishing, so this listener still continues
                    // while the activity is finishing but not yet destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    if (result == WebPage.resultSuccess) {
                        extractDownloadedWeb(response, true);
                    } else {
                        LogUtil.d(TAG, "extractAssetsWeb#onResponse false");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorWithFlag(5, 2, null,
                                        getString(R.string.error_web_zip_title),
                                        getString(R.string.error_web_zip_message), true);
                            }
                        });
                    }
                }
            });
        } else {
            extractDownloadedWeb(response, false);
        }
    }

    /**
     * The flag passed to checkPlanCode is true whenever either extraction ran. For example, no
     * asset extraction followed by a pending download extraction still gives true.
     */
    private void extractDownloadedWeb(final MainResponse response, final boolean fromAssets) {
        if (WebPage.hasPendingExtraction(getApplicationContext())) {
            LogUtil.d(TAG, "extractDownLoadedWeb");
            WebPage.extractDownloaded(getApplicationContext(), new WebPage.Listener() {
                @Override
                public void onResult(int result) {
                    checkPlanCode(response, true);
                }
            });
        } else {
            checkPlanCode(response, fromAssets);
        }
    }

    /**
     * getAuthToken reports immediate failures through its return value and later results through
     * authTokenCallback; only the immediate error is handled here.
     */
    private void checkAuthToken() {
        auIdLoginLOLa.Result result = LOLaKppHelper.getInstance(getApplicationContext()).getAuthToken(authTokenCallback);
        LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
        if (util.hasAnyType()) {
            LogUtil.w(TAG, "getAuthToken.result:" + result.getCode());
            showLolaError(util, 2);
        }
    }

    /**
     * Posts the CCADAST cookie for ticket verification. Success starts provisioning and loads the
     * main page; a maintenance, sorry or unavailable reply shows error 10 and records the time.
     * Any other reply, or a network failure, falls back to refreshAuthToken.
     */
    private void verifyTicket(String ccadast) {
        Map<String, String> params = new HashMap<>();
        params.put("CCADAST", ccadast);

        LogUtil.i(TAG, "Log check: Ticket Confirm: request ticket confirm.");
        JsoupHelper.getInstance().post2(getApplicationContext(), "https://dc.service.example/ticket/verify", params,
                new JsoupHelper.Listener() {
                    @Override
                    public void onSuccess(String url, Document document, String html) {
                        LogUtil.i(TAG, "Log check: Ticket Confirm: obtain response.");
                        if (isFinishing()) {
                            return;
                        }
                        VerifyResponse response = new VerifyResponse(document);
                        if (response.succeeded) {
                            LogUtil.i(TAG, "Log check: Ticket Confirm: confirm is succeeded.");
                            LOLaKppHelper.getInstance(getApplicationContext()).startKppProvisioning(getApplicationContext());
                            requestMainPage(false);
                        } else if (response.maintenance || response.sorry || response.unavailable) {
                            LogUtil.i(TAG, "Log check: Ticket Confirm: show maintenance. maintenance=" + response.maintenance
                                    + ", sorry=" + response.sorry + ", result=" + response.result);
                            Bundle args = new Bundle();
                            showErrorMessage(10, 2, args, "verifyErrs", "maintenance");
                            CpsMaintenanceUtil.recordMaintenanceTime(getApplicationContext());
                        } else {
                            // Token取得→Login
                            refreshAuthToken();
                        }
                    }

                    @Override
                    public void onFailure(String url, String errorMessage) {
                        if (isFinishing()) {
                            return;
                        }
                        // Token取得→Login
                        refreshAuthToken();
                    }
                });
    }

    /**
     * Fetches the duplicate table version XML and stores what it carries (the version response,
     * on/off items, foldable names, the raw XML and the fetch time) before continuing with
     * prepareWebPages.
     */
    private void requestDuplicateVersionXml(final MainResponse response) {
        LogUtil.d(TAG, "Log check: DuplicateVersionXML: request duplicate version xml.");
        JsoupHelper.getInstance().getDocument(getApplicationContext(), "https://recommend.service.example/app_data/duplicateTableVersion.xml",
                new JsoupHelper.Listener() {
                    @Override
                    public void onSuccess(String url, final Document document, String html) {
                        LogUtil.d(TAG, "Log check: DuplicateVersionXML: obtain response.");
                        if (isFinishing()) {
                            return;
                        }
                        VersionResponse versionResponse = new VersionResponse(document);
                        LogUtil.i(TAG, "Log check: DuplicateVersionXML: success version: " + versionResponse.getLatestVersionNumber());
                        VersionResponse oldResponse = PreferenceUtil.getDuplicateVersionResponse(getApplicationContext());

                        // The old file name is read before setDuplicateVersionResponse overwrites
                        // the stored response; reordering would lose the name of the file to
                        // delete.
                        String oldFileName = "";
                        if (oldResponse != null) {
                            oldFileName = oldResponse.imageFile;
                        }
                        if (versionResponse.shouldDownloadFile(getApplicationContext(), oldResponse)) {
                            LogUtil.d(TAG, "Log check: DuplicateVersionXML: deleteImageFile: " + oldFileName);
                            deleteFile(oldFileName);
                        }
                        PreferenceUtil.setDuplicateVersionResponse(getApplicationContext(), versionResponse);
                        PreferenceUtil.setFunctionOnOff(getApplicationContext(), versionResponse.onOffItems);
                        PreferenceUtil.setFoldableNames(getApplicationContext(), versionResponse.foldableNames);
                        if (document == null) {
                            PreferenceUtil.setDuplicateVersionResponseXml(getApplicationContext(), null);
                        } else {
                            PreferenceUtil.setDuplicateVersionResponseXml(getApplicationContext(), document.toString());
                        }
                        PreferenceUtil.setDuplicateVersionUpdateDate(getApplicationContext(), System.currentTimeMillis());
                        prepareWebPages(response);
                    }

                    @Override
                    public void onFailure(String url, String errorMessage) {
                        if (isFinishing()) {
                            return;
                        }
                        // エラーでも保存済みのデータは継続利用する
                        if (!PreferenceUtil.hasFunctionItems(getApplicationContext())) {
                            // 保存済みのデータがない場合はエラーを表示する
                            showError(2, 2, null);
                        } else {
                            // Stamping the update date on failure delays the next fetch attempt in
                            // the same way a successful fetch does.
                            PreferenceUtil.setDuplicateVersionUpdateDate(getApplicationContext(), System.currentTimeMillis());
                            prepareWebPages(response);
                        }
                    }
                });
    }

    /**
     * Loads the error text XML in the background and stores its two maps under the "HttpError" and
     * "ResultError" keys. A null document keeps the earlier maps, and loadRecommendContents runs
     * in both cases.
     */
    private void loadErrorXml(final MainResponse response) {
        FileUtil.loadErrorXmlAsync(getApplicationContext(), new FileUtil.Listener() {
            @Override
            public void onDocumentLoaded(Document document) {
                if (document != null) {
                    LogUtil.d(TAG, "getErrorXml");
                    ErrorTextFile errorFile = new ErrorTextFile(document);
                    PreferenceUtil.setErrorTextMap(getApplicationContext(), errorFile.httpErrors, "HttpError");
                    PreferenceUtil.setErrorTextMap(getApplicationContext(), errorFile.resultErrors, "ResultError");
                }
                loadRecommendContents(response);
            }
        });
    }


    /**
     * The preconditions run in order. Without privacy-policy consent it returns RESULT_OK with no
     * "extra_response". With no network it shows error 1 without the version-check flag, so a
     * retry comes back here. A get-only run without a VTKT cookie returns 101. A recorded
     * maintenance shows error 3.
     */
    private void requestMainPage(boolean refresh) {
        boolean isChecked = PreferenceUtil.getPrivacyPolicy(this);
        if (!isChecked) {
            setResult(RESULT_OK, buildResultIntent());
            finish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(1, 1, null);
            return;
        }
        boolean infoOnly = getIntent().getBooleanExtra(EXTRA_GET_ONLY, false);
        String vtkt = CookieUtils.getVtktCookie();
        if (infoOnly && TextUtils.isEmpty(vtkt)) {
            LogUtil.i(TAG, "Log check: Main HTML : VTKT is null.");
            setResult(101, buildResultIntent());
            finish();
            return;
        }

        if (CpsMaintenanceUtil.isMaintenanceDoneToday(getApplicationContext())) {
            LogUtil.i(TAG, "Log check: Main HTML : show maintenance in maintenance time.");
            showError(3, 2, null);
            return;
        }

        setProgressVisible(true);
        LogUtil.i(TAG, "Log check: Main HTML : request main HTML.");
        String url;
        if (refresh) {
            url = "https://dc.service.example/main/RefreshDataAfterReservationLight";
        } else {
            url = "https://dc.service.example/main/LightMainPage";
        }
        // Passes the VTKT cookie and the refresh flag; the reply arrives in mainPageListener.
        JsoupHelper.getInstance().getWithCookie(getApplicationContext(), refresh,url, vtkt, mainPageListener);
    }

    /**
     * Refetches when the force-update number from the update XML exceeds the last one applied,
     * when nothing was fetched yet (0), or when the interval has run out. For example, lastFetch
     * 1,000,000 with an interval of 3,600,000 and now 5,000,000 gives 4,600,000 < 5,000,000, so it
     * refetches.
     */
    private void loadRecommendContents(final MainResponse response) {
        LogUtil.i(TAG, "Log check: RecommendContents Json : request json");
        int lastUpdate = PreferenceUtil.getUpdateXmlForceUpdateRecommendJson(getApplicationContext());
        boolean forceUpdate = lastUpdate > PreferenceUtil.getLastForceUpdateRecommendJson(getApplicationContext());
        long lastFetch = PreferenceUtil.getLastRecommendContentJsonUpdateTime(getApplicationContext());
        if (forceUpdate || lastFetch == 0 || lastFetch + VersionResponse.getUnacquisitionIntervalMillis(PreferenceUtil.getDuplicateVersionResponse(getApplicationContext())) < System.currentTimeMillis()) {
            // The stored JSON is cleared and the force number recorded before the download starts,
            // so a failed download leaves no JSON and does not retry the same forced update.
            PreferenceUtil.setRecommendContentJson(getApplicationContext(), null);
            PreferenceUtil.setLastForceUpdateRecommendJson(getApplicationContext(), lastUpdate);
            String workUrl = "https://recommend.service.example/app_data/contents/maincontents.json";
            KompasApiManager.getInstance().downloadFile(this, workUrl,
                    new KompasApiManager.Listener() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.i(TAG, "Log check: RecommendContents Json : obtain response.");
                            if (isFinishing()) {
                                return;
                            }
                            PreferenceUtil.setRecommendContentJson(getApplicationContext(), result);
                            LogUtil.i(TAG, "Log check: RecommendContents Json : finish obtaining information.");
                            finishWithMainResponse(response);
                        }

                        @Override
                        public void onFailure() {
                            LogUtil.i(TAG, "Log check: RecommendContents Json : download error.");
                            if (isFinishing()) {
                                return;
                            }
                            finishWithMainResponse(response);
                        }
                    });
        } else {
            LogUtil.i(TAG, "Log check: RecommendContents Json : skip.");
            finishWithMainResponse(response);
        }
    }

    /**
     * Only the presence of a refresh token is checked; startAuthFlow uses it to choose between a
     * full authentication and the refresh or ticket path.
     */
    private boolean hasLoginToken() {
        return LOLaKppHelper.getInstance(getApplicationContext()).hasRefreshToken();
    }

    /**
     * authInProgress is set before the request so onDestroy can log a cancel, and is cleared again
     * when the call fails at once. If checkLoginState fails, its own error screen is already
     * showing.
     */
    private void requestAuthentication() {
        LogUtil.d(TAG, "getRequestAuthentication");
        if (CpsMaintenanceUtil.isMaintenanceDoneToday(getApplicationContext())) {
            LogUtil.i(TAG, "Log check: Kantan Login : show maintenance in maintenance time.");
            showError(3, 2, null);
            return;
        }
        if (checkLoginState()) {
            authInProgress = true;
            auIdLoginLOLa.Result result = LOLaKppHelper.getInstance(getApplicationContext()).getRequestAuthentication(this, oidcCallback);
            LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
            if (util.hasAnyType()) {
                authInProgress = false;
                LogUtil.w(TAG, "requestAuthentication.result:" + result.getCode());
                showLolaError(util, 2);
            }
        }
    }

    /**
     * Continues whatever the plan-code result is. The error XML is reloaded only when web content
     * was extracted (fromDownloaded); otherwise the chain goes straight to the recommend contents.
     */
    private void checkPlanCode(final MainResponse response, final boolean fromDownloaded) {
        PlanCodeManager.getInstance().updatePlanCodes(getApplicationContext(), response, new PlanCodeManager.Listener() {
            @Override
            public void onResult(int result) {
                LogUtil.d(TAG, "getWebFilePlanCode result:" + result);
                if (fromDownloaded) {
                    loadErrorXml(response);
                } else {
                    loadRecommendContents(response);
                }
            }
        });
    }

    /**
     * Installs a new client on every call, so loginDone starts as false for each login attempt.
     * The done URL can be seen by shouldOverrideUrlLoading, onPageStarted and onPageFinished, and
     * the flag makes onLoginSucceeded run only for the first of them.
     */
    private void loadLoginUrl(String url) {
        LogUtil.d(TAG, "Kantan Login : access to login URL.");
        LogUtil.d(TAG, "login: url=" + url);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            private boolean loginDone = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished: url=" + url);
                // CookieManager.flush writes the in-memory cookies to persistent storage at each
                // navigation step, so cookies set by the login pages are stored before later steps
                // read them.
                CookieManager.getInstance().flush();
                if (TextUtils.equals(url, OPEN_ID_CONNECT_REQUEST_URL2)) {

                    if (!loginDone) {
                        loginDone = true;
                        onLoginSucceeded();
                    }
                } else {
                    // Any page other than the done URL is a login page the user must work with, so
                    // the progress view is hidden once it has loaded.
                    setProgressVisible(false);
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted: url=" + url);
                CookieManager.getInstance().flush();
                setProgressVisible(true);

                if (TextUtils.equals(url, OPEN_ID_CONNECT_REQUEST_URL2)) {
                    if (!loginDone) {
                        loginDone = true;
                        onLoginSucceeded();
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError: errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading: url=" + url);
                CookieManager.getInstance().flush();

                if (TextUtils.equals(url, OPEN_ID_CONNECT_REQUEST_URL2)) {
                    // ログイン終了画面へのリダイレクト
                    if (!loginDone) {
                        loginDone = true;
                        onLoginSucceeded();
                    }
                    // Returning true stops the WebView from loading the done URL itself; only the
                    // callback matters.
                    return true;
                }
                try {
                    URI uri = new URI(url);
                    // ログイン用以外のホストは外部アプリで開く
                    if (uri.getHost() == null || (!uri.getHost().endsWith("login.example") && !uri.getHost().endsWith("auth.example"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                } catch (URISyntaxException e) {
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String loginUrl = url;
        // The token callbacks always pass a built URL; this default login page applies only to
        // empty input.
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl = "https://login.example/net/vwc/cca_lg_eu_nets/login?targeturl=http%3a%2f%2fportal.example%2f%3fspapp%3dlogin";
        }
        mWebView.loadUrl(loginUrl);
    }

    /**
     * Initialises LOLa on each call. Any error shows screen type 4 and returns false, so callers
     * just stop.
     */
    private boolean checkLoginState() {
        auIdLoginLOLa.Result result = LOLaKppHelper.getInstance(getApplicationContext()).initLola(getApplicationContext());
        LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
        if (util.hasAnyType()) {
            showLolaError(util, 4);
            return false;
        }
        return true;
    }

    /**
     * Like checkAuthToken, an immediate error is shown here (screen type 3) and later results come
     * through refreshTokenCallback.
     */
    private void refreshAuthToken() {
        if (!checkLoginState()) {
            return;
        }
        auIdLoginLOLa.Result result = LOLaKppHelper.getInstance(getApplicationContext()).getRefreshAuthToken(refreshTokenCallback);
        LOLaErrorUtil util = new LOLaErrorUtil(getApplicationContext(), result);
        if (util.hasAnyType()) {
            LogUtil.w(TAG, "refreshAuthToken.result:" + result.getCode());
            showLolaError(util, 3);
        }
    }

    /**
     * All five error methods follow the same steps: mark errorShown, replace the fragment in
     * layout_error, hide the progress view, and show the error layout, which also shows the action
     * bar. commitAllowingStateLoss lets the swap happen after onSaveInstanceState, but the change
     * may be lost if state is restored.
     */
    private void showAuthError() {
        errorShown = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_error, AuthErrorFragment.newInstance());
        transaction.commitAllowingStateLoss();
        setProgressVisible(false);
        setErrorLayoutVisible(true);
    }

    private void showError(int errorType, int buttonNum, Bundle args) {
        errorShown = true;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_error, ErrorFragment.newInstance(errorType, buttonNum, args));
        transaction.commitAllowingStateLoss();

        setProgressVisible(false);
        setErrorLayoutVisible(true);
    }

    private void showErrorMessage(int errorType, int buttonNum, Bundle args, String stringTitle, String stringMessage) {
        errorShown = true;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_error, ErrorFragment.newErrorInstance(errorType, buttonNum, args, stringTitle, stringMessage));
        transaction.commitAllowingStateLoss();

        setProgressVisible(false);
        setErrorLayoutVisible(true);
    }

    private void showErrorWithFlag(int errorType, int buttonNum, Bundle args, String causeName, String messageCode, boolean dispErrorCode) {
        errorShown = true;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_error, ErrorFragment.newMessageInstance(errorType, buttonNum, args, causeName, messageCode, dispErrorCode));
        transaction.commitAllowingStateLoss();

        setProgressVisible(false);
        setErrorLayoutVisible(true);
    }

    /**
     * The WebView runs the logout sequence and finishes when it reaches the logout-done URL; any
     * other URL loads inside the WebView because shouldOverrideUrlLoading returns false. The 15000
     * ms timeout finishes the activity anyway, and all four routes meet at finishAfterLogout.
     */
    private void startLogout() {
        LogUtil.d(TAG, "startLogout");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished: url=" + url);
                if (TextUtils.equals(url, "http://portal.example/?spapp=logout")) {
                    finishAfterLogout();
                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted: url=" + url);

                if (TextUtils.equals(url, "http://portal.example/?spapp=logout")) {
                    finishAfterLogout();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError: errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading: url=" + url);
                if (TextUtils.equals(url, "http://portal.example/?spapp=logout")) {
                    finishAfterLogout();
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl("https://login.example/net/vwc/cca_lg_eu_nets/logoutseq?targeturl=http%3a%2f%2fportal.example%2f%3fspapp%3dlogout");
        // ログアウトが完了しない場合も一定時間後に終了する
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAfterLogout();
            }
        }, 15000);
    }

    /**
     * Looks up the action bar container by its app id and then by its framework id, and falls back
     * to getActionBar. The bar is hidden only when EXTRA_SHOW_PROGRESS is set and no error is
     * showing; an error screen always brings it back.
     */
    private void updateActionBarVisibility() {
        View decor = getWindow().getDecorView();
        View actionBarContainer = decor.findViewById(getResources().getIdentifier("action_bar_container", "id", getPackageName()));
        if (actionBarContainer == null) {
            actionBarContainer = decor.findViewById(getResources().getIdentifier("action_bar_container", "id", "android"));
        }
        boolean show = mErrorLayout.getVisibility() == View.VISIBLE || !getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, false);
        if (actionBarContainer != null) {
            if (show) {
                actionBarContainer.setVisibility(View.VISIBLE);
            } else {
                actionBarContainer.setVisibility(View.GONE);
            }
        } else if (getActionBar() != null) {
            if (show) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
    }

    private void setErrorLayoutVisible(boolean isVisible) {
        mErrorLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        updateActionBarVisibility();
    }

    private void setProgressVisible(boolean isVisible) {
        // With EXTRA_SHOW_PROGRESS set, the progress view stays GONE even when asked to show, so
        // such runs show only the themed background.
        if (!isVisible || getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, false)) {
            mProgressView.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void cancelAuth() {
        setResult(102);
        finish();
    }

    /**
     * Always restarts from startAuthFlow, whatever step failed, after swapping the error layout
     * back to the progress view.
     */
    public void retryAuth() {
        setProgressVisible(true);
        setErrorLayoutVisible(false);
        startAuthFlow();
    }

    /**
     * Type 2 cancels with 102. Type 1 with the version-check flag (set only by startAuthFlow)
     * restarts authentication. Plain type 1 refetches the main page. Other types leave the error
     * screen up.
     */
    public void onErrorRetry(int errorType, Bundle args) {
        boolean isVersionUp = args != null && args.getBoolean("extra_is_version_check", false);
        if (errorType == 2) {
            setResult(102);
            finish();
        } else if (errorType == 1 && isVersionUp) {
            setProgressVisible(true);
            setErrorLayoutVisible(false);
            startAuthFlow();
        } else if (errorType == 1) {
            setProgressVisible(true);
            setErrorLayoutVisible(false);
            requestMainPage(getIntent().getBooleanExtra(EXTRA_REFRESH, false));
        }
    }

    /**
     * Type 2 cancels, type 1 retries the LOLa call named by lolaApiType (2 or 3, as in
     * EXTRA_LOLA_API_TYPE), and type 4 ends the whole process.
     */
    public void onErrorAction(int errorType, int lolaApiType) {
        if (errorType == 2) {
            setResult(102);
            finish();
            return;
        }
        if (errorType == 1) {
            setProgressVisible(true);
            setErrorLayoutVisible(false);

            switch (lolaApiType) {
                case 2:
                    requestAuthentication();
                    break;
                case 3:
                    refreshAuthToken();
                    break;
            }
        } else if (errorType == 4) {
            // 強制終了
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeoutHandler.removeCallbacksAndMessages(null);
        // The handler is dropped after its callbacks are removed; nothing may post to it after
        // destruction.
        timeoutHandler = null;
        if (getApplication() != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Only an authentication still waiting for oidcCallback is logged as cancelled.
        if (authInProgress) {
            LOLaKppHelper.getInstance(getApplicationContext()).logCancelInForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path goes through this override, so the activity always closes without a
        // transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Public, unlike the other error methods. screenType is handed to LolaErrorFragment; this
     * class uses 2 for authentication errors, 3 for refresh errors and 4 for init errors.
     */
    public void showLolaError(LOLaErrorUtil util, int screenType) {
        errorShown = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_error, LolaErrorFragment.newInstance(util, screenType));
        transaction.commitAllowingStateLoss();
        setProgressVisible(false);
        setErrorLayoutVisible(true);
    }
}
