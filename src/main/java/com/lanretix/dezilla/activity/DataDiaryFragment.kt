/*
 * Shows the selected line's recent charge and gift history, split into three month tabs.
 * onActivityCreated empties the shared dataList, builds three empty adapters, selects the
 * current-month tab and starts requestChargeHistory. Its success handler appends the charges and
 * then calls requestGiftHistory. That handler appends sent and received gifts, sorts everything
 * newest first, and hands each entry to the adapter whose month number matches. updateMonthLabels
 * sets those month numbers on each resume, and the three tab buttons swap which adapter the
 * ListView shows. A failure at either step turns off the loading state and opens the error screen,
 * whose buttons come back through onErrorAction.
 */
package com.lanretix.dezilla.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap

import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.ContactsUtil
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentDataDiaryBinding
import com.lanretix.dezilla.databinding.IncludeListviewFooterBinding
import com.lanretix.dezilla.dialog.HelpDialogFragment
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.cps.ChargeHistoryRequest
import com.lanretix.dezilla.http.cps.ChargeHistoryResponse
import com.lanretix.dezilla.http.cps.CpsErrorResponse
import com.lanretix.dezilla.http.cps.CpsResponse
import com.lanretix.dezilla.http.cps.GiftHistoryRequest
import com.lanretix.dezilla.http.cps.GiftHistoryResponse
import com.lanretix.dezilla.view.DataDiaryItem

/**
 * データ利用ログ.
 */
class DataDiaryFragment : BaseFragment(), ErrorFragment.Listener {
    /**
     * The three month fields hold month numbers from 1 to 12, written by updateMonthLabels.
     * onGiftHistoryResponse compares them against getRecentMonth when it distributes entries.
     */
    private var previousMonth = 0
    private var currentMonth = 0
    private var twoMonthsAgo = 0

    /**
     * リストビューに表示されるデータリスト.
     */
    private val dataList = ArrayList<DataDiaryInfo>()

    /**
     * 今月リストに表示されるデータリストのアダプタ.
     */
    private var currentMonthAdapter: DataDiaryListAdapter? = null

    /**
     * 先月リストに表示されるデータリストのアダプタ.
     */
    private var previousMonthAdapter: DataDiaryListAdapter? = null

    /**
     * 先々月リストに表示されるデータリストのアダプタ.
     */
    private var twoMonthsAgoAdapter: DataDiaryListAdapter? = null

    /**フッターのviewをキャッシュ */
    private var footerView: View? = null

    /** データ利用ログ用Fragment用のViewBinding */
    private var binding: FragmentDataDiaryBinding? = null

    /**
     * Created in onPrepare and dismissed in onSecondaryInit. It stays null if onPrepare has not
     * run, so both places check it first.
     */
    private var helpDialog: HelpDialogFragment? = null
    /**
     * {@inheritDoc}
     */
    override fun isToolbarVisible(): Boolean = true
    /**
     * {@inheritDoc}
     */
    override fun isCartVisible(): Boolean = true

    /**
     * データーリストのアイテムを定義します.
     */
    abstract class DataDiaryInfo {
        /**
         * データリストのアイテム種別を定義します.
         */
        enum class TYPE { CHARGE, COUPON_CHARGE, DATA_CHARGE_CARD, GIFT_SEND, GIFT_RECEIVE }

        /**
         * Decides which response class the entry is cast to in DataDiaryListAdapter.getView. A tag
         * that does not match the entry's real class throws ClassCastException there.
         */
        @JvmField
        var type: TYPE? = null

        /**
         * Drives both the newest-first sort and the month grouping. getRecentMonth casts it to
         * non-null, so it must be set before distribution, even though the comparator accepts
         * null.
         */
        @JvmField
        var date: Date? = null

        @JvmField
        var isReceived = false

        /**
         * データ詳細が表示される月を取得します.
         *
         * @return 月
         */
        fun getRecentMonth(): Int {
            // Returns 0 for anything older than THREE_MONTH_DATE. Otherwise it returns the entry's
            // calendar month (1 to 12) in the default time zone, ignoring the year. Example: on 20
            // April, an entry dated 1 March is 50 days old and gives 3.
            val currentDate = System.currentTimeMillis()
            if (currentDate - (date as Date).time <= THREE_MONTH_DATE) {
                val cal = Calendar.getInstance()
                cal.time = date as Date
                return cal[Calendar.MONTH] + 1
            }
            return 0
        }
    }

    /**
     * データリストのアダプタークラス
     */
    inner class DataDiaryListAdapter(
        context: Context,
        private val dataList: List<DataDiaryInfo>
    ) : ArrayAdapter<DataDiaryInfo>(context, 0, dataList) {
        /**
         * Keyed by phone number. Lookups that find no contact are stored as null too, so each
         * unknown number is queried only once per adapter.
         */
        private val nameCache: MutableMap<String?, String?> = HashMap()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val info = dataList[position]
            // For gifts, the number shown is the other party: the recipient on a send, the sender
            // on a receipt. Coupon charges show a number only when fromType is "2". Every other
            // type gets no contact name.
            val phoneNumber: String? = when (info.type) {
                DataDiaryInfo.TYPE.GIFT_SEND -> (info as GiftHistoryResponse.GiftHistory).toPhone
                DataDiaryInfo.TYPE.GIFT_RECEIVE -> (info as GiftHistoryResponse.GiftHistory).fromPhone
                DataDiaryInfo.TYPE.COUPON_CHARGE -> {
                    val chargeHistory = info as ChargeHistoryResponse.ChargeHistory
                    //種別が"2"の時のみ番号を表示
                    if (TextUtils.equals(chargeHistory.fromType, "2")) {
                        chargeHistory.fromPhoneNo
                    } else {
                        null
                    }
                }
                else -> null
            }
            var contactName: String? = null
            if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                // Tests the key set rather than checking get for null, because a cached null name
                // must still count as a hit.
                if (nameCache.keys.contains(phoneNumber)) {
                    contactName = nameCache[phoneNumber]
                } else {
                    contactName = ContactsUtil.getDisplayNameByNumber(context, phoneNumber)
                    nameCache[phoneNumber] = contactName
                }
            }

            // A recycled row is cast to DataDiaryItem, since this adapter only ever creates that
            // view type. A new row is built from the fragment's activity.
            val view = if (convertView != null) { convertView as DataDiaryItem
            } else { DataDiaryItem(this@DataDiaryFragment.activity) }
            view.bind(info, contactName)
            return view
        }
    }

    /**
     * [CpsResponse]を受け取るリスナーです.
     */
    private fun onChargeHistoryResponse(
        response: CpsResponse?
    ) {
        // The response arrives asynchronously and may land after onDestroyView has cleared
        // binding. In that case the result is dropped instead of touching a destroyed view.
        binding ?: return
        if (response is ChargeHistoryResponse && response.isSuccess()) {
            //通信成功
            for (chargeHistory in response.chargeHistories) {
                dataList.add(chargeHistory)
            }
            // The loading indicator stays on through this chained request; onGiftHistoryResponse
            // turns it off.
            requestGiftHistory()
        } else if (response is CpsErrorResponse) {
            //通信エラー
            setLoadingState(false)
            // This fragment is passed as the listener, so the error screen's buttons come back
            // through onErrorAction.
            showCpsError(response, null, this, "chargeHistoryErrs")
        } else {
            //応答なし
            setLoadingState(false)
            showResultScreen(2, 2, null, this)
        }
    }

    /**
     * [CpsResponse]を受け取るリスナーです.
     */
    private fun onGiftHistoryResponse(
        response: CpsResponse?
    ) {
        binding ?: return
        // A null response, one of another class, or an unsuccessful one ends the chain here.
        // Charge entries already in dataList stay there until the next onActivityCreated clears
        // it.
        if (response == null || response !is GiftHistoryResponse || !response.isSuccess()) {
            if (response is CpsErrorResponse) {
                setLoadingState(false)
                showCpsError(response, null, this, "giftHistoryErrs")
            } else {
                //応答なし
                setLoadingState(false)
                showResultScreen(2, 2, null, this)
            }
            return
        }
        setLoadingState(false)//インジケータを非表示
        // The root was made INVISIBLE in onCreateView. It appears only once both histories have
        // arrived.
        binding!!.root.visibility = View.VISIBLE
        //通信成功
        val giftHistoryResponse = response

        // On a successful response both gift lists are asserted non-null.
        for (giftHistory in giftHistoryResponse.sentGifts!!) {
            //送信ギフトを追加
            dataList.add(giftHistory)
        }
        for (giftHistory in giftHistoryResponse.receivedGifts!!) {
            //受信ギフトを追加
            dataList.add(giftHistory)
        }

        //ソート
        Collections.sort(dataList) { dataDiaryInfo, dataDiaryInfo2 -> compareDataDiaryInfos(
            dataDiaryInfo, dataDiaryInfo2
        )
        }

        //表示するリストに振り分け
        for (info in dataList) {
            // This runs after sorting, so each adapter receives its entries already newest first.
            val month = info.getRecentMonth()
            if (month == 0) {
                continue
            }
            // Some entries are under 90 days old but fall in the month three back. Example: in
            // late April, a late-January entry gives 1, against 4, 3 and 2. Such entries match no
            // branch and are not shown. Each add() updates the adapter's list.
            when (month) {
                currentMonth -> {
                    currentMonthAdapter?.add(info)
                }
                previousMonth -> {
                    previousMonthAdapter?.add(info)
                }
                twoMonthsAgo -> {
                    twoMonthsAgoAdapter?.add(info)
                }
            }
        }
    }

    /**
     * [DataDiaryInfo]の比較を行います.
     *
     * @param dataDiaryInfo
     * @param dataDiaryInfo2
     * @return 比較結果
     */
    private fun compareDataDiaryInfos(
        dataDiaryInfo: DataDiaryInfo?,
        dataDiaryInfo2: DataDiaryInfo?
    ): Int {
        LogUtil.log(TAG, " DataDiaryInfo=" + dataDiaryInfo + ":" + "DataDiaryInfo2" + dataDiaryInfo2)
        // A null entry or a null date compares as equal. Collections.sort is stable, so such a
        // pair keeps its insertion order.
        if (dataDiaryInfo == null || dataDiaryInfo2 == null) {
            return 0
        }
        val date2 = dataDiaryInfo2.date ?: return 0
        val date = dataDiaryInfo.date ?: return 0
        // The arguments are reversed so later dates come first: an entry from 10 May sorts before
        // one from 2 May.
        return date2.compareTo(date)
    }

    /**
     * [FragmentDataDiaryBinding]を取得
     *
     * @return [FragmentDataDiaryBinding]
     */
    private fun getBinding(): FragmentDataDiaryBinding {
        // Valid only between onCreateView and onDestroyView.
        return binding!!
    }

    /**
     * チャージ履歴の取得.
     */
    private fun requestChargeHistory() {
        // Stops a request from starting when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing) return

        LogUtil.log(TAG, "getChargeHistory")
        // The indicator turned on here covers both the charge and the gift request.
        setLoadingState(true)

        //通信チェック
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            setLoadingState(false)
            showResultScreen(1, 1, Bundle(), this)
            return
        }

        // Both requests target the line chosen in preferences. If mainResponse is null, the
        // request is built with null.
        val selectedHash = PreferenceUtil.getSelectedLineHash(activity)
        val dcm = mainResponse?.getLineByHash(selectedHash)
        val request = ChargeHistoryRequest(dcm)
        JsoupHelper.getInstance().sendCpsRequest(activity, request) { response: CpsResponse? ->
            this.onChargeHistoryResponse(response)
        }
    }

    /**
     * フッタビューを取得
     *
     * @return フッタビュー
     */
    private fun getFooterView(): View? {
        // Inflated once per view lifetime and cached. onDestroyView clears it so the next view
        // builds its own footer. The text includes the charge cap from preferences as read at
        // inflation time.
        if (footerView == null) {
            val binding = IncludeListviewFooterBinding.inflate(LayoutInflater.from(activity), null, false)
            val updateXmlChargeCap = PreferenceUtil.getUpdateXmlChargeCap(activity)
            binding.footerText.text = getString(R.string.data_diary_footer, updateXmlChargeCap)
            footerView = binding.root
        }
        return footerView
    }

    /**
     * ギフト履歴の取得.
     */
    private fun requestGiftHistory() {
        // Called only after a successful charge response, so the loading indicator is already on
        // and is not turned on again here.
        if (activity == null || activity.isFinishing) return

        LogUtil.log(TAG, "getGiftHistory")

        //通信チェック
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            setLoadingState(false)
            showResultScreen(1, 1, Bundle(), this)
            return
        }

        val selectedHash = PreferenceUtil.getSelectedLineHash(activity)
        val dcm = mainResponse?.getLineByHash(selectedHash)
        val request = GiftHistoryRequest(dcm)
        JsoupHelper.getInstance().sendCpsRequest(activity, request) { response: CpsResponse? ->
            this.onGiftHistoryResponse(response)
        }
    }

    /**
     * 左ボタンがタップされたときの処理.
     *
     * @param v
     */
    private fun onLeftButtonTapped(
        v: View
    ) {
        onClickLeftButton()
    }

    /**
     * 中央ボタンがタップされたときの処理.
     *
     * @param v
     */
    private fun onMiddleButtonTapped(
        v: View
    ) {
        selectPreviousMonth()
    }

    /**
     * 右ボタンがタップされたときの処理.
     *
     * @param v
     */
    private fun onRightButtonTapped(
        v: View
    ) {
        onClickRightButton()
    }

    /**
     * 日付ボタンの文字列.
     */
    private fun updateMonthLabels() {
        // Calendar.add rolls over into the previous year, so in January the month numbers are 1,
        // 12 and 11.
        val cal = Calendar.getInstance()

        currentMonth = cal[Calendar.MONTH] + 1

        cal.add(Calendar.MONTH, -1)
        previousMonth = cal[Calendar.MONTH] + 1

        cal.add(Calendar.MONTH, -1)
        twoMonthsAgo = cal[Calendar.MONTH] + 1

        getBinding().buttonLeft.text = "$currentMonth" + "月"
        getBinding().buttonCenter.text = "$previousMonth" + "月"
        getBinding().buttonRight.text = "$twoMonthsAgo" + "月"
    }

    /**
     * 左ボタンがタップされたときの処理.
     */
    private fun onClickLeftButton() {
        // Selecting a tab clears the other two and swaps the ListView's adapter. Tapping the tab
        // that is already selected does nothing, so the list is not reset.
        if (!getBinding().buttonLeft.isSelected) {
            getBinding().buttonLeft.isSelected = true
            getBinding().buttonCenter.isSelected = false
            getBinding().buttonRight.isSelected = false
            getBinding().dataDiaryList.adapter = currentMonthAdapter
        }
    }

    /**
     * 中央ボタンがタップされたときの処理.
     */
    private fun selectPreviousMonth() {
        // Same pattern as onClickLeftButton, for the previous month's adapter.
        if (!getBinding().buttonCenter.isSelected) {
            getBinding().buttonLeft.isSelected = false
            getBinding().buttonCenter.isSelected = true
            getBinding().buttonRight.isSelected = false
            getBinding().dataDiaryList.adapter = previousMonthAdapter
        }
    }

    /**
     * 右ボタンがタップされたときの処理.
     */
    private fun onClickRightButton() {
        // Same pattern, for the adapter two months back.
        if (!getBinding().buttonRight.isSelected) {
            getBinding().buttonLeft.isSelected = false
            getBinding().buttonCenter.isSelected = false
            getBinding().buttonRight.isSelected = true
            getBinding().dataDiaryList.adapter = twoMonthsAgoAdapter
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun allowsSwipeBack(): Boolean {
        // Answering this query also calls showHome as a side effect before allowing the swipe.
        showHome()
        return true
    }

    /**
     * {@inheritDoc}
     */
    override fun onPrepare() {
        // The help text includes the same charge cap that the footer shows.
        val updateXmlChargeCap = PreferenceUtil.getUpdateXmlChargeCap(activity)
        val msg = getString(R.string.help_data_diary, updateXmlChargeCap)
        helpDialog = HelpDialogFragment.createWithBody(this, getTitleRes(), msg, false)
        if (helpDialog != null) {
            helpDialog!!.show(fragmentManager, null)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onSecondaryInit() {
        if (helpDialog != null) {
            // dismissAllowingStateLoss avoids an exception if the fragment state has already been
            // saved.
            helpDialog!!.dismissAllowingStateLoss()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun getTitleRes(): Int {
        return R.string.data_diary_title
    }

    /**
     * {@inheritDoc}
     */
    override fun onErrorAction(apiType: Int, buttonType: Int, opt: Bundle?) {
        // ボタン種別に応じた処理
        when (buttonType) {
            // Retry: the view made again when the error page is popped restarts the chain in
            // onActivityCreated, so nothing is sent here.
            1 -> Unit
            // 3 returns to home; any type other than 1 or 3 finishes the activity.
            3 -> showHome()
            else -> activity.finish()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment outlives its view, so dataList still holds the previous run's entries.
        // Clearing it before a new request chain prevents duplicates.
        dataList.clear()

        // アダプタを生成
        currentMonthAdapter = DataDiaryListAdapter(activity, ArrayList())
        previousMonthAdapter = DataDiaryListAdapter(activity, ArrayList())
        twoMonthsAgoAdapter = DataDiaryListAdapter(activity, ArrayList())

        //フッターのView取得
        getBinding().dataDiaryList.addFooterView(getFooterView(), null, false)

        val bindView = getBinding()
        bindView.buttonLeft.setOnClickListener { v: View -> this.onLeftButtonTapped(v) }
        bindView.buttonCenter.setOnClickListener { v: View -> this.onMiddleButtonTapped(v) }
        bindView.buttonRight.setOnClickListener { v: View -> this.onRightButtonTapped(v) }

        // The current-month tab is selected before the request starts, so its entries appear as
        // they are added.
        onClickLeftButton()

        requestChargeHistory()

        //firebase通知
        FirebaseAnalyticsUtil.logEventNonInteractive(
            "dataHistory", activity
        )
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root stays INVISIBLE until onGiftHistoryResponse succeeds.
        binding = FragmentDataDiaryBinding.inflate(inflater, container, false)
        getBinding().root.visibility = View.INVISIBLE
        return getBinding().root
    }

    /**
     * {@inheritDoc}
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding lets late network responses detect that the view is gone.
        binding = null
        footerView = null
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        // Labels and month numbers follow the clock on each resume. Entries that were already
        // distributed are not moved.
        if (activity != null && !activity.isFinishing) {
            //レジュームでラベル更新
            updateMonthLabels()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun isDrawerEnabled(): Boolean = false

    companion object {
        private const val TAG = "DataDiaryFragment"

        /**
         * 7776000000 ms is 90 days; getRecentMonth compares an entry's age against it.
         */
        private const val THREE_MONTH_DATE = 7776000000L
    }
}
