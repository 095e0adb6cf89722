/*
 * Shows which push-notification settings were saved, using arguments packed by newInstance: two
 * booleans, vt12push and vt2push, and a SET_ALL_TYPE choice. onActivityCreated turns these into
 * on/off labels on textCapacityPercent5 and textCapacityPercent1. Both the home button and
 * swipe-back call showHome(). The binding exists from onCreateView until onDestroyView.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.datacharge.R
import com.lanretix.dezilla.activity.SettingPushFragment.SET_ALL_TYPE
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.databinding.FragmentSettingPushCompleteBinding

class SettingPushCompleteFragment : BaseFragment() {
    private var binding: FragmentSettingPushCompleteBinding? = null
    private val b: FragmentSettingPushCompleteBinding
        get() = binding!!

    override fun getTitleRes(): Int = R.string.setting_push_title

    override fun isDrawerEnabled() = false

    override fun isCartVisible() = true

    /**
     * Swipe-back is always allowed, and showHome() is called first as a side effect of this query.
     */
    override fun allowsSwipeBack(): Boolean {
        showHome()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated with attachToRoot false, so the returned root is attached by the
        // framework rather than here.
        binding = FragmentSettingPushCompleteBinding.inflate(inflater, container, false)
        FirebaseAnalyticsUtil.logEventNonInteractive("settingPushNotificationComplete", activity)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        LogUtil.log("SettingMailCompleteFragment", "onActivityCreated:arguments=$arguments")
        arguments?.let {
            // getBoolean returns false for a missing key, so an absent flag reads as off.
            val vt12push = it.getBoolean("vt12push")
            val vt2push = it.getBoolean("vt2push")
            // A null or absent setAllType falls to the else branch, which leaves both texts as the
            // layout defines them.
            val setAllType = it.getSerializable("setAllType") as SET_ALL_TYPE?

            when (setAllType) {
                // ANYTIME shows both lines as on, regardless of the two flags.
                SET_ALL_TYPE.ANYTIME -> {
                    b.textCapacityPercent5.setText(R.string.setting_mail_complete_on)
                    b.textCapacityPercent1.setText(R.string.setting_mail_complete_on)
                }
                // SEPARATE follows each flag on its own: vt12push true and vt2push false give on
                // for textCapacityPercent5 and off for textCapacityPercent1.
                SET_ALL_TYPE.SEPARATE -> {
                    b.textCapacityPercent5.setText(if (vt12push) R.string.setting_mail_complete_on else R.string.setting_mail_complete_off)
                    b.textCapacityPercent1.setText(if (vt2push) R.string.setting_mail_complete_on else R.string.setting_mail_complete_off)
                }
                // NOT_ALL shows both lines as off, ignoring the flags.
                SET_ALL_TYPE.NOT_ALL -> {
                    b.textCapacityPercent5.setText(R.string.setting_mail_complete_off)
                    b.textCapacityPercent1.setText(R.string.setting_mail_complete_off)
                }
                else -> Unit // Nop
            }
        }

        b.buttonHome.setOnClickListener { v -> handleHomeClick(v) }
    }

    private fun handleHomeClick(@Suppress("UNUSED_PARAMETER") v: View) {
        onClickHome()
    }

    private fun onClickHome() {
        showHome()
    }

    companion object {

        /**
         * setAllType may be null; it is stored as given, and the completion screen then leaves
         * both labels untouched.
         */
        fun newInstance(vt12push: Boolean, vt2push: Boolean, setAllType: SET_ALL_TYPE?): SettingPushCompleteFragment {
            val args = Bundle()
            args.putBoolean("vt12push", vt12push)
            args.putBoolean("vt2push", vt2push)
            args.putSerializable("setAllType", setAllType)

            val fragment = SettingPushCompleteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
