/*
 * Drives a data-charge screen shown in a JsLinkWebView. It fetches remaining-capacity HTML and a
 * charge plan, pushes both into the web page, and turns taps inside the page into navigation or a
 * payment. Opening a screen runs openScreenOrQueue, then loadRemainCapacity, then
 * requestChargeGetPlan, then loadPage. A payment tap runs handlePaymentRequest, then optionally
 * loadChargeHistory for a monthly limit check, then startPaymentFlow and finally startPayment,
 * where startPaymentWithCancel first cancels a reserved charge. Entry points that check
 * connectivity store their arguments in a Bundle under EXTRA_FUNCTION_NAME when offline, and
 * onErrorAction replays the matching call on retry, while the flags isLoading, isProcessing,
 * isNewView and isReturning carry state between these asynchronous callbacks.
 */
package com.lanretix.dezilla.activity

import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.CommonConstant
import com.lanretix.dezilla.common.CookieUtils
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.common.SchemeUtil
import com.lanretix.dezilla.databinding.FragmentJslinkwebBinding
import com.lanretix.dezilla.dialog.ChargeSettingDialogFragment
import com.lanretix.dezilla.dialog.DataChargeWarningDialogFragment
import com.lanretix.dezilla.dialog.LineSelectDialogFragment
import com.lanretix.dezilla.dialog.MailRegisterDialogFragment
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.cps.ChargeExcecCancelRequest
import com.lanretix.dezilla.http.cps.ChargeGetPlanRequest
import com.lanretix.dezilla.http.cps.ChargeGetPlanResponse
import com.lanretix.dezilla.http.cps.ChargeHistoryRequest
import com.lanretix.dezilla.http.cps.ChargeHistoryResponse
import com.lanretix.dezilla.http.cps.ChargeRedirectPaymentRequest
import com.lanretix.dezilla.http.cps.CpsErrorResponse
import com.lanretix.dezilla.http.cps.CpsResponse
import com.lanretix.dezilla.http.file.WebPage
import com.lanretix.dezilla.http.html.RemainCapacityResponse
import com.lanretix.dezilla.view.JsLinkWebView

import org.json.JSONException
import org.jsoup.nodes.Document

import java.util.Calendar

/**
 * Acts as its own listener for the error screen, line selection, mail registration and
 * spending-warning dialogs, so results from each of them come back into this fragment's fields.
 */
class ChargeCapacityFragment : BaseFragment(), ErrorFragment.Listener, LineSelectDialogFragment.OnSelectListener, MailRegisterDialogFragment.OnClickListener, DataChargeWarningDialogFragment.OnClickWaringListener {

    /**
     * Set when the error screen reports a retry (action 1), so that onActivityCreated skips its
     * default load when the fragment comes back and the posted retry runs instead.
     */
    private var isReturning: Boolean = false
    /**
     * True while a payment request is being checked against charge history; onPayment drops new
     * taps while it is set, and the warning, error and payment paths of that check clear it.
     */
    private var isProcessing: Boolean = false

    private var _binding: FragmentJslinkwebBinding? = null

    /**
     * Held apart from the binding so onDestroyView can null it; callers go through getWebView()
     * and stop when it is null.
     */
    private var webView: JsLinkWebView? = null

    /**
     * Kept across onDestroyView so onCreateView can reattach the same view tree and already-loaded
     * page instead of loading the page again.
     */
    private var rootView: View? = null

    private var mailRegisterDialog: MailRegisterDialogFragment? = null

    private var chargeSettingDialog: ChargeSettingDialogFragment? = null
    private var warningDialog: DataChargeWarningDialogFragment? = null

    /**
     * Last successful plan response. Its token pays for non-reserved charges and its document is
     * pushed to the page, and onPageFinished treats null as not ready yet.
     */
    private var getPlanResponse: ChargeGetPlanResponse? = null
    /**
     * Keeps its previous value, possibly null, when the remaining-capacity request fails, because
     * the plan is fetched either way.
     */
    private var remainCapacity: RemainCapacityResponse? = null

    /**
     * Mail address entered in the register dialog. Once it is non-empty, startPaymentFlow no
     * longer asks for it, and it is sent with the redirect payment request.
     */
    private var address: String? = null
    /**
     * Scheme taken from the fragment arguments; onPageFinished uses it to choose the
     * advanced-setting screen over the charge top.
     */
    private var scheme: String? = null

    /**
     * False when onCreateView reattached a view whose HTML had already loaded, in which case
     * loadPage pushes nothing.
     */
    private var isNewView: Boolean = true

    /**
     * True while a capacity, plan or cancel request is in flight. During that time onPageFinished
     * shows progress instead of filling the page, and allowsSwipeBack returns true early.
     */
    private var isLoading: Boolean = false

    private var lineSelectDialog: DialogFragment? = null

    /**
     * Throws if read between onDestroyView and the next onCreateView, while _binding is null.
     */
    private val binding: FragmentJslinkwebBinding
        get() = _binding!!

    /**
     * Handler on the main looper. Web-page callbacks and error actions are posted here so that
     * fragment and view work runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getTitleRes(): Int {
        return R.string.date_chage_title
    }

    fun getWebView(): JsLinkWebView? {
        return webView
    }

    /**
     * Requires the vtkt cookie; without it the load stops after updateVisibility and no plan is
     * requested. The request URL is built from getCurrentScreenId(), while screenId and isUpdate
     * are only passed on to requestChargeGetPlan.
     */
    private fun loadRemainCapacity(screenId: String?, isUpdate: Boolean) {

        isLoading = true

        val cookie = CookieUtils.getVtktCookie()

        if (TextUtils.isEmpty(cookie)) {

            isLoading = false

            updateVisibility(false, false, false)

            return
        }

        val url = CommonConstant.buildKurikoshiInfoUrl(getCurrentScreenId())

        JsoupHelper.getInstance().getWithCookie(activity.applicationContext, true, url, cookie, object : JsoupHelper.Listener {
            override fun onSuccess(url: String?, document: Document?, response: String?) {
                // The result is dropped when the activity is gone or finishing, or when
                // getMainResponse() is null.
                if (activity != null && !activity.isFinishing && getMainResponse() != null) {

                    isLoading = false


                    remainCapacity = RemainCapacityResponse(document)

                    requestChargeGetPlan(screenId, isUpdate)
                }
            }

            // A failed capacity load still goes on to the plan request, so the page can open with
            // remainCapacity from an earlier load or with none.
            override fun onFailure(url: String?, error: String?) {
                if (activity == null || activity.isFinishing) return

                isLoading = false

                requestChargeGetPlan(screenId, isUpdate)
            }
        })
    }

    /**
     * Sums this month's charges and checks that adding the new charge stays within the user's
     * maximum. On success it continues to startPaymentFlow; otherwise it shows a warning or an
     * error. Callers set isProcessing before calling it.
     */
    private fun loadChargeHistory(requestJson: String?, paymentInfo: JsLinkWebView.DataChargePaymentInfo) {

        LogUtil.debug("ChargeCapacityFragment", "getChargeHistory")

        if (getWebView() == null) return

        // When offline, both the request JSON and the payment info (serialized with Gson) are
        // stored, so onErrorAction can rebuild them and call this again.
        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "getChargeHistory")
            extras.putString("REQUEST_JSON", requestJson)
            extras.putString("PAYMENT_INFO", Gson().toJson(paymentInfo))

            showResultScreen(1, 1, extras, this)

            return
        }

        setLoadingState(false)

        getWebView()?.dispProgress2(true)

        val hash = PreferenceUtil.getSelectedLineHash(activity)

        val line = getMainResponse()?.getLineByHash(hash)

        val chargeHistoryRequest = ChargeHistoryRequest(line)

        JsoupHelper.getInstance().sendCpsRequest(activity, chargeHistoryRequest, JsoupHelper.Listener3 { response ->

            if (activity == null || activity.isFinishing) return@Listener3

            if (response is ChargeHistoryResponse && response.isSuccess()) {

                // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3. This is the value
                // compared with getRecentMonth().
                val currentMonth = Calendar.getInstance()[Calendar.MONTH] + 1

                var total = 0
                // Only entries of type CHARGE whose recent month equals the current month are
                // counted. An entry whose price is null or not a number throws; it is logged and
                // skipped so that one bad entry does not stop the check.
                for (info in response.chargeHistories) {

                    try {

                        if (info.getRecentMonth() == currentMonth && info.type === DataDiaryFragment.DataDiaryInfo.TYPE.CHARGE) {
                            total += info.price!!.toInt()
                        }
                    } catch (ex: Exception) {
                        LogUtil.exception("ChargeCapacityFragment", ex)
                    }

                }

                val addAmount = paymentInfo.chargeSetting.price.toInt()

                val max = PreferenceUtil.getMaxDataChargePayment(activity)

                // Example: charges of 500 and 300 this month give a total of 800. Adding 1000
                // makes 1800, which is over a maximum of 1500, so the warning dialog shows with
                // 800 and 1000. A maximum of 1800 would pass, because the test is strictly greater
                // than.
                if (total + addAmount > max) {

                    isProcessing = false
                    warningDialog = DataChargeWarningDialogFragment.newInstance(this, total, addAmount)
                    if (warningDialog != null) {
                        warningDialog!!.show(fragmentManager, null)
                    }
                } else {
                    startPaymentFlow(requestJson, paymentInfo)
                }
            } else {

                isProcessing = false
                getWebView()?.dispProgress2(false)

                if (response is CpsErrorResponse) {

                    showCpsError(response, null, this@ChargeCapacityFragment, "chargeHistoryErrs")
                } else {
                    showResultScreen(2, 2, null, this@ChargeCapacityFragment)
                }
            }
        })
    }

    /**
     * Maps a null or empty address to an empty string for the payment request.
     */
    private val addressOrEmpty: String
        get() = if (TextUtils.isEmpty(address)) "" else address!!

    /**
     * Called only after the capacity step. On success it stores the plan and calls loadPage, which
     * does nothing until the HTML has loaded; in that case onPageFinished calls loadPage later. On
     * error it clears isLoading and shows either the CPS error or a generic result screen.
     */
    private fun requestChargeGetPlan(screenId: String?, isUpdate: Boolean) {

        isLoading = true

        val chargeGetPlanRequest = ChargeGetPlanRequest(getCurrentScreenId())

        JsoupHelper.getInstance().sendCpsRequest(activity, chargeGetPlanRequest, JsoupHelper.Listener3 { response ->
            if (activity == null || activity.isFinishing) return@Listener3

            LogUtil.verbose("ChargeCapacityFragment", "response=$response")

            if (response is ChargeGetPlanResponse && response.isSuccess()) {
                getPlanResponse = response

                isLoading = false

                loadPage(screenId, isUpdate)
            } else {

                isLoading = false

                getWebView()?.dispProgress2(false)

                if (response is CpsErrorResponse) {

                    showCpsError(response, null, this@ChargeCapacityFragment, "chargeGetPlanErrs")
                } else {
                    showResultScreen(2, 2, null, this@ChargeCapacityFragment)
                }
            }
        })
    }

    /**
     * Entry point for a payment tap from the page; onMailRegistered calls it again once an address
     * exists. If Gson maps the JSON to null, or the payment info fails isChargeValid, the call
     * ends silently.
     */
    private fun handlePaymentRequest(requestJson: String?) {

        if (getWebView() == null) return

        LogUtil.debug("ChargeCapacityFragment", "paymentRequest requestJson:$requestJson")

        val paymentInfo = Gson().fromJson(requestJson, JsLinkWebView.DataChargePaymentInfo::class.java)

        if (paymentInfo == null) return

        // nullかもしれないので、nullチェックを追加
        if (paymentInfo.reserved == null) {
            // Defaulted so that isReserved can be read later; in startPaymentFlow, reserved
            // charges go through a cancel before payment.
            paymentInfo.reserved = false
        }

        if (!paymentInfo.isChargeValid()) {
            LogUtil.info("ChargeCapacityFragment", "paymentRequest paymentInfo is invalid.")
            return
        }

        // Saved before any check, so the "startPayment" retry in onErrorAction can rebuild the
        // payment info from preferences.
        PreferenceUtil.setLastChargeInfo(activity, Gson().toJson(paymentInfo), getMainResponse().findLine(getCurrentLine()).line)

        // There are three outcomes. With both preference flags set, the charge history is checked
        // first. With only getMaxDataChargeSettingFlag set, payment starts directly. Without it,
        // the charge setting dialog opens and no payment starts in this call.
        if (PreferenceUtil.getMaxDataChargeSettingFlag(activity)) {

            if (PreferenceUtil.getDataChargeSettingFlag(activity)) {

                isProcessing = true
                loadChargeHistory(requestJson, paymentInfo)

            } else {

                startPaymentFlow(requestJson, paymentInfo)
            }

        } else {

            chargeSettingDialog = ChargeSettingDialogFragment.newInstance()

            if (chargeSettingDialog != null) {
                chargeSettingDialog!!.show(fragmentManager, null)
            }
        }
    }

    /**
     * Opens a screen by fetching capacity and then the plan. When offline, it stores screenId and
     * isUpdate under requestChargeGetPlanRequest for the retry in onErrorAction.
     */
    private fun openScreenOrQueue(screenId: String?, isUpdate: Boolean) {

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "requestChargeGetPlanRequest")
            extras.putString("SCREEN_ID", screenId)
            extras.putBoolean("IS_UPDATE", isUpdate)

            showResultScreen(1, 1, extras, this)
            return
        }

        loadRemainCapacity(screenId, isUpdate)
    }

    /**
     * Despite its parameter name, it receives the current line hash from loadPage. The stored
     * charge info is pushed into the page only while the last charged line matches the line now
     * shown; otherwise the stored line name is cleared.
     */
    private fun syncChargeInfo(screenId: String?) {

        val lastLinePlanName = PreferenceUtil.getLastChargeLinePlanName(activity)

        val selectedLineName = getMainResponse().findLine(screenId).line

        if (TextUtils.equals(lastLinePlanName, selectedLineName)) {

            try {

                webView?.setChargeInfo(activity)
            } catch (e: JSONException) {
                LogUtil.exception("ChargeCapacityFragment", e)
            }

        } else {

            // 回線が一致しない場合、クリア
            PreferenceUtil.clearLastChargeLinePlanName(activity)
        }


    }


    /**
     * Runs only for a newly inflated view. It registers the JavaScript callbacks, installs a
     * WebViewClient that fills the page once loading finishes, and starts loading the page.
     */
    private fun setupWebView() {
        if (getWebView() != null) {

            getWebView()?.initWebView(object : JsLinkWebView.JsInterFace.JsFunction {
                override fun onContentsView(buttonId: String) {

                }

                // Posted to the main handler. While a history check is running (isProcessing), the
                // tap is dropped so one payment is not started twice.
                override fun onPayment(requestJson: String?) {

                    handler.post(Runnable {
                        if (isProcessing) return@Runnable

                        LogUtil.debug("ChargeCapacityFragment", "paymentOfDataCharge: $requestJson")

                        handlePaymentRequest(requestJson)
                    })
                }

                override fun onButtonTap(param: String?) {

                    if (TextUtils.isEmpty(param)) {
                        return
                    }

                    handler.post(Runnable {
                        // Splits "COMMAND,arg" into tokens and drops trailing empty ones, so
                        // "OP-SCREEN, DATA" gives ["OP-SCREEN", " DATA"]. Each token is trimmed of
                        // spaces and control characters before comparison. Unknown commands fall
                        // through with no effect.
                        val values = param!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        when (values[0].trim { it <= ' ' }) {

                            "OP-SCREEN" -> if (values.size >= 2) {

                                val screenId: String? = values[1].trim { it <= ' ' }

                                // The second token is matched against web page keys; a key not
                                // listed here is ignored.
                                if (screenId == JsLinkWebView.WEB_PAGE.APP_TOP.key) {

                                    showHome()

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP.key) {

                                    openScreen("CHARGE", false)

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.DATA_PRESENT.key) {

                                    replaceFragmentType(MainActivity.FRAGMENT_TYPE.COUPON_LIST, true)

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.DATA_CARD.key) {

                                    (activity as MainActivity).showDcCardInfo()

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.DATA_GIFT.key) {

                                    onGiftButton()

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.ONEDARI.key) {

                                    openGiveMe()

                                } else if (values[1].trim { it <= ' ' } == JsLinkWebView.WEB_PAGE.DATA_HISTORY.key) {

                                    openDataDiary()

                                }

                            }

                            "OP-TUTORIAL" -> if (values.size >= 2) {

                                // Dismisses the first tutorial whose screenId matches, then stops
                                // the posted runnable.
                                for (tutorial in PreferenceUtil.KEY_TUTORIAL.values()) {

                                    if (tutorial.screenId == values[1].trim { it <= ' ' }) {

                                        PreferenceUtil.dismissTutorial(activity, tutorial)

                                        return@Runnable
                                    }
                                }
                            }


                            "DC-CANCEL" -> cancelReservedDataCharge()


                            "OP-CLOSE" ->

                                closeSideBar()


                            "OP-UPDATE" -> openScreenOrQueue(JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP.key, true)


                            "OP-BROWSER" -> if (values.size >= 2) {

                                isTabSelected(values[1].trim { it <= ' ' })
                            }
                        }
                    })
                }
            }, false)

            getWebView()?.setWebViewClient(object : WebViewClient() {
                // Handles the race with the network. If capacity or plan data is still loading, or
                // no plan exists yet, it shows progress, and requestChargeGetPlan later calls
                // loadPage. If the data arrived first, the page is filled here.
                override fun onPageFinished(view: WebView?, url: String?) {

                    LogUtil.debug("ChargeCapacityFragment", "ChargeCapacityFragment#onPageFinished url=$url")

                    if (getWebView() != null) {

                        getWebView()?.setLoadedHtml(true)

                        if (isLoading || getPlanResponse == null) {

                            setLoadingState(false)

                            getWebView()?.dispProgress2(true)

                        } else {
                            // The scheme picks the target: a charge-set URL opens the advanced
                            // setting screen, and anything else, including null, opens the charge
                            // top.
                            val screenId = if (SchemeUtil.isChargeSetUrl(scheme)) JsLinkWebView.WEB_PAGE.DATA_CHARGE_ADVANCED_SETTING else JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP

                            loadPage(screenId.key, false)
                        }
                    }
                }
            })

            // The charge top page URL is always the one loaded; the screen actually shown is
            // chosen later by the screenId passed to loadPage.
            val url = WebPage.getWebPageUrl(activity, JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP)
            getWebView()?.loadUrl(url)
        }
    }

    /**
     * Closes the mail register and line select dialogs, where they exist, when the base class
     * reports secondary initialization.
     */
    override fun onSecondaryInit() {
        super.onSecondaryInit()

        dismissMailRegisterDialog()

        if (lineSelectDialog != null) {
            lineSelectDialog!!.dismissAllowingStateLoss()
        }
    }

    /**
     * Preselects the line whose tel equals the current line hash, defaulting to index 0 when none
     * matches. With exactly one line, the dialog is skipped and onLineSelected runs at once;
     * otherwise the dialog reports back through onLineSelected with the same scheme.
     */
    private fun selectLineThenShow(scheme: String?) {

        val lineList = getMainResponse().allLines

        val lineHash = getCurrentLine()

        var selectedIndex = 0
        for (index in 0 until lineList.size) {
            if (TextUtils.equals(lineHash, lineList[index].tel)) {
                selectedIndex = index
                break
            }
        }

        if (lineList.size == 1) {
            onLineSelected(lineList[0].tel, scheme)
            return
        }

        lineSelectDialog = LineSelectDialogFragment.newInstance(this, selectedIndex, getMainResponse(), scheme)
        if (lineSelectDialog != null) {
            lineSelectDialog!!.show(fragmentManager, null)
        }
    }

    /**
     * Sends the redirect payment with the given plan token, the payment info and the address (or
     * an empty string). A response with a null or empty subject2 counts as a failure. Otherwise
     * subject2 and a charge listener are passed to setArgumentValue, and the response link is kept
     * for the completion screen.
     */
    private fun startPayment(token: String?, paymentInfo: JsLinkWebView.DataChargePaymentInfo) {

        if (getWebView() == null) return

        val chargeRedirectPaymentRequest = ChargeRedirectPaymentRequest(token, paymentInfo, addressOrEmpty)

        JsoupHelper.getInstance().sendCpsRequest(activity, chargeRedirectPaymentRequest, JsoupHelper.Listener3 { response ->
            if (activity == null || activity.isFinishing) return@Listener3

            if (getWebView() == null) return@Listener3

            getWebView()?.dispProgress2(false)

            val subject2 = if (response == null || TextUtils.isEmpty(response.subject2)) null else response.subject2

            val hasError = TextUtils.isEmpty(subject2)

            if (hasError) {

                if (isAppLocked()) {
                    setNavVisible(true)
                }

                if (response is CpsErrorResponse) {

                    showCpsError(response, null, this@ChargeCapacityFragment, "chargeRedirectPaymentErrs")
                } else {

                    showResultScreen(2, 2, null, this@ChargeCapacityFragment)
                }

            } else {

                val baseUrl = if (response != null) response.link else ""

                // On success, the back stack is popped and the completion fragment is shown with
                // the link from the response. On failure, an option screen with the charge error
                // title is shown and a non-interactive dataChargeError event is logged.
                setArgumentValue(subject2, object : WebViewFragment.WebViewChargeListener {
                    override fun onChargeSucceeded() {

                        if (activity != null && !activity.isFinishing) {
                            (activity as MainActivity).popBackStackTo()

                            (activity as MainActivity).showFragmentNoAnim(ChargeCapacityCompleteFragment.createWithScheme(baseUrl), true, false)

                            setNavVisible(true)
                        }

                    }

                    override fun onChargeFailed() {

                        if (activity == null || activity.isFinishing) return

                        if (isAppLocked()) {
                            setNavVisible(true)
                        }

                        showOptionScreen(5, 3, null, this@ChargeCapacityFragment,
                                getString(R.string.error_title_charge), null, true)

                        FirebaseAnalyticsUtil.logEventNonInteractive("dataChargeError", activity)
                    }
                })
            }
        })
    }


    /**
     * キャンセル -> getPlan -> ChargeがつづくAPI
     */
    private fun startPaymentWithCancel(paymentInfo: JsLinkWebView.DataChargePaymentInfo) {

        // When offline, only the payment info is stored, since the cancel, plan and payment steps
        // are all rebuilt from it on retry.
        if (getWebView() == null) return

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "startPaymentWithCancel")
            extras.putString("PAYMENT_INFO", Gson().toJson(paymentInfo))

            showResultScreen(1, 1, extras, this)

            return
        }

        isLoading = true

        setLoadingState(false)

        getWebView()?.dispProgress2(true)

        // Cancels first. Only after a successful cancel is the plan fetched again, and the fresh
        // token from that plan pays, not the cached getPlanResponse token.
        val chargeExcecCancelRequest = ChargeExcecCancelRequest(getCurrentScreenId(), 1000L)

        JsoupHelper.getInstance().sendCpsRequest(activity, chargeExcecCancelRequest, object : JsoupHelper.Listener3 {
            // Second step of the chain: the new plan's mToken feeds startPayment, and
            // getPlanResponse is left unchanged. A failure hides progress and reports the error.
            private fun fetchPlanAndPay(paymentInfo: JsLinkWebView.DataChargePaymentInfo) {
                val chargeGetPlanRequest = ChargeGetPlanRequest(getCurrentScreenId())

                JsoupHelper.getInstance().sendCpsRequest(activity, chargeGetPlanRequest, JsoupHelper.Listener3 { response ->
                    if (activity == null || activity.isFinishing) return@Listener3

                    isLoading = false

                    if (response is ChargeGetPlanResponse && response.isSuccess()) {

                        val token = response.mToken

                        // Logs whether the token changed between the cached plan and the one just
                        // fetched.
                        LogUtil.debug("ChargeCapacityFragment", "取得後token != 取得前token: " + (token != getPlanResponse?.mToken))

                        startPayment(token, paymentInfo)

                    } else {
                        getWebView()?.dispProgress2(false)

                        if (response is CpsErrorResponse) {
                            setNavVisible(true)

                            showCpsError(response, null, this@ChargeCapacityFragment, "chargeGetPlanErrs")
                        } else {
                            showResultScreen(2, 2, null, this@ChargeCapacityFragment)
                        }
                    }
                })
            }

            override fun onResult(response: CpsResponse?) {

                // Results that arrive after the activity finished or the view was destroyed are
                // dropped.
                if (activity != null && !activity.isFinishing && getWebView() != null) {

                    if (response != null && response.isSuccess()) {

                        setLoadingAnimation(true)

                        // この前にプランを取得し直す
                        fetchPlanAndPay(paymentInfo)

                    } else {

                        isLoading = false
                        getWebView()?.dispProgress2(false)

                        if (response is CpsErrorResponse) {

                            showCpsError(response, null, this@ChargeCapacityFragment, "chargeExcecCancelErrs")

                        } else {

                            showResultScreen(2, 2, null, this@ChargeCapacityFragment)
                        }
                    }
                }
            }
        })
    }

    /**
     * Triggered by DC-CANCEL from the page or by a retry. On success the page is refreshed from
     * the cached plan document, the stored charge info and the main response, then switched to the
     * canceled screen; the plan is not fetched again here.
     */
    fun cancelReservedDataCharge() {

        if (getWebView() == null) return

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "cancelReservedDataCharge")

            showResultScreen(1, 1, extras, this)

            return
        }

        isLoading = true

        setLoadingState(false)

        getWebView()?.dispProgress2(true)

        val chargeExcecRequest = ChargeExcecCancelRequest(getCurrentScreenId())

        JsoupHelper.getInstance().sendCpsRequest(activity, chargeExcecRequest, JsoupHelper.Listener3 { response ->
            if (activity != null && !activity.isFinishing && getWebView() != null) {
                isLoading = false
                getWebView()?.dispProgress2(false)

                if (response != null && response.isSuccess()) {
                    try {

                        // When getPlanResponse is null, the safe call yields null and Kotlin's
                        // toString on it passes the string "null".
                        getWebView()?.setGetPlan(getPlanResponse?.document.toString())

                        getWebView()?.setChargeInfo(activity)

                        val lineHash = getCurrentLine()

                        getWebView()?.putMainResponse(getMainResponse(), lineHash)

                        getWebView()?.updateScreen(activity, JsLinkWebView.WEB_PAGE.DATA_CHARGE_CANCELED.key)

                        setNavVisible(true)
                    } catch (ex: JSONException) {

                        LogUtil.error("ChargeCapacityFragment", ex.toString(), ex.fillInStackTrace())

                        showResultScreen(2, 2, null, this)
                    }

                } else {

                    getWebView()?.dispProgress2(false)

                    if (response is CpsErrorResponse) {

                        showCpsError(response, null, this, "chargeExcecCancelErrs")
                    } else {
                        showResultScreen(2, 2, null, this)
                    }
                }
            }
        })
    }

    /**
     * Asks for a mail address first when the plan's mail flag is zero and no address is known; the
     * dialog is not shown again while one is already attached. Otherwise a reserved charge goes
     * through cancel then pay, and a plain charge pays with the cached plan token. With no cached
     * plan, nothing is sent.
     */
    private fun startPaymentFlow(requestJson: String?, paymentInfo: JsLinkWebView.DataChargePaymentInfo) {
        if (getPlanResponse != null && getPlanResponse!!.isMailExistFlagZero() && TextUtils.isEmpty(address)) {

            isProcessing = false

            getWebView()?.dispProgress2(false)

            if (mailRegisterDialog != null && mailRegisterDialog!!.isAdded) return

            mailRegisterDialog = MailRegisterDialogFragment.newInstance(this, requestJson)
            if (mailRegisterDialog != null) {
                mailRegisterDialog!!.show(fragmentManager, null)
            }
        } else {

            isProcessing = false

            setLoadingState(true)

            if (paymentInfo.isReserved) {
                startPaymentWithCancel(paymentInfo)
            } else {
                val planResponse = getPlanResponse
                if (planResponse != null) {
                    startPayment(planResponse.mToken, paymentInfo)
                }
            }
        }
    }


    /* --------------------------------------------------------------------------------------------- *
     * 表示ページ更新
     * --------------------------------------------------------------------------------------------- */

    fun loadPage(screenId: String?, isUpdate: Boolean) {

        // Pushes all screen data only for a newly created view whose HTML has loaded; otherwise it
        // does nothing. That is why both requestChargeGetPlan and onPageFinished call it.
        val webView = getWebView() ?: return

        if (isNewView && webView.isLoadedHtml()) {

            try {
                val lineHash = getCurrentLine()
                val response = getMainResponse()

                getWebView()?.putMainResponse(response, lineHash)

                getWebView()?.setGetPlan(getPlanResponse?.document.toString())

                getWebView()?.setKurikoshi(remainCapacity)

                // Reconciles the stored charge info with the current line before the screen is
                // updated.
                syncChargeInfo(lineHash)

                // 重複情報XMLをセットする
                val xmlPath = PreferenceUtil.getDuplicateVersionResponseXml(activity)
                getWebView()?.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, xmlPath)

                // A refresh (OP-UPDATE) skips the production and tutorial setup that the first
                // fill performs.
                if (!isUpdate) {
                    getWebView()?.putProduction()

                    getWebView()?.setTutorial(activity)
                }

                var callbackUrl: String? = null
                // Only the charge top and advanced setting screens get a callback URL; any other
                // screenId passes null.
                if (screenId == JsLinkWebView.WEB_PAGE.DATA_CHARGE_ADVANCED_SETTING.key) {

                    callbackUrl = "datacharge://charge_set"
                } else if (screenId == JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP.key) {

                    callbackUrl = "datacharge://charge"
                }

                getWebView()?.setAnalyticsFlag(true)

                getWebView()?.postScreenUpdate(activity, screenId, resolveText(callbackUrl))

            } catch (e: JSONException) {

                LogUtil.error("ChargeCapacityFragment", e.toString(), e.fillInStackTrace())

                showResultScreen(2, 2, null, this)
            }

            // Progress is hidden on both paths, including after a JSON error has shown the result
            // screen.
            getWebView()?.dispProgress2(false)
        }
    }

    override fun shouldShowSearch(): Boolean {
        return false
    }


    /* --------------------------------------------------------------------------------------------- *
     * android lifecycle
     * --------------------------------------------------------------------------------------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        LogUtil.debug("ChargeCapacityFragment", "onCreateView: savedInstanceState=$savedInstanceState")

        // Reuses the kept rootView only if its web view has already loaded HTML. In that case the
        // binding is rebound, the scheme is cleared and isNewView is set to false, so loadPage
        // will not push data again. Otherwise a new view is inflated and setupWebView starts a
        // fresh page load.
        if (rootView != null && FragmentJslinkwebBinding.bind(rootView!!).webView.isLoadedHtml()) {

            _binding = FragmentJslinkwebBinding.bind(rootView!!)

            scheme = null
            isNewView = false
            webView = binding.webView

        } else {

            _binding = FragmentJslinkwebBinding.inflate(inflater, container, false)

            isNewView = true
            rootView = binding.root
            webView = binding.webView

            setupWebView()
        }

        return rootView
    }

    /**
     * Reads and consumes the scheme argument, then picks a start path. A charge URL goes through
     * line selection, a returning retry skips the load, and anything else opens the advanced
     * setting or charge top screen.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        scheme = arguments?.getString(KEY_SCHEME)

        if (!TextUtils.isEmpty(scheme)) {

            // すぐにnullをいれる。このURLが一致するのは1回限り
            arguments?.putString(KEY_SCHEME, null)

            if (SchemeUtil.isChargeUrl(scheme)) {

                selectLineThenShow(scheme)
            } else if (isReturning) {

                isReturning = false
            } else {

                // デフォルトは、チャージ画面にする
                val screenId = if (SchemeUtil.isChargeSetUrl(scheme)) JsLinkWebView.WEB_PAGE.DATA_CHARGE_ADVANCED_SETTING else JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP

                openScreenOrQueue(screenId.key, false)
            }

        } else if (isReturning) {
            isReturning = false

        } else {
            openScreenOrQueue(JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP.key, false)
        }
    }

    /**
     * Drops the view references, but rootView stays so onCreateView can reattach it.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        webView = null
        _binding = null
    }

    /**
     * Saves the chosen line and reads the hash back. It records that line with its available data
     * as the previous line and capacity, then reloads the charge top for the new line.
     */
    override fun onLineSelected(line: String, scheme: String?) {
        if (activity == null || activity.isFinishing) return

        resetScroll()

        PreferenceUtil.setSelectedLineHash(activity, line)

        val newLineHash = PreferenceUtil.getSelectedLineHash(activity)

        PreferenceUtil.setPreviousLineAndCapacity(activity, newLineHash, getMainResponse().getAvailableData(line, false))

        openScreenOrQueue(JsLinkWebView.WEB_PAGE.DATA_CHARGE_TOP.key, false)

        setNavVisible(true)
    }


    /* --------------------------------------------------------------------------------------------- *
     * method
     * --------------------------------------------------------------------------------------------- */

    fun onGiftButton() {

        // Gift needs the vtkt cookie; without it, updateVisibility is called and nothing opens.
        // When offline, the call is stored under onGiftButton for retry.
        val vtktCookie = CookieUtils.getVtktCookie()

        if (TextUtils.isEmpty(vtktCookie)) {
            updateVisibility(false, false, true)
            return
        }

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "onGiftButton")

            showResultScreen(1, 1, extras, this)

            return
        }

        replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIFT, true)
    }

    /**
     * Unlike gift and give-me, there is no cookie check here; only connectivity is tested, and an
     * offline call is stored under onDataDiaryButton.
     */
    fun openDataDiary() {

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "onDataDiaryButton")

            showResultScreen(1, 1, extras, this)

            return
        }

        replaceFragmentType(MainActivity.FRAGMENT_TYPE.DATA_DIARY, true)
    }

    /**
     * Applies the same cookie and connectivity checks as onGiftButton, storing an offline call
     * under onGiveMeButton, then asks MainActivity for getOnedariTarget.
     */
    fun openGiveMe() {
        val vtktCookie = CookieUtils.getVtktCookie()

        if (TextUtils.isEmpty(vtktCookie)) {
            updateVisibility(false, false, true)
            return
        }

        if (!NetworkUtils.isConnected(activity)) {

            val extras = Bundle()
            extras.putString("EXTRA_FUNCTION_NAME", "onGiveMeButton")

            showResultScreen(1, 1, extras, this)

            return
        }

        (activity as MainActivity).getOnedariTarget()
    }

    /**
     * Action 2 finishes the activity, action 3 goes home, and action 1 replays the stored call
     * named by EXTRA_FUNCTION_NAME. isReturning is set synchronously, before the posted work, so
     * onActivityCreated can see it.
     */
    override fun onErrorAction(requestCode: Int, action: Int, extras: Bundle?) {

        if (action == 1) {
            isReturning = true
        }

        handler.post(Runnable {
            if (action == 2) {

                activity.finish()

            } else if (action == 3) {

                showHome()

            } else if (action == 1) {

                if (extras != null) {
                    when (extras.getString("EXTRA_FUNCTION_NAME")) {
                        "requestChargeGetPlanRequest" -> {
                            // Retry Logic
                            openScreenOrQueue(extras.getString("SCREEN_ID"), extras.getBoolean("IS_UPDATE"))
                        }
                        "cancelReservedDataCharge" ->
                            cancelReservedDataCharge()
                        "startPaymentWithCancel" -> {

                            val startPaymentWithCancelPaymentInfo = Gson().fromJson(extras.getString("PAYMENT_INFO"), JsLinkWebView.DataChargePaymentInfo::class.java)
                            startPaymentWithCancel(startPaymentWithCancelPaymentInfo)
                        }
                        "getChargeHistory" -> {

                            val chargeHistoryRequestJson = extras.getString("REQUEST_JSON")
                            val chargeHistoryPaymentInfo = Gson().fromJson(extras.getString("PAYMENT_INFO"), JsLinkWebView.DataChargePaymentInfo::class.java)

                            // Set again here because the retry enters loadChargeHistory directly
                            // and does not pass through handlePaymentRequest.
                            isProcessing = true

                            loadChargeHistory(chargeHistoryRequestJson, chargeHistoryPaymentInfo!!)
                        }
                        "startPayment" -> {

                            PreferenceUtil.getLastChargeInfo(activity)
                            val chargeInfoJsonString = PreferenceUtil.getLastChargeInfo(activity)

                            // Uses the last charge info saved by handlePaymentRequest and the
                            // cached plan token; with no saved info or no cached plan, nothing is
                            // sent.
                            if (chargeInfoJsonString != null && chargeInfoJsonString.length != 0) {
                                val startPaymentChargeInfo = Gson().fromJson(chargeInfoJsonString, JsLinkWebView.DataChargePaymentInfo::class.java)

                                val getPlanResp = getPlanResponse ?: return@Runnable

                                startPayment(getPlanResp.mToken, startPaymentChargeInfo)
                            }
                        }
                        "onDataDiaryButton" -> openDataDiary()
                        "onGiveMeButton" -> openGiveMe()
                        "onGiftButton" -> onGiftButton()
                    }
                }
            }

        })


    }

    /* --------------------------------------------------------------------------------------------- *
     * その他
     * --------------------------------------------------------------------------------------------- */

    override fun allowsSwipeBack(): Boolean {

        // While a request is in flight, this returns true without touching the web view. Otherwise
        // the key goes to the page through pushKey and true is returned; only when there is no web
        // view does the base class decide.
        if (isLoading) return true

        if (webView != null) {
            webView!!.pushKey()

            return true
        }

        return super.allowsSwipeBack()
    }


    /* --------------------------------------------------------------------------------------------- *
     * listener
     * --------------------------------------------------------------------------------------------- */

    override fun onMailRegistered(address: String, requestJson: String?) {

        // With the address now set, handlePaymentRequest runs the whole check again, and
        // startPaymentFlow goes on to payment.
        this.address = address

        handlePaymentRequest(requestJson)
    }

    /**
     * Dismisses the dialog only if it was ever created.
     */
    private fun dismissMailRegisterDialog() {
        if (mailRegisterDialog != null) {
            mailRegisterDialog!!.dismiss()
        }
    }

    override fun onSettingLinkClick() {

        replaceFragmentTypeAnimated(MainActivity.FRAGMENT_TYPE.SETTINGS_DATACHARGE, true, true)
    }

    override fun onUsageClick() {
        isTabSelected("https://www.carrier.example/mobile/service/usage/")
    }

    override fun onHomeButtonClick() {
        showHome()
    }

    override fun onClose() {
        showHome()
    }


    companion object {

        /**
         * Argument key for the scheme; onActivityCreated clears it after the first read so the
         * scheme applies only once.
         */
        private val KEY_SCHEME = "key_charge_scheme"

        /**
         * Builds the fragment with the scheme in its arguments; a null or empty scheme leads
         * onActivityCreated to open the charge top.
         */
        fun createWithScheme(scheme: String?): ChargeCapacityFragment {

            val fragment = ChargeCapacityFragment()

            val args = Bundle()
            args.putString(KEY_SCHEME, scheme)

            fragment.arguments = args

            return fragment
        }
    }
}
