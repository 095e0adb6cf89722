package com.lanretix.dezilla.activity

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanretix.datacharge.R
import com.lanretix.datacharge.kpp.KPPDto
import com.lanretix.dezilla.DezillaApplication
import com.lanretix.dezilla.activity.ticket.TicketBaseFragment
import com.lanretix.dezilla.activity.ticket.TicketTermsFragment
import com.lanretix.dezilla.activity.ticket.TicketTopFragment
import com.lanretix.dezilla.common.CookieUtils
import com.lanretix.dezilla.common.Detection5gManager
import com.lanretix.dezilla.common.Detection5gManager.DetectionListener
import com.lanretix.dezilla.common.LOLaErrorUtil
import com.lanretix.dezilla.common.LOLaKppHelper
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.common.OpoUtil
import com.lanretix.dezilla.common.PackageManagerUtil
import com.lanretix.dezilla.common.PlanCodeManager
import com.lanretix.dezilla.common.PreferenceUtil
import com.lanretix.dezilla.common.SchemeUtil
import com.lanretix.dezilla.dialog.CameraDeniedDialogFragment
import com.lanretix.dezilla.dialog.LineSelectDialogFragment
import com.lanretix.dezilla.http.base.JsoupHelper
import com.lanretix.dezilla.http.base.WebkitCookieManagerProxy
import com.lanretix.dezilla.http.cps.CpsErrorResponse
import com.lanretix.dezilla.http.cps.CpsResponse
import com.lanretix.dezilla.http.cps.GetOnedariTargetRequest
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse
import com.lanretix.dezilla.http.html.MainResponse
import com.lanretix.dezilla.http.html.UpdateResponse
import com.lanretix.dezilla.http.ticket.GetUserInfoResponse
import com.lanretix.dezilla.http.ticket.TicketUserResponse
import com.lanretix.dezilla.sidebar.SideBarView
import com.lanretix.dezilla.video.VideoPlayerActivity
import com.lanretix.dezilla.view.JsLinkWebView
import com.lanretix.dezilla.worker.OpoAppPermissionWorker
import com.lanretix.dezilla.worker.OpoResultReportWorker

import java.net.CookieHandler
import java.net.CookiePolicy
import java.util.Arrays

class MainActivity : D2DActivity(), SideBarView.OnClickListener, LineSelectDialogFragment.OnSelectListener {

    /**
     * The single dialog served by onCreateDialog for id 0; showAlertDialog replaces it, so at most
     * one such dialog is managed at a time.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * The four header buttons are taken from the action bar's custom view in onCreate and stay
     * null when the activity has no action bar, so every use goes through a safe call.
     */
    private var updateButton: ImageButton? = null
    private var helpButton: ImageButton? = null
    private var backButton: ImageButton? = null
    private var closeButton: ImageButton? = null

    /**
     * Mirrors the last setSideBarVisible call; the drawer listener reads it when the drawer
     * settles, to decide whether a drawer that ended open may stay open.
     */
    private var sideBarEnabled: Boolean = true

    /**
     * When false, updateHeader hides the floating close-side-bar button.
     */
    private var floatingVisible: Boolean = false

    @JvmField
    @BindView(R.id.drawer_layout)
    var mDrawerLayout: DrawerLayout? = null

    @JvmField
    @BindView(R.id.left_drawer)
    var mSideBar: SideBarView? = null

    @JvmField
    @BindView(R.id.close_side_bar)
    var mCloseSideBar: View? = null

    @JvmField
    @BindView(R.id.main_progress)
    var mProgressView: View? = null

    @JvmField
    @BindView(R.id.image_close_side_bar)
    var mImageCloseSideBar: View? = null

    @JvmField
    @BindView(R.id.side_bar_badge_one_close)
    var mSideBarBadgeOneClose: View? = null

    @JvmField
    @BindView(R.id.side_bar_badge_double_close)
    var mSideBarBadgeDoubleClose: View? = null

    @JvmField
    @BindView(R.id.image_badge_one_close)
    var mImageBadgeOneClose: ImageView? = null

    @JvmField
    @BindView(R.id.image_badge_double_left_close)
    var mImageBadgeDoubleLeftClose: ImageView? = null

    @JvmField
    @BindView(R.id.image_badge_double_right_close)
    var mImageBadgeDoubleRightClose: ImageView? = null


    /**
     * Set only through applyResponse; null before the first login result and again after logout,
     * and most routing methods check it first.
     */
    private var mainResponse: MainResponse? = null

    /**
     * Menu id to menu title, filled once in setupViews.
     */
    private val titleMap = SparseArray<String>()

    /**
     * Height of the custom action bar view, refreshed on each window focus change.
     */
    private var actionBarHeight: Int = 0

    private var sideBarUpdateListener: SideBarUpdateListener? = null

    /**
     * Setting this to true also clears launchedFromPush (see setLoginSkipped); replaceFragment
     * resets it to false on navigation that does not add to the back stack.
     */
    private var loginSkipped: Boolean = false

    /**
     * Gates shouldRefreshTicket; cleared by replaceFragment, by the external-service menu items
     * and by every login result.
     */
    private var resumeCheckNeeded: Boolean = false

    private var backStackSkip: Boolean = false

    private var launchedFromPush: Boolean = false

    /**
     * The line-select or camera-denied dialog currently shown, so isDialogShowing can count it and
     * onNewIntent or a camera denial can dismiss it.
     */
    private var currentDialogFragment: DialogFragment? = null

    /**
     * Set in onActivityResult and cleared at the end of onResume, so the resume that follows a
     * returning sub-activity does not restart BLE exposure.
     */
    private var activityResultReceived: Boolean = false

    /**
     * Main-thread handler used only by startRefreshTimer; removeCallbacksAndMessages on it
     * (logout, onDestroy, every timer restart) cancels the pending update-button callback.
     */
    private val handler = Handler()

    /**
     * True once initBleFeatures has set up exposure for the current session; clearSession resets
     * it and stops exposure.
     */
    private var loggedIn: Boolean = false

    private var infoLaunchPending: Boolean = false

    /**
     * Created lazily by fetchTicketUser and dropped by clearTicketUser; its retry interval is
     * fixed at creation time.
     */
    private var ticketUserResponse: TicketUserResponse? = null

    private var savedTag: String? = null

    private var internalNavPending: Boolean = false

    /**
     * schemeHost and pendingPath are always written together by setSchemeUri and read once by
     * consumeScheme.
     */
    private var schemeHost: String? = null

    private var pendingPath: String? = null

    /**
     * Set at the first handleIntent call; onActivityResult uses it to decide whether a permission
     * result should finish start-up or answer a later request.
     */
    private var initialized: Boolean = false

    /**
     * Guards startLogin and startAuthActivity so only one AuthActivity is in flight; it is cleared
     * only when a login result arrives in onActivityResult.
     */
    private var authInFlight: Boolean = false

    /**
     * Time of the last successful login response, compared in shouldRefreshTicket.
     */
    private var lastUpdateTime: Long = 0

    private var drawerEnabled: Boolean = true

    /**
     * Non-null exactly while the one-minute callback posted by scheduleRefresh is pending.
     */
    private var refreshHandler: Handler? = null

    private var couponCheckPending: Boolean = false

    /**
     * True while the one-minute refresh timer runs; setUpdateButtonVisible ignores requests in
     * that window.
     */
    private var progressHidden: Boolean = false

    /**
     * Keeps the side bar listener and the close button in step with the drawer, and enforces the
     * locked state when the side bar is disabled.
     */
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerOpened(drawerView: View) {
            LogUtil.verbose(TAG, "onDrawerOpened")
        }

        override fun onDrawerClosed(drawerView: View) {
            LogUtil.verbose(TAG, "onDrawerClosed")
            onDrawerClosedAction()
        }

        // newState 0 is DrawerLayout.STATE_IDLE, reached once the drawer has settled fully open or
        // fully closed.
        override fun onDrawerStateChanged(newState: Int) {
            LogUtil.verbose(TAG, "onDrawerStateChanged: newState=$newState")
            when (newState) {
                0 -> {
                    // Enabled: report the settled state with animation and show the close button
                    // only while the drawer is open.
                    if (sideBarEnabled) {
                        mDrawerLayout?.let { drawer ->
                            mSideBar?.let { sideBarView ->
                                sideBarUpdateListener?.updateSideBar(drawer.isDrawerOpen(sideBarView), true)
                                mCloseSideBar?.visibility = if (drawer.isDrawerOpen(sideBarView)) View.VISIBLE else View.INVISIBLE
                            }
                        }
                    } else {
                        // Disabled: the drawer may still have settled open (for example when it
                        // was opened before being locked), so it is reported without animation,
                        // the button is hidden and the drawer is closed again.
                        mDrawerLayout?.let { drawer ->
                            mSideBar?.let { sideBarView ->
                                sideBarUpdateListener?.updateSideBar(drawer.isDrawerOpen(sideBarView), false)
                                mCloseSideBar?.visibility = View.INVISIBLE
                                // サイドバーを閉じる処理はメインスレッドで行う
                                Handler(Looper.getMainLooper()).post { drawer.closeDrawer(sideBarView) }
                            }
                        }
                    }
                }
                else -> {
                    // Dragging or settling: the close button is hidden until the drawer reaches
                    // idle again, and the listener is told without animation.
                    mDrawerLayout?.let { drawer ->
                        mSideBar?.let {
                            sideBarUpdateListener?.updateSideBar(drawer.isDrawerOpen(it), false)
                        }
                    }
                    mCloseSideBar?.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Re-sends the system power-save broadcast through LocalBroadcastManager so in-app listeners
     * registered locally receive it; registered in onCreate before any early return and
     * unregistered in onDestroy.
     */
    private val powerSaveReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private val detectionListener = object : DetectionListener {
        override fun onCandidate() {}
        override fun onLost2() {}
        override fun onConfirmed() {}
        override fun onFallback() {}
        override fun onReset() {}
    }

    /**
     * Started in onResume and stopped in onPause with the current mainResponse.
     */
    private var detection5gManager: Detection5gManager? = null

    /**
     * Chooses the first screen at start-up and marks the activity initialized. onCreate calls it
     * with the READ_CONTACTS grant state checked without prompting; onActivityResult calls it
     * again when the first permission prompt answers.
     */
    private fun handleIntent(permissionGranted: Boolean) {
        this.initialized = true
        val action = intent?.action
        val flags = intent?.flags ?: 0
        val scheme = intent?.dataString
        LogUtil.debug(TAG, "initActivity: action=$action, scheme=$scheme, flags=$flags")
        if (permissionGranted) {
            // Relaunch from the recents list: the old intent is dropped so a stale deep link or
            // push payload is not replayed, and the plain launch screen is shown.
            if ((flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                // 履歴からの起動
                this.setIntent(null)
                this.showFragmentByType(FRAGMENT_TYPE.LAUNCH, false)
                if (OpoUtil.isAvailable(this)) {
                    OpoResultReportWorker.enqueueReport(this.applicationContext)
                }
                return
            }
            // Push-information and internal-launch intents both start with an auto-login launch
            // screen; only the push path can swap it for a push-specific one.
            if (action == ACTION_SHOW_INFORMATION || action == ACTION_LAUNCH_INTERNAL) {
                var fragment = LaunchFragment.newAutoLoginInstance(true)
                if (TextUtils.equals(action, ACTION_SHOW_INFORMATION)) {
                    val type = intent.getSerializableExtra(EXTRA_INFORMATION_PUSH_TYPE) as? KPPDto.TYPE
                    LogUtil.debug(TAG, "initActivity: type=$type")
                    // Push types other than GIFT, ONEDARI, THANK_YOU and SORRY open the push
                    // launch screen with the push and info ids; a null type keeps the auto-login
                    // screen.
                    if (type != null && KPPDto.TYPE.GIFT != type
                            && KPPDto.TYPE.ONEDARI != type
                            && KPPDto.TYPE.THANK_YOU != type
                            && KPPDto.TYPE.SORRY != type) {
                        // プッシュから起動された場合にはPush通知を表示
                        val pushId = intent.getStringExtra(EXTRA_INFORMATION_PUSH_ID)
                        val infoId = intent.getStringExtra(EXTRA_INFORMATION_INFO_ID)
                        fragment = LaunchFragment.newPushInstance(pushId, infoId, type)
                    }
                    if (intent.getBooleanExtra("isOpo", false) && OpoUtil.isAvailable(this.applicationContext)) {
                        OpoResultReportWorker.enqueueReport(this.applicationContext)
                    }
                }
                this.replaceFragment(fragment, false)
                return
            }
            // A deep link the app can show in-app gets the auto-login launch screen with the
            // intent kept, so showMain can route it after login; anything else gets the plain
            // launch screen.
            if (SchemeUtil.canHandleInApp(this, scheme, false)) {
                this.replaceFragment(LaunchFragment.newAutoLoginInstance(true), false)
            } else {
                this.showFragmentByType(FRAGMENT_TYPE.LAUNCH, false)
            }
            if (OpoUtil.isAvailable(this)) {
                OpoResultReportWorker.enqueueReport(this.applicationContext)
            }
        } else {
            // Without READ_CONTACTS, an in-app deep link triggers the permission prompt.
            // checkPermission returns false while prompting, so nothing is shown here; because
            // initialized is already true, a granted result is later handled as a READ_CONTACTS
            // grant and starts authentication login.
            if (SchemeUtil.canHandleInApp(this, scheme, false)) {
                if (checkPermission(android.Manifest.permission.READ_CONTACTS, false, false)) {
                    this.replaceFragment(LaunchFragment.newAutoLoginInstance(true), false)
                }
            } else {
                // No deep link: the intent is dropped and the plain launch screen is shown even
                // without the permission.
                this.setIntent(null)
                this.showFragmentByType(FRAGMENT_TYPE.LAUNCH, false)
            }
            if (OpoUtil.isAvailable(this)) {
                OpoResultReportWorker.enqueueReport(this.applicationContext)
            }
        }
    }

    /**
     * Sets up BLE exposure once per session, only after a response exists; it is called from
     * applyResponse, directly or after the asynchronous advertise-support check.
     */
    private fun initBleFeatures() {
        if (this.isBluetoothLeSupported()) {
            if (!this.loggedIn && mainResponse != null) {
                // The current line is registered before exposure starts, and exposure itself only
                // starts when the D2D search preference is on.
                updateExposeLine(getCurrentLine())
                if (PreferenceUtil.getD2dSearch(this.application)) {
                    startExpose()
                }
                loggedIn = true
            }
            return
        }
        LogUtil.debug(TAG, "BLE not support!!!")
    }

    private fun setupViews() {
        this.mDrawerLayout?.setDrawerListener(drawerListener)
        this.mSideBar?.init(this, this)
        titleMap.put(MENU_CHANGE_LINE, "別の回線を選択")
        titleMap.put(MENU_REMAIN_CAPACITY, "残データ容量内訳")
        titleMap.put(MENU_MONTH_CAPACITY, "契約情報、今月のデータ容量内訳")
        titleMap.put(MENU_USAGE, "今月のデータ利用量")
        titleMap.put(MENU_SETTINGS, "アプリ設定")
        titleMap.put(MENU_SETTINGS_AU_ID, "au ID設定")
        titleMap.put(MENU_CHARGE_SERVICE, "データチャージサービス概要")
        titleMap.put(MENU_GIFT_SERVICE, "データギフトサービス概要")
        titleMap.put(MENU_GLOBAL_SERVICE, "au海外放題サービス概要")
        titleMap.put(MENU_ABOUT_APP, "本アプリについて")
    }

    /**
     * Opens the information screen for the current intent. The pending flag stays set until a
     * fragment clears it through clearInfoLaunch.
     */
    private fun launchInfo() {
        LogUtil.debug(TAG, "launchInfo")
        infoLaunchPending = true
        val mainFragment = findCurrentFragment()
        // Information is shown on top of the main screen: when main is not current it is shown
        // first and this method reruns from a posted callback, after the replace has been
        // committed, unless the activity is finishing.
        if (mainFragment == null || mainFragment !is MainFragment) {
            LogUtil.debug(TAG, "launchInfo : currentFragment not MainFragment")
            showFragmentByType(FRAGMENT_TYPE.MAIN, false)
            // メイン表示後に再実行する
            Handler().postDelayed({
                if (!isFinishing) {
                    launchInfo()
                }
            }, 0)
            return
        }
        // With an intent, the push extras open a specific item and the intent is then cleared so
        // the same push is not shown twice; with no intent the general information list is pushed
        // instead.
        val currentIntent = intent
        if (currentIntent != null) {
            val pushId = currentIntent.getStringExtra(EXTRA_INFORMATION_PUSH_ID)
            val infoId = currentIntent.getStringExtra(EXTRA_INFORMATION_INFO_ID)
            val returnedType = currentIntent.getSerializableExtra(EXTRA_INFORMATION_PUSH_TYPE)
            val type = if (returnedType is KPPDto.TYPE) returnedType else null
            val alreadyLogin = currentIntent.getBooleanExtra(EXTRA_INFORMATION_ALREADY_LOGIN, false)
            val fragment = InfoFragment.newPushInstance(pushId, infoId, type, alreadyLogin)
            replaceFragment(fragment, true)
            setIntent(null)
        } else {
            showFragmentByType(FRAGMENT_TYPE.INFORMATION, true)
        }
    }

    /**
     * Target of the zero-delay callback in launchInternal, which reruns the same scheme once
     * MainFragment is in place.
     */
    private fun launchInternalDelayed(scheme: String?) {
        launchInternal(scheme)
    }

    /**
     * Returns the fragment in main_content, or null when the container is empty or holds something
     * that is not a BaseFragment; most routing decisions depend on this.
     */
    private fun findCurrentFragment(): BaseFragment? {
        val f = fragmentManager.findFragmentById(R.id.main_content)
        return if (f is BaseFragment) {
            f
        } else {
            null
        }
    }

    /**
     * 画面サイズの調整処理
     */
    private fun setupActionBarLayout() {
        // サイドメニューバークローズボタン
        setViewSize(mImageCloseSideBar, 130, 118)
        // Sizes are given in design units and scaled at runtime through DezillaApplication, so the
        // same numbers fit any screen width.
        val padding = DezillaApplication.scaleWidth(10)
        mImageCloseSideBar?.setPadding(0, padding, padding, padding)

        setViewSize(mSideBarBadgeOneClose, 48, 48)
        setViewSize(mSideBarBadgeDoubleClose, 60, 48)
        setViewMargins(mSideBarBadgeOneClose, 0, 3, 3, 0)
        setViewMargins(mSideBarBadgeDoubleClose, 0, 3, 3, 0)
        setViewSize(mImageBadgeOneClose, 18, 24)
        setViewSize(mImageBadgeDoubleLeftClose, 18, 24)
        setViewSize(mImageBadgeDoubleRightClose, 18, 24)
    }

    /**
     * Brings the main screen to the top. With backStackSkip set it simply replaces the root with a
     * fresh MainFragment.
     */
    private fun moveToMainFragment(login: Boolean) {
        LogUtil.debug(TAG, "moveToMainFragment")
        if (isBackStackSkip()) {
            showFragmentByType(FRAGMENT_TYPE.MAIN, false)
            return
        }
        val currentFragment = findCurrentFragment()
        // && binds tighter than ||, so the back stack is popped only when main is not already
        // current; popBackStackImmediate(0, INCLUSIVE) pops down to and including the entry with
        // id 0 and returns true if anything was popped.
        if (currentFragment != null && currentFragment is MainFragment || fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            // After a login the main fragment that is now visible is asked to re-initialize its
            // web content.
            if (login) {
                val fragment = findCurrentFragment()
                val mainFragment = if (fragment is MainFragment) fragment else null
                mainFragment?.setNeedsWebInit(true)
            }
            return
        }
        LogUtil.debug(TAG, "moveToMainFragment : call selectFragment")
        // Neither already on main nor able to pop back to it, so a new MainFragment replaces the
        // root.
        showFragmentByType(FRAGMENT_TYPE.MAIN, false)
    }

    /**
     * Only views whose layout params support margins are changed; other views are left as they
     * are, and all four margins are scaled by screen width.
     */
    private fun setViewMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        val lp = view?.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            val margins = lp
            margins.setMargins(DezillaApplication.scaleWidth(left), DezillaApplication.scaleWidth(top), DezillaApplication.scaleWidth(right), DezillaApplication.scaleWidth(bottom))
        }
    }

    /**
     * LOLaエラーを表示する
     */
    private fun showLolaError(fragment: BaseFragment?, errorUtil: LOLaErrorUtil, type: Int) {
        // The error screen goes on the back stack with the failing fragment as its target;
        // commitAllowingStateLoss lets it be shown from onCreate, where the current fragment may
        // still be null.
        val errorFragment = LolaErrorFragment.newInstance(errorUtil, type)
        errorFragment.setTargetFragment(fragment, 0)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, errorFragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()

    }

    /**
     * Both width and height are scaled by the same width factor, which keeps the design aspect
     * ratio.
     */
    private fun setViewSize(view: View?, width: Int, height: Int) {
        val params = view?.layoutParams
        if (params != null) {
            params.width = DezillaApplication.scaleHalfWidth(width)
            params.height = DezillaApplication.scaleHalfWidth(height)
        }
    }

    /**
     * Back handling for API 33+, used both by the OnBackInvokedCallback and the header back
     * button. An open drawer consumes the press; a fragment that allows swipe-back handles back
     * itself, so nothing happens here; otherwise the top entry is popped and the activity finishes
     * when there was nothing to pop.
     */
    private fun handleBack() {
        val drawer = mDrawerLayout
        val sideBar = mSideBar
        if (drawer != null && sideBar != null && drawer.isDrawerOpen(sideBar)) {
            // サイドバーが開いているときは閉じるだけで次の処理をしない。
            drawer.closeDrawer(sideBar)
            return
        }
        val currentFragment = findCurrentFragment()
        if ((currentFragment == null || !currentFragment.allowsSwipeBack()) && !fragmentManager.popBackStackImmediate()) {
            this.finish()
        }
    }

    private fun showNotAvailablePlan() {
        this.replaceFragment(NotAvailablePlanFragment(), false)
    }

    /**
     * メインに戻る
     */
    fun popToMain() {
        // Uses the defaults of popBackStackTo, so only the top back stack entry is popped.
        this.popBackStackTo()
    }

    /**
     * サイドバーをを表示するかどうか指定する。
     *
     * @param show true : 表示する、false : 表示しない
     */
    fun setSideBarVisible(show: Boolean) {
        // Besides locking or unlocking the drawer, the flag stored here decides what the drawer
        // listener does when the drawer settles.
        LogUtil.debug(TAG, "showSideBar: show=$show")
        sideBarEnabled = show
        val drawer = this.mDrawerLayout
        val sideBar = this.mSideBar
        val closeSideBarButton = this.mCloseSideBar
        if (drawer != null && sideBar != null && closeSideBarButton != null) {
            if (show) {
                // サイドバーを操作可能にする
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, sideBar)
                // サイドバーが開いていたら表示
                closeSideBarButton.visibility = if (drawer.isDrawerOpen(sideBar)) View.VISIBLE else View.INVISIBLE
            } else {
                // サイドバーを操作禁止にする
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sideBar)
                closeSideBarButton.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * An empty or null name pops only the top entry; a name pops back to that entry, which is
     * removed too when inclusive is true. Popping after the state has been saved throws
     * IllegalStateException, which is logged instead of crashing.
     */
    fun popBackStackTo(name: String? = null, inclusive: Boolean = false) {
        try {
            if (TextUtils.isEmpty(name)) {
                fragmentManager.popBackStack()
            } else {
                fragmentManager.popBackStack(name, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
            }
        } catch (e: IllegalStateException) {
            LogUtil.logException(TAG, "backView", e)
        }
    }

    /**
     * 更新ボタンの表示状態をセットする
     */
    fun setUpdateButtonVisible(visible: Boolean) {
        // Requests are ignored while startRefreshTimer's minute runs, so a fragment cannot show
        // the update button early.
        if (!progressHidden) {
            updateButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Called by the line-select dialog and by selectLine when only one line exists. Nothing
     * happens for an empty line or the line already selected, so choosing the current line again
     * keeps the screen as it is.
     */
    override fun onLineSelected(line: String, scheme: String?) {
        this.setLoginSkipped(true)
        val previousLine = this.getCurrentLine()
        if (!TextUtils.isEmpty(line) && !TextUtils.equals(previousLine, line)) {
            this.cancelPending()
            // 回線情報を保存
            PreferenceUtil.setSelectedLineHash(this.applicationContext, line)
            // The stored value is read back and recorded together with the capacity available on
            // the new line, as the previous line and capacity.
            val newLine = PreferenceUtil.getSelectedLineHash(this.applicationContext)
            mainResponse?.let {
                PreferenceUtil.setPreviousLineAndCapacity(this, newLine, it.getAvailableData(line, false))
            }
            mSideBar?.updateElements(mainResponse)
            // BLE exposure is re-pointed to the new line only if it has already been set up.
            if (this.loggedIn) {
                this.updateExposeLine(line)
            }
            this.setLoginSkipped(true)
            this.refreshTicketUser()
            // A scheme carried through the dialog is launched now and the intent is cleared;
            // otherwise main is shown with the whole back stack cleared.
            if (scheme != null && scheme.isNotEmpty()) {
                // ライン選択画面からschemeが指定されていた場合、そのscheme指定から起動する
                this.launchInternal(scheme)
                this.setIntent(null)
                return
            }
            this.showFragmentByType(FRAGMENT_TYPE.MAIN, false, true)
        }
    }

    /**
     * Builds the update dialog from the current line's available data; its positive button opens
     * the stored update URL outside the app.
     */
    fun showUpdateDialog() {
        val line = getCurrentLine()
        val availableData = mainResponse?.getAvailableData(line, false)
        val dialog = UpdateResponse.createUpdateDialog(this, availableData) { _, _ ->
            val updateUrl = PreferenceUtil.getUpdateUrl(this.applicationContext)
            launchBrowser(updateUrl!!)
        }
        this.showAlertDialog(dialog)
    }

    /**
     * Returns true at once when the permission is granted. With isResume true it only checks;
     * otherwise it starts CheckPermissionActivity without a transition and returns false, and the
     * answer arrives in onActivityResult under REQUEST_CODE_CHECK_PERMISSION, carrying the scheme
     * flag back.
     */
    fun checkPermission(permission: String, isResume: Boolean, scheme: Boolean): Boolean {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        if (isResume) {
            return false
        }
        val intent = Intent(this, CheckPermissionActivity::class.java)
        intent.putExtra("check_permission", permission)
        intent.putExtra("check_scheme", scheme)
        startActivityForResult(intent, REQUEST_CODE_CHECK_PERMISSION)
        overridePendingTransition(0, 0)
        return false
    }

    /**
     * No selected line gives the default error; a line of type BLINE or DLINE gets the card error
     * screen; any other type, including a line missing from the response (null type), opens the
     * card information screen.
     */
    fun showDcCardInfo() {
        val line = getCurrentLine()
        if (line == null) {
            showErrorFragmentDefault(2, 2, null, findCurrentFragment())
            return
        }
        val lineInfo = mainResponse?.findLine(line)
        val type = lineInfo?.type
        if (type != MainResponse.LineInfo.TYPE.BLINE && type != MainResponse.LineInfo.TYPE.DLINE) {
            showFragmentByType(FRAGMENT_TYPE.DATA_CHARGE_CARD_INFO, true)
            return
        }
        val dcCardErrorFragment = DcCardErrorFragment.newInstance(5, null, null)
        this.replaceFragment(dcCardErrorFragment, true)
    }

    /**
     * Compares the entry just below the top, not the top itself: with 3 entries it reads index 1.
     * Fewer than 2 entries or an unnamed entry give false.
     */
    fun isBackStackEntry(name: String): Boolean {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        if (backStackEntryCount > 1) {
            val entry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 2)
            if (!TextUtils.isEmpty(entry.name)) {
                return entry.name == name
            }
        }
        return false
    }

    /**
     * Maps an error-screen action to a reaction: 1 re-authenticates through AuthActivity with the
     * given API type, 2 finishes the activity, 4 kills the process; other values are ignored.
     */
    fun handleErrorAction(action: Int, type: Int) {
        when (action) {
            1 -> {
                val intent = Intent(this, AuthActivity::class.java)
                intent.putExtra("extra_get_only", false)
                intent.putExtra("extra_refresh", false)
                intent.putExtra("extra_re_login", false)
                intent.putExtra("extra_get_update_xml", false)
                intent.putExtra("extra_lola_api_type", type)
                startActivityForResult(intent, REQUEST_CODE_LOGIN)
            }
            2 -> {
                LogUtil.debug(TAG, "" + fragmentManager)
                finish()
            }
            4 -> android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * When not started from a ticket screen the QR reader opens without any permission check;
     * otherwise it opens only if CAMERA is granted, and a prompt is started when it is not and
     * isResume is false.
     */
    fun checkCameraPermission(byTicket: Boolean, isResume: Boolean) {
        if (!byTicket || checkPermission(android.Manifest.permission.CAMERA, isResume, false)) {
            showFragmentByType(FRAGMENT_TYPE.DATA_CHARGE_CARD_QR, true)
        }
    }

    /**
     * Reuses a WebViewFragment already on screen by loading the new URL into it, so repeated links
     * do not stack screens; otherwise a new one is pushed on the back stack.
     */
    fun openWebView(url: String?) {
        val currentFragment = findCurrentFragment()
        if (currentFragment is WebViewFragment) {
            // 次のURLを開く
            val webviewFragment = if (currentFragment is WebViewFragment) currentFragment else null
            webviewFragment?.loadNewUrl(url)
        } else {
            val webViewFragment = WebViewFragment.newInstance(url, false)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.main_content, webViewFragment)
            transaction.addToBackStack(null)
            transaction.commitAllowingStateLoss()
        }
    }

    fun clearTicketUser() {
        this.ticketUserResponse = null
    }

    fun openSideBar() {
        mDrawerLayout?.let {drawer ->
            mSideBar?.let { sideBar ->
                if (!drawer.isDrawerOpen(sideBar)) {
                    drawer.openDrawer(sideBar)
                }
            }
        }
    }

    /**
     * Same reuse rule as openWebView, but the listener is attached first and the new instance is
     * created with its data flag set.
     */
    fun openWebViewWithData(url: String?, listener: Any?) {
        val currentFragment = findCurrentFragment()
        if (currentFragment is WebViewFragment) {
            // 次のURLを開く
            val webviewFragment = if (currentFragment is WebViewFragment) currentFragment else null
            webviewFragment?.setListener(listener)
            webviewFragment?.loadNewUrl(url)
        } else {
            val webViewFragment = WebViewFragment.newInstance(url, true)
            webViewFragment.setListener(listener)
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.main_content, webViewFragment)
            transaction.addToBackStack(null)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Marks the cached ticket user data stale without discarding the object or its interval; a
     * null cache is left alone.
     */
    fun refreshTicketUser() {
        if (ticketUserResponse != null) {
            ticketUserResponse?.invalidate()
        }
    }

    fun setActionBarVisibleCompat(isVisible: Boolean) {
        val actionBar = actionBar
        if (actionBar != null) {
            if (isVisible) {
                actionBar.show()
            } else {
                actionBar.hide()
            }
        }
    }

    fun onFragmentRefresh() {

    }

    fun onSideBarToggled(open: Boolean) {

    }

    fun onDrawerClosedAction() {

    }

    /**
     * Schedules at most one refresh: while one is pending further calls return at once. After
     * 60000 ms the current fragment is refreshed if it implements RefreshButtonListener, and the
     * slot is freed. It uses its own Handler, so clearing the shared handler does not cancel it.
     */
    fun scheduleRefresh() {
        if (refreshHandler != null) return
        val handler = Handler(Looper.getMainLooper())
        refreshHandler = handler
        handler.postDelayed({
            val fragment = findCurrentFragment()
            if (fragment is RefreshButtonListener) {
                fragment.onRefresh()
            }
            refreshHandler = null
        }, 60000)
    }

    fun updateSideBarEnabled(enabled: Boolean) {
        mSideBar?.enableLoginButton(enabled)
    }

    /**
     * Receives the system power-save change action; the matching unregister is in onDestroy.
     */
    private fun registerPowerSaveReceiver() {
        val filter = IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED")
        this.registerReceiver(powerSaveReceiver, filter)
        LogUtil.debug(TAG, "registerPowerSaveModeBroadcastReceiver")
    }

    /**
     * Stops exposure under the same D2D-search condition under which initBleFeatures started it,
     * then marks the session as not set up.
     */
    private fun clearSession() {
        if (this.loggedIn) {
            if (PreferenceUtil.getD2dSearch(this.application)) {
                this.stopExpose()
            }
            this.loggedIn = false
        }
    }

    fun clearInfoLaunch() {
        this.infoLaunchPending = false
    }

    /**
     * An empty or null URL starts nothing; the other fields are passed through to the player
     * unchanged.
     */
    private fun launchVideoPlayer(videoUrl: String?, title: String?, servMissionId: String?, servSubMissionId: String?, source: String?) {
        if (!TextUtils.isEmpty(videoUrl)) {
            val intent = Intent(this, VideoPlayerActivity::class.java)
            intent.putExtra("url", videoUrl)
            intent.putExtra("title", title)
            intent.putExtra("servMissionId", servMissionId)
            intent.putExtra("servSubMissionId", servSubMissionId)
            intent.putExtra("launchSource", source)
            this.startActivity(intent)
        }
    }

    /**
     * The error screen goes on the back stack and reports to the given target fragment;
     * commitAllowingStateLoss allows calls that arrive after the state has been saved.
     */
    fun showErrorWithCodeValue(errorCode: Int, retryCount: Int, messageId: Int, action: Bundle?, listener: BaseFragment?, title: String?, message: String?) {
        val fragment = ErrorFragment.newIconInstance(errorCode, retryCount, messageId, action, title, message)
        fragment.setTargetFragment(listener, 0)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, fragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Handles a successful AuthActivity result; the first parameter receives the request code, not
     * the result code. A login-only request reopens the push information screen from the current
     * intent's extras and then clears the intent.
     */
    private fun onLoginResult(result: Int, data: Intent?) {
        PreferenceUtil.setLogin2(this, true)
        if (result == REQUEST_CODE_LOGIN_ONLY) {
            val currentIntent: Intent? = intent
            val pushId = currentIntent?.getStringExtra(EXTRA_INFORMATION_PUSH_ID)
            val infoId = currentIntent?.getStringExtra(EXTRA_INFORMATION_INFO_ID)
            val returnedType = currentIntent?.getSerializableExtra(EXTRA_INFORMATION_PUSH_TYPE)
            val type = if (returnedType is KPPDto.TYPE) returnedType else null
            val alreadyLogin = currentIntent?.getBooleanExtra(EXTRA_INFORMATION_ALREADY_LOGIN, false) ?: false
            val fragment = InfoFragment.newInstanceWithFlags(pushId, infoId, type, alreadyLogin, false)
            this.replaceFragment(fragment, false)
            this.setIntent(null)
            return
        }
        // Full login: the side bar is re-initialized and the returned MainResponse is applied,
        // which also reports whether a line is selected without needing the dialog. An error flag
        // in the result discards any pending deep link.
        mSideBar?.init(this, this)
        var isShowMain = false
        if (data != null) {
            isShowMain = applyResponse(data.getParcelableExtra<MainResponse>("extra_response"))
            lastUpdateTime = System.currentTimeMillis()
            if (data.getBooleanExtra("extra_is_show_error", false)) {
                setSchemeUri(null)
            }
        }
        // Consent screens come before anything else: the external-sending notice first, then the
        // terms, and each returns so the rest of the routing waits for the next login.
        if (PreferenceUtil.isExternalSendingDispUnset(this)) {
            showFragmentByType(FRAGMENT_TYPE.PRIVACY_POLICY, false)
            return
        }
        if (PreferenceUtil.isTosDispVersionLater15Unset(this)) {
            showFragmentByType(FRAGMENT_TYPE.TERMS, false)
            return
        }
        val response = mainResponse
        if (response != null && response.noLineWarning) {
            showMain(true)
            return
        }
        // A response that fails hasNoUnlistedLine shows the not-available-plan screen; responses
        // with noLineWarning were already sent to showMain above.
        if (response != null && !response.hasNoUnlistedLine(this)) {
            if (mainResponse?.noLineWarning != true) {
                this.showNotAvailablePlan()
                return
            }
        }
        // 選択中回線が無効な場合、選択を解除する
        mainResponse?.let { current ->
            val selected = current.getLineByHash(PreferenceUtil.getSelectedLineHash(this))
            // A stored line that is no longer allowed, or that is a line for which isUqLine is
            // true, is unselected, and isShowMain is forced false so the line dialog is shown.
            if (selected != null && selected.isNotEmpty() && (!current.isAllowedLineByNumber(this.applicationContext, selected) || current.isUqLine(selected))) {
                PreferenceUtil.setSelectedLineHash(this, null)
                isShowMain = false
            }
        }
        couponCheckPending = data != null && data.getBooleanExtra("extra_cheking_dl_coupon", false)
        // With a usable line the main screen or pending deep link is shown; otherwise the
        // non-cancelable line selection runs, carrying the intent's data string through to
        // onLineSelected.
        if (isShowMain) {
            this.showMain(true)
            return
        }
        // 契約回線確認
        this.selectLine(false, if (getIntent() != null) getIntent().dataString else null)
    }

    private fun unregisterPowerSaveReceiver() {
        this.unregisterReceiver(powerSaveReceiver)
        LogUtil.debug(TAG, "unregisterPowerSaveModeBroadcastReceiver")
    }

    fun getSavedTag(): String? {
        return this.savedTag
    }

    /**
     * Same as replaceFragment with an explicit popToMain and no back stack name.
     */
    fun showFragmentNoAnim(fragment: BaseFragment?, addToBackStack: Boolean, popToMain: Boolean) {
        replaceFragment(fragment, addToBackStack, popToMain, null)
    }

    fun refreshSideBar() {
        mSideBar?.updateElements(mainResponse)
    }

    /**
     * Central navigation step. The outgoing fragment gets onSecondaryInit first. Without
     * addToBackStack the resume-check and login-skip flags are reset. With popToMain (the default)
     * and a non-empty back stack every entry is popped first, so replaceFragment(c, true) on stack
     * [a, b] leaves only [c].
     */
    fun replaceFragment(fragment: BaseFragment?, addToBackStack: Boolean, popToMain: Boolean = true, tag: String? = null) {
        if (fragment != null) {
            val currentFragment = findCurrentFragment()
            currentFragment?.onSecondaryInit()
            if (!addToBackStack) {
                this.setResumeCheckNeeded(false)
                this.setLoginSkipped(false)
            }
            if (popToMain && fragmentManager.backStackEntryCount > 0) {
                if (addToBackStack) {
                    this.setResumeCheckNeeded(false)
                    this.setLoginSkipped(false)
                }
                try {
                    // Pops every entry from id 0 inclusive; an IllegalStateException (state
                    // already saved) is logged and the replace still goes ahead.
                    fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } catch (e: IllegalStateException) {
                    LogUtil.logException(TAG, "selectFragment", e)
                }
            }
            val mgr = fragmentManager
            val transaction = mgr.beginTransaction()
            transaction.replace(R.id.main_content, fragment)
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            } else {
                // When nothing is kept on the back stack the fragment being replaced is told it is
                // hidden; this lookup happens after any pop, so it reaches the fragment that is
                // about to be discarded.
                val existFragment = findCurrentFragment()
                if (existFragment != null) {
                    existFragment.onHidden()
                }
            }
            transaction.commitAllowingStateLoss()
        }
    }

    fun setSideBarLoading(loading: Boolean) {
        mSideBar?.updateLoginStatus(loading)
    }

    fun getMainResponse(): MainResponse? {
        return this.mainResponse
    }

    fun selectFragment(type: FRAGMENT_TYPE, addToBackStack: Boolean) {
        showFragmentByType(type, addToBackStack)
    }

    /**
     * Shows or hides the full-screen progress overlay. Screens with their own web view spinner
     * take the request themselves, and the overlay is then kept hidden.
     */
    fun updateProgress(progress: Boolean) {
        LogUtil.debug(TAG, "updateProgress: show=$progress")
        mProgressView?.let {
            if (setWebViewLoading(progress)) {
                // WebViewがローディング表示に対応した場合は全面ローディングを非表示
                it.visibility = View.GONE
                return
            }
            if (progress) {
                val currentFragment = findCurrentFragment()
                if (currentFragment is MainFragment
                        || currentFragment is TicketBaseFragment && currentFragment !is WebViewFragment
                        || currentFragment is ChargeCapacityFragment
                ) {
                    // WebViewでローディングを表示する画面の場合は全面ローディングを非表示
                    it.visibility = View.GONE
                    return
                }
            }
            it.visibility = if (progress) View.VISIBLE else View.GONE
        }
    }

    /**
     * Creates a new fragment for the type and passes type.name as the back stack name, which is
     * what popBackStack("MAIN") and isBackStackEntry match against. Unlike replaceFragment,
     * popToMain defaults to false here, so the existing stack is kept.
     */
    fun showFragmentByType(type: FRAGMENT_TYPE, addToBackStack: Boolean, popToMain: Boolean = false) {
        val fragment = when (type) {
            FRAGMENT_TYPE.LAUNCH -> LaunchFragment.newAutoLoginInstance(false)
            FRAGMENT_TYPE.LOGOUT -> LogoutFragment.newInstance(true)
            FRAGMENT_TYPE.MAIN -> MainFragment.newInstance(false, false)
            // Terms and privacy policy receive the inverse of addToBackStack, so they know whether
            // they were opened as a root screen.
            FRAGMENT_TYPE.TERMS -> TermsFragment.newInstance(!addToBackStack)
            FRAGMENT_TYPE.PRIVACY_POLICY -> PrivacyPolicyFragment.newInstance(!addToBackStack)
            FRAGMENT_TYPE.GIVE_ME_NG -> GiveMeNgFragment()
            FRAGMENT_TYPE.GIFT_NG -> GiftNgFragment()
            FRAGMENT_TYPE.GIFT -> GiftFragment()
            FRAGMENT_TYPE.COUPON_CHARGE -> CouponChargeFragment()
            FRAGMENT_TYPE.COUPON_GIVE -> CouponGiveFragment()
            FRAGMENT_TYPE.COUPON_LIST -> CouponListFragment()
            FRAGMENT_TYPE.SETTINGS -> SettingsFragment()
            FRAGMENT_TYPE.SETTINGS_DATACHARGE -> SettingPaymentFragment()
            FRAGMENT_TYPE.REMAIN_CAPACITY -> RemainCapacityFragment.newInstance()
            FRAGMENT_TYPE.UNLIMITED -> MonthCapacityFragment.newInstance()
            FRAGMENT_TYPE.INFORMATION -> InfoFragment()
            FRAGMENT_TYPE.DATA_DIARY -> DataDiaryFragment()
            FRAGMENT_TYPE.CHARGE -> ChargeCapacityFragment()
            FRAGMENT_TYPE.VERSION_INFO -> VersionInfoFragment()
            FRAGMENT_TYPE.DATA_CHARGE_CARD_INFO -> DcCardInfoFragment.newInstance()
            FRAGMENT_TYPE.DATA_CHARGE_CARD_QR -> QrCodeReaderFragment.newInstance()
            FRAGMENT_TYPE.DATA_CHARGE_CARD_INPUT -> DcCardInputFragment.newInstance(true)
            FRAGMENT_TYPE.TICKET_TERMS -> TicketTermsFragment.newInstance(true, "", false)
            FRAGMENT_TYPE.SETTINGS_AU_ID -> SettingAuIdFragment()
            FRAGMENT_TYPE.ABOUT_APP -> AboutAppFragment()
            // TICKET and any unmapped type produce null. replaceFragment ignores a null
            // fragment, so these calls change nothing.
            FRAGMENT_TYPE.TICKET -> null
            FRAGMENT_TYPE.AB_TEST -> AbTestSettingFragment()
            else -> null
        }
        replaceFragment(fragment, addToBackStack, popToMain, type.name)
    }

    fun consumeScheme(host: String?): String? {
        if (TextUtils.isEmpty(this.schemeHost)) {
            return null
        }
        if (!TextUtils.equals(host, this.schemeHost) && !TextUtils.equals(host, SCHEME_MAIN)) {
            return null
        }
        val path = this.pendingPath
        this.setSchemeUri(null)
        return path
    }

    /**
     * Keeps only digits of the current line, e.g. "12-34" becomes "1234"; an empty line is
     * returned unchanged, so callers can test for empty.
     */
    fun getCustomerNumber(): String {
        val selectedLine = getCurrentLine()
        if (selectedLine.isNotEmpty()) {
            return selectedLine.replace("[^0-9]".toRegex(), "")
        }
        return selectedLine
    }

    override fun onUsageClick() {
        this.launchBrowser("https://www.carrier.example/mobile/service/dejira/usage/")
    }

    /**
     * Resolves the stored selection through mainResponse.getLineByHash; the result is "" when
     * nothing is selected, no response exists or the stored value is not found, and never null.
     */
    fun getCurrentLine(): String {
        val line = PreferenceUtil.getSelectedLineHash(this.applicationContext)
        if (!line.isNullOrEmpty()) {
            return mainResponse?.getLineByHash(line) ?: ""
        }
        return ""
    }

    fun getTicketValue(ticketType: String?, ticketValue: String?): String? {
        return ticketUserResponse?.findTicketId(ticketType, ticketValue)
    }

    /**
     * A non-null tag is also pushed to the side bar service list; null only clears the stored
     * value.
     */
    fun setSavedTag(savedTag: String?) {
        this.savedTag = savedTag
        savedTag?.let { mSideBar?.updateServices(it) }
    }

    fun getUserInfo(): GetUserInfoResponse? {
        return this.ticketUserResponse?.getUserInfo()
    }

    fun setDrawerEnabled(enabled: Boolean) {
        this.drawerEnabled = enabled
    }

    /**
     * Creates the cache on first use with a retry interval in milliseconds:
     * userInfoAcquisitionInterval "30" gives 30000, while missing or unparsable text keeps the
     * 60000 default. The fetch itself is skipped when there is no customer number.
     */
    fun fetchTicketUser(refresh: Boolean, listener: TicketBaseFragment.AfterAction?) {
        if (ticketUserResponse == null) {
            val duplicateVersionResponse = PreferenceUtil.getDuplicateVersionResponse(applicationContext)
            var retry = 60000L
            val intervalText = duplicateVersionResponse?.userInfoAcquisitionInterval
            if (!intervalText.isNullOrEmpty()) {
                try {
                    retry = 1000 * intervalText.toLong()
                } catch (ignore: Exception) {

                }
            }
            ticketUserResponse = TicketUserResponse(retry)
        }
        val customerNumber = getCustomerNumber()
        if (customerNumber.isEmpty()) return
        ticketUserResponse?.fetchUserInfo(applicationContext, customerNumber, refresh, listener)
    }

    fun setCouponCheckPending(isCouponCheckPending: Boolean) {
        this.couponCheckPending = isCouponCheckPending
    }

    /**
     * Replaces the activity intent with an internal-launch intent, so the next showMain routes to
     * launchInternal with this URL, or to the main screen when the URL is empty.
     */
    fun setLaunchInternalUrl(url: String?) {
        val intent = Intent(ACTION_LAUNCH_INTERNAL)
        intent.putExtra("extra_internal_url", url)
        setIntent(intent)
    }

    /**
     * Stores the response and decides the selected line; forcePreference is passed when the intent
     * carries a known URI, so the first line is taken instead of matching the device number. The
     * side bar is refreshed only when no line dialog is needed.
     */
    fun applyResponse(mainResponse: MainResponse?): Boolean {
        LogUtil.debug(TAG, "response=$mainResponse")
        this.mainResponse = mainResponse
        val isShowMain = this.selectLineInfo(mainResponse, getIntent() != null && SchemeUtil.isKnownUri(getIntent().data))
        if (isShowMain) {
            mSideBar?.updateElements(this.mainResponse)
        }
        // For a non-null response the update-button timer restarts, and BLE features are set up
        // unless noLineWarning is set. A null response, as sent by logout, only clears the state.
        mainResponse?.let {
            startRefreshTimer()
            if (!it.noLineWarning) {
                // -1 means advertise support has not been checked yet: the check runs
                // asynchronously, its result is stored and BLE set-up continues from the callback,
                // so this call returns without setting it up.
                if (PreferenceUtil.getSupportedAdvertise(this.applicationContext) == -1) {
                    // 対応可能/不可能が未チェック
                    this.checkAdvertiseSupport { isSupport ->
                        LogUtil.debug(TAG, "onResult: isSupport=$isSupport")
                        PreferenceUtil.setSupportedAdvertise(applicationContext, isSupport)
                        this.initBleFeatures()
                    }
                    return isShowMain
                }
                this.initBleFeatures()
            }
        }
        return isShowMain
    }

    fun isDrawerEnabled(): Boolean {
        return this.drawerEnabled
    }

    fun setInternalNavPending(pending: Boolean) {
        this.internalNavPending = pending
    }

    fun isCouponCheckPending(): Boolean {
        return this.couponCheckPending
    }

    fun setBackStackSkip(skip: Boolean) {
        this.backStackSkip = skip
    }

    fun isRefreshScheduled(): Boolean {
        return this.refreshHandler != null
    }

    /**
     * Skipping login also ends the launched-from-push state, so a later showMain does not treat
     * the screen as push-launched.
     */
    fun setLoginSkipped(skipped: Boolean) {
        this.loginSkipped = skipped
        if (skipped) {
            this.launchedFromPush = false
        }
    }

    /**
     * True when either the managed AlertDialog or the tracked dialog fragment is on screen.
     */
    fun isDialogShowing(): Boolean {
        val showAlertDialog = this.alertDialog?.isShowing ?: false
        val showDialogFragment = this.currentDialogFragment?.dialog?.isShowing ?: false
        return showAlertDialog || showDialogFragment
    }

    fun setLaunchedFromPush(launchedFromPush: Boolean) {
        this.launchedFromPush = launchedFromPush
    }

    fun isInfoLaunchPending(): Boolean {
        return this.infoLaunchPending
    }

    fun setResumeCheckNeeded(needed: Boolean) {
        this.resumeCheckNeeded = needed
    }

    fun isInternalNavPending(): Boolean {
        return this.internalNavPending
    }

    fun setSchemeUri(uri: Uri?) {
        if (uri == null) {
            this.schemeHost = null
            this.pendingPath = null
            return
        }
        this.schemeHost = "${uri.scheme}://${uri.host}"
        this.pendingPath = SchemeUtil.getSource(uri)
    }

    fun isBackStackSkip(): Boolean {
        return this.backStackSkip
    }

    /**
     * Applied only when the close button sits in a RelativeLayout; the value is used as given,
     * without the width scaling used elsewhere.
     */
    fun setCloseSideBarBottomMargin(margin: Int) {
        val params = mCloseSideBar?.layoutParams
        val layoutParams = if (params is RelativeLayout.LayoutParams) params else null
        layoutParams?.bottomMargin = margin
    }

    fun isLoginSkipped(): Boolean {
        return this.loginSkipped
    }

    fun setSideBarUpdateListener(listener: SideBarUpdateListener?) {
        this.sideBarUpdateListener = listener
    }

    fun isLaunchedFromPush(): Boolean {
        return this.launchedFromPush
    }

    /**
     * Hides or shows the action bar container view, looked up by name first in the app package and
     * then in the framework package; the ActionBar API is used only when no container view is
     * found.
     */
    fun setActionBarVisible(visible: Boolean) {
        val decorView = window.decorView
        var actionBarContainer: View? = decorView.findViewById(resources.getIdentifier("action_bar_container", "id", packageName))
        if (actionBarContainer == null) {
            actionBarContainer = decorView.findViewById(resources.getIdentifier("action_bar_container", "id", "android"))
        }
        if (actionBarContainer != null) {
            if (visible) {
                actionBarContainer.visibility = View.VISIBLE
            } else {
                actionBarContainer.visibility = View.GONE
            }
            return
        }
        val actionBar = actionBar
        if (actionBar != null) {
            if (visible) {
                actionBar.show()
            } else {
                actionBar.hide()
            }
        }
    }

    fun shouldRefreshTicket(): Boolean {
        // True only when the resume check is armed and more time than the configured main refresh
        // time has passed since the last login response, both measured in currentTimeMillis units.
        return resumeCheckNeeded && (System.currentTimeMillis() - lastUpdateTime > PreferenceUtil.getUpdateXmlMainRefreshTime(applicationContext))
    }

    fun showAuthErrorFragment(listener: BaseFragment?) {
        val errorFragment = AuthErrorFragment.newInstanceWithTarget(listener)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, errorFragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * False when no ticket user data has been created yet; otherwise asks the cache whether the
     * current customer number holds a special ticket.
     */
    fun hasTicketUser(): Boolean {
        if (ticketUserResponse == null) {
            return false
        }
        val customerNum = getCustomerNumber()
        val userResponse = ticketUserResponse
        return userResponse != null && userResponse.hasSpecialTicket(customerNum)
    }
    /**
     * 表示/非表示を設定する。
     */
    fun setBackButtonVisible(visible: Boolean) {
        // Showing is refused while the full-screen progress overlay is visible: visible=true with
        // the overlay shown makes the local progressHidden false and the call is skipped. Hiding
        // is always applied.
        val progressHidden = mProgressView == null || mProgressView?.visibility != View.VISIBLE || !visible
        val backButtonHidden = backButton == null
        if (progressHidden && !backButtonHidden) {
            backButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 外部ブラウザまたはアプリ内動画プレーヤーでURLを開く
     */
    fun launchBrowser(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)

            val intent = when {
                "intent" == uri.scheme ->
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                "datacharge" == uri.scheme
                        && "movieplayer" == uri.host ->
                {
                    this.launchVideoPlayer(
                            uri.getQueryParameter("content"),
                            uri.getQueryParameter("title"),
                            uri.getQueryParameter("servMissionId"),
                            uri.getQueryParameter("servSubMissionId"),
                            uri.getQueryParameter("source"))
                    return true
                }
                else -> Intent(Intent.ACTION_VIEW, uri)
            }
            // Any failure, such as a malformed intent URI or no activity to handle it, is logged
            // and reported as false.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtil.warn(TAG, "launchBrowser: url=$url", e)
            false
        }
    }
    /**
     * 表示/非表示を設定する。
     */
    fun setCloseButtonVisible(visible: Boolean) {
        closeButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The floating close button of the side bar goes with a screen's own floating open button
     * (BaseFragment.isFloatingVisible); other screens never show it.
     */
    fun setFloatingVisible(visible: Boolean) {
        floatingVisible = visible
    }

    /**
     * Applies the header flags that BaseFragment.onResume has just set.
     */
    fun updateHeader() {
        if (!floatingVisible) {
            mCloseSideBar?.visibility = View.INVISIBLE
        }
        // Makes the framework rebuild the options menu with the header state the fragment has just
        // set.
        invalidateOptionsMenu()
    }

    /**
     * 1つだけ[AlertDialog]を表示できるようにする(同時に2つ以上表示しない)。
     */
    fun showAlertDialog(alertDialog: AlertDialog?) {
        // removeDialog(0) discards the previously managed dialog, so showDialog(0) calls
        // onCreateDialog again and gets the new instance; without it the old dialog would be
        // reused. A null argument only removes the current one.
        removeDialog(0)
        if (alertDialog != null) {
            this.alertDialog = alertDialog
            this.showDialog(0)
        }
    }

    /**
     * Routes a deep link to its screen. Unavailable plans and a missing line selection are handled
     * first; with no selection the scheme travels through selectLine and onLineSelected back into
     * this method.
     */
    fun launchInternal(scheme: String?) {
        LogUtil.info(TAG, "launchInternal: scheme=$scheme")
        val response = mainResponse
        if (response != null && !response.hasNoUnlistedLine(this)) {
            if (mainResponse?.noLineWarning != true) {
                this.showNotAvailablePlan()
                return
            }
        }
        val selectedLine = PreferenceUtil.getSelectedLineHash(this)
        if (selectedLine.isNullOrEmpty()) {
            // 選択回線がない場合は回線選択を行う
            this.selectLine(false, scheme)
            return
        }
        val data = if (scheme != null) Uri.parse(scheme) else null
        val host = if (data != null) data.scheme + "://" + data.host else null
        val line = mainResponse?.getLineByHash(selectedLine)
        val isUnlimitedLine = line != null && mainResponse?.isUnlimited(line) ?: false
        // Every target opens on top of main, so when main is not current a MainFragment replaces
        // everything (tagged "MAIN") and this method reruns from a zero-delay post after the
        // commit. The flag tells main whether a deep link will follow; the ticket host passes
        // false. Without a response nothing is done.
        if (findCurrentFragment() !is MainFragment) {
            val available = SchemeUtil.canHandleInApp(this, host, isUnlimitedLine) && host != SCHEME_MAIN
            if (mainResponse != null) {
                val fragment = MainFragment.newInstance(false, if (available && host == "datacharge://ticket") false else available)
                replaceFragment(fragment, false, true, "MAIN")
                Handler(Looper.getMainLooper()).postDelayed({ launchInternalDelayed(scheme) }, 0)
            }
            return
        }
        // No scheme, or the main scheme, only needed the main screen, which is already current.
        if (TextUtils.isEmpty(scheme) || TextUtils.equals(host, SCHEME_MAIN)) {
            return
        }
        if (TextUtils.equals(host, "datacharge://charge_set")) {
            // データチャージ設定画面に遷移
            this.replaceFragment(ChargeCapacityFragment.createWithScheme(scheme), true)
            return
        }
        // The charge screen opens only when PackageManagerUtil.isAppInstalled is true; otherwise
        // main shows its charge-impossible dialog.
        if (TextUtils.equals(host, "datacharge://charge")) {
            if (PackageManagerUtil.isAppInstalled(this)) {
                this.replaceFragment(ChargeCapacityFragment.createWithScheme(scheme), true)
            } else if (findCurrentFragment() is MainFragment) {
                val mainFragment = findCurrentFragment() as? MainFragment
                mainFragment?.showChargeImpossibleDialog()
            } else {
                LogUtil.error(TAG, "launchInternal failed! $host")
            }
            return
        }
        if (TextUtils.equals(host, "datacharge://gift")) {
            // アンリミの場合は表示しない。
            if (!isUnlimitedLine) {
                this.showFragmentByType(FRAGMENT_TYPE.GIFT, true)
            }
            return
        }
        if (TextUtils.equals(host, "datacharge://onedari")) {
            // おねだりギフト
            if (!isUnlimitedLine) {
                this.getOnedariTarget()
            } else {
                LogUtil.error(TAG, "launchInternal failed! $host")
            }
            return
        }
        if (TextUtils.equals(host, "datacharge://nikki")) {
            this.showFragmentByType(FRAGMENT_TYPE.DATA_DIARY, true)
            return
        }
        // With both pushId and infoId the item opens like a push already treated as logged in;
        // with either missing the general information list opens.
        if (TextUtils.equals(host, "datacharge://info")) {
            val infoId = if (data != null) data.getQueryParameter("infoId") else null
            val pushId = if (data != null) data.getQueryParameter("pushId") else null
            if (pushId != null && infoId != null) {
                // プッシュとしてログイン済み扱いで表示
                val fragment = InfoFragment.newPushInstance(pushId, infoId, KPPDto.TYPE.UNKNOWN, true)
                this.replaceFragment(fragment, true)
            } else {
                this.showFragmentByType(FRAGMENT_TYPE.INFORMATION, true)
            }
            return
        }
        if (TextUtils.equals(host, "datacharge://coupon")) {
            this.showFragmentByType(FRAGMENT_TYPE.COUPON_LIST, true)
            return
        }
        if (TextUtils.equals(host, "datacharge://gift_coupon")) {
            this.showFragmentByType(FRAGMENT_TYPE.COUPON_GIVE, true)
            return
        }
        if (TextUtils.equals(host, "datacharge://add_coupon")) {
            this.showFragmentByType(FRAGMENT_TYPE.COUPON_CHARGE, true)
            return
        }
        if (TextUtils.equals(host, "datacharge://setting")) {
            this.showFragmentByType(FRAGMENT_TYPE.SETTINGS, true)
            return
        }
        // Links for which SchemeUtil.isDccWithAuth is true go straight to manual input. Otherwise
        // B or D type lines get the card error screen, and the others need CAMERA; the prompt is
        // started with the scheme flag so a denial falls back to manual input in onActivityResult.
        if (TextUtils.equals(host, "datacharge://dcc")) {
            // データチャージカード
            if (SchemeUtil.isDccWithAuth(data)) {
                this.replaceFragment(DcCardInputFragment.newInstance(true, scheme), true)
            } else {
                var isBorD = false
                mainResponse?.let {
                    val info = it.findLine(line)
                    isBorD = info != null && info.isBorDType
                }
                if (isBorD) {
                    val errorFragment = DcCardErrorFragment.newInstance(5, null, null)
                    this.replaceFragment(errorFragment, true)
                } else if (checkPermission(android.Manifest.permission.CAMERA, false, true)) { // データチャージカードQRを表示
                    this.showFragmentByType(FRAGMENT_TYPE.DATA_CHARGE_CARD_QR, true)
                }
            }
            return
        }
        // Matched by substring of the whole scheme, not by host. The path parameter is appended to
        // the recommendation portal base URL with double quotes removed, e.g. "a/b" with quotes
        // becomes a/b; a missing or empty path opens the base URL.
        if (scheme?.contains("datacharge://rcmd") == true) {
            // おすすめ画面に遷移
            val path = if (data != null) data.getQueryParameter("path") else null
            if (path == null || path.isEmpty()) {
                this.openWebView("https://recommend.portal.example/")
            } else {
                this.openWebView("https://recommend.portal.example/" + path.replace("\"".toRegex(), ""))
            }
            return
        }
        if (TextUtils.equals(host, "https://recommend.portal.example")) {
            this.openWebView(scheme)
            return
        }
        if (TextUtils.equals(host, "datacharge://ticket_option")) {
            this.showFragmentByType(FRAGMENT_TYPE.TICKET_TERMS, true)
            return
        }
        // Needs both a plan match for the line and the data topping preference. catalog_id with
        // catalog_tariff_id opens the store ticket page, ticket_id alone opens the owned ticket
        // page, and popToMain is false so the existing back stack is kept. Other hosts fall
        // through and nothing is shown.
        if (TextUtils.equals(host, "datacharge://datafree")) {
            if (mainResponse?.matchesVersionPlan(applicationContext, line) == true && PreferenceUtil.isDataToppingOn(this)) {
                val keys = data?.queryParameterNames

                if (keys != null && keys.contains("catalog_id") && keys.contains("catalog_tariff_id")) {
                    // ストア経由
                    val catalogId = data?.getQueryParameter("catalog_id")
                    val catalogTariffId = data?.getQueryParameter("catalog_tariff_id")
                    val f = TicketTopFragment.newInstanceWithArgs(JsLinkWebView.WEB_PAGE.STORE_TICKET_TOP.key, catalogId, catalogTariffId, null)
                    this.replaceFragment(f, true, false)
                } else if (keys != null && keys.contains("ticket_id")) {
                    // マイチケット経由
                    val ticketId = data?.getQueryParameter("ticket_id")
                    val f = TicketTopFragment.newInstanceWithArgs(JsLinkWebView.WEB_PAGE.MY_TICKET_TOP.key, null, null, ticketId)
                    this.replaceFragment(f, true, false)
                }
            }
            return
        }
    }

    fun showErrorFragmentDefault(errorCode: Int, retryCount: Int, action: Bundle?, listener: BaseFragment?) {
        showErrorFragmentOptions(errorCode, retryCount, action, listener, null, null, false)
    }

    fun showErrorWithTitle(errorCode: Int, retryCount: Int, action: Bundle?, listener: BaseFragment?, title: String?, additionalInfo: String?) {
        val fragment = ErrorFragment.newErrorInstance(errorCode, retryCount, action, title, additionalInfo)
        fragment.setTargetFragment(listener, 0)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, fragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Login-only flow: its result arrives as REQUEST_CODE_LOGIN_ONLY and reopens push information
     * in onLoginResult. extra_show_progress tells AuthActivity whether the current web view
     * already shows a spinner.
     */
    fun startAuthActivity() {
        if (authInFlight) return
        authInFlight = true
        val intent = Intent(this, AuthActivity::class.java)
        intent.putExtra("extra_only_login", true)
        intent.putExtra("extra_show_progress", setWebViewLoading(true))
        startActivityForResult(intent, REQUEST_CODE_LOGIN_ONLY)
        overridePendingTransition(0, 0)
    }

    fun showErrorFragmentOptions(errorCode: Int, retryCount: Int, messageId: Bundle?, fragment: BaseFragment?, title: String?, message: String?, additionalFlag: Boolean) {
        val errorFragment = ErrorFragment.newMessageInstance(errorCode, retryCount, messageId, title, message, additionalFlag)
        errorFragment.setTargetFragment(fragment, 0)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, errorFragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    fun loginWithOptions(skipAuth: Boolean, refresh: Boolean, getUpdateXml: Boolean) {
        startLogin(skipAuth, refresh, getUpdateXml)
    }

    /**
     * A null response throws IllegalArgumentException. Result codes 401, 402 and 403 get their own
     * reaction (titled error, default error, or a login that fetches the update XML); any other
     * code shows the CPS message under the given title or the default error title.
     */
    fun handleCpsError(content: String?, response: CpsErrorResponse?, msg: Bundle?, additionalInfo: BaseFragment?, retryCount: Boolean, statusCode: String?) {
        if (response == null) {
            throw IllegalArgumentException("response is null")
        }
        when (response.resultCode) {
            401 -> {
                // For 401 the statusCode argument is used as the error title and the response's
                // HTTP status code as additional info.
                showErrorWithTitle(10, 2, msg, additionalInfo, statusCode, response.httpStatusCode)
                return
            }
            402 -> {
                this.showErrorFragmentDefault(2, 3, msg, additionalInfo)
                return
            }
            403 -> {
                this.startLogin(false, false, true)
                return
            }
        }
        val title = if (content != null && content.isNotEmpty()) content else getString(R.string.error_title_default)
        this.showErrorFragmentOptions(5, 3, msg, additionalInfo, title, response.errorMessageCps, retryCount)
    }

    /**
     * Ignored while another AuthActivity is in flight. The web view spinner is turned on before
     * starting, and its result says whether AuthActivity should show its own progress; the result
     * comes back under REQUEST_CODE_LOGIN.
     */
    fun startLogin(skipAuth: Boolean, refresh: Boolean, getUpdateXml: Boolean, getAuthentication: Boolean = false) {
        if (authInFlight) return
        authInFlight = true
        val intent = Intent(this, AuthActivity::class.java)
        intent.putExtra("extra_get_only", skipAuth)
        intent.putExtra("extra_refresh", refresh)
        intent.putExtra("extra_get_update_xml", getUpdateXml)

        val showProgress = setWebViewLoading(true)
        intent.putExtra("extra_show_progress", showProgress)
        intent.putExtra("extra_get_authentication", getAuthentication)
        startActivityForResult(intent, REQUEST_CODE_LOGIN)
        LogUtil.debug(TAG, "login: skipAuth=$skipAuth, refresh=$refresh, getUpdateXml=$getUpdateXml")
        overridePendingTransition(0, 0)
    }

    /**
     * 表示/非表示を設定する。
     */
    fun setHelpButtonVisible(visible: Boolean) {
        // Same rule as setBackButtonVisible: showing is refused while the full-screen progress
        // overlay is visible, hiding is always applied.
        val progressHidden = mProgressView == null || mProgressView?.visibility != View.VISIBLE || !visible
        val helpButtonHidden = helpButton == null
        if (progressHidden && !helpButtonHidden) {
            helpButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * ログイン処理を行う。
     *
     * @param isSkipAuth     認証スキップフラグ
     * @param isUpdateUpdXml アップデートXML取得フラグ
     */
    fun loginWithUpdate(isSkipAuth: Boolean, isUpdateUpdXml: Boolean) {
        startLogin(isSkipAuth, false, isUpdateUpdXml)
    }

    /**
     * ログアウト確認ダイアログを表示する。
     */
    fun showLogoutDialog() {
        // Logout is posted with zero delay so it runs after the dialog's click callback has
        // returned.
        this.showAlertDialog(AlertDialog.Builder(this)
                .setMessage(R.string.message_logout)
                .setPositiveButton(R.string.button_ok) { _, _ -> Handler(Looper.getMainLooper()).postDelayed({ logout() }, 0) }
                .setNegativeButton(R.string.button_cancel, null)
                .create())
    }

    /**
     * ログアウト処理を行う
     */
    fun logout() {
        // AuthActivity is started for logout first; its result shows the logout screen with the
        // back stack cleared. Local LOLa data is deleted only when its initialization reports no
        // error type; plan codes, cookies, exposure, the selected line and the login flag are
        // cleared; applyResponse(null) empties the response, and the pending update-button timer
        // is cancelled.
        val intent = Intent(this, AuthActivity::class.java)
        intent.putExtra("extra_logout", true)
        startActivityForResult(intent, REQUEST_CODE_LOGOUT)
        overridePendingTransition(0, 0)
        val result = LOLaKppHelper.getOrCreate(applicationContext).initLola(applicationContext)
        if (!LOLaErrorUtil(applicationContext, result).hasAnyType()) {
            LOLaKppHelper.getOrCreate(applicationContext).deleteData(applicationContext)
        }
        PlanCodeManager.getInstance().clearPlanCodes()
        CookieUtils.clearAllCookies(applicationContext)
        this.clearSession()
        PreferenceUtil.setSelectedLineHash(this, null)
        PreferenceUtil.setLogin2(this, false)
        this.applyResponse(null)
        this.handler.removeCallbacksAndMessages(null)
        PreferenceUtil.clearOpoAppPermission(applicationContext)
    }

    /**
     * Side bar menu handler. The drawer is closed before acting, so the chosen screen is not
     * covered by it.
     */
    override fun onMenuItemSelected(checkedMenuItem: Int) {
        LogUtil.debug(TAG, "onChildClick: id=$checkedMenuItem")
        mDrawerLayout?.let { drawerLayout ->
            mSideBar?.let {
                if (drawerLayout.isDrawerOpen(it)) drawerLayout.closeDrawer(it)
            }
        }
        // Items listed here are blocked on the main screen when an app update is required, unless
        // the response carries noLineWarning; the update dialog is shown instead.
        val needLogin = checkedMenuItem == MENU_SETTINGS || checkedMenuItem == MENU_ABOUT_APP || checkedMenuItem == MENU_INFORMATION || checkedMenuItem == MENU_HOW_TO_USE || checkedMenuItem == MENU_OPTIONS
        if (this.findCurrentFragment() is MainFragment) {
            val mainForChecked = if (mainResponse == null) false else mainResponse!!.noLineWarning
            if (!mainForChecked && needLogin && PreferenceUtil.getNeedUpdateTop(this.applicationContext)) {
                this.showUpdateDialog()
                return
            }
        }
        when (checkedMenuItem) {
            MENU_AUTHENTICATION -> {
                // Without READ_CONTACTS the prompt starts and a grant later starts this same
                // authentication login from onActivityResult.
                if (checkPermission(android.Manifest.permission.READ_CONTACTS, false, false)) {
                    startLogin(false, false, false, true)
                }
            }
            MENU_MONTH_CAPACITY -> showFragmentByType(FRAGMENT_TYPE.UNLIMITED, true)
            MENU_REMAIN_CAPACITY -> showFragmentByType(FRAGMENT_TYPE.REMAIN_CAPACITY, true)
            // Manual line change uses a cancelable dialog, unlike the forced selection after
            // login.
            MENU_CHANGE_LINE -> selectLine(true, null)
            MENU_HOW_TO_USE -> {
                val currentFragment = findCurrentFragment()
                if (currentFragment is MainFragment) {
                    currentFragment.mJsLinkWebView.updateScreen2(applicationContext, JsLinkWebView.WEB_PAGE.HOW_TO_USE.key)
                }
            }
            MENU_SETTINGS -> showFragmentByType(FRAGMENT_TYPE.SETTINGS, true)
            MENU_SETTINGS_AU_ID -> {
                showFragmentByType(FRAGMENT_TYPE.SETTINGS_AU_ID, true)
            }
            MENU_MAIN_PAGE -> {
                openWebView("https://dc.portal.example/main/MainPage")
            }
            MENU_CHARGE_SERVICE -> {
                // Leaving for the browser disarms the resume check, so coming back does not count
                // as a refresh trigger.
                this.setResumeCheckNeeded(false)
                launchBrowser("https://www.carrier.example/mobile/charge/data-option/data-charge/")
            }
            MENU_GLOBAL_SERVICE -> {
                this.launchBrowser("https://www.carrier.example/mobile/service/global/au-world-service/kaigai-hodai/")
            }
            MENU_GIFT_SERVICE -> {
                this.setResumeCheckNeeded(false)
                launchBrowser("https://www.carrier.example/mobile/charge/data-option/data-gift/")
            }

            MENU_USAGE -> {
                val url = "https://my.carrier.example/rd/datausage"
                launchBrowser(url)
            }

            MENU_INFORMATION -> this.launchInfo()

            MENU_OPTIONS -> {
                showFragmentByType(FRAGMENT_TYPE.TICKET_TERMS, true)
            }
            MENU_ABOUT_APP -> {
                showFragmentByType(FRAGMENT_TYPE.ABOUT_APP, true)
            }
        }
    }

    /**
     * ライン選択画面を表示する
     *
     * @param cancelable
     * @param scheme
     */
    private fun selectLine(cancelable: Boolean, scheme: String?) {
        // Shows the line chooser. Without a response nothing happens.
        val response = mainResponse ?: return
        if (response.auId != null && !response.noLineWarning) {
            val currentLine = getCurrentLine()
            val lines = response.allLines
            // The dialog preselects the current line, or index 0 when it is not in the list.
            var select = 0
            for (i in lines.indices) {
                if (TextUtils.equals(currentLine, lines[i].tel)) {
                    select = i
                    break
                }
            }
            // With one line no dialog is shown; onLineSelected ignores it when that line is
            // already current, e.g. lines [A] with A selected changes nothing.
            if (lines.size == 1) {
                onLineSelected(lines[0].tel, scheme)
                return
            }
            val fragment = LineSelectDialogFragment.newInstance(select, mainResponse, scheme)
            currentDialogFragment = fragment
            currentDialogFragment?.isCancelable = cancelable
            currentDialogFragment?.show(fragmentManager, null)
            return
        }
        // No account id, or noLineWarning set: return to main by popping the "MAIN" entry
        // inclusive, and create a new main only when nothing was popped and main is not current.
        if (!fragmentManager.popBackStackImmediate("MAIN", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                && (findCurrentFragment() == null || findCurrentFragment() !is MainFragment)) {
            this.showFragmentByType(FRAGMENT_TYPE.MAIN, false)
        }
    }

    /**
     * 回線一覧から選択回線を決定する。
     * 回線選択ダイアログが不要な場合はtrueを返す。
     */
    private fun selectLineInfo(mainResponse: MainResponse?, forcePreference: Boolean): Boolean {
        // Ensures a line is selected and returns false only when the line dialog is needed. A
        // missing response, no account id, noLineWarning or an empty line list all return true.
        if (mainResponse != null) {
            val auId = mainResponse.auId
            if (auId != null && auId.isNotEmpty() && !mainResponse.noLineWarning) {
                val lines = mainResponse.allLines
                if (lines.isEmpty()) {
                    return true
                }
                val lineInfos = Arrays.toString(lines.toTypedArray())
                LogUtil.debug(TAG, "selectLine lineInfos=$lineInfos")
                // A single line is always selected, replacing any stored choice.
                if (lines.size == 1) {
                    PreferenceUtil.setSelectedLineHash(this.applicationContext, lines[0].tel)
                }
                if (TextUtils.isEmpty(getCurrentLine())) {
                    // With a known deep-link URI the first line is taken without asking, so the
                    // link is not blocked by the dialog.
                    if (forcePreference) {
                        PreferenceUtil.setSelectedLineHash(this.applicationContext, lines[0].tel)
                        return true
                    }
                    // Otherwise the device's own number is matched by digits only, e.g. "+1-234"
                    // matches a line "12-34" as "1234". Failing to read it (TelephonyManager can
                    // throw when the phone permission is missing), an empty number or no match all
                    // mean the dialog is needed.
                    val telManager = getSystemService("phone") as TelephonyManager
                    var telNumber: String
                    try {
                        telNumber = telManager.line1Number
                        LogUtil.debug(TAG, "getLine1Number=$telNumber")
                    } catch (e: Exception) {
                        return false
                    }
                    if (TextUtils.isEmpty(telNumber)) {
                        return false
                    }
                    val number = telNumber.replace("[^0-9]".toRegex(), "")
                    var found = false
                    for (info in lines) {
                        val tel: String = info.tel
                        if (TextUtils.equals(number, tel.replace("[^0-9]".toRegex(), ""))) {
                            telNumber = info.tel
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        return false
                    }
                    PreferenceUtil.setSelectedLineHash(this.applicationContext, telNumber)
                    return true
                }
            }
        }
        return true
    }

    /**
     * Side bar close callback: rerun the post-login routing.
     */
    override fun onClose() {
        showMain(true)
    }

    /**
     * A title of 0 shows the title image instead of text; without an action bar or custom view
     * nothing changes.
     */
    override fun setTitle(title: Int) {
        val actionBar = actionBar
        if (actionBar != null) {
            val customView = actionBar.customView
            if (customView != null) {
                val titleText = customView.findViewById<TextView>(R.id.text_title)
                val titleImage = customView.findViewById<ImageView>(R.id.image_title)
                if (title != 0) {
                    titleText.text = customView.context.getString(title)
                    titleText.visibility = View.VISIBLE
                    titleImage.visibility = View.GONE
                } else {
                    titleText.text = null
                    titleText.visibility = View.GONE
                    titleImage.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 表示中のフラグメントを閉じる
     */
    fun closeCurrentFragment() {
        // An empty back stack means the current screen is the root, so a new main replaces it.
        // Otherwise the current fragment is removed and the whole back stack popped.
        val manager = fragmentManager
        if (manager.backStackEntryCount == 0) {
            this.showFragmentByType(FRAGMENT_TYPE.MAIN, false)
        } else {
            try {
                val transaction = manager.beginTransaction()
                transaction.remove(findCurrentFragment()).commit()
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                // If the pop did not land on main and the user is logged in and has accepted the
                // privacy policy, main is shown, so a logged-in user does not land on a pre-login
                // screen. IllegalStateException from the transactions is logged.
                if (PreferenceUtil.getLogin2(this) && PreferenceUtil.getPrivacyPolicy(this) && findCurrentFragment() !is MainFragment) {
                    this.showFragmentByType(FRAGMENT_TYPE.MAIN, false)
                }
            } catch (e: IllegalStateException) {
                LogUtil.logException(TAG, "onCloseButton", e)
            }
        }

    }

    /**
     * ログイン後の画面を表示する
     */
    fun showMain(login: Boolean) {
        // Post-login routing. No response starts a login that skips authentication; an unavailable
        // plan and a missing line selection are handled before any screen is chosen.
        LogUtil.debug(TAG, "showMain")
        val response = mainResponse
        if (response == null) {
            LogUtil.debug(TAG, "showMain: call login")
            startLogin(true, false, false)
            return
        }
        if (!response.hasNoUnlistedLine(this) && !response.noLineWarning) {
            showNotAvailablePlan()
            return
        }
        val line = getCurrentLine()
        if (line.isEmpty()) {
            LogUtil.debug(TAG, "showMain: call showLineSelect")
            selectLine(false, if (intent != null) intent.dataString else null)
            return
        }
        val current = mainResponse ?: return
        // With lines available the intent decides: push information, an internal-launch URL, or an
        // in-app deep link; each route clears the intent so it runs once. Otherwise main is shown
        // and re-initialized only when login is true.
        if (!current.noLineWarning) {
            val isUnlimitedLine = current.isUnlimited(line)
            if (intent?.action == ACTION_SHOW_INFORMATION) {
                LogUtil.debug(TAG, "showMain: call launchInfo")
                launchInfo()
                return
            }
            if (intent?.action == ACTION_LAUNCH_INTERNAL) {
                val url = intent.getStringExtra("extra_internal_url")
                if (TextUtils.isEmpty(url)) {
                    LogUtil.debug(TAG, "showMain : call moveToMainFragment#0")
                    moveToMainFragment(true)
                } else {
                    LogUtil.debug(TAG, "showMain : call launchInternal#1")
                    launchInternal(url)
                }
                setIntent(null)
                return
            }
            if (intent != null && SchemeUtil.canHandleInApp(this, intent.dataString, isUnlimitedLine)) {
                LogUtil.debug(TAG, "showMain : call launchInternal#2")
                launchInternal(intent.dataString)
                setIntent(null)
                return
            }
            LogUtil.debug(TAG, "showMain : call moveToMainFragment#1")
            moveToMainFragment(login)
            return
        }
        // noLineWarning: intents are not routed and main is shown with web re-initialization.
        LogUtil.debug(TAG, "showMain : call moveToMainFragment#2")
        moveToMainFragment(true)
    }

    /**
     * おねだり対象を取得して表示する
     */
    fun getOnedariTarget() {
        // Shows progress, asks CPS for the targets of the current line and routes on the answer.
        updateProgress(true)
        val line = getCurrentLine()
        JsoupHelper.getInstance().sendCpsRequest(this, GetOnedariTargetRequest(line, "0"), object : JsoupHelper.Listener3 {
            override fun onResult(response: CpsResponse?) {
                LogUtil.debug(TAG, "getOnedariTarget#onResponse: response=$response")
                this@MainActivity.updateProgress(false)
                // A successful response with targets opens the selection screen, and an empty
                // target list opens the no-target screen; CPS result code 501 also opens the
                // no-target screen.
                if (response is GetOnedariTargetResponse && response.isSuccess()) {
                    if (response.mTargets.isNotEmpty()) {
                        val fragment = GiveMeFragment.newInstance(response)
                        this@MainActivity.replaceFragment(fragment, true)
                        return
                    }
                    this@MainActivity.showFragmentByType(FRAGMENT_TYPE.GIVE_ME_NG, true)
                    return
                }
                if (response is CpsErrorResponse) {
                    if (response.resultCode == 501) {
                        this@MainActivity.showFragmentByType(FRAGMENT_TYPE.GIVE_ME_NG, true)
                        return
                    }
                    // Other CPS errors are shown by the current fragment; a null or unrecognised
                    // response gets the default error screen.
                    findCurrentFragment()?.showCpsError(response, null, findCurrentFragment(), "getOnedariTargetErrs")
                    return
                }
                this@MainActivity.showErrorFragmentDefault(2, 2, null, findCurrentFragment())
            }
        })
    }

    /**
     * Only URIs for which SchemeUtil.hasSource is true are saved; other intents leave any pending
     * scheme untouched.
     */
    private fun handleIntentUri(intent: Intent?) {
        if (intent != null) {
            val uri = intent.data
            if (uri != null && SchemeUtil.hasSource(uri)) {
                setSchemeUri(uri)
            }
        }
    }

    /**
     * Returns true when the current screen shows loading inside its own web view (main, charge or
     * non-WebViewFragment ticket screens) and passes the state to it. For the charge screen true
     * is returned even if its web view is null.
     */
    private fun setWebViewLoading(loading: Boolean): Boolean {
        val currentFragment = findCurrentFragment()
        if (currentFragment != null) {
            if (currentFragment is MainFragment) {
                currentFragment.mJsLinkWebView.dispProgress2(loading)
                return true
            }
            if (currentFragment is ChargeCapacityFragment) {
                val webView = currentFragment.getWebView()
                webView?.dispProgress2(loading)
                return true
            }
            if (currentFragment is TicketBaseFragment && currentFragment !is WebViewFragment) {
                currentFragment.mJsLinkWebView.dispProgress2(loading)
                return true
            }
        }
        return false
    }

    /**
     * Every result sets activityResultReceived, so the following onResume skips restarting
     * exposure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.debug(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        this.activityResultReceived = true
        if (requestCode == REQUEST_CODE_CHECK_PERMISSION) {
            if (data != null) {
                val permission = data.getStringExtra("check_permission")
                val isScheme = data.getBooleanExtra("check_scheme", false)
                val deniedPermissions = data.getStringArrayListExtra("denied")
                val notShowPermissions = data.getStringArrayListExtra("not_show")
                LogUtil.debug(TAG, "onActivityResult: deniedPermissions=$deniedPermissions")
                LogUtil.debug(TAG, "onActivityResult: notShowPermissions=$notShowPermissions")
                // Granted: during start-up the launch continues with permission; later,
                // READ_CONTACTS starts authentication login and CAMERA re-checks without prompting
                // and opens the QR reader.
                if (resultCode == RESULT_OK) {
                    if (!initialized) {
                        handleIntent(true)
                    } else if (permission == android.Manifest.permission.READ_CONTACTS) {
                        startLogin(false, false, false, true)
                    } else if (permission == android.Manifest.permission.CAMERA) {
                        checkCameraPermission(true, true)
                    }
                } else if (resultCode == 100) {
                    if (!initialized) {
                        handleIntent(false)
                    } else if (permission == android.Manifest.permission.READ_CONTACTS) {
                        if (notShowPermissions != null && notShowPermissions.contains(android.Manifest.permission.READ_CONTACTS)) {
                            replaceFragment(LogoutFragment.newInstance(false), false)
                        } else if (findCurrentFragment() !is LogoutFragment) {
                            showFragmentByType(FRAGMENT_TYPE.LOGOUT, false)
                        }
                    } else if (permission == android.Manifest.permission.CAMERA) {
                        currentDialogFragment?.dismiss()
                        if (isScheme) {
                            showFragmentByType(FRAGMENT_TYPE.DATA_CHARGE_CARD_INPUT, true)
                        } else {
                            val deniedDialog = CameraDeniedDialogFragment.newInstance()
                            currentDialogFragment = deniedDialog
                            currentDialogFragment?.show(fragmentManager, null)
                        }
                    }
                }
            } else if (!initialized) {
                handleIntent(false)
            } else if (findCurrentFragment() !is LogoutFragment) {
                showFragmentByType(FRAGMENT_TYPE.LOGOUT, false)
            }
        } else if (requestCode == 402) {
            if (checkPermission(android.Manifest.permission.CAMERA, true, false)) {
                showFragmentByType(FRAGMENT_TYPE.DATA_CHARGE_CARD_QR, true)
            }
        } else {
            when (requestCode) {
                REQUEST_CODE_LOGIN, REQUEST_CODE_LOGIN_ONLY -> {
                    // Any login result frees the in-flight guard and disarms the resume check. OK
                    // goes on to onLoginResult; cancel retries with authentication skipped; 101
                    // retries a full login; 102 finishes; 103 shows the logout screen; other codes
                    // do nothing.
                    authInFlight = false
                    resumeCheckNeeded = false
                    when (resultCode) {
                        RESULT_OK -> onLoginResult(requestCode, data)
                        RESULT_CANCELED -> startLogin(true, false, false)
                        101 -> startLogin(false, false, false)
                        102 -> finish()
                        103 -> showFragmentByType(FRAGMENT_TYPE.LOGOUT, false)
                    }
                }
                // Logout result: the logout screen replaces everything with the back stack
                // cleared.
                REQUEST_CODE_LOGOUT -> showFragmentByType(FRAGMENT_TYPE.LOGOUT, false, true)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back handling before API 33. An open drawer consumes the press; a fragment that allows
     * swipe-back consumes it too, because super is not called.
     */
    override fun onBackPressed() {
        val drawer = mDrawerLayout
        val sideBar = mSideBar
        if (drawer != null && sideBar != null && drawer.isDrawerOpen(sideBar)) {
            drawer.closeDrawer(sideBar)
            return
        }
        val currentFragment = findCurrentFragment()
        if (currentFragment == null || !currentFragment.allowsSwipeBack()) {
            super.onBackPressed()
        }
    }

    @OnClick(R.id.close_side_bar)
    fun onCloseSideBarButton() {
        val drawer = mDrawerLayout
        val sideBar = mSideBar
        if (drawer != null && sideBar != null && drawer.isDrawerOpen(sideBar)) {
            drawer.closeDrawer(sideBar)
        }
    }

    /**
     * Saved state is deliberately not passed to super, so the framework does not restore old
     * fragments and start-up always begins from handleIntent.
     */
    override fun onCreate(inState: Bundle?) {
        super.onCreate(null)
        LogUtil.debug(TAG, "test01:onCreate()")
        detection5gManager = Detection5gManager(this, detectionListener)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        if (application is DezillaApplication) {
            (application as DezillaApplication).initScreenRatio()
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33+ routes system back to handleBack, registered at priority 0.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(0) {
                handleBack()
            }
        }

        val actionBar = actionBar
        if (actionBar != null) {
            // クローズボタンを設定
            val close = actionBar.customView.findViewById<ImageButton>(R.id.button_close)
            // Close acts only when the current screen's header is not hidden.
            close.setOnClickListener {
                val current = findCurrentFragment()
                if (current != null && !current.isHeaderHidden) {
                    closeCurrentFragment()
                }
            }
            closeButton = close
            // 更新ボタンを設定
            val update = actionBar.customView.findViewById<ImageButton>(R.id.button_update)
            // A manual refresh also restarts the refresh timer, hiding the update button for
            // another minute.
            update.setOnClickListener {
                val current = findCurrentFragment()
                if (current != null) {
                    current.onRefreshClick()
                    startRefreshTimer()
                }
            }
            updateButton = update
            // ヘルプボタンを設定
            val help = actionBar.customView.findViewById<ImageButton>(R.id.button_help)
            // Help and back are ignored while the full-screen progress overlay is visible.
            help.setOnClickListener {
                val progress = mProgressView
                if (progress == null || progress.visibility != View.VISIBLE) {
                    val current = findCurrentFragment()
                    if (current != null) {
                        current.onPrepare()
                    }
                }
            }
            helpButton = help
            // 戻るボタンを設定
            val back = actionBar.customView.findViewById<ImageButton>(R.id.button_back)
            back?.setOnClickListener {
                val progress = mProgressView
                if (progress == null || progress.visibility != View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        this.handleBack()
                    } else {
                        this.onBackPressed()
                    }
                }
            }
            backButton = back
        }

        //CookieSyncManager・CookieManagerクラスで保持するCookie情報を有効化する
        DezillaApplication.getUserAgent(this, null)
        // Cookie set-up order: the WebView cookie store accepts cookies, cookies from a previous
        // session are removed, then a global CookieHandler accepting all cookies is installed so
        // HTTP requests outside the WebView use the same store.
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().setAcceptCookie(true)
        // 前セッションで保持されたCookie情報を削除する
        CookieManager.getInstance().removeSessionCookie()
        // 以降のCookieはすべて受け入れるように設定する
        val cm = WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cm)

        // Views must be inflated and bound before anything below touches them, including
        // updateProgress.
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        this.updateProgress(false)

        this.setupActionBarLayout()
        this.setupViews()
        // A deep link in the launch intent is saved before the LOLa check, so it survives even
        // when start-up stops at the error screen.
        this.handleIntentUri(intent)
        this.registerPowerSaveReceiver()

        val result = LOLaKppHelper.getOrCreate(applicationContext).initLola(applicationContext)
        val errorUtil = LOLaErrorUtil(applicationContext, result)
        // A LOLa error shows its error screen and stops here, so handleIntent is not called and
        // initialized stays false.
        if (errorUtil.hasAnyType()) {
            //KPPのエラー処理
            showLolaError(findCurrentFragment(), errorUtil, 4)
            return
        }

        // The side bar stays locked and shows not logged in until a screen enables it.
        this.setSideBarVisible(false)
        mSideBar?.updateLoginStatus(false)

        // The permission is only checked here, never prompted; handleIntent prompts later when a
        // deep link needs it.
        this.handleIntent(this.checkPermission(android.Manifest.permission.READ_CONTACTS, true, false))
        // The launch count only grows after the privacy policy has been accepted.
        if (PreferenceUtil.getPrivacyPolicy(this)) PreferenceUtil.setLaunchCount(this,
                PreferenceUtil.getLaunchCount(this) + 1L)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        // Id 0 is the managed AlertDialog set by showAlertDialog.
        if (id == 0) {
            return this.alertDialog
        }
        return super.onCreateDialog(id, args)
    }

    /**
     * Pending update-button callbacks and the power-save receiver registered in onCreate are
     * released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.handler.removeCallbacksAndMessages(null)
        this.unregisterPowerSaveReceiver()
        this.cancelPending()
    }

    /**
     * A new intent is acted on only when no login is running and the launch screen is not showing;
     * otherwise it is stored and picked up by showMain after login.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.debug(TAG, "onNewIntent")
        if (!this.authInFlight && findCurrentFragment() !is LaunchFragment) {
            LogUtil.debug(TAG, "onNewIntent aST confirm")
            val currentIntent = this.intent
            // A pending push or internal-launch intent is not overwritten; the new intent is then
            // dropped, because this branch returns without storing it.
            if (currentIntent == null || currentIntent.action != ACTION_SHOW_INFORMATION && currentIntent.action != ACTION_LAUNCH_INTERNAL) {
                val action = intent?.action
                LogUtil.debug(TAG, "onNewIntent action =$action")
                // Only push, internal-launch or in-app deep-link intents are taken; the managed
                // dialog and any tracked dialog fragment are dismissed before routing.
                if (action == ACTION_SHOW_INFORMATION || action == ACTION_LAUNCH_INTERNAL || SchemeUtil.canHandleInApp(this, intent?.dataString, false)) {
                    setIntent(intent)
                    removeDialog(0)
                    val fragment = currentDialogFragment
                    if (fragment != null && fragment.dialog != null && fragment.dialog.isShowing) {
                        fragment.dismissAllowingStateLoss()
                    }
                    this.handleIntentUri(intent)
                    var alreadyLogin = false
                    // Logged-in state is confirmed by calling KPP and checking that the session
                    // cookie is present; the result travels in the intent as an extra for the
                    // information screen.
                    if (PreferenceUtil.getLogin2(this)) {
                        LOLaKppHelper.getOrCreate(applicationContext).callKpp(applicationContext)
                        alreadyLogin = !TextUtils.isEmpty(CookieUtils.getCcadastCookie())
                    }
                    intent?.putExtra(EXTRA_INFORMATION_ALREADY_LOGIN, alreadyLogin)
                    if (alreadyLogin && mainResponse != null) {
                        // Logged in with a response: openable URIs trigger a login that skips
                        // authentication and refreshes when login had been skipped; anything else
                        // goes through showMain.
                        if (SchemeUtil.isOpenableUri(intent?.data)) {
                            val skipped = this.isLoginSkipped()
                            this.setLoginSkipped(false)
                            this.setResumeCheckNeeded(false)
                            this.startLogin(true, skipped, false)
                        } else {
                            this.setLoginSkipped(false)
                            this.setResumeCheckNeeded(false)
                            this.showMain(true)
                        }
                    } else {
                        // Not logged in: push types other than GIFT, ONEDARI, THANK_YOU and SORRY
                        // open the push launch screen; everything else starts a full login.
                        val type = this.intent.getSerializableExtra(EXTRA_INFORMATION_PUSH_TYPE) as? KPPDto.TYPE
                        LogUtil.debug(TAG, "initActivity: type=$type")
                        if (type != null && KPPDto.TYPE.GIFT != type
                                && KPPDto.TYPE.ONEDARI != type
                                && KPPDto.TYPE.THANK_YOU != type
                                && KPPDto.TYPE.SORRY != type) {
                            // プッシュから起動された場合にはPush用の画面を表示する。
                            val pushId = this.intent.getStringExtra(EXTRA_INFORMATION_PUSH_ID)
                            val infoId = this.intent.getStringExtra(EXTRA_INFORMATION_INFO_ID)
                            this.replaceFragment(LaunchFragment.newPushInstance(pushId, infoId, type), false)
                        } else {
                            this.startLogin(false, false, false)
                        }
                    }
                    if (intent?.getBooleanExtra("isOpo", false) == true && OpoUtil.isAvailable(this.applicationContext)) {
                        OpoResultReportWorker.enqueueReport(this.applicationContext)
                    }
                }
            }
            return
        }
        LogUtil.debug(TAG, "onNewIntent: authenticating...")
        setIntent(intent)
    }

    /**
     * Exposure detection and anything pending stop while the activity is not in front.
     */
    override fun onPause() {
        super.onPause()
        this.cancelPending()
        detection5gManager?.stop(this, mainResponse)
    }

    override fun onResume() {
        super.onResume()
        detection5gManager?.start(this, mainResponse)
        // Exposure resumes only for a logged-in session not returning from a sub-activity, with a
        // response without noLineWarning and D2D search enabled.
        if (this.loggedIn && !this.activityResultReceived && PreferenceUtil.getLogin2(
                        applicationContext
                )) {
            if (mainResponse != null && (mainResponse?.noLineWarning != true) && PreferenceUtil.getD2dSearch(
                            applicationContext
                    )) {
                this.startExpose()
            }
        }
        this.activityResultReceived = false
        // KPP is called and the OPO permission token requested on every resume.
        LOLaKppHelper.getOrCreate(applicationContext).callKpp(applicationContext)

        OpoAppPermissionWorker.requestToken(this@MainActivity, true)

    }

    override fun onWindowFocusChanged(focus: Boolean) {
        super.onWindowFocusChanged(focus)
        val actionBar = actionBar
        if (actionBar != null) {
            // Reads the custom view height, which is known only after layout, so it is taken when
            // window focus changes.
            actionBarHeight = actionBar.customView.height
            LogUtil.verbose(TAG, "onWindowFocusChanged: ActionBar height=$actionBarHeight")
        }
    }

    fun cancelPending() {
    }

    /**
     * リフレッシュのタイマーを起動する
     */
    fun startRefreshTimer() {
        // Restarting removes every callback on the shared handler, so calls at 0 s and 30 s show
        // the button at 90 s. After a minute the update button reappears only if the current
        // fragment has isAdVisible true.
        progressHidden = true
        handler.removeCallbacksAndMessages(null)
        // タイマー起動中は更新ボタンを非表示にする
        updateButton?.visibility = View.GONE
        // 1分後に更新ボタンを表示する。
        handler.postDelayed({
            progressHidden = false
            val fragment = findCurrentFragment()
            if (fragment != null && fragment.isAdVisible) {
                updateButton?.visibility = View.VISIBLE
            }
        }, 60000)
    }

    /**
     * 指定されたフラグメントを表示する
     *
     * @param fragment       表示するフラグメント
     * @param addToBackStack バックスタックに追加するときtrue
     */
    fun showFragmentWithBack(fragment: BaseFragment?, addToBackStack: Boolean) {
        // Uses replaceFragment's default popToMain, so with addToBackStack true the new screen
        // becomes the only back stack entry.
        this.replaceFragment(fragment, addToBackStack)
    }

    /**
     * Told by the drawer listener whether the drawer is open; animation is true only when the
     * drawer settles while the side bar is enabled.
     */
    interface SideBarUpdateListener {
        fun updateSideBar(opened: Boolean, animation: Boolean)
    }

    /**
     * Implemented by fragments that scheduleRefresh should refresh after its delay.
     */
    interface RefreshButtonListener {
        fun onRefresh()
    }

    /**
     * Screen kinds for showFragmentByType; each name is also the back stack name its fragment is
     * added under.
     */
    enum class FRAGMENT_TYPE {
        LAUNCH,
        LOGOUT,
        MAIN,
        PRIVACY_POLICY,
        TERMS,
        GIVE_ME_NG,
        GIFT_NG,
        GIFT,
        COUPON_CHARGE,
        COUPON_GIVE,
        COUPON_LIST,
        SETTINGS,
        SETTINGS_DATACHARGE,
        REMAIN_CAPACITY,
        INFORMATION,
        DATA_DIARY,
        CHARGE,
        VERSION_INFO,
        DATA_CHARGE_CARD_INFO,
        DATA_CHARGE_CARD_QR,
        DATA_CHARGE_CARD_INPUT,
        UNLIMITED,
        TICKET,
        AB_TEST,
        TICKET_TERMS,
        SETTINGS_AU_ID,
        ABOUT_APP
    }

    companion object {

        private const val TAG = "MainActivity"

        /**
         * Index n holds the drawable named badge_num_n, so a single digit can be used directly as
         * the index.
         */
        @JvmField
        var badgeNumberIcons = intArrayOf(R.drawable.badge_num_0, R.drawable.badge_num_1, R.drawable.badge_num_2, R.drawable.badge_num_3, R.drawable.badge_num_4, R.drawable.badge_num_5, R.drawable.badge_num_6, R.drawable.badge_num_7, R.drawable.badge_num_8, R.drawable.badge_num_9)

        /**
         * Intent actions checked by handleIntent, onNewIntent and showMain; setLaunchInternalUrl
         * builds the internal one.
         */
        private const val ACTION_SHOW_INFORMATION = "com.lanretix.datacharge.action.show_information"

        private const val ACTION_LAUNCH_INTERNAL = "com.lanretix.datacharge.action.launch_internal"

        private const val EXTRA_INFORMATION_PUSH_ID = "extra_information_push_id"

        private const val EXTRA_INFORMATION_INFO_ID = "extra_information_info_id"

        private const val EXTRA_INFORMATION_PUSH_TYPE = "extra_information_push_type"

        private const val EXTRA_INFORMATION_ALREADY_LOGIN = "extra_information_already_login"

        /**
         * Means show main only: launchInternal stops once main is current, and consumeScheme
         * accepts it in place of the saved host.
         */
        private const val SCHEME_MAIN = "datacharge://main"

        /**
         * Request codes matched in onActivityResult; they share no namespace with result codes, so
         * result code 100 there is unrelated to REQUEST_CODE_LOGIN.
         */
        private const val REQUEST_CODE_LOGIN = 100

        private const val REQUEST_CODE_LOGOUT = 101

        private const val REQUEST_CODE_LOGIN_ONLY = 102

        private const val REQUEST_CODE_CHECK_PERMISSION = 401

        /**
         * Menu ids delivered by SideBarView to onMenuItemSelected; several also key titleMap.
         */
        private const val MENU_MONTH_CAPACITY = 1

        private const val MENU_REMAIN_CAPACITY = 2

        private const val MENU_CHANGE_LINE = 3

        private const val MENU_HOW_TO_USE = 4

        private const val MENU_SETTINGS = 5

        private const val MENU_SETTINGS_AU_ID = 6

        private const val MENU_MAIN_PAGE = 15

        private const val MENU_CHARGE_SERVICE = 16

        private const val MENU_GLOBAL_SERVICE = 17

        private const val MENU_GIFT_SERVICE = 19

        private const val MENU_USAGE = 20

        private const val MENU_INFORMATION = 21

        private const val MENU_OPTIONS = 22

        private const val MENU_ABOUT_APP = 23

        private const val MENU_AUTHENTICATION = 100

    }

}
