/*
 * Starts the judge call or the reception call through OptionApiManager and passes the result to a
 * fragment's AfterAction. The two methods share one static inProgress flag. While either call is
 * outstanding, a new call to either method returns at once and its afterAction is never invoked.
 * Each listener callback clears the flag before forwarding, so afterAction may start the next
 * call. An HTML response is reported as a failure with serverError false.
 */
package com.lanretix.dezilla.http.ticketop;

import android.content.Context;

import com.lanretix.dezilla.activity.ticket.TicketBaseFragment;
import com.lanretix.dezilla.common.LogUtil;

public abstract class OptionRequest {
	private final static String TAG = "OptionRequest";
	/**
	 * Shared by both methods, so only one request of either kind runs at a time.
	 */
	private static boolean inProgress = false;

	public static void requestJudge(Context context, final TicketBaseFragment.AfterAction afterAction) {
		// The call is dropped silently: afterAction receives no callback when a request is already
		// running.
		if (inProgress) {
			return;
		}
		inProgress = true;

		final OptionJudgeRequest request = new OptionJudgeRequest();
		OptionApiManager.getInstance().send(context, request, new OptionApiManager.Listener() {
			@Override
			public void onHtmlResponse(OptionBaseResponse response) {
				LogUtil.debug(TAG, "requestJudge#onFailedHtml:" + response.status);
				// The flag is cleared before afterAction runs so that a retry started inside the
				// callback is not blocked.
				inProgress = false;
				afterAction.onFailure(response, false);
			}

			@Override
			public void onSuccess(OptionBaseResponse t) {
				LogUtil.debug(TAG, "requestJudge#onComplete:" + t.status);
				inProgress = false;
				afterAction.onSuccess(t);
			}

			@Override
			public void onError(OptionBaseResponse response, boolean serverError) {
				LogUtil.debug(TAG, "requestJudge#onFailed");
				inProgress = false;
				afterAction.onFailure(response, serverError);
			}
		});
	}

	public static void requestReception(Context context, String auConId, String prcKb, final TicketBaseFragment.AfterAction afterAction) {
		if (inProgress) {
			return;
		}
		inProgress = true;
		// The channel is always OptionJoinRequest.defaultChannel, read at call time, which is "1"
		// unless that static field is reassigned.
		final OptionJoinRequest request = new OptionJoinRequest(auConId, prcKb, OptionJoinRequest.defaultChannel);
		OptionApiManager.getInstance().send(context, request, new OptionApiManager.Listener() {
			@Override
			public void onHtmlResponse(OptionBaseResponse response) {
				LogUtil.debug(TAG, "requestReception#onFailed:" + response.status);
				inProgress = false;
				afterAction.onFailure(response, false);
			}

			@Override
			public void onSuccess(OptionBaseResponse t) {
				LogUtil.debug(TAG, "requestReception#onComplete:" + t.status);
				inProgress = false;
				afterAction.onSuccess(t);
			}

			@Override
			public void onError(OptionBaseResponse response, boolean serverError) {
				LogUtil.debug(TAG, "requestReception#onFailed");
				inProgress = false;
				afterAction.onFailure(response, serverError);
			}
		});
	}

}
