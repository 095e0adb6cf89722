/*
 * Keeps a plan and data pair set through setPlanData and, when both are non-empty, attaches them
 * as the value of each event that trackEvent hands to track.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.text.TextUtils;

public class GAUtility
{
    private static volatile String plan = null;

    private static volatile String data = null;


    public static void trackEvent(Context context, String label, String action)
    {
        String value = "";
        // A null or empty plan or data leaves the value as an empty string; plan "A" with data "B"
        // gives "plan=A,data=B".
        if (!TextUtils.isEmpty(plan) && !TextUtils.isEmpty(data))
        {
            value = "plan=" + plan + ",data=" + data;
        }

        track(context, label, action, value);
    }


    public static void trackPage(Context context, String label)
    {
        // 送信処理なし
    }


    private static void track(Context context, String label, String action, String value)
    {
        // 送信処理なし
    }


    public static void setPlanData(String plan, String data)
    {
        GAUtility.plan = plan;
        GAUtility.data = data;
    }
}
