/*
 * Answers two yes or no questions for push handling: whether the app can show notifications at
 * all, and whether the KPP DAO holds unsent push records. Neither method keeps state, and each
 * reads current system or database values on every call.
 */
package com.lanretix.dezilla.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.lanretix.datacharge.kpp.KPPDao;

import java.util.List;

/**
 * OPO 処理
 * 
 */
public abstract class OpoUtil {

	/**
	 * 概要：通知がONになっているかを判断
	 *
	 * @param context コンテキスト
	 * @return true:通知ON false:通知OFF
	 */
	public static boolean areNotificationsOn(@NonNull Context context) {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// Starts from the app-wide notification switch; when it is off, the result is false
		// regardless of any channel.
		boolean isEnabledNotification = notificationManagerCompat.areNotificationsEnabled();
		// OreoよりNotification Channelの設定がOFFの時にも通知されない
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if (isEnabledNotification) {
				// Notification Channelを指定チャネルIDで取得
				NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A channel that has not been created yet, or one set to IMPORTANCE_NONE, counts
				// as off even when app notifications are on.
				final NotificationChannel channel = mNM.getNotificationChannel("data_charge_channel_id_notification");
				if (channel == null
						|| channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
					isEnabledNotification = false;
				}
			}
		}
		return isEnabledNotification;
	}

	/**
	 * DBにKPP対象レコードが存在するか
	 *
	 * @param context コンテキスト
	 * @return true:存在する
	 */
	public static boolean isAvailable(@NonNull Context context) {
		// A null or empty list of unsent pushes both give false.
		List<?> kppPushList = KPPDao.getInstance(context).getUnsentPushes();
		if (kppPushList != null && !kppPushList.isEmpty()) {
			return true;
		}
		return false;
	}
}
