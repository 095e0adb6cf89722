/*
 * Shows the current month's data usage for the selected line. onCreateView picks the title and
 * back-button visibility from mainResponse, and onActivityCreated wires the back button and calls
 * requestMonthCapacity. That method checks the activity, connectivity and mainResponse before
 * sending a GetMonthCapacityRequest through JsoupHelper. The callback either shows an error screen
 * or appends views to unlimitedInfoContent. The loading flag covers the span from sending the
 * request to handling its response, and error screens report back through onErrorAction.
 */
package com.lanretix.dezilla.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.datacharge.R
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil
import com.lanretix.dezilla.common.NetworkUtils
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.databinding.FragmentMonthCapacityBinding
import com.lanretix.dezilla.databinding.ViewContractInfoBinding
import com.lanretix.dezilla.databinding.ViewMonthCapacityBinding
import com.lanretix.dezilla.dialog.HelpDialogFragment
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.cps.CpsErrorResponse
import com.lanretix.dezilla.http.cps.CpsResponse
import com.lanretix.dezilla.http.cps.GetMonthCapacityRequest
import com.lanretix.dezilla.http.cps.GetMonthCapacityResponse

/**
 * 当月ご利用状況画面
 */
class MonthCapacityFragment : BaseFragment(), ErrorFragment.Listener, HelpDialogFragment.OnClickButtonListener {

    /**
     * True from just before the request is sent until its response is handled; allowsSwipeBack
     * reads it. An early return in onMonthCapacityResponse leaves it set.
     */
    private var loading = false

    private var _binding: FragmentMonthCapacityBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * through the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * Used as the parent when inflating child views, without attaching them to it.
     */
    private lateinit var rootView: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentMonthCapacityBinding.inflate(inflater, container, false)
        rootView = binding.root

        // Without a main response the title and back button keep their layout defaults;
        // requestMonthCapacity then shows the result screen.
        if (mainResponse != null) {
            // The stored line hash is resolved through mainResponse, and isUnlimited on the result
            // decides which title and controls to show.
            val line = PreferenceUtil.getSelectedLineHash(activity)
            val is2year = mainResponse!!.getLineByHash(line)
            // An unlimited line gets its own title, hides the back button and arrow, and logs a
            // non-interactive analytics event.
            if (mainResponse!!.isUnlimited(is2year)) {
                binding.monthCapacityTitle.setText(R.string.month_capacity_title_unlimited)
                binding.buttonBack.visibility = View.INVISIBLE
                binding.arrowImage.visibility = View.INVISIBLE
                FirebaseAnalyticsUtil.logEventNonInteractive("menuPlan", activity)
            } else {
                binding.monthCapacityTitle.setText(R.string.month_capacity_title)
                binding.buttonBack.visibility = View.VISIBLE
                binding.arrowImage.visibility = View.VISIBLE
            }
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.buttonBack.setOnClickListener { closeSideBar() }

        requestMonthCapacity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun isCartVisible(): Boolean {
        return true
    }

    override fun isDrawerEnabled(): Boolean {
        return false
    }

    override fun allowsSwipeBack(): Boolean {
        // While a request is in flight, swipe-back is always allowed; otherwise the base class
        // decides.
        return if (loading) {
            true
        } else {
            super.allowsSwipeBack()
        }
    }

    private fun requestMonthCapacity() {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        // No connection is reported with the code pair 1, 1 and no request is sent.
        if (!NetworkUtils.isConnected(activity)) {
            showResultScreen(
                1,
                1,
                null,
                this,
            )

            return
        }

        // Without a main response there is no line to ask about, so the screen is shown with the
        // code pair 2, 2.
        if (mainResponse == null) {
            showResultScreen(
                2,
                2,
                null,
                this,
            )

            return
        }

        // Set only after both checks pass, so the early returns above never leave the flag on.
        loading = true

        setLoadingState(true)

        // The unlimited flag is worked out now and captured in the callback, so the response is
        // rendered with the plan state at request time.
        val line = PreferenceUtil.getSelectedLineHash(activity)
        val edLine = mainResponse!!.getLineByHash(line)
        val unlimited = mainResponse!!.isUnlimited(edLine)
        val request = GetMonthCapacityRequest(edLine)

        JsoupHelper.getInstance().sendCpsRequest(activity, request) { onMonthCapacityResponse(unlimited, it) }
    }

    private fun onMonthCapacityResponse(unlimited: Boolean, response: CpsResponse) {
        // The response can arrive after the fragment has left a finishing activity; it is then
        // dropped without clearing the loading state.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        // Anything that is not a GetMonthCapacityResponse counts as a failure, and so does one
        // whose resultCode is neither 200 nor 201. For example, 204 falls into the error branch.
        if (response !is GetMonthCapacityResponse || (response.resultCode != 200 && response.resultCode != 201)) {
            // A CpsErrorResponse goes to showCpsError with its own tag; any other failure uses the
            // code pair 2, 2.
            if (response is CpsErrorResponse) {
                showCpsError(response, null, this, "getMonthCapacityErrs")
            } else {
                showResultScreen(
                    2,
                    2,
                    null,
                    this,
                )
            }
        } else if (_binding != null) {
            // A success is drawn only while the view still exists; after onDestroyView it is
            // dropped, but the loading state below is still cleared.
            showMonthCapacity(response, unlimited)
        }

        setLoadingState(false)

        loading = false
    }

    /**
     * 当月ご利用状況の情報を表示する
     */
    private fun showMonthCapacity(response: GetMonthCapacityResponse, unlimited: Boolean) {
        // Views are appended, not replaced. Contract info comes first for unlimited lines, then
        // the month-capacity view.
        val inflater = LayoutInflater.from(activity)

        if (mainResponse != null && unlimited) {
            val contractInfo = ViewContractInfoBinding.inflate(inflater, rootView, false).root

            // The callback passed to populate opens the support site.
            contractInfo.populate(mainResponse) { openSupportSite() }
            binding.unlimitedInfoContent.addView(contractInfo)
        }

        val monthCapacity = ViewMonthCapacityBinding.inflate(inflater, rootView, false).root
        monthCapacity.bindResponse(response, unlimited)

        binding.unlimitedInfoContent.addView(monthCapacity)
    }

    /**
     * サポートサイトを開く
     */
    private fun openSupportSite() {
        val url = "https://cs.example/support/d_login.html?page_id=datashare&bid=cs-cs-dr-0123"

        isTabSelected(url)
    }

    override fun onErrorAction(type: Int, action: Int, data: Bundle?) {
        // Action 1 does nothing, 3 returns home, and any other value (such as 2) finishes the
        // activity.
        when (action) {
            1 -> {}
            3 -> showHome()
            else -> activity!!.finish()
        }
    }

    override fun onPrepare() {
        // Builds the help dialog with this fragment as its button listener and the month-capacity
        // title and help text.
        HelpDialogFragment.create(
            this,
            R.string.month_capacity_title,
            R.string.help_month_info,
            null,
            true,
        ).show(fragmentManager, null)
    }

    override fun onHelpButtonClick() {
        // The help dialog's button opens the FAQ page through isTabSelected.
        isTabSelected("https://www.carrier.example/support/faq/view.k1651633839/")
    }

    companion object {
        fun newInstance(): MonthCapacityFragment {
            return MonthCapacityFragment()
        }
    }
}
