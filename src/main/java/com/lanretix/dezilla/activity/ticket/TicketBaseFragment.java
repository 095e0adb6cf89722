/*
 * Drives a web-view ticket screen: comma-separated commands arrive through dispatchCommand and are
 * routed to requests for the catalog, history, user info, option judgement, ticket issue and
 * ticket use start. Their listener callbacks either write the parsed JSON into the shared
 * JsLinkWebView and ask it to redraw, or open a dedicated web page. Each request method checks
 * connectivity first. Payment-flagged calls go through requestOrQueueOnNetworkError, which packs
 * the function name and arguments into a Bundle for showResultScreen. onErrorAction reads those
 * same keys back when its arg is 1 and re-runs useTicket or issueTicket. Most callbacks return
 * early once the activity is gone or finishing, and the inflated view is kept and reused across
 * view recreation.
 */
package com.lanretix.dezilla.activity.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.AuthErrorFragment;
import com.lanretix.dezilla.activity.BaseFragment;
import com.lanretix.dezilla.activity.ErrorFragment;
import com.lanretix.dezilla.activity.MainActivity;
import com.lanretix.dezilla.activity.WebViewFragment;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.kompas.VersionResponse;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.http.ticket.ErrorResponse;
import com.lanretix.dezilla.http.ticket.GetTicketCatalogRequest;
import com.lanretix.dezilla.http.ticket.GetTicketHistoryRequest;
import com.lanretix.dezilla.http.ticket.GetUserInfoRequest;
import com.lanretix.dezilla.http.ticket.IssueTicketRequest;
import com.lanretix.dezilla.http.ticket.IssueTicketResponse;
import com.lanretix.dezilla.http.ticket.StartTicketUseRequest;
import com.lanretix.dezilla.http.ticket.TicketApiManager;
import com.lanretix.dezilla.http.ticketop.OptionRequest;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because each concrete screen must supply getWebPage, the page that error action 6
 * returns to; the two listener interfaces let error screens call back into this fragment.
 */
public abstract class TicketBaseFragment extends BaseFragment implements ErrorFragment.Listener, AuthErrorFragment.Listener {
    static final String TAG = TicketBaseFragment.class.getSimpleName();

    /**
     * Bound in onCreateView, so it is null until then; onActivityCreated shows or hides it
     * according to isFootorVisible.
     */
    @BindView(R.id.layout_footer)
    public View mFootor;
    /**
     * Shared output of every request callback below; each one writes data into it and then asks it
     * to redraw, and some callbacks check it for null because the view may already be unbound.
     */
    @BindView(R.id.web_view)
    public JsLinkWebView mJsLinkWebView;
    /**
     * Hidden in onCreateView unless this fragment is a WebViewFragment.
     */
    @BindView(R.id.progress)
    public View mProgress;
    /**
     * Holds the last parsed catalog body and is reset to null when the catalog request fails.
     */
    public JSONObject ticketCatalogJson;
    /**
     * Last user-info body parsed by requestUserInfo, also handed to the web view.
     */
    public JSONObject ticketUserInfoJson;
    /**
     * Parsed from the response message of the option judgement, not from its body.
     */
    public JSONObject ticketOptionResultJson;
    /**
     * Kept across onCreateView calls so the same inflated tree and its web view survive view
     * recreation.
     */
    public ViewGroup rootView = null;
    /** ButterKnife */
    private Unbinder unbinder = null;
    /* 保留した処理を再実行するためのハンドラ */
    private Handler handler = new Handler();

    /**
     * Replaced on every requestTermsFragment call, so it only refers to the most recently pushed
     * terms screen.
     */
    private TicketTermsFragment termsFragment;

    @Override
    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * Offline, it builds a synthetic response with error code -2 and reports it through
     * showResponseError under the caller's identifier, so the error appears in the web page. It
     * returns false so the caller stops before sending.
     */
    boolean checkNetworkForRequest(final String screenIdString) {
        if (!NetworkUtils.isConnected(getActivity())) {
            BaseResponse errorResponse = new BaseResponse();
            errorResponse.errorCode = -2;
            showResponseError(errorResponse, screenIdString);
            return false;
        }

        return true;
    }

    /**
     * Variant of the queueing check with no stored arguments, so a deferred re-run would get only
     * the function name.
     */
    boolean requestWithNetworkCheck(final String arg, final BaseFragment clientFragment) {
        return requestOrQueueOnNetworkError(arg, null, null, null, clientFragment);
    }

    /**
     * Unlike checkNetworkForRequest, being offline here shows no web error. The call is packed
     * into a deferred action so it can be re-run from the error screen, and false tells the caller
     * to stop.
     */
    boolean requestOrQueueOnNetworkError(
      final String arg,
      final String[] strings,
      final int[] ints,
      final boolean[] booleans,
      final BaseFragment clientFragment) {
        if (!NetworkUtils.isConnected(getActivity())) {
            queueDeferredAction(arg, strings, ints, booleans, clientFragment);
            return false;
        }

        return true;
    }

    /**
     * Hides the web frame, shows loading, waits a configurable delay, then runs an AfterAction
     * through runAfterAction to decide which result page to open for the ticket.
     */
    public void showDelayedTicketResult(final String ticketId) {
        ((MainActivity)getActivity()).findViewById(R.id.webviewframe).setVisibility(View.INVISIBLE);
        setLoadingState(true);
        long delayMSec = 0;
        VersionResponse versionResponse = PreferenceUtil.getDuplicateVersionResponse(getActivity());

        // The delay comes from the stored version response. For example, ticketPaymentWait "3"
        // gives 3000 ms. A non-numeric value makes parseInt throw and falls back to 1000 ms, as
        // does a missing or empty value.
        if (versionResponse != null && !TextUtils.isEmpty(versionResponse.ticketPaymentWait)) {
            try {
                int delaySec = Integer.parseInt(versionResponse.ticketPaymentWait);
                // Multiplying by a long literal keeps large second counts from overflowing int
                // arithmetic.
                delayMSec = delaySec * 1000L;
            } catch (Exception e) {
                delayMSec = 1000;
            }
        } else {
            delayMSec = 1000;
        }

        // A fresh local Handler (shadowing the field) bound to the calling thread's looper, so the
        // delayed work runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AfterAction action = new AfterAction() {

                    @Override
                    public void onFailure(BaseResponse response, boolean retryable) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                            return;
                        }
                        closeSideBar();
                        // The failure response is cast to ErrorResponse and reported under the
                        // "viewTicketSummaryErrs" key; loading is cleared afterwards.
                        handleTicketError(0, null, TicketBaseFragment.this, "viewTicketSummaryErrs", (ErrorResponse)response);
                        setLoadingState(false);

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // With no current screen id nothing is shown, and the loading state set
                        // earlier is not cleared on this path.
                        String topPage = getCurrentScreenId();
                        if (TextUtils.isEmpty(topPage)) {
                            return;
                        }

                        // Only the exact value "0602" leads to the paid page; any other value,
                        // including empty, opens the error page with code "TI0002".
                        String ticketRetVal = getLocalizedText(topPage, ticketId);

                        try {
                            closeSideBar();
                            if (!TextUtils.isEmpty(ticketRetVal) && ticketRetVal.equals("0602")) {
                                JSONObject ticketInfo = JsLinkWebView.createTicketParams(null, null, ticketId, null);
                                // The raw response body is parsed again and nested under the
                                // user-info key of the ticket parameters.
                                ticketInfo.put(JsLinkWebView.KEY_NAME.TICKET_USER_INFO.key,  new JSONObject((String)response.body.toString()));
                                showWebPage(JsLinkWebView.WEB_PAGE.TICKET_PAID, ticketInfo, response.status, false);
                            } else {
                                JSONObject ticketInfo = JsLinkWebView.createErrorParams("TI0002", null, null);
                                showWebPage(JsLinkWebView.WEB_PAGE.TICKET_ERROR, ticketInfo, response.status, false);
                            }
                        } catch (JSONException e) {
                            LogUtil.error(TAG, e.toString(), e.fillInStackTrace());
                            showResultScreen(2, 2, null, TicketBaseFragment.this);
                        }
                        // Runs after either page is opened or after the JSON error path, so
                        // loading is cleared in all three cases.
                        setLoadingState(false);

                    }
                };
                runAfterAction(true, action);
            }
        }, delayMSec);
    }

    /**
     * Only ever requests page 1 of the catalog; the same page number is passed to the web view.
     */
    void requestTicketCatalog() {
        final String messageIdentifier = "REQUEST-TICKETCATALOG";

        LogUtil.debug(TAG, "getCatalog page=1");
        if (checkNetworkForRequest(messageIdentifier)) {
            String topPage = getCurrentScreenId();
            if (TextUtils.isEmpty(topPage)) {
                return;
            }
            GetTicketCatalogRequest request = new GetTicketCatalogRequest(topPage, 1);
            TicketApiManager.getInstance().send(getActivity(),
              request,
              new TicketApiManager.Listener() {
                  @Override
                  public void onError(ErrorResponse response, boolean retryable) {
                      if (getActivity() == null || getActivity().isFinishing()) {
                          // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                          return;
                      }

                      LogUtil.debug(TAG, "getTicketCategory#onFailed:" + response);
                      // Cleared on error so later code does not see a catalog from an earlier
                      // request.
                      ticketCatalogJson = null;
                      showResponseError(response, messageIdentifier);
                  }

                  @Override
                  public void onSuccess(BaseResponse response) {
                      if (getActivity() == null || getActivity().isFinishing()) {
                          // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                          return;
                      }
                      try {
                          ticketCatalogJson = new JSONObject(response.body.toString());
                          // The third argument is false at this point, because the JSONObject
                          // constructor above either returns an object or throws.
                          mJsLinkWebView.putTicketCatalog(ticketCatalogJson, 1, (ticketCatalogJson == null));
                          mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                          mJsLinkWebView.setAnalyticsFlag(true);
                          mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
                      } catch (JSONException e) {
                          showResultScreen(2, 3, null, TicketBaseFragment.this);
                          LogUtil.error(TAG, e.toString(), e.fillInStackTrace());
                      }
                  }
              }
            );
        }
    };

    /**
     * The arg value picks the reaction: 1 re-runs a deferred call, 2 finishes the activity, 3 goes
     * home, 5 closes the side bar and 6 goes to the top page; any other value does nothing.
     */
    @Override
    public void onErrorAction(int action, int arg, final Bundle args) {
        // エラー画面
        switch (arg) {
            case 1: {
                // 保留した処理を再実行する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // These keys match the ones written by queueDeferredAction; the stored int
                        // array is never read here.
                        String functionName = args.getString("EXTRA_FUNCTION_NAME", null);
                        String[] strings = args.getStringArray("EXTRA_PARAM_STRING");
                        final boolean[] booleans = args.getBooleanArray("EXTRA_PARAM_BOOLEAN");

                        switch (functionName) {
                            case "useTicket": {
                                // The argument order matches startTicketUse's queueing calls:
                                // strings[0] is the ticket id and booleans[0] is the payment flag.
                                // If either array is missing or too short, nothing runs.
                                if (strings != null && strings.length >= 1
                                  && booleans != null && booleans.length >= 1) {
                                    startTicketUse(strings[0], booleans[0]);
                                }

                                break;
                            }
                            case "issueTicket": {
                                // The order matches issueTicket's queueing calls: catalog id,
                                // tariff id and location id, then useTicket and payment. A re-run
                                // with payment true goes through the queueing check again, so it
                                // is queued once more if still offline.
                                if (strings != null && strings.length >= 3
                                  && booleans != null && booleans.length >= 2) {
                                    issueTicket(strings[0], strings[1], strings[2],
                                      booleans[0], booleans[1]);
                                }

                                break;
                            }
                        }
                    }
                });
                break;
            }
            case 2: {
                // やめる
                getActivity().finish();
                break;
            }
            case 3:
                showHome();
                break;
            case 5:
                closeSideBar();
                break;
            // The page comes from the subclass; a null page falls back to home, otherwise a new
            // TicketTopFragment is pushed for that page's key.
            case 6: {
                // Topへ戻る
                JsLinkWebView.WEB_PAGE topPage = getWebPage();
                if (topPage == null) {
                    showHome();
                } else {
                    TicketTopFragment topFragment = TicketTopFragment.newInstance(topPage.key);
                    pushFragment(topFragment, true);
                }
                break;
            }
        }
    }

    public void requestTicketHistory() {
        final String messageIdentifier = "REQUEST-TICKETHISTORY";

        // The null check runs first, so with no web view the network check is skipped and no error
        // is shown.
        if (mJsLinkWebView == null || !checkNetworkForRequest(messageIdentifier)) {
            return;
        }

        String topPage = getCurrentScreenId();
        if (TextUtils.isEmpty(topPage)) {
            return;
        }
        GetTicketHistoryRequest request = new GetTicketHistoryRequest(topPage);
        TicketApiManager.getInstance().send(getActivity(),
          request,
          new TicketApiManager.Listener() {
              @Override
              public void onError(ErrorResponse response, boolean retryable) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  // The web view may have been unbound while the request was in flight, and
                  // showResponseError writes into it.
                  if (mJsLinkWebView == null) {
                      return;
                  }

                  LogUtil.debug(TAG, "getTicketHistory#onFailed" + response);

                  showResponseError(response, messageIdentifier);
              }

              @Override
              public void onSuccess(BaseResponse response) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  // Rechecked at response time because the current screen may have changed since
                  // the request was sent.
                  if (mJsLinkWebView == null || TextUtils.isEmpty(getCurrentScreenId())) {
                      return;
                  }
                  try {
                      mJsLinkWebView.putJsonObject(JsLinkWebView.KEY_NAME.TICKET_HISTORY.key, new JSONObject(response.body.toString()));
                      mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                      // History redraws through updateScreen2 with the history page key rather
                      // than through postScreenUpdate.
                      mJsLinkWebView.updateScreen2(getActivity(), JsLinkWebView.WEB_PAGE.TICKET_HISTORY.key);
                  } catch (JSONException e) {
                      // Unparseable history bodies go to showResultScreen with 2, 3 and are not
                      // logged.
                      showResultScreen(2, 3, null, TicketBaseFragment.this);
                  }
              }
          }
        );
    }

    /**
     * Retry only changes visibility via updateVisibility(false, false, true); it does not resend
     * any request.
     */
    @Override
    public void onRetry() {
        updateVisibility(false, false, true);
    }

    /**
     * Sends the current screen id with the fixed second argument "2"; the result is cached in
     * ticketUserInfoJson and pushed to the web view.
     */
    void requestUserInfo() {
        final String messageIdentifier = "REQUEST-USERINFO";

        if (checkNetworkForRequest(messageIdentifier)) {
            String topPage = getCurrentScreenId();
            if (TextUtils.isEmpty(topPage)) {
                return;
            }
            GetUserInfoRequest request = new GetUserInfoRequest(topPage, "2");
            TicketApiManager.getInstance().send(getActivity(),
              request,
              new TicketApiManager.Listener() {
                  @Override
                  public void onError(ErrorResponse response, boolean retryable) {
                      // A null web view also suppresses the message, since showResponseError would
                      // write into it.
                      if (getActivity() == null || getActivity().isFinishing() || mJsLinkWebView == null) {
                          // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                          return;
                      }
                      showResponseError(response, messageIdentifier);
                  }

                  @Override
                  public void onSuccess(BaseResponse response) {
                      if (getActivity() == null || getActivity().isFinishing()) {
                          // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                          return;
                      }
                      // A missing response or body is ignored without any error display.
                      if (response == null || response.body == null) {
                          return;
                      }
                      try {
                          ticketUserInfoJson = new JSONObject((String)response.body.toString());
                          mJsLinkWebView.setTicketUserInfo(ticketUserInfoJson);
                          mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                          mJsLinkWebView.setAnalyticsFlag(true);
                          mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
                      } catch (JSONException e) {
                          LogUtil.error(TAG, e.toString(), e.fillInStackTrace());
                          showResultScreen(2, 3, null, TicketBaseFragment.this);
                      }
                  }
              }
            );

        };
    }

    /**
     * Subclasses override this to hide the footer; it is read once in onActivityCreated.
     */
    protected boolean isFootorVisible() {
        return true;
    }

    /**
     * The flags select the outcome. With useTicket true the new ticket id goes straight to
     * startTicketUse with the same payment flag. With both false the issue result is drawn into
     * the web view. With payment true only, the issued-ticket page opens. dispatchCommand calls
     * this with false, false for REQUEST-TICKETISSUE and with true, true for TS-STORETICKET.
     */
    public void issueTicket(final String ticketCatalogId, final String ticketCatalogTariffId, final String locationControlId, final boolean useTicket, final boolean payment) {
        final String messageIdentifier = "REQUEST-TICKETISSUE";

        // Without payment, offline is reported in the web page; with payment, the call is queued
        // for re-run with all five arguments.
        if (!payment) {
            if (!checkNetworkForRequest(messageIdentifier)) {
                return;
            }
        } else {
            if (!requestOrQueueOnNetworkError("issueTicket",
              new String[] {ticketCatalogId, ticketCatalogTariffId, locationControlId},
              null,
              new boolean[] {useTicket, payment},
              this)) {
                return;
            }
        }

        String topPage = getCurrentScreenId();
        if (TextUtils.isEmpty(topPage)) {
            return;
        }

        LogUtil.debug(TAG, "issueTicket : ticketCatalogId=" + ticketCatalogId + " ticketCatalogTariffId=" + ticketCatalogTariffId + " locationControlId=" + locationControlId + " Request use ticket=" + useTicket);

        IssueTicketRequest request = new IssueTicketRequest(topPage, ticketCatalogId, ticketCatalogTariffId, locationControlId);

        TicketApiManager.getInstance().send(getActivity(),
          request,
          new TicketApiManager.Listener() {
              @Override
              public void onSuccess(BaseResponse response) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  // A success that is not an IssueTicketResponse falls through to the error
                  // handling below the return.
                  if (response != null
                    && response instanceof IssueTicketResponse) {
                      String ticketId = ((IssueTicketResponse)response).ticketId;
                      if (useTicket) {
                          startTicketUse(ticketId, payment);
                      } else if (payment == false) {
                          try {
                              JSONObject responseBody = new JSONObject(response.body.toString());
                              mJsLinkWebView.setTicketIssue(responseBody);
                              mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                              mJsLinkWebView.setAnalyticsFlag(true);
                              mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
                          } catch (JSONException e) {
                              showResultScreen(2, 3, null, TicketBaseFragment.this);
                          }
                      }
                      else {
                          try {
                              JSONObject ticketInfo = JsLinkWebView.createTicketParams(null, null, ticketId, null);
                              ticketInfo.put(JsLinkWebView.KEY_NAME.TICKET_ISSUED.key,  new JSONObject((String)response.body.toString()));
                              showWebPage(JsLinkWebView.WEB_PAGE.TICKET_ISSUED, ticketInfo, response.status, false);
                          } catch (JSONException e) {
                              showResultScreen(2, 2, null, TicketBaseFragment.this);
                              LogUtil.error(TAG, e.toString(), e.fillInStackTrace());
                          }
                      }

                      // Skips the error handling that follows, which is only for responses of
                      // another type.
                      return;
                  }

                  // Here there is no ErrorResponse, so the payment path calls handleTicketError
                  // with null.
                  if (payment == false) {
                      showResponseError(response, messageIdentifier);
                  } else {
                      handleTicketError(0, null, TicketBaseFragment.this, "issueTicketErrs",null);
                      setLoadingState(false);
                  }
              }

              @Override
              public void onError(ErrorResponse response, boolean retryable) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  // Without payment, errors go to the web page; with payment, the web progress and
                  // loading state are cleared and the call is queued or reported.
                  if (payment == false) {
                      showResponseError(response, messageIdentifier);
                  } else {
                      if (mJsLinkWebView != null) {
                          mJsLinkWebView.dispProgress2(false);
                      }
                      // A retryable failure is queued with the same arguments in the order
                      // onErrorAction expects; otherwise it is reported under "issueTicketErrs".
                      if (retryable) {
                          queueDeferredAction("issueTicket",
                            new String[] {ticketCatalogId, ticketCatalogTariffId, locationControlId},
                            null,
                            new boolean[] {useTicket, payment},
                            TicketBaseFragment.this);
                      } else {
                          handleTicketError(0, null, TicketBaseFragment.this, "issueTicketErrs", response);
                      }
                      setLoadingState(false);
                  }
              }
          }
        );
    }

    /**
     * The query is split on commas and each part is trimmed. For example, "REQUEST-TICKETISSUE,
     * 12, 34" gives the command "REQUEST-TICKETISSUE" and calls issueTicket("12", "34", null,
     * false, false). Unknown commands and commands with too few parameters are ignored, and
     * parameters cannot contain commas.
     */
    public void dispatchCommand(final BaseFragment clientFragment, final String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            return;
        }

        // String.split drops trailing empty strings, so "OP-ERROR," yields a single element and
        // the length check below stops it.
        String[] params = queryString.split(",");

        String command = params[0].trim();
        switch (command) {
            case "REQUEST-TICKETOPENTRY": {
                if (params.length <= 1) {
                    break;
                }

                String requestType = params[1].trim();
                if (TextUtils.isEmpty(requestType)) {
                    break;
                }

                // "join" maps to "0" and any other non-empty type maps to "1"; both open the terms
                // screen with showWeb false.
                if (requestType.equals("join")) {
                    requestType = "0";
                    requestTermsFragment(requestType, false);
                } else {
                    requestType = "1";
                    requestTermsFragment(requestType, false);
                }
                break;
            }
            case "REQUEST-TICKETOPJUDGE": {
                requestOptionJudge();
                break;
            }
            case "REQUEST-USERINFO": {//Webからの指示を解釈
                requestUserInfo();//ユーザー情報取得
                break;
            }
            case "OP-CLOSE": {
                closeSideBar();
                break;
            }
            case "OP-ERROR": {
                if (params.length < 2) {
                    break;
                }

                // Whitespace is kept by split but trimmed here. For example, "OP-ERROR, " gives an
                // empty code, which is replaced by "UE000000".
                String errorCode = params[1].trim();
                if (TextUtils.isEmpty(errorCode)) {
                    errorCode = "UE000000";
                }

                // The message embeds the code inside the Japanese "error code (…)" text, under the
                // default error title.
                showOptionScreen(5, 3, null, clientFragment, getString(R.string.error_title_default), String.format("エラーコード（%s）", errorCode), false);
                break;
            }
            case "REQUEST-TICKETISSUE": {//Webからの指示を解釈
                // Needs the command plus two ids, so at least three parts.
                if (params.length <= 2) {
                    break;
                }

                String ticketCatalogId = params[1].trim();
                String ticketCatalogTariffId = params[2].trim();
                issueTicket(ticketCatalogId, ticketCatalogTariffId, null, false, false);
                break;
            }
            case "REQUEST-TICKETSTART": {
                if (params.length <= 1) {
                    break;
                }

                String ticketId = params[1].trim();

                // A start requested by the web page is non-payment, so its result is drawn into
                // the current web view.
                startTicketUse(ticketId, false);
                break;
            }
            case "OP-SCREEN": {
                if (params.length < 2) {
                    break;
                }

                String targetUrl = params[1].trim();
                // Only the app top and the two ticket top pages are recognised; any other target
                // is ignored.
                if (targetUrl.equals(JsLinkWebView.WEB_PAGE.APP_TOP.key)) {
                    showHome();
                } else if (targetUrl.equals(JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP.key) || targetUrl.equals(JsLinkWebView.WEB_PAGE.MY_TICKET_TOP.key)) {
                    TicketTopFragment topFragment = TicketTopFragment.newInstance(targetUrl);
                    pushFragment(topFragment, true);
                }
                break;
            }
            case "TS-MYTICKET": {
                if (params.length <= 1) {
                    break;
                }

                String ticketId = params[1].trim();
                // The my-ticket path is the payment variant, so errors may be queued and the
                // result opens the ticket-start page.
                startTicketUse(ticketId, true);
                break;
            }
            case "TS-STORETICKET": {
                if (params.length <= 2) {
                    break;
                }

                String ticketCatalogId = params[1].trim();
                String ticketCatalogTariffId = params[2].trim();
                // Issues and then immediately starts using the ticket, both on the payment path.
                issueTicket(ticketCatalogId, ticketCatalogTariffId, null, true, true);
                break;
            }
            case "OP-BROWSER": { // 外部ブラウザ表示
                if (params.length < 2) {
                    break;
                }

                String url = params[1].trim();
                isTabSelected(url);
                break;
            }
            case "REQUEST-TICKETCATALOG": {
                requestTicketCatalog();
                break;
            }
            case "REQUEST-TICKETHISTORY": {
                requestTicketHistory();
                break;
            }
        }
    }

    /**
     * Goes through OptionRequest.requestJudge with an AfterAction instead of TicketApiManager; the
     * screen id is only required to be non-empty and is not sent.
     */
    public void requestOptionJudge() {
        final String messageIdentifier = "REQUEST-TICKETOPJUDGE";

        if (!checkNetworkForRequest(messageIdentifier)) {
            return;
        }

        String topPage = getCurrentScreenId();
        if (TextUtils.isEmpty(topPage)) {
            return;
        }

        AfterAction action = new AfterAction() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                    return;
                }
                if (response != null) {
                    LogUtil.debug(TAG, "requestJoin#onSuccess : response=" + response.toString());
                }
                try {
                    // The judgement result is parsed from the response message, not from the body
                    // as the other requests do.
                    ticketOptionResultJson = new JSONObject((String)response.message);
                    mJsLinkWebView.setTicketOPResult(ticketOptionResultJson);
                    mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                    mJsLinkWebView.setAnalyticsFlag(true);
                    mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
                } catch (JSONException e) {
                    showResultScreen(2, 3, null, TicketBaseFragment.this);
                }
            }

            @Override
            public void onFailure(BaseResponse response, boolean retryable) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                    return;
                }
                showResponseError(response, messageIdentifier);
            }
        };

        OptionRequest.requestJudge(getActivity(), action);
    }

    /**
     * Runs after the views are bound in onCreateView, so the footer reference is set by then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFootor.setVisibility(isFootorVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates the layout only once. On later calls, the kept root is detached from its old parent
     * first, because a view with a parent cannot be added to another container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnifeのバインド対象となるViewの作成
        if (rootView == null) {
            // Inflated with no parent, so the root's layout parameters are not applied against a
            // container here.
            rootView = (ViewGroup)inflater.inflate(R.layout.fragment_webview, null, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        // Binding is redone on every view creation because onDestroyView unbinds.
        unbinder = ButterKnife.bind(this, rootView);

        if (!(this instanceof WebViewFragment)) {
            mProgress.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Unbinding needs the unbinder set in onCreateView, so this relies on a view having been
     * created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnifeのbind解除
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty or null arrays are left out of the Bundle, so onErrorAction reads null for them and
     * its length checks skip the re-run. The Bundle is passed to showResultScreen with 1, 1
     * together with the client fragment.
     */
    void queueDeferredAction(final String functionName, String[] strings, int[] ints, boolean[] booleans, BaseFragment clientFragment) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FUNCTION_NAME", functionName);
        if (strings != null && strings.length > 0) {
            extras.putStringArray("EXTRA_PARAM_STRING", strings);
        }
        if (ints != null && ints.length > 0) {
            extras.putIntArray("EXTRA_PARAM_INT", ints);
        }
        if (booleans != null && booleans.length > 0) {
            extras.putBooleanArray("EXTRA_PARAM_BOOLEAN", booleans);
        }

        showResultScreen(1, 1, extras, clientFragment);
    }

    /**
     * Error details are pushed into the web page. For example, a response with code 543, an empty
     * message and a body gives code "543" and uses the body text as the message. A null response
     * gives code "-1" with no message. Any exception, including a null web view, goes to
     * showResultScreen with 2, 3.
     */
    public void showResponseError(BaseResponse response, final String messageIdentifier) {
        // エラー情報をWebに渡して画面を更新
        try {
            String errorCode = null;
            String errorMessage = null;
            String errorDetail = null;
            if (response != null) {
                errorCode = String.valueOf(response.errorCode);
                errorDetail = response.detail;
                if (!TextUtils.isEmpty(response.message)) {
                    errorMessage = response.message;
                } else {
                    errorMessage = (response.body != null) ? response.body.toString() : null;
                }
            } else {
                errorCode = String.valueOf(-1);
            }

            mJsLinkWebView.putErrorDialog(messageIdentifier, errorCode, errorMessage, errorDetail);
            mJsLinkWebView.setAnalyticsFlag(true);
            mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
        } catch (Exception e) {
            showResultScreen(2, 3, null, this);
        }
    }

    /**
     * The terms fragment gets this fragment as its target with request code 0, so results can come
     * back here.
     */
    public void requestTermsFragment(String arg, boolean showWeb) {
        termsFragment = TicketTermsFragment.newInstance(false, arg, showWeb);
        termsFragment.setTargetFragment(this, 0);

        pushFragmentAnimated(termsFragment, true, false);
    }

    /**
     * Uses a RedirectListener, so besides success and error the server can redirect. A redirect
     * installs a listener whose success path calls showDelayedTicketResult for the same ticket id.
     */
    public void startTicketUse(final String ticketId, final boolean payment) {
        final String messageIdentifier = "REQUEST-TICKETSTART";

        if (!payment) {
            if (!checkNetworkForRequest(messageIdentifier)) {
                return;
            }
        } else {
            if (!requestOrQueueOnNetworkError("useTicket",
              new String[] {ticketId},
              null,
              new boolean[] {payment},
              this)) {
                return;
            }
        }

        String topPage = getCurrentScreenId();
        if (TextUtils.isEmpty(topPage)) {
            return;
        }

        StartTicketUseRequest request = new StartTicketUseRequest(topPage, ticketId);

        TicketApiManager.getInstance().send(getActivity(),
          request,
          new TicketApiManager.RedirectListener() {
              @Override
              public void onError(ErrorResponse response, boolean retryable) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  LogUtil.debug(TAG, "useTicket#onFailed:" + response);
                  if (payment == false) {
                      // Error code 543 is handed to handleTicketError with 3 under
                      // "startTicketUseErrs" on both paths, as long as a screen id still exists.
                      if (response != null && response.getErrorCode() == 543) {
                          if (TextUtils.isEmpty(getCurrentScreenId())) {
                              return;
                          }
                          LogUtil.debug(TAG, "requestJoin");
                          handleTicketError(3, null, TicketBaseFragment.this, "startTicketUseErrs", response);
                      } else {
                          showResponseError(response, messageIdentifier);
                      }

                  } else {
                      // On the payment path, loading and web progress are cleared before the error
                      // is queued or reported.
                      setLoadingState(false);
                      if (mJsLinkWebView != null) {
                          mJsLinkWebView.dispProgress2(false);
                      }
                      if (response != null && response.getErrorCode() == 543) {
                          if (TextUtils.isEmpty(getCurrentScreenId())) {
                              return;
                          }
                          LogUtil.debug(TAG, "requestJoin");
                          handleTicketError(3, null, TicketBaseFragment.this, "startTicketUseErrs", response);
                      } else if (retryable) {
                          queueDeferredAction("useTicket",
                            new String[] {ticketId},
                            null,
                            new boolean[] {payment},
                            TicketBaseFragment.this);
                      } else {
                          handleTicketError(0, null, TicketBaseFragment.this, "startTicketUseErrs", response);
                      }
                  }
              }

              @Override
              public void onRedirect(String redirectUrl) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  LogUtil.debug(TAG, "useTicket#onRedirect:" + redirectUrl);

                  // リダイレクト先とチケット利用開始の結果リスナーをセット
                  setArgumentValue(redirectUrl, new WebViewFragment.WebViewStartTicketUseListener() {
                      @Override
                      public void onStartTicketUseFailed(String title, String message) {
                          LogUtil.debug(TAG, "useTicket#onFailtStartTicketUse");
                          if (getActivity() == null || getActivity().isFinishing()) {
                              // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                              return;
                          }

                          // 遷移先画面サイドバーを閉じる
                          closeSideBar();

                          // The failure path closes the side bar first, then shows the option
                          // screen with the ticket error title and no message.
                          showOptionScreen(5, 3, null, TicketBaseFragment.this, getString(R.string.error_title_ticket), null, true);
                      }

                      @Override
                      public void onStartTicketUseSucceeded(String title, String message) {
                          LogUtil.debug(TAG, "useTicket#onSuccessStartTicketUse");
                          if (getActivity() == null || getActivity().isFinishing()) {
                              // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                              return;
                          }

                          setLoadingState(true);
                          // The success path keeps the loading state and delegates to
                          // showDelayedTicketResult, which waits the configured delay before
                          // fetching the result page.
                          showDelayedTicketResult(ticketId);
                      }
                  });

                  setLoadingState(false);
              }

              @Override
              public void onSuccess(BaseResponse response) {
                  if (getActivity() == null || getActivity().isFinishing()) {
                      // ハンドラ処理中に画面(fragment)が既に非表示になっている場合はメッセージ表示しない
                      return;
                  }

                  LogUtil.debug(TAG, "useTicket#onComplete:" + response);

                  if (TextUtils.isEmpty(getCurrentScreenId())) {
                      return;
                  }

                  try {
                      // Without payment, the start result is drawn into the current web view; with
                      // payment, loading is cleared and the ticket-start page opens with the
                      // parsed body.
                      if (payment == false) {
                          JSONObject responseBody = new JSONObject(response.body.toString());
                          mJsLinkWebView.setTicketStart(responseBody);
                          mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, response.status);
                          mJsLinkWebView.setAnalyticsFlag(true);
                          mJsLinkWebView.postScreenUpdate(getActivity(), null, resolveText("datacharge://ticket"));
                      } else {
                          setLoadingState(false);
                          JSONObject ticketInfo = new JSONObject();
                          ticketInfo.put(JsLinkWebView.KEY_NAME.TICKET_START.key, new JSONObject((String)response.body.toString()));
                          showWebPage(JsLinkWebView.WEB_PAGE.TICKET_START, ticketInfo, response.status, false);
                      }
                  } catch (JSONException e) {
                      if (payment == false) {
                          showResultScreen(2, 3, null, TicketBaseFragment.this);
                      } else {
                          LogUtil.error(TAG, e.toString(), e.fillInStackTrace());
                          showResultScreen(2, 2, null, TicketBaseFragment.this);
                      }
                  }
                  // Runs after both success and the JSON error path whenever payment is true, so
                  // the side bar's user data is refreshed either way.
                  if (payment) {
                      // サイドバーのお客さま情報を更新
                      ((MainActivity)getActivity()).refreshTicketUser();
                  }
              }
          }
        );
    }

    /**
     * Cancelling from an error screen ends the whole activity through finishActivity.
     */
    @Override
    public void onCancel() {
        finishActivity();
    }

    // エラー画面からトップへ戻る際の遷移先ページ
    protected abstract JsLinkWebView.WEB_PAGE getWebPage();

    /**
     * Callback pair used by runAfterAction in showDelayedTicketResult and by
     * OptionRequest.requestJudge in requestOptionJudge; failures carry a retryable flag.
     */
    public interface AfterAction {
        void onSuccess(BaseResponse response);

        void onFailure(BaseResponse response, boolean retryable);
    }

}
