// Stand-in for the sign-in SDK's log helper (com.lanretix.android.lola.client.util.LogUtil):
// writes to the platform log under the tag "LOLa".
package com.lanretix.android.lola.client.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "LOLa";

    private LogUtil() {
    }

    public static void methodStart(String message) {
        Log.v(TAG, "start " + caller() + " " + message);
    }

    public static void methodEnd(String message) {
        Log.v(TAG, "end " + caller() + " " + message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /** Class and method that called methodStart/methodEnd. */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "";
        }
        return stack[2].getClassName() + "." + stack[2].getMethodName();
    }
}
