/*
 * Fetches the update XML in a WorkManager job, then either records a maintenance time when the
 * response flags maintenance or sorry, or sets the next request time and saves the parsed response
 * to preferences.
 */
package com.lanretix.dezilla.worker;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanretix.dezilla.common.CpsMaintenanceUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.html.UpdateResponse;

import org.jsoup.nodes.Document;

public class UpdateXmlWorker extends Worker {
	public static final String logTag = "UpdateXmlWorker";

	public UpdateXmlWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	private void requestUpdateXml() {
		LogUtil.e(logTag, "Log check: Update XML: request update XML.");
		JsoupHelper.getInstance().getDocument(getApplicationContext(),
				"https://update.service.example/app/update_Android.xml",
				new JsoupHelper.Listener() {
					@Override
					public void onFailure(String error, String url) {
					}

					@Override
					public void onSuccess(String url, Document doc, String responseBody) {
						UpdateResponse response = new UpdateResponse(doc);
						LogUtil.e(logTag, "Log check: Update XML: obtain response.");
						// A maintenance or sorry response records the maintenance time and leaves
						// the previous limit time and saved settings as they were.
						if(response.maintenance || response.sorry){
							LogUtil.debug(logTag, "Log check: Update XML: maintenance="+response.maintenance+", sorry="+response.sorry);
							CpsMaintenanceUtil.recordMaintenanceTime(getApplicationContext());
						} else {
							// For example, if getTimeMillis returns 3600000, the stored limit time
							// is one hour after now.
							long nextRequestTime = System.currentTimeMillis() + response.getTimeMillis();
							PreferenceUtil.setUpdateXmlLimitTime(getApplicationContext(), nextRequestTime);
							response.saveToPreferences(getApplicationContext(), true);
						}
					}
				});
	}

	/**
	 * Enqueues a one-time fetch with no input data; above API 30 it is expedited, falling back to
	 * ordinary work when the expedited quota runs out.
	 */
	public static void enqueueUpdateXml(Context context) {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateXmlWorker.class);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
		}
		WorkManager mWorkManager = WorkManager.getInstance(context);
		mWorkManager.enqueue(builder.build());
	}

	@Override
	public ListenableWorker.Result doWork() {
		requestUpdateXml();
		// Success is returned regardless of how the fetch turns out.
		return ListenableWorker.Result.success();
	}
}
