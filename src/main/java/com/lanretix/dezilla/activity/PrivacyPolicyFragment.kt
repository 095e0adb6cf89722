/*
 * Shows the app policy in a web view and, in the consent mode set by the abst argument, Yes and No
 * buttons with a message. onActivityCreated scales the text and sizes the views, then keeps Yes
 * disabled until the user scrolls near the end. Yes is also enabled when the page turns out to be
 * too short to scroll. The page comes from a bundled asset in consent mode, from
 * CommonConstant.appPolicyUrl when online, and from another bundled asset when offline. Links are
 * handed to isTabSelected, and the buttons lead to the terms screen, a visibility update, or
 * logout.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanretix.dezilla.DezillaApplication
import com.lanretix.dezilla.common.CommonConstant
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentPrivacyPolicyBinding
import com.lanretix.dezilla.view.ScrollWebView

/**
 * アプリポリシー同意画面を表示する
 */
class PrivacyPolicyFragment : BaseFragment() {

    private var _binding: FragmentPrivacyPolicyBinding? = null
    /**
     * Non-null only while the view exists; the delayed callback below checks _binding before
     * touching it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=$savedInstanceState")

        _binding = FragmentPrivacyPolicyBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both sizes come from scaleSp(17), so the title and the buttons always match.
        val titleSpSize = DezillaApplication.scaleSp(17).toFloat()
        val buttonSpSize = DezillaApplication.scaleSp(17).toFloat()

        binding.imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSpSize)
        binding.buttonYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSpSize)
        binding.buttonNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSpSize)

        setViewMargins(binding.imageTitle, 0, 20, 0, 20)
        setViewSize(binding.buttonYes, 280, 80)
        setViewSize(binding.buttonNo, 280, 80)

        // Reads the flag newInstance stores. A fragment created without arguments throws here.
        val abst = arguments!!.getBoolean(PARAM_KEY_ABST)

        val webView: ScrollWebView = binding.webView
        webView.setOnScrollChangedCallback { x, y ->
            val scale = resources.displayMetrics.density
            val scrollY = webView.scrollY + webView.height
            val scroll = scrollY.toDouble() / (webView.contentHeight * scale)

            LogUtil.debug(TAG, "scroll = $scroll")

            // スクロールが95%以上になったら同意ボタンを有効にする
            if (scroll >= 0.95) {
                // Nothing in this callback disables the button again, so once the threshold is
                // reached it stays enabled.
                binding.buttonYes.isEnabled = true
            }
        }

        // Disabled before the page loads, so agreeing requires reading to the end.
        binding.buttonYes.isEnabled = false

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // The check runs on the main thread 300 ms after loading finishes. By then the
                // fragment may be gone, hence the guard inside.
                Handler(Looper.getMainLooper()).postDelayed({
                    LogUtil.debug(TAG, "onPageFinished : postDelayed")

                    val activity = this@PrivacyPolicyFragment.activity

                    // スクロールバーの動作状態をチェック
                    if (activity != null && !activity.isFinishing && _binding != null) {
                        // canScrollVertically(1) is false when the content fits the view;
                        // scrolling could then never reach the 95% rule, so the button is enabled
                        // here instead.
                        val canScroll = binding.webView.canScrollVertically(1)
                        if (!canScroll) {
                            // スクロールできない場合はボタン無効状態を解除
                            LogUtil.debug(TAG, "onPageFinished : cannot scroll vertically")

                            binding.buttonYes.isEnabled = true
                        }
                    }
                }, 300)
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String) {
                // Only logs the host and realm; the request is then left to the default
                // WebViewClient handling.
                LogUtil.i(TAG, "onReceivedHttpAuthRequest: host=$host, realm=$realm")

                val serviceId = DezillaApplication.getServiceId()
                val servicePwd = DezillaApplication.getServiceKey()

                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation is handed to isTabSelected, and returning true keeps the web
                // view from loading it itself.
                isTabSelected(url)
                return true
            }
        }

        val appPolicyUrl: String
        // Consent mode always uses the bundled abridged page, whatever the connection state.
        if (abst) {
            appPolicyUrl = "file:///android_asset/app-policy-abst-dejiraapp-android-1.2.html"
        } else if (NetworkUtils.isConnected(activity)) {
            appPolicyUrl = CommonConstant.appPolicyUrl
        } else {
            appPolicyUrl = "file:///android_asset/app-policy-dejiraapp-android-1.2.html"
        }
        binding.webView.loadUrl(appPolicyUrl)
        val ws = binding.webView.settings
        ws.textSize = WebSettings.TextSize.NORMAL

        val textSize = DezillaApplication.scaleSp(11).toFloat()
        binding.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

        // Outside consent mode the buttons and message are gone, so the screen is read-only.
        binding.layoutButtons.visibility = if (abst) View.VISIBLE else View.GONE
        binding.message.visibility = if (abst) View.VISIBLE else View.GONE
        binding.buttonYes.setOnClickListener { onYesButton() }
        binding.buttonNo.setOnClickListener { onNoButton() }
    }

    override fun isDrawerEnabled(): Boolean {
        return false
    }

    override fun isHeaderHidden(): Boolean {
        // Closes the side bar as a side effect each time the header state is asked for.
        closeSideBar()

        return true
    }

    override fun isCartVisible(): Boolean {
        // The cart is shown only when not in consent mode.
        val abst = arguments!!.getBoolean(PARAM_KEY_ABST)

        return !abst
    }

    /**
     * 同意しないボタンをクリックした時の処理
     */
    private fun onNoButton() {
        // Declining switches to the logout screen.
        replaceFragmentType(MainActivity.FRAGMENT_TYPE.LOGOUT, false)
    }

    /**
     * 同意ボタンをクリックした時の処理
     */
    private fun onYesButton() {
        // After the reset, the terms screen follows only while the stored terms display version is
        // unset; otherwise the visibility is updated in place.
        PreferenceUtil.resetExternalSendingDispVersion(activity)
        if (PreferenceUtil.isTosDispVersionLater15Unset(activity)) {
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.TERMS, false)
        } else {
            updateVisibility(true, false, false)
        }
    }

    companion object {
        private const val TAG = "PrivacyPolicyFragment"

        /**
         * The argument is kept in the fragment's Bundle under this key, so it survives
         * re-creation.
         */
        private const val PARAM_KEY_ABST = "EXTRA_SHOW_BUTTON"

        /**
         * PrivacyPolicyFragmentのインスタンスを取得する
         *
         * @param abst 同意ボタンを表示するかどうか
         * @return PrivacyPolicyFragmentのインスタンス
         */
        fun newInstance(abst: Boolean): PrivacyPolicyFragment {
            // The only shown way to set the argument that onActivityCreated and isCartVisible
            // read.
            val instance = PrivacyPolicyFragment()

            val args = Bundle()
            args.putBoolean(PARAM_KEY_ABST, abst)
            instance.arguments = args

            return instance
        }
    }
}
