/*
 * Shows the ticket option terms page in a web view and lets the user join or leave the option,
 * first through a judge request and then, where needed, a reception request. When opened from the
 * side menu, the fragment first asks the judge endpoint which state the current line is in and
 * derives requestType from it. Otherwise requestType comes from the arguments. The yes button runs
 * requestJoin or requestLeave according to requestType; each re-checks the judge status before
 * calling requestOpReception and pushing a TicketTermsResultFragment. If the target fragment is a
 * WebViewFragment, outcomes and errors go back to it through sendResponseToTarget as a
 * BaseResponse with a negative errorCode. Otherwise the fragment shows its own error screens, and
 * onErrorAction can replay a call that failed for lack of network, by its name.
 */
package com.lanretix.dezilla.activity.ticket;

import android.net.http.SslError;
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
import com.lanretix.dezilla.activity.WebViewFragment;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.http.ticketop.OptionErrorResponse;
import com.lanretix.dezilla.http.ticketop.OptionJoinRequest;
import com.lanretix.dezilla.http.ticketop.OptionJoinResponse;
import com.lanretix.dezilla.http.ticketop.OptionJudgeResponse;
import com.lanretix.dezilla.http.ticketop.OptionRequest;
import com.lanretix.dezilla.view.ScrollWebView;

import java.util.List;

/**
 * Implements ErrorFragment.Listener so that onErrorAction receives the action chosen on error and
 * result screens opened with this fragment as their target.
 */
public class TicketTermsFragment extends BaseFragment implements ErrorFragment.Listener {
    private static final String TAG = "TermsFragment";

    /**
     * Values of requestType: BUTTON_YES selects the join flow and the first terms page, BUTTON_NO
     * the leave flow and the second page. In the side-menu path they come from a line's
     * ticketOpEntSts of "0" and "1" respectively.
     */
    private static final String BUTTON_YES = "0";
    private static final String BUTTON_NO = "1";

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
     * Supplied by newInstance, or derived in requestOptionJudge and null until then.
     * setupTermsView and onYesButton treat any value other than BUTTON_YES, null included, as the
     * leave flow.
     */
    private String requestType;

    /**
     * Request code attached to every response sent back to a WebViewFragment target, chosen by the
     * isUseTicket argument. getArguments() must therefore be set, as newInstance does.
     */
    private String getRequestCode() {
        if (getArguments().getBoolean("isUseTicket")) {
            return "REQUEST-TICKETSTART";
        }
        else {
            return "REQUEST-TICKETOPENTRY";
        }
    }

    private Unbinder unbinder;

    /**
     * Stores the three flags in the arguments bundle. In onCreateView, sideMenu decides whether
     * requestType is taken from these arguments or fetched from the server.
     */
    public static TicketTermsFragment newInstance(boolean sideMenu, String requestType, boolean isUseTicket) {
        TicketTermsFragment fragment = new TicketTermsFragment();
        Bundle args = new Bundle();
        args.putBoolean("sideMenu", sideMenu);
        args.putString("requestType", requestType);
        args.putBoolean("isUseTicket", isUseTicket);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A swipe back counts as declining. A WebViewFragment target gets errorCode -5, the same code
     * as onNoButton. Detail and top targets go home. For any other target the method returns
     * false.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (getTargetFragment() instanceof WebViewFragment) {
            BaseResponse response = new BaseResponse();
            response.errorCode = -5;
            sendResponseToTarget(response, getRequestCode());
        } else if (getTargetFragment() instanceof TicketDetailFragment) {
            showHome();
        }else if (getTargetFragment() instanceof  TicketTopFragment) {
            showHome();
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.ticket_terms_title;
    }

    /**
     * Network check with no replay parameters: the function name alone is enough for onErrorAction
     * to replay requestLeave.
     */
    boolean requestWithNetworkCheck(String functionName, BaseFragment errorTarget, String errorRequestCode) {
        return ensureNetwork(functionName, null, null, errorTarget, errorRequestCode);
    }

    /**
     * Returns true when a network is available. Otherwise it stores functionName and any non-empty
     * parameter arrays in a bundle, so that onErrorAction can replay the call. It then reports
     * errorCode -2 to a WebViewFragment target, or clears loading and shows the result screen with
     * that bundle, and returns false so the caller stops.
     */
    boolean ensureNetwork(String functionName, String[] strings, int[] ints, BaseFragment errorTarget, String errorRequestCode) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Bundle args = new Bundle();
            args.putString("EXTRA_FUNCTION_NAME", functionName);
            // Empty arrays are left out, so onErrorAction then reads a null array for them.
            if (strings != null && strings.length > 0) {
                args.putStringArray("EXTRA_PARAM_STRING", strings);
            }
            if (ints != null && ints.length > 0) {
                args.putIntArray("EXTRA_PARAM_INT", ints);
            }

            if (getTargetFragment() instanceof WebViewFragment) {
                BaseResponse response = new BaseResponse();
                response.errorCode = -2;
                sendResponseToTarget(response, errorRequestCode);
            } else {
                setLoadingState(false);
                showResultScreen(1, 1, args, errorTarget);
            }
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);

        // Without a container nothing is inflated or bound, and neither the judge request nor the
        // terms setup runs.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_ticket_terms, container, false);
        // Binding must come before setupTermsView and the judge callback, both of which use the
        // bound views.
        unbinder = ButterKnife.bind(this, view);

        // The side-menu entry has no requestType yet, so it is fetched. requestOptionJudge sets
        // the loading state itself, once it has a screen id.
        if (getArguments().getBoolean("sideMenu")) {
            requestOptionJudge();

        } else {
            // Loading stays on until the web view's onPageFinished or an error path clears it.
            setLoadingState(true);

            requestType = getArguments().getString("requestType");

            setupTermsView();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and click listeners. Loading is cleared too, so it doesn't
        // outlive the view.
        unbinder.unbind();
        setLoadingState(false);
    }

    /**
     * Fetches the option entry status of each line and uses the entry whose auTelNoMvnoTelNo
     * equals the current screen id: status "0" gives BUTTON_YES (join) and "1" gives BUTTON_NO
     * (leave). With a requestType the terms page is set up. Without one (empty list, no match or
     * another status), the system error option screen is shown. Returns without a request when
     * there is no screen id.
     */
    public void requestOptionJudge() {
        String screenId = getCurrentScreenId();
        if (TextUtils.isEmpty(screenId)) {
            return;
        }

        setLoadingState(true);
        OptionRequest.requestJudge(getActivity(), new TicketBaseFragment.AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The callback can arrive after the activity or the view has gone, so all UI work
                // is skipped then.
                if (getActivity() == null || getActivity().isFinishing() || getView() == null) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestJoin#onSuccess : response=" + response.toString());
                }

                // The cast relies on the judge request delivering an OptionJudgeResponse on
                // success; any other type throws here.
                OptionJudgeResponse joinResponse = (OptionJudgeResponse) response;
                List<OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb> ticketOpEntPsbs = joinResponse.ticketOpEntPsbJdgResEntity.ticketOpEntPsbs;
                if (ticketOpEntPsbs != null && ticketOpEntPsbs.size() > 0) {
                    for (OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb psb : ticketOpEntPsbs) {
                        // The loop doesn't stop at a match, so when several entries match, the
                        // last one decides requestType.
                        if (!TextUtils.isEmpty(psb.auTelNoMvnoTelNo) && psb.auTelNoMvnoTelNo.equals(screenId)) {
                            if (psb.ticketOpEntSts.equals("0")) {
                                requestType = BUTTON_YES;
                            } else if (psb.ticketOpEntSts.equals("1")) {
                                requestType = BUTTON_NO;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(requestType)) {
                    setupTermsView();
                } else {
                    setLoadingState(false);
                    showOptionScreen(5, 3, null, TicketTermsFragment.this,
                            getString(R.string.error_title_system), getString(R.string.error_message_dcop_error), false);
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean isServerError) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                setLoadingState(false);
                // Failure details are handled by handleOptionError under the judge resource error
                // key.
                handleOptionError(3, null, TicketTermsFragment.this, "ticketOpEntPsbJdgResourceErrs", response);
            }
        });
    }

    /**
     * Rechecks the line's status before joining. Status "0" calls requestOpReception on channelOne
     * with the entry's auConId. Status "1" pushes the result screen with the flag true. Anything
     * else is an error, sent as -3 to a WebViewFragment target. The network check runs first, so a
     * failure can be replayed by name through onErrorAction.
     */
    public void requestJoin() {
        if (!ensureNetwork("requestJoin", null, null, this, getRequestCode())) return;

        String screenId = getCurrentScreenId();
        // With no screen id, the loading state that onYesButton set is cleared and nothing is
        // sent.
        if (TextUtils.isEmpty(screenId)) {
            setLoadingState(false);
            return;
        }

        LogUtil.debug(TAG, "requestJoin");

        OptionRequest.requestJudge(getActivity(), new TicketBaseFragment.AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestJoin#onSuccess : response=" + response.toString());
                }

                OptionJudgeResponse joinResponse = (OptionJudgeResponse) response;
                List<OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb> ticketOpEntPsbs = joinResponse.ticketOpEntPsbJdgResEntity.ticketOpEntPsbs;
                // An empty string rather than null, so that the switch below, which would throw on
                // null, falls to default when no entry matches.
                String psbsStatus = "";
                String connId = null;
                if (ticketOpEntPsbs != null && ticketOpEntPsbs.size() > 0) {
                    for (OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb psb : ticketOpEntPsbs) {
                        if (!TextUtils.isEmpty(psb.auTelNoMvnoTelNo) && psb.auTelNoMvnoTelNo.equals(screenId)) {
                            if ("0".equals(psb.ticketOpEntSts)) {
                                psbsStatus = psb.ticketOpEntSts;
                                connId = psb.auConId;
                            } else if ("1".equals(psb.ticketOpEntSts)) {
                                psbsStatus = psb.ticketOpEntSts;
                            }
                        }
                    }
                }

                // Example: a matching entry with status "0" and auConId "A1" leads to
                // requestOpReception("A1", screenId, channelOne).
                switch(psbsStatus) {
                    case "0": {
                        requestOpReception(connId, screenId, OptionJoinRequest.channelOne);
                        break;
                    }
                    case "1": {
                        TicketTermsResultFragment fragment = TicketTermsResultFragment.newInstance(OptionJoinRequest.channelOne, true);
                        pushFragmentAnimated(fragment, true, false);
                        break;
                    }
                    default: {
                        if (getTargetFragment() instanceof WebViewFragment) {
                            // The judge response itself is passed back, with its errorCode
                            // overwritten.
                            response.errorCode = -3;
                            sendResponseToTarget(response, getRequestCode());

                        } else {
                            setLoadingState(false);
                            showOptionScreen(5, 3, null, TicketTermsFragment.this,
                                    getString(R.string.error_title_system), getString(R.string.error_message_dcop_error), false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean isServerError) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestJoin#onSuccess : response=" + response.toString());
                }

                // A WebViewFragment target gets the failure response unchanged. Otherwise
                // handleOptionError is given the judge error key.
                if (getTargetFragment() instanceof WebViewFragment) {
                    sendResponseToTarget(response, getRequestCode());
                } else {
                    setLoadingState(false);
                    handleOptionError(3, null, TicketTermsFragment.this, "ticketOpEntPsbJdgResourceErrs", response);
                }
            }
        });
    }

    /**
     * Mirrors requestJoin for leaving. Only an entry with status "1" (currently joined) leads to
     * requestOpReception on channelTwo with its auConId, and only when getMainResponse() is
     * non-null. In every other case the leave result screen is pushed with the flag true, and no
     * error is shown for a missing entry.
     */
    public void requestLeave() {
        if (!requestWithNetworkCheck("requestLeave", TicketTermsFragment.this, getRequestCode())) return;

        String screenId = getCurrentScreenId();
        if (TextUtils.isEmpty(screenId)) {
            setLoadingState(false);
            return;
        }

        OptionRequest.requestJudge(getActivity(), new TicketBaseFragment.AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestLeave#onSuccess : response=" + response.toString());
                }

                OptionJudgeResponse judgeResponse = (OptionJudgeResponse) response;
                List<OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb> ticketOpEntPsbs = judgeResponse.ticketOpEntPsbJdgResEntity.ticketOpEntPsbs;

                String connId = null;
                boolean hasOption = false;
                if (ticketOpEntPsbs != null && ticketOpEntPsbs.size() > 0) {
                    for (OptionJudgeResponse.ticketOptionLst.ticketOpEntPsb psb : ticketOpEntPsbs) {
                        if (!TextUtils.isEmpty(psb.auTelNoMvnoTelNo) && psb.auTelNoMvnoTelNo.equals(screenId)) {
                            if ("1".equals(psb.ticketOpEntSts)) {
                                hasOption = true;
                                connId = psb.auConId;
                            }
                        }
                    }
                }

                if (hasOption && getMainResponse() != null) {
                    requestOpReception(connId, screenId, OptionJoinRequest.channelTwo);

                } else {
                    TicketTermsResultFragment resultFm = TicketTermsResultFragment.newInstance(OptionJoinRequest.channelTwo,true);
                    pushFragmentAnimated(resultFm, true, false);
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean isServerError) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestLeave#onFail : response=" + response.toString());
                }

                if(getTargetFragment() instanceof WebViewFragment) {
                    sendResponseToTarget(response, getRequestCode());

                } else {
                    setLoadingState(false);
                    handleOptionError(3, null, TicketTermsFragment.this, "ticketOpEntPsbJdgResourceErrs", response);
                }
            }
        });
    }

    /**
     * Sends the join or leave reception for connId on the given channel. screenId is included only
     * so that a replay from onErrorAction gets all three strings back in order. A prcRsl of "0"
     * pushes the result screen with the flag false for the same channel. Other results become
     * errorCode -4, or the system error screen.
     */
    public void requestOpReception(String connId, String screenId, String channel) {
        // Parameters stored in this order are read back as strings[0], [1] and [2] in
        // onErrorAction.
        if (!ensureNetwork("requestOpReception", new String[]{connId, screenId, channel}, null, this, getRequestCode())) {
            return;
        }

        OptionRequest.requestReception(getActivity(), connId, channel, new TicketBaseFragment.AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    LogUtil.debug(TAG, "requestOpReception#onSuccess : response=" + response.toString());
                }

                OptionJoinResponse joinResponse = (OptionJoinResponse) response;
                OptionJoinResponse.ticketOpEntSecess ticketOpEntSecess = joinResponse.ticketOpEntSecessRcepResEntity;

                // A missing entity or prcRsl counts as a failed reception, like any value other
                // than "0".
                if (ticketOpEntSecess != null && ticketOpEntSecess.prcRsl != null && ticketOpEntSecess.prcRsl.equals("0") ) {
                    if (channel.equals(OptionJoinRequest.channelOne)) {
                        TicketTermsResultFragment termsResultFragment = TicketTermsResultFragment.newInstance(OptionJoinRequest.channelOne, false);
                        pushFragmentAnimated(termsResultFragment, true, false);
                    } else {
                        TicketTermsResultFragment termsResultFragment = TicketTermsResultFragment.newInstance(OptionJoinRequest.channelTwo, false);
                        pushFragmentAnimated(termsResultFragment, true, false);
                    }

                } else {
                    if (getTargetFragment() instanceof WebViewFragment) {
                        response.errorCode = -4;
                        sendResponseToTarget(response, getRequestCode());

                    } else {
                        setLoadingState(false);
                        showOptionScreen(5, 3, null, TicketTermsFragment.this,
                                getString(R.string.error_title_system), getString(R.string.error_message_dcop_error), false);
                    }
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean isServerError) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                String errorCode = null;
                // Only an OptionErrorResponse is searched for error codes. Any other failure
                // response leaves errorCode null.
                if (response instanceof OptionErrorResponse) {
                    OptionErrorResponse.errorInfo res = ((OptionErrorResponse) response).errorInfo;
                    if (res != null && res.errors != null) {
                        List<OptionErrorResponse.errorInfo.errors> arr = res.errors;
                        for (OptionErrorResponse.errorInfo.errors errorModel : arr) {
                            if (TextUtils.equals(errorModel.code, "FWWFWB214003")) {
                                errorCode = errorModel.code;
                            }
                        }
                    }
                }

                // A failure whose error list contains code FWWFWB214003 is handled like a
                // completed reception and pushes the result screen for the channel. All other
                // failures are reported as errors.
                if (TextUtils.equals(errorCode, "FWWFWB214003")) {
                    TicketTermsResultFragment termsResultFragment = TicketTermsResultFragment.newInstance(channel, false);
                    pushFragmentAnimated(termsResultFragment, true, false);
                } else {
                    if (getTargetFragment() instanceof WebViewFragment) {
                        setLoadingState(false);
                        sendResponseToTarget(response, getRequestCode());

                    } else {
                        setLoadingState(false);
                        handleOptionError(3, null, TicketTermsFragment.this, "ticketOpEntSecessRcepResourceErrs", response);
                    }
                }
            }
        });
    }

    /**
     * Hands response and requestCode to the WebViewFragment target, then closes the side bar.
     * Every caller checks the target type first, since the cast throws for other targets.
     */
    public void sendResponseToTarget(BaseResponse response, String requestCode) {
        setLoadingState(false);
        WebViewFragment fragment = (WebViewFragment) getTargetFragment();
        fragment.setPendingResponse(response, requestCode);

        closeSideBar();
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Styles the buttons, then installs a WebViewClient that ends loading when a page finishes and
     * sends each load failure to handleLoadError. It then loads the agree or disagree terms page
     * chosen by requestType and makes the terms container visible.
     */
    private void setupTermsView() {
        // The size comes from the application's scaleSp and is applied in dip units.
        int networkSmallSize = DezillaApplication.scaleSp(17);
        mYesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, networkSmallSize);
        mNoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, networkSmallSize);

        setViewSize(mYesButton, 280, 120);
        setViewSize(mNoButton,  280, 80);

        mYesButton.setEnabled(true);
        
        mWebView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedCallback() {

            @Override
            public void onScrolled(int l, int t) {

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The loading started in onCreateView or requestOptionJudge ends here.
                setLoadingState(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtil.debug(TAG, "onReceivedError: errorCode=" + errorCode
                        +  ", description=" + description
                        +  ", failingUrl=" + failingUrl);

                handleLoadError();
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                LogUtil.i(TAG, "onReceivedHttpAuthRequest: host=" + host
                        +  ", realm=" + realm);

                DezillaApplication.getServiceId();
                DezillaApplication.getServiceKey();

                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError (WebView view, WebResourceRequest  request, WebResourceResponse  errorResponse)
            {
                LogUtil.debug(TAG, "onReceivedHttpError: request=" + request
                        +  ", errorResponse" + errorResponse);

                // Only main-frame HTTP errors abort the page; errors for sub-resources are only
                // logged.
                if (request.isForMainFrame()) {
                    view.stopLoading();
                    handleLoadError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.debug(TAG, "onReceivedSslError: handler=" + handler
                        +  ", error" + error);

                // Cancelling refuses the connection on any SSL error, after which the page is
                // treated as failed.
                handler.cancel();
                handleLoadError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps this web view from following any link. The URL is only
                // passed on to isTabSelected.
                isTabSelected(url);
                return true;
            }
        });

        String url;
        // Only BUTTON_YES shows the agree label, logs the analytics event and loads the first
        // page. Any other value gets the disagree label and the second page.
        if (TextUtils.equals(requestType, BUTTON_YES)) {
            mYesButton.setText(R.string.frame_ticket_terms_agree_button);
            FirebaseAnalyticsUtil.logEventNonInteractive("ticketOption1", getActivity());
            url = "https://terms.example/app_data/topping/01.html";
        } else {
            mYesButton.setText(R.string.frame_ticket_terms_disagree_button);
            url = "https://terms.example/app_data/topping/02.html";
        }

        mWebView.loadUrl(url);
        mTicketTerms.setVisibility(View.VISIBLE);
    }

    /**
     * A page load failure becomes errorCode -1 for a WebViewFragment target, or the HTML error
     * option screen otherwise.
     */
    void handleLoadError() {
        if(getTargetFragment() instanceof WebViewFragment) {
            BaseResponse response = new BaseResponse();
            response.errorCode = -1;
            sendResponseToTarget(response, getRequestCode());
        } else {
            setLoadingState(false);
            showOptionScreen(5, 3,  null, TicketTermsFragment.this, getString(R.string.error_title_html), getString(R.string.error_message_html), false);
        }
    }

    /**
     * Turns loading on before either request. The early exits of requestJoin and requestLeave, and
     * their error paths, clear it again.
     */
    @OnClick(R.id.button_yes)
    void onYesButton() {
        setLoadingState(true);

        FirebaseAnalyticsUtil.logEventNonInteractive("permittionTicketOptionClick", getActivity());
        if (TextUtils.equals(requestType, BUTTON_YES)) {
            requestJoin();
        } else {
            requestLeave();
        }
    }

    /**
     * resultType 3 goes home. resultType 1 replays the call named in EXTRA_FUNCTION_NAME, so args
     * must carry the name that ensureNetwork stored, because a switch on a null string throws.
     */
    @Override
    public void onErrorAction(int type, int resultType, Bundle args) {
        if (resultType == 3) {
            showHome();

        } else if (resultType == 1) {
            String functionName = args.getString("EXTRA_FUNCTION_NAME", null);
            switch(functionName) {

                case "requestJoin": {
                    requestJoin();

                    break;
                }
                case "requestLeave": {
                    requestLeave();

                    break;
                }
                case "requestOpReception": {
                    String[] strings = args.getStringArray("EXTRA_PARAM_STRING");
                    // requestOpReception is replayed only when all three stored strings are
                    // present.
                    if (strings != null && strings.length >= 3) {
                        requestOpReception(strings[0], strings[1], strings[2]);
                    }

                    break;
                }
                default: {
                    break;
                }
            }

        }
    }

    @Override
    protected boolean isCartVisible() {
        return false;
    }

    /**
     * Declining routes the same way as allowsSwipeBack, except that for any other target the side
     * bar is closed.
     */
    @OnClick(R.id.button_no)
    void onNoButton() {
        FirebaseAnalyticsUtil.logEventNonInteractive("denyTicketOptionClick", getActivity());
        if (getTargetFragment() instanceof WebViewFragment) {
            BaseResponse response = new BaseResponse();
            response.errorCode = -5;
            sendResponseToTarget(response, getRequestCode());

        } else if (getTargetFragment() instanceof TicketDetailFragment) {
            showHome();
        }else if (getTargetFragment() instanceof  TicketTopFragment) {
            showHome();
        }else {
            closeSideBar();
        }
    }
}
