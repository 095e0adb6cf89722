/*
 * Shows an error screen with a fixed title, a message and one or two buttons, all driven by the
 * arguments Bundle that newInstance fills from a LOLaErrorUtil. onActivityCreated reads that
 * Bundle to set the text, sizes and button labels, and wires both buttons. A tap passes the stored
 * button type and API type to the host, MainActivity or AuthActivity, then pops the back stack at
 * once to remove this screen. Every read asserts that arguments is non-null, so the fragment must
 * be created through newInstance.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanretix.datacharge.R
import com.lanretix.dezilla.DezillaApplication
import com.lanretix.dezilla.common.LOLaErrorUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.databinding.FragmentLolaErrorBinding

/**
 * LOLaのエラー画面を表示するフラグメント.
 */
class LolaErrorFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; getBinding is valid only between the two.
     */
    private var binding: FragmentLolaErrorBinding? = null

    /**
     * [FragmentLolaErrorBinding]を取得
     *
     * @return [FragmentLolaErrorBinding]
     */
    private fun getBinding(): FragmentLolaErrorBinding {
        return binding!!
    }

    /**
     * ボタン種別からラベルの文字列リソースを取得.
     */
    private fun getButtonLabelRes(buttonType: Int): Int {
        // 1 maps to the retry label, and 2 or 4 to the finish-app label. Every other type returns
        // 0.
        return when (buttonType) {
            1 -> R.string.error_button_retry
            2,
            4 -> R.string.error_button_app_finish
            else -> 0
        }
    }

    /** {@inheritDoc}  */
    override fun allowsSwipeBack(): Boolean {
        return true
    }

    /** {@inheritDoc}  */
    override public fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        clearTitle()

        // The message is whatever newInstance stored and may be null.
        val message = arguments!!.getString(EXTRA_MESSAGE)

        //文字サイズ取得
        val titleTs = DezillaApplication.scaleSp(18)
        val bodyTs = DezillaApplication.scaleSp(12)
        val paddingBody = DezillaApplication.scaleWidth(15)
        val lineHeight = DezillaApplication.scaleWidth(3)

        //文字列セット
        val title = getString(R.string.error_title_lola)

        getBinding().titleText.text = title
        getBinding().titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTs.toFloat())
        getBinding().messageText.text = message
        getBinding().messageText.setPadding(0, paddingBody, 0, 0)
        getBinding().messageText.setLineSpacing(lineHeight.toFloat(), 1f)
        getBinding().messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTs.toFloat())

        //文字セット＆スケーリング
        val labelRes1 = getButtonLabelRes(arguments!!.getInt(EXTRA_BUTTON_TYPE_1))
        // The same padding and text size are used for both buttons.
        val top = DezillaApplication.scaleWidth(10)
        val bottom = DezillaApplication.scaleWidth(10)
        val side = DezillaApplication.scaleWidth(30)
        val buttonSize = DezillaApplication.scaleSp(9)
        getBinding().buttonOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize.toFloat())
        getBinding().buttonOne.setText(labelRes1)
        getBinding().buttonOne.setPadding(side, top, side, bottom)


        //2ボタン設定（あれば）
        val buttonType2 = arguments!!.getInt(EXTRA_BUTTON_TYPE_2)
        // A second-button type of 0 means no second button. Only a non-zero type makes it visible;
        // otherwise it keeps its visibility from the layout.
        if (buttonType2 != 0) {
            val labelRes2 = getButtonLabelRes(buttonType2)
            getBinding().buttonTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize.toFloat())
            getBinding().buttonTwo.setText(labelRes2)
            getBinding().buttonTwo.setPadding(side, top, side, bottom)
            getBinding().buttonTwo.visibility = View.VISIBLE
        }

        //画像スケーリング
        setViewSize(getBinding().errorImage, 120, 195)
        setViewMargins(getBinding().errorImage, 30, 30, 30, 30)


        val bindView = getBinding()
        // Listeners are attached to both buttons, even when the second one is not shown.
        bindView.buttonOne.setOnClickListener { v: View -> this.onButton1Tapped(v) }
        bindView.buttonTwo.setOnClickListener { v: View -> this.onButton2Tapped(v) }
    }

    /**
     * ボタン１がタップされたときの処理.
     *
     * @param v
     */
    private fun onButton1Tapped(v: View) {
        onButton1()
    }

    /** {@inheritDoc}  */
    override public fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log(TAG, "onCreateView: savedInstanceState=" + savedInstanceState)
        binding = FragmentLolaErrorBinding.inflate(inflater, container, false)
        return getBinding().root

    }

    /**
     * ボタン２がタップされたときの処理.
     *
     * @param v
     */
    private fun onButton2Tapped(v: View) {
        onButton2()
    }

    /**
     * 1つ目のボタンをタップした時.
     */
    fun onButton1() {
        // Both hosts receive the button type first and the API type second. Any other host
        // activity gets no call, but the screen is still popped.
        if (activity is MainActivity) {
            val apiType = arguments!!.getInt(EXTRA_API_TYPE)
            val buttonType1 = arguments!!.getInt(EXTRA_BUTTON_TYPE_1)
            (activity as MainActivity).handleErrorAction(buttonType1, apiType)
        } else if (activity is AuthActivity) {
            val apiType = arguments!!.getInt(EXTRA_API_TYPE)
            val buttonType1 = arguments!!.getInt(EXTRA_BUTTON_TYPE_1)
            (activity as AuthActivity).onErrorAction(buttonType1, apiType)
        }

        //遷移後に消す
        if (fragmentManager != null) {
            // The pop runs after the host has handled the action, which shows the screen
            // underneath again.
            fragmentManager!!.popBackStackImmediate()
        }
    }

    /**
     * 2つ目のボタンをタップした時.
     */
    fun onButton2() {
        // Same flow as onButton1, using the second button's type.
        if (activity is MainActivity) {
            val apiType = arguments!!.getInt(EXTRA_API_TYPE)
            val buttonType2 = arguments!!.getInt(EXTRA_BUTTON_TYPE_2)
            (activity as MainActivity).handleErrorAction(buttonType2, apiType)
        } else if (activity is AuthActivity) {
            val apiType = arguments!!.getInt(EXTRA_API_TYPE)
            val buttonType2 = arguments!!.getInt(EXTRA_BUTTON_TYPE_2)
            (activity as AuthActivity).onErrorAction(buttonType2, apiType)
        }

        //遷移後に消す
        if (fragmentManager != null) {
            fragmentManager!!.popBackStackImmediate()
        }
    }


    /**
     * {@inheritDoc}
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps no reference to the destroyed view.
        binding = null
    }

    companion object {
        private const val TAG = "LolaErrorFragment"

        /**
         * Keys for the arguments Bundle. Only newInstance writes them; onActivityCreated and the
         * button handlers read them.
         */
        private const val EXTRA_API_TYPE = "extra_api_type"
        private const val EXTRA_BUTTON_TYPE_1 = "extra_button_type_1"
        private const val EXTRA_BUTTON_TYPE_2 = "extra_button_type_2"
        private const val EXTRA_MESSAGE = "extra_message"

        /**
         * インスタンス生成.
         *
         * @param lolaErrorUtil
         * @param apiType
         * @return
         */
        @JvmStatic
        fun newInstance(lolaErrorUtil: LOLaErrorUtil, apiType: Int): LolaErrorFragment {
            val fragment = LolaErrorFragment()

            val b = Bundle()
            b.putInt(EXTRA_API_TYPE, apiType)
            // displayType becomes the first button's type and actionType the second's. An
            // actionType of 0 therefore gives a single-button screen.
            b.putInt(EXTRA_BUTTON_TYPE_1, lolaErrorUtil.displayType)
            b.putInt(EXTRA_BUTTON_TYPE_2, lolaErrorUtil.actionType)
            b.putString(EXTRA_MESSAGE, lolaErrorUtil.message)

            fragment.arguments = b

            return fragment
        }
    }
}
