/*
 * Shows a data-charge completion page inside a JsLinkWebView and feeds it the last saved charge
 * settings. onCreateView inflates once and afterwards rebinds the kept root view, then
 * setupWebView registers a JavaScript bridge and a WebViewClient and loads the page. Button taps
 * from the page arrive as comma-separated commands, are posted to the main-looper handler, and
 * then dismiss a tutorial, close the sidebar or go home. When the page finishes loading, the saved
 * charge info from PreferenceUtil is turned into a JSONObject and pushed into the page with the
 * main response and current line. A JSONException sends the user to the result screen.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentJslinkwebBinding
import com.lanretix.dezilla.http.file.WebPage
import com.lanretix.dezilla.view.JsLinkWebView
import org.json.JSONException
import org.json.JSONObject

class ChargeCapacityCompleteFragment : BaseFragment() {
    private var binding: FragmentJslinkwebBinding? = null
    private val requireBinding get() = binding!!
    /**
     * Not cleared in onDestroyView, unlike binding, so a fragment that comes back reattaches the
     * same view tree and WebView.
     */
    private var rootView: View? = null
    /**
     * Bridge commands are posted here, so they run on the main thread whatever thread onButtonTap
     * is called on.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Puts the date, which may be null, into the arguments under "key_date".
        fun createWithScheme(date: String?): ChargeCapacityCompleteFragment {
            return ChargeCapacityCompleteFragment().apply {
                arguments = Bundle().apply {
                    putString("key_date", date)
                }
            }
        }
    }

    override fun getTitleRes(): Int {
        return R.string.date_chage_title
    }

    override fun shouldShowSearch() = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        LogUtil.debug("ChargeCapacityCompleteFragment", "onCreateView: savedInstanceState=$savedInstanceState")
        // 画面描画前の初期化
        if (rootView == null) {
            binding = FragmentJslinkwebBinding.inflate(inflater, container, false)
            rootView = requireBinding.root
        } else {
            // 作成済みのビューを再利用する
            binding = FragmentJslinkwebBinding.bind(rootView!!)
        }
        setupWebView()
        return rootView
    }

    private fun setupWebView() {
        if (binding == null) {
            return
        }
        requireBinding.webView.initWebView(object : JsLinkWebView.JsInterFace.JsFunction {
            override fun onButtonTap(buttonId: String?) {
                // Null or empty IDs are dropped before posting.
                if (!buttonId.isNullOrEmpty()) {
                    handler.post { handleJsCommand(buttonId, this@ChargeCapacityCompleteFragment) }
                }
            }

            private fun handleJsCommand(msg: String, fragment: ChargeCapacityCompleteFragment) {
                // For example "OP-SCREEN,X" splits into ["OP-SCREEN", "X"]. A message with no
                // comma gives one element, and an unknown command does nothing.
                val args = msg.split(",")
                val cmd = args[0]
                when (cmd) {
                    "OP-TUTORIAL" -> {
                        if(args.size >= 2) {
                            // The first tutorial key whose screenId equals args[1] is dismissed
                            // and the loop returns. With no match or no second field, nothing
                            // happens.
                            for (key in PreferenceUtil.KEY_TUTORIAL.entries.toTypedArray()) {
                                if (key.screenId == args[1]) {
                                    PreferenceUtil.dismissTutorial(fragment.activity, key)
                                    return
                                }
                            }
                        }
                    }
                    "OP-CLOSE" -> {
                        closeSideBar()
                    }
                    "OP-SCREEN" -> {
                        // Only the APP_TOP key leads to showHome; other screen keys are ignored.
                        if (args.size >= 2 && args[1] == JsLinkWebView.WEB_PAGE.APP_TOP.key) {
                            showHome()
                        }
                    }
                }
            }

            override fun onPayment(paymentScreenId: String?) {
                // Nop
            }

            override fun onContentsView(buttonId: String) {
                // Nop
            }
        }, false)
        // Set before loadUrl, so the page's finish goes through this handler.
        requireBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtil.debug("ChargeCapacityCompleteFragment", "ChargeCapacityCompleteFragment#onPageFinished url=$url")
                // The view may have been destroyed while the page was still loading.
                if (binding == null) {
                    return
                }
                try {
                    // 保存済みのチャージ情報からチャージ設定を取得
                    val paymentInfoJson = PreferenceUtil.getLastChargeInfo(activity)
                    // Missing or empty saved info sends a null object. Otherwise Gson parses the
                    // DataChargePaymentInfo and re-serializes only chargeSetting for org.json. A
                    // null chargeSetting serializes to "null", and JSONObject then throws
                    // JSONException.
                    val jsonObj = if (paymentInfoJson.isNullOrEmpty()) {
                        null
                    } else {
                        val paymentInfo = Gson().fromJson(
                            paymentInfoJson, JsLinkWebView.DataChargePaymentInfo::class.java
                        )
                        JSONObject(Gson().toJson(paymentInfo.chargeSetting))
                    }
                    // 画面 ID がある場合のみ WebView にデータを渡す
                    val currentScreenId = getCurrentScreenId()
                    // With no screen ID nothing is pushed, and dispProgress2(false) is not called.
                    if (!currentScreenId.isNullOrEmpty()) {
                        // The data is stored before updateScreen2, so the page is updated with the
                        // values already in place.
                        requireBinding.webView.setLoadedHtml(true)
                        requireBinding.webView.putMainResponse(mainResponse, getCurrentLine())
                        requireBinding.webView.putJsonObject(JsLinkWebView.KEY_NAME.CHARGE_COMPLETE.key, jsonObj)
                        requireBinding.webView.putProduction()
                        requireBinding.webView.updateScreen2(activity, JsLinkWebView.WEB_PAGE.DATA_CHARGE_COMPLETE.key)
                        requireBinding.webView.dispProgress2(false)
                    }
                } catch (e: JSONException) {
                    // Shows the result screen with these fixed arguments, then logs the exception.
                    showResultScreen(2, 2, null, this@ChargeCapacityCompleteFragment)
                    LogUtil.error("ChargeCapacityCompleteFragment", e.toString(), e.fillInStackTrace())
                }
            }
        }
        // The address comes from WebPage for DATA_CHARGE_COMPLETE, so a reused view reloads the
        // page as well.
        val url = WebPage.getWebPageUrl(activity, JsLinkWebView.WEB_PAGE.DATA_CHARGE_COMPLETE)
        requireBinding.webView.loadUrl(url)
    }

    override fun allowsSwipeBack(): Boolean {
        if (binding != null) {
            // With a live view, the back swipe goes to the page through pushKey and is reported as
            // handled; otherwise the base class decides.
            requireBinding.webView.pushKey()
            return true
        } else {
            return super.allowsSwipeBack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is dropped; rootView is kept so onCreateView can reuse it.
        binding = null
    }
}
