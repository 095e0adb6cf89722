/*
 * Gives every screen one shared base that talks to its host activity. Nearly every helper checks
 * whether getActivity() is a MainActivity (or a D2DActivity for the D2D helpers) and forwards the
 * call. When the fragment is detached or hosted elsewhere, the helper does nothing and returns
 * false or null. Subclasses override the boolean and title hooks, and onResume pushes those values
 * into the host's header each time the screen resumes. The handle*Error methods turn server error
 * responses into error dialogs, error screens or pushed fragments.
 */
package com.lanretix.dezilla.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.activity.ticket.TicketBaseFragment;
import com.lanretix.dezilla.activity.ticket.TicketErrorFragment;
import com.lanretix.dezilla.activity.ticket.TicketResultFragment;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.http.ticket.ErrorResponse;
import com.lanretix.dezilla.http.ticket.GetUserInfoResponse;
import com.lanretix.dezilla.http.ticketop.OptionErrorResponse;
import com.lanretix.dezilla.http.ticketop.OptionSystemErrorResponse;
import com.lanretix.dezilla.view.JsLinkWebView;

import org.json.JSONObject;

/**
 * Subclasses configure the header only by overriding the protected hooks below, because onResume
 * and onActivityCreated read them on every pass.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by markInitialized and read by isInitialized; nothing in this class clears it, so it
     * stays true for the life of this fragment instance.
     */
    private boolean initialized = false;

    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * Margins are converted with dpToPx (scaleWidth). If the view's params are not
     * MarginLayoutParams, for example null before the view is added to a parent, nothing changes.
     */
    protected final void setViewMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(
                    dpToPx(left),
                    dpToPx(top),
                    dpToPx(right),
                    dpToPx(bottom));
        }
    }

    protected boolean isHeaderHidden() {
        return false;
    }

    /**
     * A null view is ignored; otherwise all four sides are scaled with dpToPx.
     */
    protected final void setViewPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(
                    dpToPx(left),
                    dpToPx(top),
                    dpToPx(right),
                    dpToPx(bottom));
        }
    }

    protected void onPrepare() {
        // Optional lifecycle hook.
    }

    /**
     * Width and height are scaled with scaleSize (scaleHalfWidth), not dpToPx, so sizes use a
     * different factor than margins and padding. The existing params object is changed in place,
     * and null params leave the view untouched.
     */
    protected final void setViewSize(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null != params) {
            params.width = scaleSize(widthDp);
            params.height = scaleSize(heightDp);
        }
    }

    public final void markInitialized() {
        initialized = true;
    }

    /**
     * The size is first scaled by the application, then applied in SP units, so the user's
     * font-scale setting still applies on top.
     */
    protected final void setScaledTextSize(TextView textView, int sizeSp) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DezillaApplication.scaleSp(sizeSp));
        }
    }

    protected void onSecondaryInit() {
        // Optional lifecycle hook.
    }

    /**
     * Delegates to the host's popToMain; outside MainActivity the call has no effect.
     */
    protected final void closeSideBar() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popToMain();
        }
	}

    protected void onHidden() {
        // Optional lifecycle hook.
    }

    protected final void openScreen(String title, boolean tabBar) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popBackStackTo(title, tabBar);
        }
    }

    protected final void refreshMenu() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openSideBar();
        }
    }

    /**
     * Passes false as the third argument of checkPermission. Returns false whenever the host is
     * not a MainActivity, so callers cannot tell "not hosted" from "not permitted".
     */
    protected boolean tryOpenScreen(String tag, boolean selectTab) {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).checkPermission(tag, selectTab, false);
        }
        return result;
    }

    protected final void setLoadingVisible(boolean show) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarVisibleCompat(show);
        }
    }

    protected final void closeMenu() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearTicketUser();
        }
    }

    protected final void hideBanner() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearInfoLaunch();
        }
    }

    protected final void setProgressVisible(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onSideBarToggled(visible);
        }
    }

    protected void clearTitle() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSchemeUri(null);
        }
    }

    protected final void setBackVisible(boolean show) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateSideBarEnabled(show);
        }
    }

    protected void pushFragment(BaseFragment fragment, boolean addToBackStack) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragmentWithBack(fragment, addToBackStack);
        }
    }

    /**
     * Only a MainActivity host is finished; under any other host this does nothing.
     */
    protected final void finishActivity() {
        if (getActivity() instanceof MainActivity) {
            getActivity().finish();
        }
    }

    protected void pushFragmentAnimated(BaseFragment fragment, boolean isSmoothScroll, boolean externalLaunch) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragmentNoAnim(fragment, isSmoothScroll, externalLaunch);
        }
    }

    /**
     * Converts using the application's width-based scale; contrast with scaleSize, which uses the
     * half-width scale.
     */
    protected final int dpToPx(int dp) {
        return DezillaApplication.scaleWidth(dp);
    }

	/**
	 * Passes both the replace flag and the tag straight to the host's replaceFragment; nothing is
	 * checked here.
	 */
	protected void pushFragmentWithTag(BaseFragment fragment, boolean addToBackStack, boolean replace, String tag) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).replaceFragment(fragment, addToBackStack, replace, tag);
	    }
	}

	protected final int scaleSize(int size) {
        return DezillaApplication.scaleHalfWidth(size);
    }

    protected void replaceFragmentType(MainActivity.FRAGMENT_TYPE type1, boolean type2) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).selectFragment(type1, type2);
	    }
    }

    protected final MainResponse getMainResponse() {
        MainResponse result = null;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).getMainResponse();
        }
        return result;
    }

	protected void replaceFragmentTypeAnimated(MainActivity.FRAGMENT_TYPE type, boolean addToStack, boolean animate) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).showFragmentByType(type, addToStack, animate);
	    }
	}

	/**
	 * Returns the host's consumeScheme result, or null when not hosted by MainActivity.
	 */
	protected String resolveText(String urlStr) {
	    if (getActivity() instanceof MainActivity) {
	        return ((MainActivity) getActivity()).consumeScheme(urlStr);
	    }
	    return null;
    }

    /**
     * The boxed Boolean, including null, is passed to setDrawerEnabled unchanged.
     */
    protected final void setBooleanState(Boolean enabled) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerEnabled(enabled);
        }
    }

    public String getCurrentScreenId() {
        String result = null;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).getCustomerNumber();
        }
        return result;
    }

    protected final void setActionBarVisible(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCouponCheckPending(visible);
        }
    }

    public String getCurrentLine() {
        String result = null;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).getCurrentLine();
        }
        return result;
    }

    protected final void setHeaderVisible(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackStackSkip(visible);
        }
    }

    protected final String getLocalizedText(String ticketUrl, String legal) {
        String result = null;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).getTicketValue(ticketUrl, legal);
        }
        return result;
    }

    protected final void setNavVisible(boolean show) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLoginSkipped(show);
        }
    }

    protected final GetUserInfoResponse getUserInfo() {
        GetUserInfoResponse result = null;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).getUserInfo();
        }
        return result;
    }

    protected void setLoadingAnimation(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLaunchedFromPush(visible);
        }
    }

    /**
     * Asks the host to fetch the ticket user; the action is handed over with the flag and is not
     * run here.
     */
    protected final void runAfterAction(boolean flag, TicketBaseFragment.AfterAction action) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fetchTicketUser(flag, action);
        }
    }

    protected final void setDrawerLocked(boolean enable) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setResumeCheckNeeded(enable);
        }
    }

    /**
     * The default 0 is what onResume hands to the host's setTitle for screens that do not override
     * it.
     */
    protected int getTitleRes() {
        return 0;
    }

    protected final void setTitleText(String subTitle) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLaunchInternalUrl(subTitle);
        }
    }

    protected final void showHome() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).closeCurrentFragment();
        }
    }

    protected final void setMainResponse(MainResponse response) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).applyResponse(response);
        }
    }

    /**
     * D2D helpers check for D2DActivity instead of MainActivity, so they work only under that
     * host.
     */
    protected final void setAdListener(D2DActivity.D2DGetAdvertiseListner listener) {
        if (getActivity() instanceof D2DActivity) {
            ((D2DActivity) getActivity()).checkAdvertiseSupport(listener);
        }
    }

	protected void setTabIndex(int closeSideBarBottomMargin) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).setCloseSideBarBottomMargin(closeSideBarBottomMargin);
        }
    }

    /**
     * Reports false when the host is not a D2DActivity, even if the device itself has Bluetooth
     * LE.
     */
    protected final boolean isD2DReady() {
        boolean result = false;
        if (getActivity() instanceof D2DActivity) {
            result = ((D2DActivity) getActivity()).isBluetoothLeSupported();
        }
        return result;
    }

    protected final void setSideBarListener(MainActivity.SideBarUpdateListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSideBarUpdateListener(listener);
        }
    }

    protected final boolean isDataPlanActive() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isDrawerEnabled();
        }
        return result;
    }

    /**
     * Same as pushFragment with addToBackStack forced to true; handleTicketError uses it for codes
     * 520 and 521.
     */
    protected final void pushChildFragment(BaseFragment fragment) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragmentWithBack(fragment, true);
        }
    }

    protected final boolean hasPendingRequest() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isCouponCheckPending();
        }
        return result;
    }

    protected void showDialog2(AlertDialog dialog) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showAlertDialog(dialog);
        }
    }

    protected final boolean isSessionActive() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isRefreshScheduled();
        }
        return result;
    }

    protected void showErrorDialog(int type, int settingFlag, int iconId, Bundle codeMsgMap,
                                   BaseFragment fragment, String errTitle, String code) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showErrorWithCodeValue(type, settingFlag, iconId, codeMsgMap, fragment, errTitle, code);
        }
    }

	protected boolean isScreenLocked () {
	    boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isDialogShowing();
        }
        return result;
    }

    /**
     * Shortcut for showOptionScreen with no title, no code and refresh false.
     */
    protected void showResultScreen(int type, int id, Bundle codeMsgMap, BaseFragment fragment) {
        showOptionScreen(type, id, codeMsgMap, fragment, null, null, false);
    }

    protected final boolean isTicketPending() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isInfoLaunchPending();
        }
        return result;
    }

    protected void showDialogScreen(int type, int id, Bundle codeMsgMap, BaseFragment fragment, String errTitle, String code) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showErrorWithTitle(type, id, codeMsgMap, fragment, errTitle, code);
        }
    }

    protected boolean isSideBarAllowed() {
        return true;
    }

    /**
     * Shared target of most error paths below; the refresh flag is false everywhere except the
     * null-response case in handleTicketError.
     */
    protected void showOptionScreen(int type, int id, Bundle codeMsgMap, BaseFragment fragment, String errTitle, String code, boolean refresh) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).showErrorFragmentOptions(type, id, codeMsgMap, fragment, errTitle, code, refresh);
        }
	}

	protected final boolean isRefreshNeeded() {
	    boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isBackStackSkip();
        }
        return result;
    }

    /**
     * Routes through handleCpsError with no direct URL and expire false.
     */
    protected final void showCpsError(CpsErrorResponse cpsErrorResponse, Bundle codeMsgMap, BaseFragment fragment, String title) {
        handleCpsError(null, cpsErrorResponse, codeMsgMap, fragment, false, title);
    }

    protected final boolean isBackEnabledNow() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isLoginSkipped();
        }
        return result;
    }

    /**
     * cpsErrorResponse must be non-null because resultCode is read first. A non-zero resultCode is
     * handed to the host's own handler. A zero resultCode instead opens the dialog screen with
     * type 9 and id 3, passing getResultCode() as the code text.
     */
    protected final void handleCpsError(String directUrl, CpsErrorResponse cpsErrorResponse, Bundle codeMsgMap, BaseFragment fragment, boolean expire, String title) {
        if (0 != cpsErrorResponse.resultCode) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).handleCpsError(directUrl, cpsErrorResponse, codeMsgMap, fragment, expire, title);
            }
        } else {
            showDialogScreen(9, 3, codeMsgMap, fragment, title, cpsErrorResponse.getResultCode());
        }
    }

    /**
     * Package-private, so only classes in this package can query it.
     */
    boolean isAppLocked() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).isLaunchedFromPush();
        }
        return result;
    }

	/**
	 * Three response kinds are told apart by instanceof, and a null errorResponse matches none of
	 * them, so it ends in the last else.
	 */
	public void handleOptionError(final int resultId, final Bundle unusedInvoke, final BaseFragment listener2, final String shortTitle, final BaseResponse errorResponse){
        if (errorResponse instanceof  OptionErrorResponse){
            OptionErrorResponse errorResponseInround = (OptionErrorResponse) errorResponse;
            // Only the first entry of errors is used. The null and empty checks guard the get(0)
            // call; if any check fails, the generic system screen is shown instead.
            if (errorResponseInround.errorInfo != null && errorResponseInround.errorInfo.errors != null && !errorResponseInround.errorInfo.errors.isEmpty() && errorResponseInround.errorInfo.errors.get(0) != null){
                // Type 11 with the caller's resultId and the error_dejira icon; the first error's
                // code becomes the code argument.
                showErrorDialog(11, resultId, R.drawable.error_dejira, unusedInvoke, listener2, shortTitle, errorResponseInround.errorInfo.errors.get(0).code);
            }else{
                // This fallback ignores resultId and always uses id 3 with the system-error title
                // and message strings.
                showOptionScreen(5, 3, unusedInvoke, listener2, getString(R.string.error_title_system), getString(R.string.error_message_dcop_error), false);
            }
        }else if (errorResponse instanceof OptionSystemErrorResponse){
            OptionSystemErrorResponse systemErrorResponse = (OptionSystemErrorResponse) errorResponse;
            if (systemErrorResponse.systemExceptionDetail != null && !TextUtils.isEmpty(systemErrorResponse.systemExceptionDetail.message)){
                // The server message is passed in the code position with a null title; resultId is
                // kept here, unlike the fallback below.
                showOptionScreen(5, resultId, unusedInvoke, listener2,null, systemErrorResponse.systemExceptionDetail.message, false);
            }else{
                showOptionScreen(5, 3, unusedInvoke, listener2, getString(R.string.error_title_system), getString(R.string.error_message_dcop_error), false);
            }
        }else{
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.message)){
                // Any other response that has a message opens a TicketErrorFragment through
                // pushFragmentAnimated, with true and false as its two flags, instead of an error
                // screen.
                pushFragmentAnimated(TicketErrorFragment.newInstance("https://account.example/", errorResponse.message), true, false);
            }else{
                // Reached with a null response or an empty message; it uses the default error
                // title and no message.
                showOptionScreen(5, resultId, unusedInvoke, listener2, getString(R.string.error_title_default), null, false);
            }
        }
    }

	protected final boolean isMenuOpen() {
	    boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).shouldRefreshTicket();
        }
        return result;
    }

    /**
     * A null response opens the default error screen with id 3 and refresh true. Codes 520 and 521
     * push the passed fragment onto the back stack instead of showing an error.
     */
    public void handleTicketError(final int resultId, final Bundle unusedInvoke, final BaseFragment listener2, final String shortTitle, final ErrorResponse errorResponse){
        if (errorResponse == null){
            showOptionScreen(5, 3, unusedInvoke, listener2, getString(R.string.error_title_default), null, true);
        }else{
            final int errCode = errorResponse.getErrorCode();
            if (520 == errCode || 521 == errCode){
                pushChildFragment(listener2);
            }else{
                // A non-zero resultId is used as-is with the error_dejira icon. Only resultId 0
                // triggers the lookup below.
                int statusFlag = resultId;
                int localResId = R.drawable.error_dejira;
                if (0==resultId) {
                    // With resultId 0, codes in this list give flag 6 and the dejira icon; any
                    // other code gives flag 3. For example, 544 yields flag 6 and dejira, and 500
                    // yields flag 3 and error_dejira. With resultId 2, code 544 keeps flag 2
                    // because the list is skipped.
                    final int[] errorCodes = new int[]{530, 531, 544, 545, 547};
                    statusFlag = 3;
                    for (int ref : errorCodes){
                        if (ref == errCode){
                            statusFlag = 6;
                            localResId = R.drawable.dejira;
                            break;
                        }
                    }
                }
                // The numeric code is sent to the dialog as its decimal string, such as "531".
                showErrorDialog(11, statusFlag, localResId, unusedInvoke, listener2, shortTitle, String.valueOf(errorResponse.getErrorCode()));
            }
        }
    }

    protected boolean isInitialized() {
        return this.initialized;
    }

	protected void dismissLoading() {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).showMain(false);
        }
	}

	protected boolean shouldShowTitle() {
        return true;
    }

	/**
	 * Wraps the page data in a TicketResultFragment with a null fourth argument and pushes it
	 * through pushFragmentAnimated with true and false.
	 */
	public void showWebPage(JsLinkWebView.WEB_PAGE help, JSONObject obj, String linkUrl, boolean first) {
	    pushFragmentAnimated(TicketResultFragment.newInstance(help, obj, linkUrl, null, first), true, false);
	}

    protected boolean shouldShowSearch() {
        return true;
    }

    public void refreshScreen() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showUpdateDialog();
        }
    }

    protected boolean isTabBarVisible() {
        return false;
    }

    protected void setSubtitle(String browserEntry) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openWebView(browserEntry);
        }
    }

    protected boolean isCartVisible() {
        return false;
    }

    protected void setArgumentValue(String key, Object value) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openWebViewWithData(key, value);
        }
    }

    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * The header's update button: a screen that implements RefreshButtonListener reloads itself.
     */
    public void onRefreshClick() {
        if (this instanceof MainActivity.RefreshButtonListener) {
            ((MainActivity.RefreshButtonListener) this).onRefresh();
        }
    }

    protected final void clearBackStack() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onFragmentRefresh();
        }
    }

	/**
	 * Runs only under MainActivity and only when shouldShowTitle is true. isDrawerEnabled is then
	 * passed to setResumeCheckNeeded; with both defaults true, the host receives true.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            if (shouldShowTitle()) {
                ((MainActivity) getActivity()).setResumeCheckNeeded(isDrawerEnabled());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
	    // Every resume re-applies this fragment's hooks, so returning to a screen restores its own
	    // header state. The mapping is shouldShowSearch to the action bar, isCartVisible to the
	    // close button, isAdVisible to the update button, isToolbarVisible to help and
	    // isTabBarVisible to back.
	    if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarVisible(shouldShowSearch());
            ((MainActivity) getActivity()).setCloseButtonVisible(isCartVisible());
            ((MainActivity) getActivity()).setUpdateButtonVisible(isAdVisible());
            ((MainActivity) getActivity()).setHelpButtonVisible(isToolbarVisible());
            ((MainActivity) getActivity()).setBackButtonVisible(isTabBarVisible());
            ((MainActivity) getActivity()).setSideBarVisible(isSideBarAllowed());
            ((MainActivity) getActivity()).setFloatingVisible(isFloatingVisible());
			((MainActivity) getActivity()).updateHeader();
			((MainActivity) getActivity()).setTitle(getTitleRes());
        }
    }

    protected boolean isFloatingVisible() {
	    return false;
    }

	protected final void finishD2D() {
	    if (getActivity() instanceof D2DActivity) {
	        ((D2DActivity) getActivity()).startExposeIfPossible();
        }
	}

    protected boolean isAdVisible() {
        return false;
    }

    protected final void hideKeyboard() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).scheduleRefresh();
        }
    }

	/**
	 * Accepts only three-digit codes that begin with "20", so exactly 200 to 209. For example, 204
	 * gives true; 210 gives false because its prefix is "21"; 2000 gives false because its length
	 * is 4; negative codes fail because of the leading minus sign.
	 */
	protected final boolean isSuccessCode(int code) {
	    final String str = String.valueOf(code);
        return (str.length() == 3 && TextUtils.equals(str.substring(0, 2), "20"));
    }

    protected final void setSearchListener(D2DActivity.D2DSearchListner listner) {
        if (getActivity() instanceof D2DActivity) {
            ((D2DActivity) getActivity()).searchDevices(listner);
        }
    }

    protected final boolean isSearchActive() {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).hasTicketUser();
        }
        return result;
    }

    protected final void resetScroll() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).cancelPending();
        }
    }

    protected final boolean isTabSelected(String name) {
        boolean result = false;
        if (getActivity() instanceof MainActivity) {
            result = ((MainActivity) getActivity()).launchBrowser(name);
        }
        return result;
    }

    protected final void pauseD2D() {
        if (getActivity() instanceof D2DActivity) {
            ((D2DActivity) getActivity()).stopExpose();
        }
    }

    protected void setTabTitle(String title) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).launchInternal(title);
        }
    }

    protected final void resumeD2D() {
	    if (getActivity() instanceof D2DActivity) {
	        ((D2DActivity) getActivity()).stopSearch();
        }
	}

    protected void refreshTabs() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).startAuthActivity();
        }
    }

    /**
     * Re-applies only the help-button hook, without the full onResume pass.
     */
    protected final void updateToolbar() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHelpButtonVisible(isToolbarVisible());
        }
    }

	protected void updateVisibility(boolean visible, boolean animate, boolean withDelay) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).loginWithOptions(visible, animate, withDelay);
        }
	}

    protected boolean isDrawerEnabled() {
        return true;
    }

    protected void updateFlags(boolean rememberMe, boolean force, boolean enable, boolean isD2D) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).startLogin(rememberMe, force, enable, isD2D);
        }
    }

	protected final void clearCache() {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).refreshSideBar();
        }
	}

	protected void setSideBarVisible(boolean visible) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).loginWithUpdate(visible, false);
        }
	}

	/**
	 * While show is true, the help and back buttons are hidden whatever the hooks say. With show
	 * false, they return to the hook values; for example, isToolbarVisible true and show false
	 * makes help visible again.
	 */
	protected final void setLoadingState(boolean show) {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).updateProgress(show);
	        ((MainActivity) getActivity()).setHelpButtonVisible(isToolbarVisible() && !show);
            ((MainActivity) getActivity()).setBackButtonVisible(isTabBarVisible() && !show);
        }
	}

	protected void clearFragmentStack() {
	    if (getActivity() instanceof MainActivity) {
	        ((MainActivity) getActivity()).logout();
        }
	}

}
