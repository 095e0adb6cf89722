/*
 * Runs background coupon checks through WorkManager: the two static enqueue methods pack a phone
 * number and an action string into input data, and doWork picks a branch from that action. The
 * unused check fetches the coupon list for the number and compares it with the coupon response
 * cached in preferences. It then resets the tutorial and read flags and broadcasts a completion
 * notice carrying a checking flag. Any other action asks whether a game coupon is available and,
 * on an OK status, requests one with the returned token. It caches the result with the number and
 * the time, resets several preference flags and broadcasts a plain notice.
 */
package com.lanretix.dezilla.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CheckAvailableGameCouponRequest;
import com.lanretix.dezilla.http.cps.CheckAvailableGameCouponResponse;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponRequest;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;

import java.util.List;

public class PrivilegePresentWorker extends Worker {

	public static final String logTag = "PrivilegePresentWorker";

	public PrivilegePresentWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Asks the server whether a game coupon can be issued and, if so, requests one with the
	 * returned token. Offline it returns at once, and this path never sends the
	 * completion notice.
	 */
	private void checkShowPrivilege(final String phoneNum) {
		LogUtil.debug(logTag, "Log check: checkShowPrivilege : request.");

		if (!NetworkUtils.isConnected(getApplicationContext())) {
			return;
		}

		final CheckAvailableGameCouponRequest request = new CheckAvailableGameCouponRequest();
		JsoupHelper.getInstance().sendCpsRequest(getApplicationContext(), request, new JsoupHelper.Listener3() {
			@Override
			public void onResult(final CpsResponse response) {
				LogUtil.debug(logTag, "Log check: checkShowPrivilege : obtain response.");
				// Only a check response with an OK status leads to issuing a coupon; a non-OK
				// status does nothing.
				if (response instanceof CheckAvailableGameCouponResponse) {
					CheckAvailableGameCouponResponse checkShowPrivilageResponse =
							(CheckAvailableGameCouponResponse) response;
					if (checkShowPrivilageResponse.isStatusOk()) {
						// The token from the check response becomes the second argument, which
						// requestGameCoupon forwards to ExecuteGameCouponRequest.
						requestGameCoupon(phoneNum, checkShowPrivilageResponse.token);
					}
				} else if (response instanceof CpsErrorResponse) {
					CpsErrorResponse cpsErrorResponse = (CpsErrorResponse) response;
					// Only this error code clears the check-game-coupon preference; other error
					// codes and other response types are ignored.
					if ("W-U9710".equals(cpsErrorResponse.errorCode)) {
						LogUtil.debug(logTag, "Log check: checkShowPrivilege : error code cps : W-U9710");
						PreferenceUtil.setCheckGameCoupon(getApplicationContext(), false);
					}
				}
			}
		});
	}

	/**
	 * Enqueues a one-time run of this worker that takes the unused-check branch in doWork, so the
	 * action string here must match the one compared there exactly.
	 */
	public static void enqueueCheckUnused(Context context, String phoneNum) {
		Data.Builder inputDataBuilder = new Data.Builder();
		inputDataBuilder.putString("extra_phone_num", phoneNum);
		inputDataBuilder.putString("extra_action", "com.lanretix.dezilla.service.PrivilegePresentService.ACTION_CHECK_UNUSED");

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PrivilegePresentWorker.class)
				.setInputData(inputDataBuilder.build());

		// Expedited work is requested only above API 30; with RUN_AS_NON_EXPEDITED_WORK_REQUEST,
		// the request runs as ordinary work once the expedited quota is used up instead of being
		// rejected.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
		}
		WorkManager mWorkManager = WorkManager.getInstance(context);
		mWorkManager.enqueue(builder.build());
	}

	private void checkUnused(final String phoneNum) {
		LogUtil.debug(logTag, "Log check: checkUnused: request.");

		// Early exits here still broadcast the completion notice, just as the network path does
		// after its response.
		if (TextUtils.isEmpty(phoneNum)) {
			// error
			sendCompleteNotice();
			return;
		}

		final ExecuteGameCouponResponse couponCache = PreferenceUtil.getExecuteGameCouponResponse(getApplicationContext());
		if(couponCache == null){
			// error
			sendCompleteNotice();
			return;
		}

		// 電話番号のを半角数字以外、除去をする。
		final String phoneNumberDec = phoneNum.replaceAll("[^0-9]", "");
		// For example "(12) 34-56" becomes "123456" before it is sent.
		final GetCouponListRequest request = new GetCouponListRequest(phoneNumberDec);
		JsoupHelper.getInstance().sendCpsRequest(getApplicationContext(), request, new JsoupHelper.Listener3() {
			@Override
			public void onResult(final CpsResponse resp) {
				LogUtil.debug(logTag, "Log check: checkUnused: onResponse.");
				if (resp instanceof GetCouponListResponse) {
					if (resp.isSuccess()) {
						GetCouponListResponse getCouponListResponse = (GetCouponListResponse) resp;
						boolean flag = false;
						// Searches the returned coupons for the cached couponId; a null or empty
						// list leaves flag false, which clears the tutorial-in-progress
						// preference.
						if (getCouponListResponse.auCoupons != null && !getCouponListResponse.auCoupons.isEmpty()) {
							for (GetCouponListResponse.Coupon coupon : (List<GetCouponListResponse.Coupon>) getCouponListResponse.auCoupons) {
								if (TextUtils.equals(coupon.couponId, couponCache.couponId)) {
									flag = true;
									break;
								}
							}
						}
						if (flag) {
							LogUtil.debug(logTag, "Log check: checkUnused: flag not changed!");
						} else {
							LogUtil.e(logTag, "Log check: checkUnused: flag OFF!");
							PreferenceUtil.setProgressingTutorial(getApplicationContext(), false);
						}
						// The read-download-coupon flag is cleared on every successful list
						// response, whether or not the cached coupon was found.
						PreferenceUtil.setReadDownloadCoupon(getApplicationContext(), false);
					}
				}
				// Runs for every response, including failed list responses and other response
				// types, so the notice is sent even when no preference changed.
				sendCompleteNotice();
			}
		});
	}

	/**
	 * Enqueues the same worker with the used-check action, which doWork routes to
	 * checkShowPrivilege.
	 */
	public static void enqueueCheckUsed(Context context, String phoneNum) {
		Data.Builder inputDataBuilder = new Data.Builder();
		inputDataBuilder.putString("extra_phone_num", phoneNum);
		inputDataBuilder.putString("extra_action", "com.lanretix.dezilla.service.PrivilegePresentService.ACTION_CHECK_USED");

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PrivilegePresentWorker.class)
				.setInputData(inputDataBuilder.build());

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
		}
		WorkManager mWorkManager = WorkManager.getInstance(context);
		mWorkManager.enqueue(builder.build());
	}

	/**
	 * remainingIssues carries the token from checkShowPrivilege; an empty phone number returns
	 * without a request or any broadcast.
	 */
	private void requestGameCoupon(final String phoneNum, String remainingIssues) {
		LogUtil.debug(logTag, "Log check: requestGameCoupon: request.");
		if (TextUtils.isEmpty(phoneNum)) {
			// error
			return;
		}

		final ExecuteGameCouponRequest request = new ExecuteGameCouponRequest(phoneNum, remainingIssues);
		JsoupHelper.getInstance().sendCpsRequest(getApplicationContext(), request, new JsoupHelper.Listener3() {
			@Override
			public void onResult(final CpsResponse resp) {
				LogUtil.debug(logTag, "Log check: requestGameCoupon: onResponse.");
				if (resp instanceof ExecuteGameCouponResponse) {
					LogUtil.debug(logTag, "Log check: requestGameCoupon: obtain response.");
					ExecuteGameCouponResponse response = (ExecuteGameCouponResponse) resp;
					// Only hyphens are removed here, so "12-34" is stored as "1234", unlike
					// checkUnused, which strips every non-digit.
					response.code = phoneNum.replaceAll("-", "");
					response.timestamp = System.currentTimeMillis();
					// This saved response is the cache that checkUnused later reads and matches by
					// couponId.
					PreferenceUtil.setExecuteGameCouponResponse(getApplicationContext(), response);
					PreferenceUtil.setProgressingTutorial(getApplicationContext(), true);
					PreferenceUtil.setOldDownloadCoupon(getApplicationContext(), false);
					PreferenceUtil.setCheckGameCoupon(getApplicationContext(), false);
					PreferenceUtil.setLastReadCoupon(getApplicationContext(), null);
					PreferenceUtil.setReadDownloadCoupon(getApplicationContext(), false);
					// 新着を通知する
					LogUtil.debug(logTag, "Log check: requestGameCoupon: notify New Install.");
					// Unlike sendCompleteNotice, this broadcast carries no
					// extra_is_cheking_dl_coupon extra.
					Intent notification = new Intent("action_complete_notices");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(notification);
				}
			}
		});
	}

	/**
	 * Both notices use the same action, so the boolean extra set here is what separates this
	 * notice from the one sent after a coupon is issued.
	 */
	private void sendCompleteNotice() {
		Intent intent = new Intent("action_complete_notices");
		intent.putExtra("extra_is_cheking_dl_coupon", true);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public ListenableWorker.Result doWork() {
		// The phone number is null when the input data lacks it; both check paths return early on
		// an empty value.
		String phoneNum = getInputData().getString("extra_phone_num");
		// Any other action, including a missing one, takes the used-check path.
		if (TextUtils.equals(getInputData().getString("extra_action"),
				"com.lanretix.dezilla.service.PrivilegePresentService.ACTION_CHECK_UNUSED")) { // unused check
			checkUnused(phoneNum);
		} else { // used check
			checkShowPrivilege(phoneNum);
		}
		// Success is returned whatever the server answers; outcomes show only through preferences
		// and broadcasts.
		return ListenableWorker.Result.success();
	}
}
