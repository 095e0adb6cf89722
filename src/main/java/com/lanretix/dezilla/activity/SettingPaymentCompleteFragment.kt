/*
 * Shows the result of saving the usage-charge limit. In onActivityCreated it reads the saved
 * enabled flag and maximum amount from PreferenceUtil and fills in the on/off label and the amount
 * text. The home button and swipe-back both call showHome(). The view binding exists only between
 * onCreateView and onDestroyView, and onActivityCreated relies on it having been set.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentSettingPaymentCompleteBinding
import java.util.Locale

class SettingPaymentCompleteFragment : BaseFragment() {
    private var binding: FragmentSettingPaymentCompleteBinding? = null
    private val b: FragmentSettingPaymentCompleteBinding
        get() = binding!!

    override fun getTitleRes(): Int = R.string.setting_payment_title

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
        // Without a container, no view or binding is created and null is returned.
        if (container == null) return null
        binding = FragmentSettingPaymentCompleteBinding.inflate(inflater, container, false)
        FirebaseAnalyticsUtil.logEventNonInteractive("settingChargeAmountLimitComplete", activity)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (PreferenceUtil.getDataChargeSettingFlag(activity)) {
            b.datachargeToggleButton.setText(R.string.setting_payment_complete_on)

            val maxPayment = PreferenceUtil.getMaxDataChargePayment(activity)
            // Locale.JAPAN with %,d inserts comma grouping, so 15000 becomes "15,000" before the
            // unit string is appended.
            val paymentString = String.format(Locale.JAPAN, "%,d", maxPayment)
            b.datachargePaymentText.text = paymentString + getString(R.string.setting_payment_unit)
        } else {
            // When the limit is off, the saved amount is not read and a placeholder string is
            // shown in its place.
            b.datachargeToggleButton.setText(R.string.setting_payment_complete_off)
            b.datachargePaymentText.setText(R.string.setting_payment_complete_hyphen)
        }

        b.buttonHome.setOnClickListener { showHome() }
    }

    companion object
}
