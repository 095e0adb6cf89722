/*
 * Loads the user's current notice settings with a CPS request, shows them as one of three modes
 * (always on, always off or separate), and sends a changed setting when the change button is
 * tapped. onActivityCreated either fetches the settings or, after a retry from an error screen
 * with isSet true, resends the update. The fetch result is stored in noticeResponse and classified
 * by getSetAllType to pick the layout. Mode buttons then update setAllType and the toggles.
 * onClickChangeSetting copies the fetched fields into a SetEMailNoticeRequest, sets only the two
 * push flags from the screen, and shows a completion fragment on success. The loading flag blocks
 * a second update while a request is pending, and both result handlers clear it.
 */
package com.lanretix.dezilla.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentSettingPushBinding
import com.lanretix.dezilla.dialog.HelpDialogFragment
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.cps.CpsErrorResponse
import com.lanretix.dezilla.http.cps.CpsResponse
import com.lanretix.dezilla.http.cps.GetEMailNoticeRequest
import com.lanretix.dezilla.http.cps.GetEMailNoticeResponse
import com.lanretix.dezilla.http.cps.SetEMailNoticeRequest
import com.lanretix.dezilla.http.cps.SetEMailNoticeResponse

/**
 * Implements ErrorFragment.Listener because every error and result screen here is shown with this
 * fragment as its listener, so retries come back through onErrorAction.
 */
class SettingPushFragment : BaseFragment(), ErrorFragment.Listener {

    /**
     * The mode decides the two push flags sent: ANYTIME sends both true, NOT_ALL sends both false,
     * and SEPARATE sends the states of the two toggles.
     */
    enum class SET_ALL_TYPE {
        ANYTIME,
        SEPARATE,
        NOT_ALL
    }

    /**
     * True from the moment a request is sent until its result handler runs; while true,
     * onClickChangeSetting returns without sending.
     */
    private var loading: Boolean = false
    /**
     * Stays null until a fetch is classified or a mode button is tapped; while it is null,
     * onClickChangeSetting sends nothing.
     */
    private var setAllType: SET_ALL_TYPE? = null
    /**
     * Kept after the view is destroyed so that onCreateView can rebind the same view instead of
     * inflating a new one.
     */
    private var rootView: View? = null
    private var binding: FragmentSettingPushBinding? = null
    private var helpDialog: HelpDialogFragment? = null

    /**
     * The last successful fetch; its token and non-push fields are copied into every update, so no
     * update is sent without it.
     */
    private var noticeResponse: GetEMailNoticeResponse? = null
    /**
     * Set only by onErrorAction; true means the failed step was the update, so onActivityCreated
     * resends it instead of fetching again.
     */
    private var isSet: Boolean = false

    override fun isDrawerEnabled(): Boolean = false

    override fun getTitleRes(): Int = R.string.setting_push_title

    override fun allowsSwipeBack(): Boolean {
        return if (loading) {
            true
        } else super.allowsSwipeBack()
    }

    /**
     * Dismisses any earlier help dialog first, so this fragment never shows two at once.
     */
    override fun onPrepare() {
        if (helpDialog != null) {
            helpDialog!!.dismissAllowingStateLoss()
        }
        helpDialog = HelpDialogFragment.newInstance(titleRes, R.string.help_push_setting)
        if (helpDialog != null) {
            helpDialog!!.show(fragmentManager, null)
        }
    }

    override fun onSecondaryInit() {
        if (helpDialog != null) {
            helpDialog!!.dismissAllowingStateLoss()
        }
    }

    /**
     * Action 1 is a retry: the bundle holds true when the update failed and false when the fetch
     * failed, and a null bundle gives false, which leads to a fetch.
     */
    override fun onErrorAction(requestCode: Int, action: Int, userInfo: Bundle?) {
        LogUtil.e("SettingPushFragment", "userInfo=$userInfo")
        when (action) {
            1 ->// Error時のリトライ(リロード)
                isSet = userInfo?.getBoolean("isSet") == true
            2 -> activity!!.finish()
            3 -> showHome()
        }
    }

    override fun isCartVisible(): Boolean = true

    override fun isToolbarVisible(): Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (isSet) {
            // Error時の処理回復処理
            onClickChangeSetting()
        } else {
            // 現在の通知設定を取得する
            fetchEMailNotice()
        }

        // 常にONボタン
        binding!!.settingAnytime.setOnClickListener { v -> onClickSetAll(v) }
        // 常にOFFボタン
        binding!!.settingNotAll.setOnClickListener { v -> onClickSetAll(v) }
        // 通知設定個別ボタン
        binding!!.settingSeparete.setOnClickListener { v -> onClickSetAll(v) }
        // 変更するボタン
        binding!!.buttonChangeSetting.setOnClickListener { v -> onClickChangeSetting() }
        // 通知設定個別のバーの表示・非表示切り替え
        binding!!.imageSeparateOpenClose.setOnClickListener { v -> onClickSeparateOpenClose() }
        // キャンセルボタン
        binding!!.buttonCancel.setOnClickListener { v -> onClickCancel() }
    }

    /**
     * The first call inflates the layout; a later call after onDestroyView binds to the kept
     * rootView. The analytics event is logged on every call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = rootView
        LogUtil.e("SettingPushFragment", "onCreateView:mRootView=$rootView")
        if (v == null) {
            binding = FragmentSettingPushBinding.inflate(inflater, container, false)
            rootView = binding!!.root
        } else {
            binding = FragmentSettingPushBinding.bind(v)
        }


        //Analytics送信
        FirebaseAnalyticsUtil.logEventNonInteractive("settingPushNotification", activity)

        return rootView
    }

    /**
     * Handlers use binding!!, so none of them may run after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    /**
     * 全線通知設定（通知設定個別）の表示・非表示切り替え ボタン
     */
    private fun onClickSeparateOpenClose() {
        if (binding!!.layoutSeparateOpenClose.visibility == View.VISIBLE) {
            collapseSection()
        } else {
            expandSection()
        }
    }

    /**
     * 常にON／常にOFF／通知設定個別のボタンクリック時
     */
    private fun onClickSetAll(v: View) {
        // Records the chosen mode and updates the layout. SEPARATE passes false, so the toggles
        // keep their current state: after ANYTIME, both stay checked but become editable.
        when (v.id) {
            R.id.setting_anytime -> {
                setAllType = SET_ALL_TYPE.ANYTIME
                showAnytimeLayout()
            }
            R.id.setting_not_all -> {
                setAllType = SET_ALL_TYPE.NOT_ALL
                showNotAllLayout()
            }
            R.id.setting_separete -> {
                setAllType = SET_ALL_TYPE.SEPARATE
                showSeparateLayout(false)
            }
        }
    }


    /**
     * 変更するボタンクリック時
     */
    private fun onClickChangeSetting() {
        // 通知OFF→ONの変更時、ダイアログを表示する
        if (!PreferenceUtil.getNotification(activity)
                && (binding!!.toggleCapacityPercent5.isChecked
                        || binding!!.toggleCapacityPercent1.isChecked)) {
            // ダイアログを表示
            showConfirmDialog()
            // Returning here does not lose the tap: if the user answers yes, onConfirmYes saves
            // the preference and calls this method again, and the check then passes. For example,
            // with the preference off, tapping ANYTIME checks both toggles, so the dialog appears;
            // NOT_ALL unchecks both, so it does not.
            return
        }

        if (loading) {
            return
        }

        // インターネット環境チェック
        if (!NetworkUtils.isConnected(activity)) {
            // インターネット接続なし
            val userInfo = Bundle()
            // With isSet true, a retry from the error screen resends the update rather than
            // refetching.
            userInfo.putBoolean("isSet", true)
            showResultScreen(1, 1, userInfo, this)
            return
        }


        // Both flags are set before the checks below, so each early return has to clear them again
        // or the screen stays locked.
        loading = true
        setLoadingState(true)

        // 現在の設定値取得に失敗していると通知設定できないのでボタン押下不可にする
        if (noticeResponse == null) {
            loading = false
            setLoadingState(false)
            return
        }

        // Every value except the two push flags is sent back exactly as it was fetched.
        val req: SetEMailNoticeRequest
        val res = noticeResponse
        val vt12 = res!!.vt12
        val vt2 = res.vt2
        val et1 = res.et1
        val et2 = res.et2
        val nightNotice = res.nightNotice
        val stepchargeVt12 = res.stepchargeVt12
        val stepchargeVt2 = res.stepchargeVt2

        val vt12Push: Boolean
        val vt2push: Boolean
        // This local copy is captured by the callback, so the completion screen gets the mode that
        // was sent, even if the field changes before the result arrives.
        val setAllType = setAllType
        // The else branch handles the case where setAllType is null.
        when (this.setAllType) {
            SET_ALL_TYPE.NOT_ALL -> {
                vt12Push = false
                vt2push = false
            }
            SET_ALL_TYPE.SEPARATE -> {
                vt12Push = binding!!.toggleCapacityPercent5.isChecked
                vt2push = binding!!.toggleCapacityPercent1.isChecked
            }
            SET_ALL_TYPE.ANYTIME -> {
                vt12Push = true
                vt2push = true
            }
            else -> {
                loading = false
                setLoadingState(false)
                return
            }
        }

        // The arguments go in this order: token, the six fetched values, then the two push flags.
        req = SetEMailNoticeRequest(res.token, vt12,
                vt2, et1,
                et2, nightNotice,
                stepchargeVt12,
                stepchargeVt2,
                vt12Push,
                vt2push)

        // The flags and mode are passed through to the result handler only so that they can be
        // forwarded to the completion screen.
        JsoupHelper.getInstance().sendCpsRequest(activity, req) { result -> onSetEMailNoticeResult(vt12Push, vt2push, setAllType, result) }
    }

    /**
     * キャンセルボタンクリック時
     */
    fun onClickCancel() {
        closeSideBar()
    }

    /**
     * 全線通知設定（通知設定個別）のバーのレイアウトを展開する
     */
    private fun expandSection() {
        binding!!.layoutSeparateOpenClose.visibility = View.VISIBLE
        binding!!.imageSeparateOpenClose.setImageResource(R.drawable.arrow_white_close)
    }

    /**
     * 全線通知設定（通知設定個別）のバーのレイアウトを縮小する
     */
    private fun collapseSection() {
        binding!!.layoutSeparateOpenClose.visibility = View.GONE
        binding!!.imageSeparateOpenClose.setImageResource(R.drawable.arrow_white_open)
    }

    /**
     * 通知設定を常に「ON」に設定したときのレイアウトに変更する
     */
    private fun showAnytimeLayout() {
        binding!!.imageCheckSettingAnytime.visibility = View.VISIBLE
        binding!!.imageCheckSettingSeparete.visibility = View.GONE
        binding!!.imageCheckSettingNotAll.visibility = View.GONE

        // ANYTIME forces both toggles on and disables them, so they cannot be changed until
        // SEPARATE is chosen.
        binding!!.toggleCapacityPercent5.isChecked = true
        binding!!.toggleCapacityPercent1.isChecked = true
        binding!!.toggleCapacityPercent5.isEnabled = false
        binding!!.toggleCapacityPercent1.isEnabled = false

        collapseSection()
    }

    /**
     * 通知設定を「通知設定個別」にしたときのレイアウトに変更する
     *
     * @param enableSections true の場合は取得済みの設定値をチェック状態に反映する
     */
    private fun showSeparateLayout(enableSections: Boolean) {
        binding!!.imageCheckSettingAnytime.visibility = View.GONE
        binding!!.imageCheckSettingSeparete.visibility = View.VISIBLE
        binding!!.imageCheckSettingNotAll.visibility = View.GONE

        binding!!.toggleCapacityPercent5.isEnabled = true
        binding!!.toggleCapacityPercent1.isEnabled = true

        // Only updateSetAllLayout passes true, right after a fetch, so the fetched vt12Push and
        // vt2Push fill the toggles just once; later taps on SEPARATE keep whatever the user set.
        if (enableSections && noticeResponse != null) {
            val res = noticeResponse
            binding!!.toggleCapacityPercent5.isChecked = res!!.vt12Push
            binding!!.toggleCapacityPercent1.isChecked = res.vt2Push
        }

        expandSection()
    }

    /**
     * 通知設定を常に「OFF」に設定したときのレイアウトに変更する
     */
    private fun showNotAllLayout() {
        binding!!.imageCheckSettingAnytime.visibility = View.GONE
        binding!!.imageCheckSettingSeparete.visibility = View.GONE
        binding!!.imageCheckSettingNotAll.visibility = View.VISIBLE

        // This mirrors ANYTIME with both toggles off and locked.
        binding!!.toggleCapacityPercent5.isChecked = false
        binding!!.toggleCapacityPercent1.isChecked = false
        binding!!.toggleCapacityPercent5.isEnabled = false
        binding!!.toggleCapacityPercent1.isEnabled = false

        collapseSection()
    }

    /**
     * 現在の通知設定を取得する
     */
    private fun fetchEMailNotice() {
        if (!NetworkUtils.isConnected(activity)) {
            // インターネット接続なし
            val userInfo = Bundle()
            // With isSet false, a retry from the error screen fetches the settings again.
            userInfo.putBoolean("isSet", false)
            showResultScreen(1, 1, userInfo, this)
            return
        }

        // onGetEMailNoticeResult clears both flags again.
        setLoadingState(true)
        loading = true


        // 現在の通知状態など取得
        val req = GetEMailNoticeRequest()
        JsoupHelper.getInstance().sendCpsRequest(activity, req) { response -> onGetEMailNoticeResult(response) }
    }

    /**
     * 確認ダイアログ表示
     */
    private fun showConfirmDialog() {
        // The dialog cannot be cancelled, so the user has to choose: yes saves the preference and
        // resends, and no leaves everything as it is.
        val dialog = AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.dialog_yes) { dialog, which -> onConfirmYes(dialog, which) }
                .setNegativeButton(R.string.dialog_no) { dialog, which -> onConfirmNo(dialog, which) }
        dialog.setMessage(R.string.setting_push_check_dialog_message)
        showDialog2(dialog.create())
    }

    /**
     * ダイアログのYESボタン押下時
     */
    private fun onConfirmYes(dialog: DialogInterface, which: Int) {
        // The preference must be saved before the call below, or the call would show the dialog
        // again.
        PreferenceUtil.setNotification(activity, true)
        onClickChangeSetting()
    }

    /**
     * ダイアログのNOボタン押下時
     */
    private fun onConfirmNo(dialog: DialogInterface, which: Int) {

    }

    /**
     * 取得した通知設定に応じたレイアウトを表示する
     */
    private fun updateSetAllLayout() {
        // Without a fetched response the layout and setAllType stay unchanged.
        if (noticeResponse == null) {
            return
        }

        setAllType = getSetAllType(noticeResponse!!)
        when (setAllType) {
            SettingPushFragment.SET_ALL_TYPE.ANYTIME -> showAnytimeLayout()
            SettingPushFragment.SET_ALL_TYPE.NOT_ALL -> showNotAllLayout()
            SettingPushFragment.SET_ALL_TYPE.SEPARATE -> showSeparateLayout(true)
            else -> Unit
        }
    }


    private fun onGetEMailNoticeResult(response: CpsResponse) {
        // If the activity is gone, this returns without clearing loading or touching the view.
        if (activity == null || activity!!.isFinishing) {
            return
        }


        // Only a successful GetEMailNoticeResponse is stored. A CpsErrorResponse goes to
        // showCpsError under its own key, and any other response shows result screen 2.
        if (response is GetEMailNoticeResponse && response.isSuccess) {
            noticeResponse = response

            // 「通知設定個別」のバーへの反映
            updateSetAllLayout()
        } else if (response is CpsErrorResponse) {
            showCpsError(response, null, this, "getEMailNoticeErrs")

        } else {
            showResultScreen(2, 2, null, this)
        }


        // Loading is cleared on all three paths above, so the buttons respond again even after an
        // error.
        loading = false
        setLoadingState(false)
    }


    private fun onSetEMailNoticeResult(vt12Push: Boolean, vt2Push: Boolean, setAllType: SET_ALL_TYPE?, response: CpsResponse) {
        // Like the fetch handler, this stops before touching the view or the loading flag when the
        // activity is missing or finishing.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        if (response is SetEMailNoticeResponse && response.isSuccess) {
            // The completion screen receives the values that were actually sent, not the current
            // toggle states.
            pushFragmentAnimated(SettingPushCompleteFragment.newInstance(vt12Push, vt2Push, setAllType), true, false)

        } else if (response is CpsErrorResponse) {
            showCpsError(response, null, this, "setEMailNoticeErrs")

        } else {
            showResultScreen(2, 2, null, this)
        }

        loading = false
        setLoadingState(false)
    }

    companion object {
        /**
         * 全通知を「常にON」「常にOFF」「通知設定個別」のどれに設定しているかを返す
         */
        private fun getSetAllType(res: GetEMailNoticeResponse): SET_ALL_TYPE {
            // Being all on is checked first, so if a response met both tests it would count as
            // ANYTIME; anything that is neither all on nor all off counts as SEPARATE.
            return if (res.isNoticeAllOn(false)) {
                SET_ALL_TYPE.ANYTIME
            } else if (res.isNoticeAllOff(false)) {
                SET_ALL_TYPE.NOT_ALL
            } else {
                SET_ALL_TYPE.SEPARATE
            }
        }
    }
}
