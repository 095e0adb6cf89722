package com.lanretix.dezilla.common;

import android.util.Log;

/**
 * The app's log output, over android.util.Log.
 */
public class LogUtil {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    // Trace of the effect animations
    public static void h(String tag, String msg) {
        Log.v(tag, msg);
    }
}
