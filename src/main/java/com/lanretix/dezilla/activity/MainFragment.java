/*
 * Runs the app's main screen: a WebView page that receives data and notice lists from native code
 * and sends button commands back. onResume calls refreshView, which either shows the login state
 * or loads the top page. When that page finishes loading, loadMainScreen and loadWebContent push
 * the main response, flags and ticket user info into it. updateNotice builds the notice list from
 * stored pushes, duplicate-data rules checked against the remaining data amount, stored messages,
 * plan notifications and a game coupon, then passes the list and its counts to the page and the
 * launcher badge. Local broadcasts, an hourly check on the system time tick and sidebar SDK
 * callbacks trigger refreshes. isNavigatingAway marks exits to other screens so that onStart can
 * tell a return from a fresh start.
 */
package com.lanretix.dezilla.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.datacharge.kpp.KPPWorker;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.activity.ticket.TicketBaseFragment;
import com.lanretix.dezilla.activity.ticket.TicketHistoryFragment;
import com.lanretix.dezilla.activity.ticket.TicketTopFragment;
import com.lanretix.dezilla.common.CookieUtils;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.MD5;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PackageManagerUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.ShortcutBadgerUtil;
import com.lanretix.dezilla.dialog.ChargeImpossibleDialogFragment;
import com.lanretix.dezilla.dialog.InitialPermissionDialogFragment;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.DuplicateResponse;
import com.lanretix.dezilla.http.kompas.MessageData;
import com.lanretix.dezilla.http.kompas.PlanNotificationItem;
import com.lanretix.dezilla.http.kompas.PlanNotificationResponse;
import com.lanretix.dezilla.http.kompas.VersionResponse;
import com.lanretix.dezilla.http.ticket.BaseResponse;
import com.lanretix.dezilla.sidebar.SidebarSdkManager;
import com.lanretix.dezilla.view.JsLinkWebView;
import com.lanretix.dezilla.worker.DuplicateInfoWorker;
import com.lanretix.dezilla.worker.PlanNotificationWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for error and auth-error screens, the activity's side bar
 * updates, the sidebar SDK and the initial permission dialog, so all their callbacks land in this
 * fragment.
 */
public class MainFragment extends BaseFragment implements ErrorFragment.Listener, MainActivity.SideBarUpdateListener, AuthErrorFragment.Listener, SidebarSdkManager.Listener, InitialPermissionDialogFragment.OnClickListener {

	/**
	 * Views are bound by ButterKnife in onCreateView and cleared again by unbinder.unbind() in
	 * onDestroyView, so posted callbacks and receivers check mJsLinkWebView and mLayoutMain for
	 * null before using them.
	 */
	@BindView(R.id.layout_main)
	View mLayoutMain;
	@BindView(R.id.dcop_side_bar)
	View mDcopSideBar;
	@BindView(R.id.web_view)
	JsLinkWebView mJsLinkWebView;
	@BindView(R.id.open_side_bar)
	View mOpenSideBar;
	@BindView(R.id.badge_one)
	View mSideBarBadgeOne;
	@BindView(R.id.badge_double)
	View mSideBarBadgeDouble;
	@BindView(R.id.image_badge_one)
	ImageView mImageBadgeOne;
	@BindView(R.id.image_badge_double_left)
	ImageView mImageBadgeDoubleLeft;
	@BindView(R.id.image_badge_double_right)
	ImageView mImageBadgeDoubleRight;
	@BindView(R.id.layout_guidance)
	View mLayoutGuidance;
	@BindView(R.id.image_open_side_bar)
	View mImageOpenSideBar;
	@BindView(R.id.image_guidance_title)
	TextView mGuidanceTitleImage;
	@BindView(R.id.image_guidance_message)
	TextView mGuidanceMessageImage;
	@BindView(R.id.image_guidance_dejira)
	ImageView mGuidanceDejiraImage;
	@BindView(R.id.button_guide_charge_text)
	TextView mGuidanceChargeButtonText;

	/**
	 * Set by each bind in onCreateView and released in onDestroyView; the two calls must stay
	 * paired.
	 */
	private Unbinder unbinder;
	/**
	 * Caches the inflated layout across view recreations so the WebView and its callbacks survive;
	 * onActivityCreated sets it back to null on the guidance branch, which forces the next
	 * onCreateView to inflate again.
	 */
	private View rootView = null;
	/**
	 * Bound to the looper of the thread that builds the fragment; onButtonTap and onContentsView
	 * re-post their work through it, and it provides the short delay that getScreenDelay asks for.
	 */
	private Handler handler = new Handler();

	/**
	 * When true, the next loadWebContent pushes the full data set into the page. onPageFinished,
	 * OP-UPDATE, a pending login and a successful ticket action set it; loadWebContent clears it
	 * on every run.
	 */
	private boolean needsWebInit = true;
	/**
	 * Set just before this fragment opens another screen, app settings or the browser; onStart
	 * reads it once and resets it, so returning from such a screen skips setBooleanState(TRUE).
	 */
	private boolean isNavigatingAway = false;

	private String pageStatusCode = "4";
	/**
	 * Starts at 0, so the first tick compares the current hour field with the hour of the epoch in
	 * the local time zone and usually triggers a refresh.
	 */
	private long lastTickTimeMillis = 0;
	/**
	 * Holds the last dialog fragment this fragment showed; permission results, onSecondaryInit and
	 * the settings return dismiss it with state loss allowed, because they can run after state has
	 * been saved.
	 */
	DialogFragment currentDialog;

	/**
	 * Used only on the guidance branch of onActivityCreated, where there is no usable main
	 * response. The button image gets padding of 10 dp converted to pixels on all sides except the
	 * left.
	 */
	private void setupOpenSideBarLayout() {
		setViewSize(mImageOpenSideBar,130,118);
		int size10 = dpToPx(10);
		mImageOpenSideBar.setPadding(0,size10,size10,size10);

		setViewSize(mSideBarBadgeOne, 48, 48);
		setViewSize(mSideBarBadgeDouble, 60, 48);

		// set margin
		setViewMargins(mSideBarBadgeOne,0,3,3,0);
		setViewMargins(mSideBarBadgeDouble,0,3,3,0);
		setViewSize(mImageBadgeOne,18,24);
		setViewSize(mImageBadgeDoubleLeft,18,24);
		setViewSize(mImageBadgeDoubleRight,18,24);
	}

	/**
	 * Lays out the guidance panel that is shown instead of the main web screen when there is no
	 * usable main response.
	 */
	private void setupGuidanceLayout(){
		setViewMargins(mGuidanceTitleImage,0,20,0,20);
		setViewMargins(mGuidanceMessageImage,0,20,0,57);
		setScaledTextSize(mGuidanceTitleImage,17);
		setScaledTextSize(mGuidanceMessageImage,11);
		setScaledTextSize(mGuidanceChargeButtonText,11);
		setViewPadding(mGuidanceChargeButtonText, 45, 5, 45, 5);
		setViewSize(mGuidanceDejiraImage, 120, 195);
		setViewMargins(mGuidanceDejiraImage,0,30,0,20);
	}

	/**
	 * Detects a change in the set of lines by comparing the MD5 hashes of the dash-free phone
	 * numbers with the JSON array saved earlier. When nothing is stored yet, it saves the hashes
	 * and keeps all data. When the count differs or any current hash is missing, it clears stored
	 * pushes, messages and the previous remaining capacity, then saves the new hashes. For
	 * example, 2 stored hashes against 3 lines clears everything.
	 */
	private void checkUserChange() {
		if (getMainResponse() != null) {
			List<MainResponse.LineInfo> lineInfo = getMainResponse().getAllLines();
			final String lastUserInfo = PreferenceUtil.getLastUserInfo(getActivity());
			if (!TextUtils.isEmpty(lastUserInfo)) {
				try {
					JSONArray hashValues = new JSONArray(lastUserInfo);
					// With equal counts, the lines are the same only if every current hash is
					// found in the stored text.
					if (hashValues.length() == lineInfo.size()) {
						MainResponse.LineInfo missing = null;
						for (MainResponse.LineInfo info : lineInfo) {
							// Matching is a substring search in the raw JSON text, not a lookup in
							// the parsed array; a full MD5 hex string is unlikely to occur by
							// chance inside other hashes.
							if (!lastUserInfo.contains(MD5.hash(info.tel.replaceAll("-", "")))) {
								missing = info;
								break;
							}
						}
						if (missing == null) {
							return;
						}
						LogUtil.debug("MainFragment", "changeUser: not found=" + missing.tel);
					} else {
						LogUtil.debug("MainFragment", "changeUser: old=" + hashValues.length() + ", new=" + lineInfo.size());
					}
				} catch (Exception e) {
					LogUtil.logException("MainFragment", e);
					return;
				}
				// 回線構成が変わった場合は保存済みの通知をクリアする
				KPPDao.getInstance(getActivity().getApplicationContext()).removeAllPush();
				MessageData.MessageDataDao.getInstance(getActivity().getApplicationContext()).removeAll();
				// The previous remaining capacity belongs to the old line set, so it is cleared
				// along with the notices.
				PreferenceUtil.clearPreviousRemainCapacity(getActivity().getApplicationContext());
				saveLineUserHashes(lineInfo);
				return;
			}
			saveLineUserHashes(lineInfo);
		}
	}

	/**
	 * Runs when the plan notification broadcast arrives. It takes the plan code of the line
	 * selected by the stored hash and parses each stored notification entry. An entry is saved to
	 * the DAO only when no record exists for its key and isShow accepts it for this response and
	 * plan. Each saved entry is stamped with the current time, and then the notice list is
	 * rebuilt. Without a stored plan response or a main response, nothing happens and the list is
	 * not rebuilt.
	 */
	private void savePlanNotifications() {
		PlanNotificationResponse response = PreferenceUtil.getPlanNotificationResponse(getActivity());
		if (response != null) {
			final String hash = PreferenceUtil.getSelectedLineHash(getActivity());
			if (getMainResponse() != null) {
				String selectLine = getMainResponse().getLineByHash(hash);
				String planCode = getMainResponse().findLine(selectLine).planCode;
				LinkedHashMap<String, String> planNotificationItemDtos = PreferenceUtil
					.getNotificationDataList(getActivity());
				PlanNotificationItem.PlanNotificationItemDao dao = PlanNotificationItem.PlanNotificationItemDao
                    .getInstance(getActivity());
				if (planNotificationItemDtos != null) {
					for (Map.Entry<String, String> item : planNotificationItemDtos.entrySet()) {
						PlanNotificationItem.PlanNotificationItemDto data = PlanNotificationItem.parse(item.getValue());
						PlanNotificationItem.PlanNotificationItemDto itemDto = dao.findByNotificationXml(item.getKey());
						if (itemDto == null && data != null && data.isShow(response, planCode)) {
							data.mDate = System.currentTimeMillis();
							dao.save(data);
						}
					}
				}
				refreshNotices();
			}
		}
	}

	/**
	 * Gives the delay in milliseconds before a tapped command runs. Only "OP-SCREEN,<key>" whose
	 * key maps to one of the six listed pages gets 10; for example "OP-SCREEN,X" with an unknown
	 * key, or "AP-abc", gives 0. The value feeds handler.postDelayed in onButtonTap.
	 */
	private long getScreenDelay(String s) {
		String[] parts = s.split(",");
		if (TextUtils.equals(parts[0].trim(), "OP-SCREEN")) {
			if (parts.length >= 2) {
				JsLinkWebView.WEB_PAGE screen = JsLinkWebView.WEB_PAGE.findByKey(parts[1].trim());
				if (screen != null) {
					switch (screen) {
						case ONEDARI:
						case MY_TICKET_TOP:
						case STORE_TICKET_TOP:
						case DATA_PRESENT:
						case DATA_CARD:
						case DATA_GIFT:
							// これらの画面への遷移は少し遅らせて実行する
							return 10;
						default:
							break;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * The two flags are read later: refreshView checks the tutorial flag before locking the
	 * drawer, and loadWebContent resets the through-main flag to false after the first load.
	 */
	static MainFragment newInstance(boolean startTutorial, boolean isThroughMain) {
		LogUtil.debug("MainFragment", "getInstance: startTutorial=" + startTutorial + " : isThroughMain=" + isThroughMain);
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_key_start_tutorial", startTutorial);
		bundle.putBoolean("extra_key_is_through_main", isThroughMain);
		MainFragment fragment = new MainFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns true only for https URLs whose host is exactly one of two fixed hosts. The same host
	 * over http, or any subdomain, returns false. Matching URLs are routed to setSubtitle instead
	 * of an external app, both in shouldOverrideUrlLoading and for OP-BROWSER.
	 */
	private boolean isAuoneUrl(final String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		return (TextUtils.equals(uri.getScheme(), "https"))
			&& (TextUtils.equals(host, "dc.portal.example")
			|| TextUtils.equals(host, "recommend.portal.example"));
	}

	private boolean isLoginPending() {
		// Any one of the three base-class states makes the login pending, but never while the
		// screen is locked.
		return (isRefreshNeeded() || isBackEnabledNow() || isMenuOpen()) && !isScreenLocked();
	}

	/**
	 * Returns true at most once per day: when the day differs from the last send and no login is
	 * pending, it records now as the send date. Calling it therefore uses up the day's flag, so it
	 * is called only on the full-initialisation path of loadWebContent.
	 */
	private boolean consumeAnalyticsFlag() {
		if (PreferenceUtil.isDifferentDayFromMainAASend(getActivity()) && !isLoginPending()) {
			PreferenceUtil.setMainAASendDate(getActivity(), System.currentTimeMillis());
			return true;
		}
		return false;
	}

	/**
	 * Tells which submenu codes from "SB-<n>" commands lead away from this fragment; onButtonTap
	 * stores the result in isNavigatingAway before handing the code to the activity.
	 */
	private boolean isTicketScreenCode(int code) {
		return code == 6 || code == 5 || code == 2 || code == 1
			|| code == 21 || code == 22 || code == 23 || code == 15;
	}

	/**
	 * Maps a footer key to a coupon screen: CHARGE to charge, GIFT to give and CHECK to list. Any
	 * other button, or a key that findByKey does not know, does nothing and leaves
	 * isNavigatingAway unchanged.
	 */
	private void handleFooterButton(String webKey) {
		JsLinkWebView.FOOTER_BUTTON footerEvent = JsLinkWebView.FOOTER_BUTTON.findByKey(webKey);
		if (footerEvent != null) {
			MainActivity.FRAGMENT_TYPE footerAction = null;
			switch(footerEvent) {
				case CHARGE:
					footerAction = MainActivity.FRAGMENT_TYPE.COUPON_CHARGE;
					break;
				case GIFT:
					footerAction = MainActivity.FRAGMENT_TYPE.COUPON_GIVE;
					break;
				case CHECK:
					footerAction = MainActivity.FRAGMENT_TYPE.COUPON_LIST;
					break;
				default:
					break;
			}
			if (footerAction != null) {
				isNavigatingAway = true;
				replaceFragmentType(footerAction, true);
			}
		}
	}

	/**
	 * This receiver and the next three are local-only broadcasts registered in onCreateView and
	 * unregistered in onDestroyView. The KPP push receiver is different: refreshView registers it
	 * and onPause unregisters it.
	 */
	private void registerDuplicateReceiver() {
		IntentFilter intentFilter = new IntentFilter("complete_get_duplicate_data");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			duplicateDataReceiver, intentFilter);
		LogUtil.debug("DuplicateDataReceiver", "register");
	}

	private void registerPlanNotificationReceiver() {
		IntentFilter filter = new IntentFilter("complete_get_notification_data");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			planNotificationReceiver, filter);
	}

	private void registerNoticesReceiver() {
		IntentFilter filter = new IntentFilter("action_complete_notices");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noticesReceiver, filter);
	}

	private void registerPushReceiver() {
		IntentFilter filter = new IntentFilter("complete_get_push_message");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushMessageReceiver, filter);
	}

	private void registerKppPushReceiver() {
		IntentFilter filter = new IntentFilter("kpp_push_received");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(kppPushReceiver, filter);
	}

	@OnClick(R.id.open_side_bar)
	void onClickOpenSidebar(View v) {
		// The side bar button only asks for a menu refresh; it opens nothing directly.
		refreshMenu();
	}

	/**
	 * Saves one MD5 hash per line in getAllLines order, after removing dashes; for example "12-34"
	 * is hashed as "1234". checkUserChange reads this array back on the next refresh.
	 */
	private void saveLineUserHashes(List<MainResponse.LineInfo> lineInfo) {
		JSONArray newArray = new JSONArray();
		for (MainResponse.LineInfo info: lineInfo) {
			newArray.put(MD5.hash(info.tel.replaceAll("-", "")));
		}
		PreferenceUtil.setLastUserInfo(getActivity(), newArray.toString());
	}

	/**
	 * Shown when the phone-state permission was denied and the system gives no rationale. The
	 * settings button opens app details with request code 200, which returns through
	 * onActivityResult. Cancel dismisses currentDialog, the permission dialog fragment; the alert
	 * closes itself on any button click. It cannot be dismissed by tapping outside.
	 */
	private void showPhoneStatePermissionDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setMessage(R.string.dialog_traffic_read_phone_state_message)
			.setPositiveButton(R.string.dialog_traffic_button_go_setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The activity may have gone or be finishing by the time the button is
					// pressed.
					if (!(getActivity() == null || getActivity().isFinishing())) {
						openAppSettings();
					}
				}
			})
			.setNeutralButton(R.string.dialog_traffic_button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!(getActivity() == null || getActivity().isFinishing())) {
						if (currentDialog != null) {
							currentDialog.dismissAllowingStateLoss();
						}
					}
				}
			})
			.setCancelable(false)
			.create();
		showDialog2(dialog);
	}

	/**
	 * The notice list last built by updateNotice, a raw list mixing KPP pushes, message records,
	 * plan notification records and the coupon response. handleNoticeItem searches it by id; it
	 * stays null until the first updateNotice run.
	 */
	List infoItems = null;

	/**
	 * Hands the pushes the DAO lists for the message list to KPPWorker, together with the
	 * digits-only current line. It does nothing when there are none or the activity is gone.
	 */
	private void sendPendingKppData() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		KPPDao dao2 = KPPDao.getInstance(getActivity().getApplicationContext());
		ArrayList keyInfoList = dao2.getAllPushesForMessageList();
		if (keyInfoList != null && !keyInfoList.isEmpty()) {
			final String lineKey = getKppLineKey();
			KPPWorker.enqueueIncompleteMessages(getActivity().getApplicationContext(), lineKey, keyInfoList);
		}
	}

	/** The current line's number as the notices' bodies name it: digits only. */
	private String getKppLineKey() {
		String line = getCurrentLine();
		// Removes every non-digit, so "080-1111-2222" becomes "08011112222"; no current line gives
		// null.
		return line == null ? null : line.replaceAll("[^0-9]", "");
	}

	/**
	 * Gets the system time tick once a minute. onResume registers it on the activity and onPause
	 * unregisters it, so the hourly refresh runs only while the fragment is resumed.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent intent) {
			onTimeTick();
		}
	};

	private BroadcastReceiver duplicateDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent intent) {
			LogUtil.debug("DuplicateDataReceiver", "update");
			refreshNotices();
		}
	};

	private BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent intent) {
			refreshNotices();
		}
	};

	private BroadcastReceiver noticesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent intent) {
			// The extra hides the action bar before the list is rebuilt.
			if (intent.getBooleanExtra("extra_is_cheking_dl_coupon", false)) {
				setActionBarVisible(false);
			}
			refreshNotices();
		}
	};

	private BroadcastReceiver kppPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNotices();
		}
	};

	/**
	 * Plan notification results are first stored as records by savePlanNotifications, which then
	 * rebuilds the list itself.
	 */
	private final BroadcastReceiver planNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("MainFragment", "mPlanNotificationReceiver#onReceive");
			savePlanNotifications();
		}
	};

	private void unregisterDuplicateReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(duplicateDataReceiver);
        LogUtil.debug("DuplicateDataReceiver", "unregister");
    }

    private void unregisterPlanNotificationReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(planNotificationReceiver);
    }

    private void unregisterNoticesReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noticesReceiver);
    }

    private void unregisterPushReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushMessageReceiver);
    }

    private void unregisterKppPushReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(kppPushReceiver);
	}

	/**
	 * Refreshes at most once per change of the Calendar.HOUR field (0 to 11). With the last
	 * refresh at 10:00, the ticks from 10:01 to 10:59 do nothing and 11:00 refreshes. The notice
	 * list is rebuilt without reloading only when there is a current line, and the top page is
	 * then updated directly.
	 */
	private void onTimeTick() {
		if (mJsLinkWebView == null) {
			return;
		}
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(lastTickTimeMillis);
		if (now.get(Calendar.HOUR) != last.get(Calendar.HOUR)) {
			try {
				if (!TextUtils.isEmpty(getCurrentLine())) {
					updateNotice(false);
				}
				mJsLinkWebView.putBackgroundInfo();
				mJsLinkWebView.updateScreen2(getActivity(), JsLinkWebView.WEB_PAGE.APP_TOP.key);
			} catch (JSONException e) {
				LogUtil.error("MainFragment", e.toString(), e.fillInStackTrace());
			}
			// Stored after the try block, so a JSONException still counts as this hour's refresh
			// and is not retried on the next tick.
			lastTickTimeMillis = now.getTimeInMillis();
		}
	}

	/**
	 * Broadcast-driven refreshes rebuild the list and also reload the top page inside
	 * updateNotice.
	 */
	private void refreshNotices() {
		updateNotice(true);
	}
	
	/**
	 * Rebuilds infoItems and two counters: post, the unread total shown on the launcher badge, and
	 * notificationNewNumber, the count of new items. It cleans stale data, picks the
	 * duplicate-data rules for the selected line, syncs their messages into the message DAO and
	 * collects read and unread pushes, messages, plan notifications and the coupon. It then sorts
	 * the list and hands it to the page. needReload also reloads the top page. Nothing at all
	 * happens while the main layout is not visible.
	 */
	private void updateNotice(boolean needReload) {
		LogUtil.debug("MainFragment", "updateNotice: noCallUpdateScreen=" + needReload);
		if (mLayoutMain != null && mLayoutMain.getVisibility() == View.VISIBLE) {
			KPPDao dao = KPPDao.getInstance(getActivity().getApplicationContext());
			MessageData.MessageDataDao messageDao = MessageData.MessageDataDao.getInstance(getActivity().getApplicationContext());

			// The line check runs first so data from an earlier line set is cleared before
			// anything is read.
			checkUserChange();
			dao.removeOldPush();
			messageDao.removeOld();

			List<KPPDto> allPushes = dao.getAllPushes();
			if (allPushes != null && getMainResponse() != null) {
				List<String> lineNumbers = getMainResponse().getLineNumbers();
				// Pushes whose numbers match none of the current lines are deleted, so they cannot
				// be listed or counted below.
				for (KPPDto kppDto : allPushes) {
					if (!kppDto.isMatchingNumber(lineNumbers)) {
						dao.removePush(kppDto.pushId, kppDto.infoId);
					}
				}
			}

			// A new list on each run, so handleNoticeItem always searches the latest build.
			infoItems = new ArrayList();

			DuplicateResponse resp = PreferenceUtil.getDuplicateDataResponse(getActivity().getApplicationContext());
			List<DuplicateResponse.DuplicateData> availableResponse = new ArrayList<DuplicateResponse.DuplicateData>();
			List<DuplicateResponse.DuplicateData> baseDataResponse = new ArrayList<DuplicateResponse.DuplicateData>();
			// Stays null unless the selected line is on a flat or step plan; isContained then
			// receives null.
			BigDecimal remainPacket = null;
			final String hash = PreferenceUtil.getSelectedLineHash(getActivity());

			// availableResponse holds the rules filtered for the selected line. The base table is
			// used only when that filtered list is empty and the base table is not, so at most one
			// of the two lists is non-empty.
			if (resp != null && getMainResponse() != null) {
				String layoutline = getMainResponse().getLineByHash(hash);
				MainResponse.LineInfo lineInfo = getMainResponse().findLine(layoutline);
				if (getMainResponse().isFlatPlan(layoutline) || getMainResponse().isStepPlan(layoutline)) {
					availableResponse = resp.filterByLine(lineInfo);
					remainPacket = getMainResponse().getAvailableData(layoutline, false);
					if (availableResponse.isEmpty() && resp.mBaseDataTable != null && !resp.mBaseDataTable.isEmpty()){
						baseDataResponse = resp.mBaseDataTable;
					}
				}
			}
			
			// First pass over the line rules whose range contains the remaining amount. Each
			// rule's message comes from preferences, with a stored DB copy taking its place when
			// one exists; rules without a message are skipped. The rule's push timestamps are
			// updated. If any stored push matches the rule, the message is removed so the push is
			// shown instead; otherwise the message is saved, refreshed first when its receive date
			// needs updating.
			if (!availableResponse.isEmpty()){
				List<KPPDto> kppList = dao.getAllPushes();
				for (DuplicateResponse.DuplicateData duplicateData : availableResponse) {
					if (duplicateData.isContained(remainPacket)) {
						// 残データ量が範囲内に収まっている場合
						MessageData.MessageDataDto duplicateMessage = PreferenceUtil.getMessageData(getActivity().getApplicationContext(), duplicateData.mMessageData);
						if (duplicateMessage != null) {
							MessageData.MessageDataDto dbMessage = messageDao.findByMessageId(duplicateMessage.mMessageId);
							if (dbMessage != null) {
								duplicateMessage = dbMessage;
							}
						}
						else {
							continue;
						}
						List<String> updateInfoId = duplicateData.filterPushIds(getActivity(), hash, remainPacket);
						dao.updateTimeStamps(updateInfoId);
						boolean sameKpp = duplicateData.matchesAnyKppDto(kppList);
						if (sameKpp) {
							messageDao.remove(duplicateMessage);
						}
						else {
							if (duplicateData.needsReceiveDateUpdate(getActivity(), hash, remainPacket)){
								duplicateMessage.refresh();
							}
							messageDao.save(duplicateMessage);
						}
					}
				}
				// Second pass: the rule's read pushes are listed when its message is missing or
				// marked always-show. For example, a read push whose rule message is not
				// always-show is left out.
				for (DuplicateResponse.DuplicateData duplicateData : availableResponse) {
					if (duplicateData.isContained(remainPacket)) {
						MessageData.MessageDataDto duplicateMessage = PreferenceUtil.getMessageData(getActivity(), duplicateData.mMessageData);
						boolean alwaysFlag = (duplicateMessage == null) || duplicateMessage.isAlwaysShow();

						List<KPPDto> matchDtoList = dao.getPushes(duplicateData.mPushIds);
						if (matchDtoList != null) {
							for (KPPDto matchDto: matchDtoList) {
								if (matchDto != null
									&& matchDto.isRead(getActivity())
									&& alwaysFlag) {
									infoItems.add(matchDto);
								}
							}
						}
					}
				}
			}
			else if (!baseDataResponse.isEmpty()) {
				List<KPPDto> kppList = dao.getAllPushes();
				for (DuplicateResponse.DuplicateData duplicateData : baseDataResponse) {
					if (duplicateData.isContained(remainPacket)) {
						// 残データ量が範囲内に収まっている場合
						MessageData.MessageDataDto duplicateMessage = PreferenceUtil.getMessageData(getActivity().getApplicationContext(), duplicateData.mMessageData);
						if (duplicateMessage != null) {
							MessageData.MessageDataDto dbMessage = messageDao.findByMessageId(duplicateMessage.mMessageId);
							if (dbMessage != null) {
								duplicateMessage = dbMessage;
							}
						}
						else {
							continue;
						}
						List<String> updateInfoId = duplicateData.filterPushIds(getActivity(), hash, remainPacket);
						dao.updateTimeStamps(updateInfoId);
						boolean sameKpp = duplicateData.matchesAnyKppDto(kppList);
						if (sameKpp) {
							messageDao.remove(duplicateMessage);
						}
						else {
							if (duplicateData.needsReceiveDateUpdate(getActivity(), hash, remainPacket)){
								duplicateMessage.refresh();
							}
							messageDao.save(duplicateMessage);
						}
					}
				}
				for (DuplicateResponse.DuplicateData duplicateData : baseDataResponse) {
					if (duplicateData.isContained(remainPacket)) {
						MessageData.MessageDataDto duplicateMessage = PreferenceUtil.getMessageData(getActivity(), duplicateData.mMessageData);
						boolean alwaysFlag = (duplicateMessage == null) || duplicateMessage.isAlwaysShow();

						List<KPPDto> matchDtoList = dao.getPushes(duplicateData.mPushIds);
						if (matchDtoList != null) {
							for (KPPDto matchDto: matchDtoList) {
								if (matchDto != null
									&& matchDto.isRead(getActivity())
									&& alwaysFlag) {
									infoItems.add(matchDto);
								}
							}
						}
					}
				}
			}

			// Each unread push is listed when its message allows cloud display and isDuplicate
			// ends true. isDuplicate starts true when no line rule names the push, and otherwise
			// becomes true only if one of those rules contains the remaining amount.
			List<KPPDto> unreadPushes = dao.getUnreadPushes();

			int notificationNewNumber = 0;
			int post = 0;
			if (unreadPushes != null && !unreadPushes.isEmpty()) {
				for (KPPDto kppDto: unreadPushes) {
					List<DuplicateResponse.DuplicateData> searchResponse = new ArrayList<DuplicateResponse.DuplicateData>();
					for(DuplicateResponse.DuplicateData duplicateData : availableResponse) {
						if (duplicateData.containsPushId(kppDto.pushId)) {
							searchResponse.add(duplicateData);
						}
					}
					boolean isDuplicate = searchResponse.isEmpty();
					for(DuplicateResponse.DuplicateData data : searchResponse){
						if (data.isContained(remainPacket)) {
							isDuplicate = true;
							break;
						}
					}
					// When availableResponse is empty, searchResponse is empty too, so isDuplicate
					// already starts true; only the first base rule naming the push is checked.
					if (availableResponse.isEmpty()) {
						List<DuplicateResponse.DuplicateData> baseSearchResponse = new ArrayList<DuplicateResponse.DuplicateData>();
						for(DuplicateResponse.DuplicateData duplicateData : baseDataResponse) {
							if (duplicateData.containsPushId(kppDto.pushId)) {
								baseSearchResponse.add(duplicateData);
							}
						}
						if (!baseSearchResponse.isEmpty()) {
							if (baseSearchResponse.get(0).isContained(remainPacket)) {
								isDuplicate = true;
							}
						}
					}

					if (kppDto.getMessage().cloudDisplayFlag && isDuplicate){
						infoItems.add(kppDto);
						if (kppDto.isNew(getActivity().getApplicationContext())) {
							notificationNewNumber++;
						}
					}
				}
				// post counts every unread push, including ones not listed above.
				post += unreadPushes.size();
			}

			// Rules whose push is already listed are dropped, so their message is not listed a
			// second time. The remaining in-range rules then add their stored message when it is
			// read and always-show. Only records found in the DB are used, unlike the first pass.
			if (!availableResponse.isEmpty()) {
				// 一覧に追加済みのKPPと一致する重複データを除外
				Iterator<DuplicateResponse.DuplicateData> iterator = availableResponse.iterator();
				while (iterator.hasNext()) {
					DuplicateResponse.DuplicateData data = iterator.next();
					for (InfoFragment.InfoItem infoItem : (List<InfoFragment.InfoItem>) infoItems) {
						if (infoItem instanceof KPPDto
							&& data.containsPushId(((KPPDto) infoItem).pushId)) {
							iterator.remove();
							break;
						}
					}
				}
				for (DuplicateResponse.DuplicateData duplicateData : availableResponse) {
					if (duplicateData.isContained(remainPacket)) {
						// 残データ量が範囲内に収まっている場合
						MessageData.MessageDataDto duplicateMessage = PreferenceUtil.getMessageData(getActivity(), duplicateData.mMessageData);
						if (duplicateMessage == null) {
							continue;
						}
						duplicateMessage = messageDao.findByMessageId(duplicateMessage.mMessageId);
						if (duplicateMessage == null) {
							continue;
						}
						if (duplicateMessage.isRead(getActivity()) && duplicateMessage.isAlwaysShow()) {
							infoItems.add(duplicateMessage);
						}
					}
				}
			}

			// Each unread message is linked to line rules through the rule's message id, found in
			// the DB first and then in preferences. It is listed when a linked rule contains the
			// remaining amount or it is always-show, and marked read when no linked rule contains
			// it. An unread message linked to no rule is not listed but still counts toward post
			// and, if new, notificationNewNumber.
			List<MessageData.MessageDataDto> allPush = messageDao.getUnread();
			if (allPush != null) {
				for (MessageData.MessageDataDto messageDto : allPush) {
					List<DuplicateResponse.DuplicateData> searchResponse = new ArrayList<DuplicateResponse.DuplicateData>();
					for(DuplicateResponse.DuplicateData duplicateData : availableResponse){
						MessageData.MessageDataDto kppMessageDto = messageDao.findByMessageId(duplicateData.mMessageData);
						if (kppMessageDto == null) {
							kppMessageDto = PreferenceUtil.getMessageData(getActivity().getApplicationContext(),
								duplicateData.mMessageData);
						}
						if (kppMessageDto != null){
							if (TextUtils.equals(kppMessageDto.mMessageId, messageDto.mMessageId)){
								searchResponse.add(duplicateData);
							}
						}
					}
					if (!searchResponse.isEmpty()){
						boolean isDuplicate = false;
						for (DuplicateResponse.DuplicateData data : searchResponse) {
							if (data.isContained(remainPacket)) {
								isDuplicate = true;
								break;
							}
						}
						if (isDuplicate || messageDto.isAlwaysShow()) {
							infoItems.add(messageDto);
						}
						if (!isDuplicate) {
							messageDto.markRead(getActivity());
						}
					}
					// The base-table fallback compares the message only with the first base rule.
					if (availableResponse.isEmpty() && !baseDataResponse.isEmpty()) {
						List<DuplicateResponse.DuplicateData> isDuplicateResponse = new ArrayList<DuplicateResponse.DuplicateData>();
						MessageData.MessageDataDto kppMessageDto = messageDao.findByMessageId(baseDataResponse.get(0).mMessageData);
						if (kppMessageDto == null) {
							kppMessageDto = PreferenceUtil.getMessageData(getActivity().getApplicationContext(),
								baseDataResponse.get(0).mMessageData);
						}
						if (kppMessageDto != null){
							if (TextUtils.equals(kppMessageDto.mMessageId, messageDto.mMessageId)){
								isDuplicateResponse.add(baseDataResponse.get(0));
							}
						}
						if (!isDuplicateResponse.isEmpty()){
							boolean containRemainPacket = isDuplicateResponse.get(0).isContained(remainPacket);
							if (containRemainPacket || messageDto.isAlwaysShow()) {
								infoItems.add(messageDto);
							}
							if (!containRemainPacket) {
								messageDto.markRead(getActivity());
							}
						}
					}
					if (messageDto.isNew(getActivity().getApplicationContext())) {
						notificationNewNumber++;
					}
				}
				// post counts every unread message, listed or not.
				post += allPush.size();
			}

			// 残データ量保存
			PreferenceUtil.setPreviousRemainCapacity(getActivity(), hash, remainPacket);

			// プランお知らせ取得
			if (getMainResponse() != null) {
				// Everything from here, including the page update and the badge, needs a main
				// response.
				String planLine = getMainResponse().getLineByHash(hash);
				String planCode = getMainResponse().findLine(planLine).planCode;
				PlanNotificationResponse planNotificationResponse = PreferenceUtil
					.getPlanNotificationResponse(getActivity());
				PlanNotificationItem.PlanNotificationItemDao dao2 = PlanNotificationItem.PlanNotificationItemDao
                    .getInstance(getActivity());
				// Expired items are removed before reading, so they are neither listed nor
				// counted.
				dao2.removeOld();
				List<PlanNotificationItem.PlanNotificationItemDto> listDto = dao2.getAll();
				if (listDto != null && !listDto.isEmpty() && planNotificationResponse != null) {
					for (PlanNotificationItem.PlanNotificationItemDto dto : listDto) {
						// An item is listed only when its bar display flag is on and isShow
						// accepts it for the current plan; only unread listed items raise post.
						if (dto.isPlanNotificationBarDispFlag(getActivity())) {
							if (dto.isShow(planNotificationResponse, planCode)) {
								infoItems.add(dto);
								if (dto.isNew(getActivity())) {
									notificationNewNumber++;
								}
								if (!dto.isRead(getActivity())) {
									post++;
								}
							}
						}
					}
				}
				// The coupon response is listed only while no request is pending and the tutorial
				// is in progress.
				if (!hasPendingRequest()) {
					InfoFragment.InfoItem couponResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity().getApplicationContext());
					if (couponResponse != null && PreferenceUtil.getProgressingTutorial(getActivity().getApplicationContext())) {
						infoItems.add(couponResponse);
						if (!couponResponse.isRead(getActivity().getApplicationContext())) {
							post++;
						}
						if (couponResponse.isNew(getActivity().getApplicationContext())) {
							notificationNewNumber++;
						}
					}
				}
				if (!infoItems.isEmpty()) {
					InfoFragment.sortByDate(infoItems);
				}

				if (mJsLinkWebView != null) {
					try {
						// The list and both counters always go to the page; the full top-page
						// reload happens only when needReload is true.
						mJsLinkWebView.putInfoList(getActivity(), infoItems, post, notificationNewNumber);
						if (needReload) {
							mJsLinkWebView.putBackgroundInfo();
							mJsLinkWebView.updateScreen2(getActivity(), JsLinkWebView.WEB_PAGE.APP_TOP.key);
						}
					} catch (JSONException e) {
						LogUtil.error("MainFragment", e.toString(), e.fillInStackTrace());
					}
				}

				// バッジ件数を設定
				ShortcutBadgerUtil.applyBadge(getActivity().getApplicationContext(), post);

				// Pending KPP data is handed to the worker only when no ticket action is pending.
				if (!isTicketPending()) {
					sendPendingKppData();
				}
			}
		}
	}

	@Override
	protected boolean shouldShowTitle() {
		return false;
	}

	/**
	 * Pushes the state of the selected line into the page and posts the top-page update. The
	 * variable named hash holds getCurrentLine() and is used as the line for findLine and
	 * putMainResponse. The full data set goes in only while needsWebInit is true; later calls
	 * refresh only the background, launch, ticket and foldable flags and the notice list. A
	 * JSONException shows the result screen with this fragment as listener.
	 */
	private void loadWebContent(boolean showTicketScreen) {
		try {
			if (mJsLinkWebView == null) {
				return;
			}
			final String hash = getCurrentLine();
			MainResponse.LineInfo lineInfo = null;
			if (getMainResponse() != null) {
				lineInfo = getMainResponse().findLine(hash);
			}
			if (lineInfo != null) {
				FirebaseAnalyticsUtil.setPlanUserProperty(lineInfo.planCode, getActivity());
			}
			if (needsWebInit) {
				mJsLinkWebView.putMainResponse(getMainResponse(), hash);
				mJsLinkWebView.putBase64(JsLinkWebView.KEY_NAME.DUPLICATE_INFO.key, PreferenceUtil.getDuplicateVersionResponseXml(getActivity()));
				// The host must be MainActivity; the saved tag is the sidebar data stored by
				// onItemsLoaded.
				mJsLinkWebView.setAuApp(((MainActivity) getActivity()).getSavedTag());
				mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.INCREASE.key, getMainResponse().checkAndUpdateBalance(getActivity()));
				mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.RESERVE.key, getMainResponse().hasUsage(hash));
				mJsLinkWebView.putProduction();
				mJsLinkWebView.setTutorial(getActivity());

				String jsonString = PreferenceUtil.getRecommendContentJson(getActivity());

				mJsLinkWebView.setRecommendData(jsonString);
				// Called only on this path, because consumeAnalyticsFlag records the send date and
				// so yields true at most once per day.
				mJsLinkWebView.setAnalyticsFlag(consumeAnalyticsFlag());
			}
			// Cleared even when the block was skipped, so the full push happens again only after
			// something sets the flag.
			needsWebInit = false;
			mJsLinkWebView.putBackgroundInfo();
			// With the data plan active, the page gets the first-launch flag and the guidance
			// popup flag from the response's expiry, and the base state is set to FALSE.
			if (isDataPlanActive()) {
				mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.FIRST_LAUNCH.key, true);
				MainResponse mainResp = getMainResponse();
				if (mainResp != null) {
					mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.IS_SHOW_GUIDANCE_POP.key, mainResp.isResponseExpired(getActivity()));
				}
				setBooleanState(Boolean.FALSE);
			} else {
				mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.FIRST_LAUNCH.key, false);
			}

			// Only the successful ticket path of loadMainScreen passes true here.
			mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.TICKET_USE.key, showTicketScreen);
			if (getUserInfo() != null && getUserInfo().body != null) {
				mJsLinkWebView.setTicketUserInfo(new JSONObject(getUserInfo().body.toString()));
				mJsLinkWebView.putString(JsLinkWebView.KEY_NAME.FSC_TIMESTAMP.key, getUserInfo().status);
			}
			if (getArguments() != null) {
				// The through-main argument is used up on the first load and stays false
				// afterwards.
				if (getArguments().getBoolean("extra_key_is_through_main", false)) {
					getArguments().putBoolean("extra_key_is_through_main", false);
				}
			}
			if (!TextUtils.isEmpty(hash)) {
				// The list is pushed without a reload, because postScreenUpdate below updates the
				// top page anyway.
				updateNotice(false);
			}
			final boolean isFoldable = DezillaApplication.isExcludedModel(PreferenceUtil.getFoldableNames(getActivity()));
			mJsLinkWebView.putBoolean(JsLinkWebView.KEY_NAME.IS_FOLDABLE.key, isFoldable);
			// Releases the hold that refreshView set, so the following postScreenUpdate can take
			// effect.
			mJsLinkWebView.setHoldUpdateScreen(false);
			mJsLinkWebView.postScreenUpdate(getActivity(), JsLinkWebView.WEB_PAGE.APP_TOP.key, resolveText("datacharge://main"));
			mJsLinkWebView.dispProgress2(false);
		} catch (JSONException e) {
			LogUtil.error("MainFragment", e.toString(), e.fillInStackTrace());
			showResultScreen(2, 2, null, this);
		}
	}

	@Override
	protected boolean allowsSwipeBack() {
		// Forwards the key to the page and always allows the swipe back.
		mJsLinkWebView.pushKey();
		return true;
	}

	@Override
	protected void onSecondaryInit() {
		// Closes any dialog left over from an earlier step when secondary initialisation runs.
		if (currentDialog != null) {
			currentDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Opens this app's details in system settings with request code 200, the same code as the
	 * permission request; onActivityResult checks the phone permission again on return.
	 */
	void openAppSettings() {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
				.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
		isNavigatingAway = true;
		startActivityForResult(intent, 200);
	}

	/**
	 * Enables the 5G icon flag and clears the back stack.
	 */
	public void onPhonePermissionGranted() {
		PreferenceUtil.setIcon5gDispFlag(getActivity(), true);

		clearBackStack();
	}

	@Override
	protected void setTabIndex(int extra) {
		((RelativeLayout.LayoutParams) mOpenSideBar.getLayoutParams()).bottomMargin = extra;
		super.setTabIndex(extra);
	}

	/**
	 * Without the required package installed it shows the charge-impossible dialog. Otherwise it
	 * opens the charge screen and adds the selected line's hash to the stored click set. The set
	 * is written back only when add reports a new entry, so a second click for the same line
	 * writes nothing.
	 */
	void openChargeScreen() {
		if (!PackageManagerUtil.isPackageInstalled(getActivity())) {
			showChargeImpossibleDialog();
		} else {
			isNavigatingAway = true;
			replaceFragmentType(MainActivity.FRAGMENT_TYPE.CHARGE, true);
			Set clickCharge = PreferenceUtil.getClickCharge(getActivity());
			if (clickCharge.add(PreferenceUtil.getSelectedLineHash(getActivity()))) {
				PreferenceUtil.setClickCharge(getActivity(), clickCharge);
			}
		}
	}


	/**
	 * Opens the notice whose id came from an "NW-<id>" command. If the top page needs an update,
	 * it refreshes instead. The first item in infoItems with that id decides which InfoFragment
	 * variant is pushed: push, message, coupon or plan notification. A list that was never built,
	 * or an unknown id, does nothing.
	 */
	public void handleNoticeItem(String id) {
		if (!TextUtils.isEmpty(id)) {
			if (PreferenceUtil.getNeedUpdateTop(getActivity())) {
				refreshScreen();
				return;
			}
			InfoFragment.InfoItem source = null;
			if (infoItems != null) {
				for (InfoFragment.InfoItem item : (List<InfoFragment.InfoItem>) infoItems) {
					if (item.getInfoID().equals(id)) {
						source = item;
						break;
					}
				}
			} else {
				return;
			}
			if (source == null) {
				return;
			}
			isNavigatingAway = true;
			if (source instanceof KPPDto) {
				KPPDto kppDto = (KPPDto) source;
				pushFragmentAnimated(InfoFragment.newPushInstance(kppDto.pushId, kppDto.infoId, kppDto.getType(), true), true, false);
			} else if (source instanceof MessageData.MessageDataDto) {
				MessageData.MessageDataDto dto = (MessageData.MessageDataDto) source;
				pushFragmentAnimated(InfoFragment.newKompasMessageInstance(dto), true, false);
			} else if (source instanceof ExecuteGameCouponResponse) {
				pushFragmentAnimated(InfoFragment.newPrivilegeCouponInstance(), true, false);
			} else if (source instanceof PlanNotificationItem.PlanNotificationItemDto) {
				PlanNotificationItem.PlanNotificationItemDto dto = (PlanNotificationItem.PlanNotificationItemDto) source;
				pushFragmentAnimated(InfoFragment.newPlanNotificationInstance(dto), true, false);
			}
		}
	}

	void openDataDiary() {
		// When offline, the function name goes into the result screen bundle so onErrorAction can
		// run this method again on retry.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FUNCTION_NAME", "onDataDiaryButton");
			showResultScreen(1, 1, bundle, this);
			return;
		}
		isNavigatingAway = true;
		replaceFragmentType(MainActivity.FRAGMENT_TYPE.DATA_DIARY, true);
	}

	void openGiveMeScreen() {
		// cookie
		if (TextUtils.isEmpty(CookieUtils.getVtktCookie())) {
			updateVisibility(false,
					false,
					true);
			return;
		}
		// network
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FUNCTION_NAME", "onGiveMeButton");
			showResultScreen(1, 1, bundle, this);
			return;
		}
		isNavigatingAway = true;
		((MainActivity) getActivity()).getOnedariTarget();
	}

	/**
	 * On a pending login it hides navigation, shows the login state, marks the page for full
	 * initialisation and holds screen updates. Otherwise, with a main response, it holds updates
	 * and asks the sidebar SDK for unread counts. It then reloads the HTML when forced or
	 * uninitialised, or goes straight to loadMainScreen when the HTML is already loaded. With
	 * lines present it also registers the KPP push receiver, fetches plan notifications and may
	 * ask for the notification permission.
	 */
	public void refreshView(boolean forceUpdate) {
		LogUtil.debug("MainFragment", "refreshView: isForceRefreshView=" + forceUpdate);
		if (isLoginPending()) {
			LogUtil.debug("MainFragment", "refreshView: call login");
			boolean isRefreshNeeded = isBackEnabledNow() || isRefreshNeeded();
			setNavVisible(false);
			setDrawerLocked(false);
			setHeaderVisible(false);
			updateVisibility(true,
				isRefreshNeeded,
				true);
			// After login the next load must push the full data set again.
			needsWebInit = true;
			if (mJsLinkWebView != null) {
				mJsLinkWebView.setHoldUpdateScreen(true);
			}
			setLoadingState(true);
			return;
		}
		if (getMainResponse() != null) {
			if (mJsLinkWebView != null) {
				mJsLinkWebView.setHoldUpdateScreen(true);
			}
			SidebarSdkManager.getInstance().loadUnreadNotifications(getActivity());
			// Reloading the HTML leads to onPageFinished, which itself calls loadMainScreen, so
			// only one of the two paths runs here.
			if (forceUpdate || needsWebInit) {
				showWebScreen();
			} else if (mJsLinkWebView.isLoadedHtml()) {
				loadMainScreen();
			}
			if (!(getMainResponse().noLineWarning)) {
				LogUtil.debug("MainFragment", "refreshView: registerReceivePushReceiver");
				registerKppPushReceiver();
				if (!PreferenceUtil.shouldShowTutorial(getActivity(), PreferenceUtil.KEY_TUTORIAL.MAIN)
					&& (getArguments() == null || !getArguments().getBoolean("extra_key_start_tutorial", false))
					&& !isDataPlanActive()) {
					// The drawer is locked only when the main tutorial is finished, no tutorial
					// start was requested and the data plan is not active.
					setDrawerLocked(true);
				}
				if (!TextUtils.isEmpty(getCurrentLine()) && !isScreenLocked()) {
					VersionResponse verResp = PreferenceUtil.getDuplicateVersionResponse(getActivity());
					PlanNotificationResponse response = PreferenceUtil.getPlanNotificationResponse(getActivity());
					// When the version response reports a changed plan notification, the full
					// notification request is enqueued; otherwise only the item request is.
					if (verResp != null && verResp.isPlanNotificationChanged(response)) {
						PlanNotificationWorker.enqueuePlanNotification(
							getActivity(),
							getMainResponse(), "request_plan_notification");
					} else {
						PlanNotificationWorker.enqueuePlanNotification(
							getActivity(),
							getMainResponse(), "request_plan_notification_item");
					}
				}
				// OSが通知権限を持っているか確認し、持っていなければリクエスト
				boolean tryOpenNotification = false;
				// On Android 13 and later the notification check runs once: the flag is saved
				// whatever the outcome, so the dialog is never offered again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					&& !PreferenceUtil.getPostNotificationSettingDialogDispFlag(getActivity())) {
					tryOpenNotification = !tryOpenScreen(
						"android.permission.POST_NOTIFICATIONS",
						true);
					PreferenceUtil.setPostNotificationSettingDialogDispFlag(getActivity(), true);
				}
				if (tryOpenNotification) {
					if (currentDialog != null) {
						currentDialog.dismissAllowingStateLoss();
					}
					// Any earlier dialog is dismissed first so currentDialog always refers to the
					// one on screen.
					currentDialog = InitialPermissionDialogFragment
						.newInstance(MainFragment.this, false, tryOpenNotification);
					currentDialog.show(getFragmentManager(), null);
				}
			}
		}
	}

	@Override
	public void updateSideBar(boolean shouldHideSidebar, boolean shouldDefer) {
		if (shouldDefer) {
			if (shouldHideSidebar) {
				mOpenSideBar.setVisibility(View.INVISIBLE);
			} else {
				mOpenSideBar.setVisibility(View.VISIBLE);
			}
		} else {
			mOpenSideBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onErrorAction(int requestCode, int resultCode, Bundle userInfo) {
		LogUtil.verbose("MainFragment", "userInfo=" + userInfo);

		if (resultCode == 2) {
			getActivity().finish();
		} else if (resultCode == 1) {
			String str = userInfo.getString("EXTRA_FUNCTION_NAME");
			if (str != null) {
				// The name is first mapped to an index and then dispatched. Gift and data diary
				// are posted to a new Handler so they run after the current callback returns,
				// while give-me runs at once.
				byte b = -1;
				switch(str){
					case "onGiftButton":
						b = 0;
						break;
					case "onDataDiaryButton":
						b = 1;
						break;
					case "onGiveMeButton":
						b = 2;
						break;
					default:
						break;
				}
				switch (b) {
					case 0:
						(new Handler()).post(this::onGiftButton);
						return;
					case 1:
						(new Handler()).post(this::openDataDiary);
						return;
					case 2:
						openGiveMeScreen();
						return;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onNextClick(boolean phone, boolean notification) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}
		ArrayList<String> permissions = new ArrayList<>();

		if (phone) {
			permissions.add("android.permission.READ_PHONE_STATE");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notification) {
			permissions.add("android.permission.POST_NOTIFICATIONS");
		}
		requestPermissions(permissions.toArray(new String[0]), 200);
	}

	@Override
	public void onCancelClick(boolean hasPhonePermission, boolean hasNotificationPermission) {
	}

	public void setNeedsWebInit(boolean needsWebInit) {
		this.needsWebInit = needsWebInit;
	}

	/**
	 * Loads the top page URL; everything after that continues in onPageFinished.
	 */
	public void showWebScreen() {
		LogUtil.debug("MainFragment", "showWebScreen");
		String url = WebPage.getWebPageUrl(getActivity(), JsLinkWebView.WEB_PAGE.APP_TOP);
		LogUtil.warn("MainFragment", "Log check: WebView : loadUrl : " + url);
		mJsLinkWebView.loadUrl(url);
	}

	@Override
	public void onRetry() {
		updateVisibility(false,
				false,
				true);
	}

	/**
	 * Called once per inflated layout from onCreateView. It installs the JS callback object and
	 * the WebViewClient that handles page loads and links.
	 */
	void setupWebViewCallbacks() {
		if (mJsLinkWebView == null) {
			return;
		}
		mJsLinkWebView.initWebView(new JsLinkWebView.JsInterFace.JsFunction() {
			@Override
			public void onPayment(String aArgument) {
			}

			@Override
			public void onButtonTap(final String originText) {
				if (TextUtils.isEmpty(originText)) {
					return;
				}
				final long waitTime = getScreenDelay(originText);
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						String[] parts = originText.split(",");
						final String mainId = parts[0].trim();
						switch (mainId.substring(0, 2)) {
							case "AP":
								// substring(3) drops the two-letter prefix and its separator, so
								// "AP-abc" launches "abc".
								SidebarSdkManager.getInstance().launchApp(getActivity(), mainId.substring(3));
								break;
							case "NW":
								handleNoticeItem(mainId.substring(3));
								break;
							case "SB":
								switch (mainId) {
									case "SB-OPEN":
										SidebarSdkManager.getInstance().loadList(getActivity());
										break;
									case "SB-CLOSE":
										break;
									default:
										// "SB-<n>" passes n to the activity's menu and sets
										// isNavigatingAway only for ticket codes. For example
										// "SB-5" sets it true, and any other number resets it to
										// false. A non-number is caught and logged.
										try {
											int submenu = Integer.parseInt(mainId.substring(3));
											isNavigatingAway = isTicketScreenCode(submenu);
											((MainActivity) getActivity()).onMenuItemSelected(submenu);
										} catch (Exception e) {
											LogUtil.debug("MainFragment", e.toString());
										}
										break;
								}
								break;
							default:
								switch (mainId) {
									case "guidance_myau_button": {
										if (parts.length < 2) {
											return;
										}
										final String type = parts[1].trim();
										if (TextUtils.isEmpty(type)) {
											return;
										}
										// "top" records the current time and web page version, so
										// the guidance popup is marked as handled, then opens the
										// browser; "side" only opens the browser.
										if (type.equals("top")) {
											int webPageVersion2 = PreferenceUtil.getWebPageVersion(getActivity());
											PreferenceUtil.setGuidancePopDisplayedDate(getActivity(), System.currentTimeMillis());
											PreferenceUtil.setGuidancePopUpdateWebVersion(getActivity(), webPageVersion2);
											Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://link.example/34G"));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else if (type.equals("side")) {
											Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://link.example/34G"));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
										break;
									}
									case "guidance_close_button": {
										final Context context = getActivity();
										int webPageVersion = PreferenceUtil.getWebPageVersion(context);
										// Closing records the same time and version as the top
										// button, without opening anything.
										PreferenceUtil.setGuidancePopDisplayedDate(getActivity(), System.currentTimeMillis());
										PreferenceUtil.setGuidancePopUpdateWebVersion(getActivity(), webPageVersion);
										break;
									}
									case "OP-TUTORIAL":
										if (parts.length >= 2) {
											final String screenId = parts[1].trim();
											// Only the first tutorial key whose screen id matches
											// is dismissed.
											for (PreferenceUtil.KEY_TUTORIAL key : PreferenceUtil.KEY_TUTORIAL.values()) {
												if (key.screenId.equals(screenId)) {
													if (getActivity() != null) {
														PreferenceUtil.dismissTutorial(getActivity(), key);
													}
													break;
												}
											}
										}
										break;
									case "5g-area":
										// These two commands turn the progress indicator on and
										// off, only on Android 11 and later.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
											setProgressVisible(true);
										}
										break;
									case "footer_button":
										// Like the other navigation commands, this refreshes the
										// top page first when it is stale and does nothing else.
										if (PreferenceUtil.getNeedUpdateTop(getActivity())) {
											refreshScreen();
											break;
										}
										if (parts.length >= 2 && mJsLinkWebView != null) {
											JsLinkWebView.FOOTER_BUTTON footerButton =
												JsLinkWebView.FOOTER_BUTTON.findByKey(parts[1]
												.trim());
											// findByKey may find no button; the result is passed
											// on as it is.
											mJsLinkWebView.openFooterModal(footerButton);
										}
										break;
									case "TS-HISTORY":
										if (PreferenceUtil.getNeedUpdateTop(getActivity())) {
											refreshScreen();
											break;
										}
										isNavigatingAway = true;
										pushFragmentAnimated(
											TicketHistoryFragment.newInstance(), true, false);
										break;
									case "OP-CLOSE":
										finishActivity();
										break;
									case "4gLte":
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
											setProgressVisible(false);
										}
										break;
									case "OP-REOPEN": {
										// Reloading the top URL runs onPageFinished again, which
										// marks the page for full initialisation.
										MainFragment frag = MainFragment.this;
										if (frag.mJsLinkWebView != null) {
											String targetUrl = WebPage.getWebPageUrl(getActivity(), JsLinkWebView.WEB_PAGE.APP_TOP);
											frag.mJsLinkWebView.loadUrl(targetUrl);
										}
										break;
									}
									case "OP-SCREEN":
										if (PreferenceUtil.getNeedUpdateTop(getActivity())) {
											refreshScreen();
											break;
										}
										if (parts.length >= 2) {
											final JsLinkWebView.WEB_PAGE screen = JsLinkWebView.WEB_PAGE.findByKey(parts[1].trim());
											if (screen != null) {
												switch (screen) {
													case ONEDARI:
														openGiveMeScreen();
														break;
													case MY_TICKET_TOP:
													case STORE_TICKET_TOP:
														isNavigatingAway = true;
														pushFragment(TicketTopFragment.newInstance(screen.key), true);
														break;
													case DATA_CHARGE_TOP:
														openChargeScreen();
														break;
													case DATA_HISTORY:
														openDataDiary();
														break;
													case DATA_PRESENT:
														// The data present page takes its footer key from
														// the third part, for example
														// "OP-SCREEN,<page>,<footer>".
														if (parts.length >= 3) {
															handleFooterButton(parts[2].trim());
														}
														break;
													case DATA_CARD:
														isNavigatingAway = true;
														((MainActivity)getActivity()).showDcCardInfo();
														break;
													case DATA_GIFT:
														onGiftButton();
														break;
													case PRESENT: {
														String url = PreferenceUtil.getUpdateXmlUrlRecommend(getActivity());
														setSubtitle(url);
														break;
													}
													default:
														break;
												}
											}
										}
										break;
									case "OP-UPDATE":
										// Forces full initialisation and a reload of the HTML
										// through refreshView(true).
										setNavVisible(true);
										needsWebInit = true;
										refreshView(true);
										break;
									case "OP-BROWSER":
										if (parts.length >= 2) {
											// Allowed hosts go to setSubtitle; any other URL goes
											// to isTabSelected.
											if (isAuoneUrl(parts[1].trim())) {
												setSubtitle(parts [1].trim());
											} else {
												isTabSelected(parts[1].trim());
											}
										}
										break;
									case "menu_button":
										if (PreferenceUtil.getNeedUpdateTop(getActivity())) {
											refreshScreen();
											break;
										}
										if (parts.length >= 2 && mJsLinkWebView != null) {
											JsLinkWebView.MENU_BUTTON menuButton = JsLinkWebView.MENU_BUTTON.findByKey (parts [1].trim());
											mJsLinkWebView.openMenuModal(menuButton);
										}
										break;
									case "TP-CAPACITY":
										// Marks the exit before replacing the fragment so onStart
										// skips the base state update on return.
										isNavigatingAway = true;
										replaceFragmentType(
											MainActivity.FRAGMENT_TYPE.REMAIN_CAPACITY,
											true);
										break;
									default:
										break;
								}
						}
					}
				},waitTime);
			}

			@Override
			public void onContentsView(String name) {
				// The sidebar SDK records each item shown, posted through the handler like the
				// button commands.
				handler.post(new Runnable() {
					@Override
					public void run() {
						SidebarSdkManager.getInstance().trackItemShown(getActivity(), name);
					}
				});
			}
		}, false);

		mJsLinkWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.warn("MainFragment", "Log check: WebView : onPageFinished : " + url);
				LogUtil.debug("MainFragment", "MainFragment#onPageFinished url=" + url);
				if (mJsLinkWebView == null) {
					return;
				}
				try {
					pageStatusCode = "4";
					mJsLinkWebView.setLoadedHtml(true);
					needsWebInit = true;
					PreferenceUtil.setWebPageNeedReload(getActivity(), false);
					loadMainScreen();
				} catch (Exception e) {
					LogUtil.error("MainFragment", "json", e);
					showResultScreen(2, 2, null, MainFragment.this);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.debug("MainFragment", "MainFragment#onPageStarted url=" + url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogUtil.debug("MainFragment", "onReceivedSslError: " + handler + ", error=" + error);
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.debug("MainFragment", "shouldOverrideUrlLoading url=" + url);
				if (!isAdded()) {
					return true;
				}
				try {
					if (isAuoneUrl(url)) {
						setSubtitle(url);
						return true;
					}
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (IllegalStateException e) {

				} catch (Exception e) {
					LogUtil.debug("MainFragment", e.toString());
				}
				return true;
			}
		});
	}

	@Override
	protected boolean shouldShowSearch() {
		// This and isFloatingVisible both follow the side bar's visibility, which
		// onActivityCreated sets to GONE on the main branch.
		return mDcopSideBar.getVisibility() == View.VISIBLE;
	}

	void showChargeImpossibleDialog() {
		// Replaces currentDialog, so later dismiss calls close this dialog.
		currentDialog = ChargeImpossibleDialogFragment.newInstance();
		currentDialog.show(getFragmentManager(), null);
	}

	@Override
	protected boolean isFloatingVisible() {
		return mDcopSideBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onItemsLoaded(String responseData) {
		LogUtil.info("MainFragment", "onUpdate:json=" + responseData);
		((MainActivity) getActivity()).setSavedTag(responseData);
		mJsLinkWebView.putAuApp(responseData);
		if (mJsLinkWebView.isLoadedHtml()) {
			loadWebContent(false);
		}
	}

	/**
	 * When the line's version plan matches and data topping is on, it runs the ticket action
	 * first: success reloads in full with isSearchActive as the ticket flag, failure loads without
	 * tickets. Only the direct path closes the menu before loading.
	 */
	public void loadMainScreen() {
		setLoadingState(true);
		final String hash = getCurrentLine();
		if (getMainResponse() != null && getMainResponse().matchesVersionPlan(getActivity(), hash)
			&& PreferenceUtil.isDataToppingOn(getActivity())) {
			runAfterAction(false, new TicketBaseFragment.AfterAction() {
				@Override
				public void onSuccess(BaseResponse response) {
					needsWebInit = true;
					loadWebContent(isSearchActive());
				}

				@Override
				public void onFailure(BaseResponse response, boolean retry) {
					loadWebContent(false);
				}
			});
			return;
		}
		closeMenu();
		loadWebContent(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity)getActivity()).setInternalNavPending(false);
		LogUtil.debug("MainFragment", "onActivityCreated: savedInstanceState=" + savedInstanceState);
		if (getMainResponse() == null || getMainResponse().noLineWarning) {
			// Dropping the cached view makes the next onCreateView inflate a fresh layout.
			rootView = null;
			setupGuidanceLayout();
			setupOpenSideBarLayout();
			mLayoutMain.setVisibility(View.GONE);
			final Context context = getActivity().getApplicationContext();
			if (PreferenceUtil.getCompleteDcopJoin(context)) {
				onGuideChargeButton();
			} else {
				setTabIndex(scaleSize(140));
				mLayoutGuidance.setVisibility(View.VISIBLE);
				FirebaseAnalyticsUtil.logEventNonInteractive("dcopUnsubscribed", getActivity());
			}
		} else {
			mLayoutGuidance.setVisibility(View.GONE);
			mDcopSideBar.setVisibility(View.GONE);
			mLayoutMain.setVisibility(View.VISIBLE);
			final String hash = getCurrentLine();
			final VersionResponse verResp = PreferenceUtil
				.getDuplicateVersionResponse(getActivity());
			if (getMainResponse().isFlatPlan(hash) || getMainResponse().isStepPlan(hash)) {
				final DuplicateResponse duplicateResponse = PreferenceUtil
					.getDuplicateDataResponse(getActivity());
				if (verResp != null && verResp.isVersionChanged(duplicateResponse)) {
					DuplicateInfoWorker.enqueueDuplicateRequest(getActivity(),
						getMainResponse(), "complete_request_duplicate_data");
				} else {
					DuplicateInfoWorker.enqueueDuplicateRequest(getActivity(),
						getMainResponse(), "complete_request_message_data");
				}
			}
		}

        // Loading state is cleared on both branches.
        setLoadingState(false);

	}



	void onGiftButton() {
		// Same checks as openGiveMeScreen: no cookie leads to updateVisibility, and offline stores
		// the name for the retry in onErrorAction.
		if (TextUtils.isEmpty(CookieUtils.getVtktCookie())) {
			updateVisibility(false, false, true);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FUNCTION_NAME", "onGiftButton");
			showResultScreen(1, 1, bundle, this);
			return;
		}
		isNavigatingAway = true;
		replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIFT, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (tryOpenScreen("android.permission.READ_PHONE_STATE", true)) {
				onPhonePermissionGranted();
			}
			if (currentDialog != null) {
				currentDialog.dismissAllowingStateLoss();
			}
		}
	}

	@OnClick(R.id.button_guide_charge_text)
	void onGuideChargeButton() {
		DcopTermsFragment fragment = new DcopTermsFragment();
		isNavigatingAway = true;
		pushFragment(fragment, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavVisible(false);
		setDrawerLocked(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debug("MainFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

		if (container == null) {
			return null;
		}

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			unbinder = ButterKnife.bind(this, rootView);
			setupWebViewCallbacks();
		} else {
			unbinder = ButterKnife.bind(this, rootView);
		}
		setSideBarListener(this);
		SidebarSdkManager.getInstance().setListener(this);
		// Receiver
		registerPushReceiver();
		registerDuplicateReceiver();
		registerNoticesReceiver();
		// Plan Notification
		registerPlanNotificationReceiver();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		LogUtil.debug("MainFragment", "onDestroyView");
		super.onDestroyView();
		unregisterPushReceiver();
		unregisterDuplicateReceiver();
		unregisterNoticesReceiver();
		unregisterPlanNotificationReceiver();
		SidebarSdkManager.getInstance().clearListener();
		setSideBarListener(null);
		unbinder.unbind();
	}

	@Override
	public void onPause() {
		LogUtil.info("MainFragment", "onPause");
		super.onPause();
        getActivity().unregisterReceiver(timeTickReceiver);
        unregisterKppPushReceiver();
		SidebarSdkManager.getInstance().sendAnalytics(getActivity());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtil.debug("MainFragment", "onRequestPermissionsResult: permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
		switch (requestCode) {
			case 200:
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					if (permission.equals("android.permission.READ_PHONE_STATE")) {
						if (grantResults[i] != 0) {
							if (shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
								if (currentDialog != null) {
									currentDialog.dismissAllowingStateLoss();
								}
								onCancelClick(true, false);
							} else {
								showPhoneStatePermissionDialog();
							}
						} else {
							onPhonePermissionGranted();
							if (currentDialog != null) {
								currentDialog.dismissAllowingStateLoss();
							}
						}
					} else if (permission.equals("android.permission.POST_NOTIFICATIONS")) {
						if (grantResults[i] != 0) {
							if (currentDialog != null) {
								currentDialog.dismissAllowingStateLoss();
							}
						} else {
							if (currentDialog != null) {
								currentDialog.dismissAllowingStateLoss();
							}
						}
					}
				}
				break;
			default:
				if (currentDialog != null) {
					currentDialog.dismissAllowingStateLoss();
				}
		}
	}

	@Override
	public void onResume() {

		LogUtil.info("MainFragment", "onResume");
		super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(timeTickReceiver, filter);
        refreshView(false);
	}

	@Override
	public void onCancel() {
		finishActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isNavigatingAway) {
			setBooleanState(Boolean.TRUE);
		}
		isNavigatingAway = false;
	}
}
