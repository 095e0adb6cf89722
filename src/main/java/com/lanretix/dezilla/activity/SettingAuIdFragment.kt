/*
 * Settings screen with three actions: a help page on termination, the ID site reached through a
 * login URL, and logout through MainActivity's dialog. Each action logs an analytics event after
 * acting, and the logout row is hidden when the stored login state is false.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentSettingAuIdBinding

/**
 * auIdに関連した設定画面を表示する
 */
class SettingAuIdFragment : BaseFragment() {

    private var _binding: FragmentSettingAuIdBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=$savedInstanceState")

        _binding = FragmentSettingAuIdBinding.inflate(inflater, container, false)
        FirebaseAnalyticsUtil.logEventNonInteractive("settingAuid", activity)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val app = activity!!.applicationContext
        val loginStatus = PreferenceUtil.getLogin2(app)

        // Only an explicit false hides the logout row; any other value leaves it visible.
        if (loginStatus == false) {
            binding.settingAuIdLogout.visibility = View.GONE
        }

        // The three rows call the private methods below, each of which logs its own analytics
        // event.
        binding.settingAuIdTerminate.setOnClickListener { openTerminateHelp() }
        binding.settingAuIdChange.setOnClickListener { openAuIdSite() }
        binding.settingAuIdLogout.setOnClickListener { logoutAuId() }
    }

    override fun isCartVisible(): Boolean {
        return true
    }

    private fun openAuIdSite() {
        // ログイン画面を経由してauIdサイトを開く
        val openIdUrl = "https://connect.portal.example/net/vwc/cca_lg_eu_nets/login?svc=charge&targeturl=https%3A%2F%2Fid.portal.example%2Fid%2Fuserinfo%2Findex.html"

        isTabSelected(openIdUrl)
        FirebaseAnalyticsUtil.logEvent("settingAuidInfo", activity)
    }

    private fun logoutAuId() {
        (activity as MainActivity).showLogoutDialog()
        FirebaseAnalyticsUtil.logEvent("logoutAuid", activity)
    }

    private fun openTerminateHelp() {
        // Passed to isTabSelected like the other links on this screen.
        val ret = "https://id.portal.example/id/pc/help/setting/9.html"

        isTabSelected(ret)
        FirebaseAnalyticsUtil.logEvent("terminateAuid", activity)
    }

    companion object {
        private const val TAG = "SettingAuIdFragment"
    }
}
