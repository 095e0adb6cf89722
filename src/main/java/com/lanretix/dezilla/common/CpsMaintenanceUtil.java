/*
 * Tracks a CPS maintenance window through a time stamp kept in preferences. recordMaintenanceTime
 * stores the current time only while inside the window, and isMaintenanceDoneToday returns true
 * only inside the window when the stored stamp falls on today's date. The window is the first day
 * of the month, hours 0 to 3.
 */
package com.lanretix.dezilla.common;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * CPSメンテナンスユーティリティ（毎月1日 0時〜3時）
 */
public abstract class CpsMaintenanceUtil {

    /**
     * 当日CPSメンテナンスを行ったか
     * @param context コンテキスト
     * @return true:メンテナンスを行った
     */
    public static boolean isMaintenanceDoneToday(@NonNull Context context) {
        Calendar currentCl = Calendar.getInstance();

        // Calendar.DATE is the day of the month and Calendar.SUNDAY has the value 1, so this test
        // passes on the 1st of each month.
        if (currentCl.get(Calendar.DATE) == Calendar.SUNDAY) {
            int hour = currentCl.get(Calendar.HOUR_OF_DAY);
            // Hours 0 to 3 inclusive; from 4:00 the method returns false.
            if (hour >= 0 && hour < 4) {
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(PreferenceUtil.getLastCpsMaintenanceTime(context));
                // Year, month and day are all compared so a stamp left from the 1st of an earlier
                // month does not count as today.
                if ((cl.get(Calendar.YEAR) == currentCl.get(Calendar.YEAR)) &&
                        (cl.get(Calendar.MONTH) == currentCl.get(Calendar.MONTH)) &&
                        (cl.get(Calendar.DAY_OF_MONTH) == currentCl.get(Calendar.DAY_OF_MONTH))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * CPSメンテナンスを起動する時間を記録する
     * @param context コンテキスト
     */
    public static void recordMaintenanceTime(@NonNull Context context) {
        Calendar currentCl = Calendar.getInstance();

        if (currentCl.get(Calendar.DATE) == Calendar.SUNDAY) {
            int hour = currentCl.get(Calendar.HOUR_OF_DAY);
            if (hour < 0 || hour >= 4) {
                return;
            }
        } else {
            return;
        }

        // The stamp comes from the device clock in epoch milliseconds.
        PreferenceUtil.setLastCpsMaintenanceTime(context, System.currentTimeMillis());
    }
}
