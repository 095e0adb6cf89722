/*
 * Shows the remaining data capacity for the selected line. onActivityCreated resolves the line
 * from mainResponse and calls loadRemainCapacity. When online and holding a VTKT cookie, that
 * method fetches an HTML page through JsoupHelper.getWithCookie. Both callbacks end in
 * showBreakdown, which appends a breakdown view and, for lines that are not unlimited, contract
 * info. A successful response is also parsed, and its total balance goes to checkPlanChanged.
 * Without mainResponse or a connection a result screen is shown instead; without the cookie the
 * activity finishes with result 101.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.dezilla.common.CommonConstant
import com.lanretix.dezilla.common.CookieUtils
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentRemainCapacityBinding
import com.lanretix.dezilla.databinding.ViewContractInfoBinding
import com.lanretix.dezilla.databinding.ViewRemainCapacityBreakdownBinding
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.html.RemainCapacityResponse
import java.math.BigDecimal
import org.jsoup.nodes.Document

class RemainCapacityFragment : BaseFragment(), ErrorFragment.Listener {

    private var _binding: FragmentRemainCapacityBinding? = null
    private val binding get() = _binding!!

    private lateinit var rootView: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentRemainCapacityBinding.inflate(inflater, container, false)
        rootView = binding.root

        // Logged on every view creation, including re-creation after returning to this fragment.
        FirebaseAnalyticsUtil.logEventNonInteractive("menuDataDetail", activity)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val line = PreferenceUtil.getSelectedLineHash(activity)

        if (mainResponse != null) {
            // edLine!! throws if the stored hash does not resolve to a line; hasLine gives the
            // sharing flag passed on.
            val edLine = mainResponse!!.getLineByHash(line)
            val sharing = mainResponse!!.hasLine(edLine)

            loadRemainCapacity(edLine!!, sharing)
        } else {
            // Without a main response no request is made; the code pair 2, 2 is shown.
            showResultScreen(
                2,
                2,
                null,
                this,
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun isCartVisible(): Boolean {
        return true
    }

    override fun isDrawerEnabled(): Boolean {
        return false
    }

    override fun onErrorAction(type: Int, action: Int, data: Bundle?) {
        // Type 1 keeps the screen; any other type finishes the activity.
        if (type != 1) {
            activity!!.finish()
        }
    }

    /**
     * 残容量をネットワークから読み込む
     *
     * @param line 対象の回線番号
     * @param sharing 対象の回線がシェアリングプランかどうか
     */
    private fun loadRemainCapacity(line: String, sharing: Boolean) {
        if (!NetworkUtils.isConnected(activity)) {
            // The offline screen gets the line and sharing flag in its arguments.
            val args = Bundle()
            args.putString("extraKeySelectedLine", line)
            args.putBoolean("extraKeyIsShared", sharing)

            showResultScreen(
                1,
                1,
                args,
                this,
            )
        } else {
            setLoadingState(true)

            val vtktCookie = CookieUtils.getVtktCookie()

            // TextUtils.isEmpty is also true for null, so a missing cookie finishes the activity
            // with result code 101.
            if (TextUtils.isEmpty(vtktCookie)) {
                activity!!.setResult(101)
                activity!!.finish()

                return
            }

            // remove non-digit chars from line number
            val remainCapacityUrl = CommonConstant.buildKurikoshiInfoUrl(line.replace("[^0-9]".toRegex(), ""))

            JsoupHelper.getInstance().getWithCookie(
                activity!!.applicationContext,
                true,
                remainCapacityUrl,
                vtktCookie,
                object : JsoupHelper.Listener {
                    // On failure the breakdown is still shown, with a null response and the
                    // request's date.
                    override fun onFailure(date: String?, statusCode: String?) {
                        // The status code is not used; only the guard and the breakdown matter
                        // here.
                        if (activity != null && !activity!!.isFinishing) {
                            setLoadingState(false)
                            showBreakdown(null, date, line)
                        }
                    }

                    override fun onSuccess(url: String?, document: Document?, date: String?) {
                        // Unlike onFailure, a success is also dropped when mainResponse is null.
                        if (activity != null && !activity!!.isFinishing && mainResponse != null) {
                            setLoadingState(false)

                            // Parses the fetched document; totalBalance may be absent, in which
                            // case the plan check is skipped.
                            val remainCapacityResponse = RemainCapacityResponse(document)
                            showBreakdown(remainCapacityResponse, date, line)

                            if (remainCapacityResponse.totalBalance != null) {
                                checkPlanChanged(remainCapacityResponse.getTotalBalance())
                            }
                        }
                    }
                },
            )
        }
    }

    /**
     * Compares the parsed balance with the plan's available data and shows the navigation when
     * they differ.
     */
    private fun checkPlanChanged(mb: BigDecimal?) {
        if (activity == null || mainResponse == null) {
            return
        }

        // The line is re-resolved from preferences rather than taken from the request.
        val line = PreferenceUtil.getSelectedLineHash(activity)
        val edLine = mainResponse!!.getLineByHash(line)
        val dataPlan = mainResponse!!.getAvailableData(edLine, false)

        // 残容量がプランの容量と一致しない場合
        if (mb != null && mb.compareTo(dataPlan) != 0) {
            setNavVisible(true)
        }
    }

    private fun showBreakdown(remainCapacityResponse: RemainCapacityResponse?, url: String?, line: String) {
        // The response can arrive after onDestroyView; nothing is added then.
        if (_binding == null) {
            return
        }

        val inflater = LayoutInflater.from(activity)
        val breakdownRoot = ViewRemainCapacityBreakdownBinding.inflate(inflater, rootView, false).root

        // Each call appends a new breakdown; its callback opens MonthCapacityFragment.
        breakdownRoot.bindData(mainResponse, remainCapacityResponse, url) { openMonthCapacity() }
        binding.layoutRemainCapacityContent.addView(breakdownRoot)

        // Contract info is added only for lines that are not unlimited, the reverse of
        // MonthCapacityFragment, which adds it only for unlimited lines.
        if (!mainResponse!!.isUnlimited(line)) {
            val contractInfoRoot = ViewContractInfoBinding.inflate(inflater, rootView, false).root

            contractInfoRoot.populate(mainResponse) { openSupportSite() }
            binding.layoutRemainCapacityContent.addView(contractInfoRoot)
        }
    }

    private fun openMonthCapacity() {
        // Pushes a fresh MonthCapacityFragment on top of this screen.
        pushFragmentAnimated(MonthCapacityFragment.newInstance(), true, false)
    }

    private fun openSupportSite() {
        val url = "https://cs.example/support/d_login.html?page_id=datashare&bid=cs-cs-dr-0123"

        isTabSelected(url)
    }

    companion object {
        fun newInstance(): RemainCapacityFragment {
            return RemainCapacityFragment()
        }
    }
}
