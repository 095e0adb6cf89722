/*
 * Shows an about-app menu where each row either opens a fixed web address through isTabSelected or
 * switches to an in-app screen through replaceFragmentType, and logs one analytics event per tap.
 * The view binding lives only between onCreateView and onDestroyView, and every use goes through
 * requireBinding. onCreateView inflates the layout, onViewCreated wires the click listeners, and
 * onActivityCreated then hides the EULA row when PreferenceUtil.getLogin2 returns false.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentAboutAppBinding

class AboutAppFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views while it
     * has no view.
     */
    private var binding: FragmentAboutAppBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so listeners
     * and lifecycle code must only run in that window.
     */
    private val requireBinding get() = binding!!

    override fun isCartVisible() = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtil.debug("AboutAppFragment", "onCreateView: savedInstanceState=$savedInstanceState")
        binding = FragmentAboutAppBinding.inflate(inflater, container, false)
        // Non-interactive event, sent on every view creation, including when the view is rebuilt
        // after coming back from the back stack.
        FirebaseAnalyticsUtil.logEventNonInteractive("aboutDezillaApp", activity)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 条件を満たさない場合は EULA 欄を非表示にする
        if (!PreferenceUtil.getLogin2(activity.applicationContext)) {
            requireBinding.aboutAppEulaLayout.visibility = View.GONE
        }
    }

    /**
     * with(requireBinding) exposes the layout's views by ID, and each listener pairs one
     * navigation call with one analytics event.
     */
    private fun setupClickListeners() = with(requireBinding) {
        // Dejiraについて
        aboutAppService.setOnClickListener {
            isTabSelected("https://www.carrier.example/mobile/service/smartphone/life-support/app/")
            FirebaseAnalyticsUtil.logEvent("aboutDezillaClick", activity)
        }

        // よくある質問
        aboutAppQa.setOnClickListener {
            // The search keyword is written as Unicode escapes inside the query string and is
            // passed unchanged.
            isTabSelected("https://www.carrier.example/support/faq/keyword-search/?word=\u30c7\u30b8\u30e9&env=carrier&temp=faq")
            FirebaseAnalyticsUtil.logEvent("faqClick", activity)
        }

        // お問い合わせ
        aboutAppInquiry.setOnClickListener {
            isTabSelected("https://www.carrier.example/support/inquiry/")
            FirebaseAnalyticsUtil.logEvent("forInquiriesClick", activity)
        }

        // Dejiraサービス利用規約
        aboutAppEula.setOnClickListener {
            // Can only fire when onActivityCreated has left the EULA layout visible.
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.TERMS, true)
            FirebaseAnalyticsUtil.logEvent("termOfServiceClick", activity)
        }

        // プライバシーポリシー
        aboutAppPrivacyPolicy.setOnClickListener {
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.PRIVACY_POLICY, true)
            FirebaseAnalyticsUtil.logEvent("privacyPolicyClick", activity)
        }

        //ウェブアクセシビリティ
        aboutAppWebAccessibility.setOnClickListener {
            isTabSelected("https://www.corporate.example/corporate/sustainability/society/accessibility/webaccessibility/")
            FirebaseAnalyticsUtil.logEvent("webAccessibilityInitiativesClick", activity)
        }

        // バージョン情報
        aboutAppVersionInfo.setOnClickListener {
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.VERSION_INFO, true)
            FirebaseAnalyticsUtil.logEvent("versionInfoClick", activity)
        }
    }

    companion object
}
