/*
 * Lets the user turn the usage-charge limit on or off and choose a maximum amount with three digit
 * pickers. It then saves the choice through PreferenceUtil and pushes
 * SettingPaymentCompleteFragment. onActivityCreated seeds the toggle and pickers from the saved
 * preferences. initPaymentToggle attaches the listener that swaps the picker container with
 * paymentSetInput, and onClickChangeSetting rebuilds the amount from the picker digits.
 * onDestroyView nulls the binding while rootView keeps the inflated view, so a later onCreateView
 * rebinds that same view instead of inflating a new one.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentSettingPaymentBinding

class SettingPaymentFragment : BaseFragment() {
    private var binding: FragmentSettingPaymentBinding? = null
    private val b: FragmentSettingPaymentBinding
        get() = binding!!

    private var rootView: View? = null
    private var exitAllowed = false
    override fun getTitleRes(): Int = R.string.setting_payment_title

    override fun isToolbarVisible() = false

    override fun isDrawerEnabled() = false

    override fun isCartVisible() = true

    override fun allowsSwipeBack(): Boolean {
        if (exitAllowed) {
            return true
        }
        return super.allowsSwipeBack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) return null
        // Reuses the view kept from an earlier onCreateView, and only the binding object is
        // rebuilt around it, so the widgets keep their current state.
        if (rootView != null) {
            binding = FragmentSettingPaymentBinding.bind(rootView!!)
        } else {
            binding = FragmentSettingPaymentBinding.inflate(inflater, container, false)
            rootView = b.root
        }
        FirebaseAnalyticsUtil.logEventNonInteractive("settingChargeAmountLimit", activity)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This value is set before initPaymentToggle attaches its listener, so on a freshly
        // inflated view the seeding does not trigger onCheckedChanged.
        b.datachargeToggleButton.isChecked = PreferenceUtil.getDataChargeSettingFlag(activity)

        b.buttonChangeSetting.setOnClickListener { v -> handleChangeClick(v) }
        b.buttonCancel.setOnClickListener { v -> handleCancelClick(v) }

        initPaymentToggle()
        setupAmountPickers()
    }

    /**
     * 金額ピッカーの初期化
     */
    private fun setupAmountPickers() {
        val maxPayment = PreferenceUtil.getMaxDataChargePayment(activity)

        // Each picker holds one digit of the saved amount: for 123000 the pickers get 1, 2 and 3.
        // Together they cover 0 to 999,000 in steps of 1000, and digits below the thousands are
        // not shown.
        val maxPaymentNumber1 = maxPayment / 100000 % 10
        b.datachargeTogglePicker.maxValue = 9
        b.datachargeTogglePicker.minValue = 0
        b.datachargeTogglePicker.value = maxPaymentNumber1
        // Blocking descendant focus keeps the picker's text field from taking focus, so digits are
        // changed by scrolling rather than typing.
        b.datachargeTogglePicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        val maxPaymentNumber2 = maxPayment / 10000 % 10
        b.numberPickerTwo.maxValue = 9
        b.numberPickerTwo.minValue = 0
        b.numberPickerTwo.value = maxPaymentNumber2
        b.numberPickerTwo.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        val maxPaymentNumber3 = maxPayment / 1000 % 10
        b.numberPickerThree.maxValue = 9
        b.numberPickerThree.minValue = 0
        b.numberPickerThree.value = maxPaymentNumber3
        b.numberPickerThree.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * 利用料金上限有効無効切り替えボタンの初期化
     */
    private fun initPaymentToggle() {
        // ボタン状態を保存済みフラグの状態と一致させる
        val option = PreferenceUtil.getDataChargeSettingFlag(activity)
        b.datachargeToggleButton.isChecked = option

        // ボタンの状態によって表示を分ける
        if (b.datachargeToggleButton.isChecked) {
            // When the limit is enabled, the digit pickers are shown; when it is disabled,
            // paymentSetInput takes their place.
            b.numberPickerContainer.visibility = View.VISIBLE
            b.paymentSetInput.visibility = View.GONE
        } else {
            b.numberPickerContainer.visibility = View.GONE
            b.paymentSetInput.visibility = View.VISIBLE
        }

        // トグルボタンのクリックリスナ
        b.datachargeToggleButton.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChanged(buttonView, isChecked) }
    }

    /**
     * チェック状態の変更時に発火するメソッド
     *
     * @param buttonView :変更のあったCompoundButton
     * @param isChecked  :CompoundButtonのチェック状態
     */
    private fun onCheckedChanged(@Suppress("UNUSED_PARAMETER") buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            b.numberPickerContainer.visibility = View.VISIBLE
            b.paymentSetInput.visibility = View.GONE
        } else {
            b.numberPickerContainer.visibility = View.GONE
            b.paymentSetInput.visibility = View.VISIBLE
        }
        // Any zero-amount warning from an earlier save attempt is hidden whenever the toggle
        // changes.
        b.warningText.visibility = View.GONE
    }

    private fun handleCancelClick(@Suppress("UNUSED_PARAMETER") v: View) {
        onClickCancel()
    }

    private fun handleChangeClick(@Suppress("UNUSED_PARAMETER") v: View) {
        onClickChangeSetting()
    }

    private fun onClickCancel() {
        // Cancel saves nothing and only calls closeSideBar().
        closeSideBar()
    }

    private fun onClickChangeSetting() {
        val usageOption = b.datachargeToggleButton.isChecked
        // Rebuilds the amount from the three digits, so pickers 0, 5, 0 give 50000; the result is
        // always a multiple of 1000.
        val maxPayment = b.datachargeTogglePicker.value * 100000 + b.numberPickerTwo.value * 10000 + b.numberPickerThree.value * 1000

        // An enabled limit of 0 shows the warning and stays on this screen without saving
        // anything.
        if (usageOption && maxPayment == 0) {
            // 利用料金上限設定が有効で上限金額が0円の場合エラーを表示
            b.warningText.visibility = View.VISIBLE
        } else {
            // Once past the check above, an enabled toggle always has a nonzero amount, so the
            // else branch runs only when the limit is disabled.
            if (b.datachargeToggleButton.isChecked && maxPayment != 0) {
                // 利用料金上限設定を上限金額と共に保存
                PreferenceUtil.setDataChargeSettingFlag(activity, usageOption)
                // The amount is stored only in the enabled case; disabling keeps whatever amount
                // was saved before.
                PreferenceUtil.setMaxDataChargePayment(activity, maxPayment)
                // The max-setting flag is written as true in both save branches, whatever the
                // toggle state.
                PreferenceUtil.setMaxDataChargeSettingFlag(activity, true)

                // 完了画面へ遷移
                pushFragmentAnimated(SettingPaymentCompleteFragment(), true, false)
            } else {
                // 利用料金上限設定を無効で保存
                PreferenceUtil.setDataChargeSettingFlag(activity, usageOption)
                PreferenceUtil.setMaxDataChargeSettingFlag(activity, true)

                // 完了画面へ遷移
                pushFragmentAnimated(SettingPaymentCompleteFragment(), true, false)
            }
        }
    }
}
