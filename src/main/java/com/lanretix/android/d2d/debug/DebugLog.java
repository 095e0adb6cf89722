package com.lanretix.android.d2d.debug;

import android.util.Log;

/**
 * Log output of the D2D library, over android.util.Log. The short and long names log at the
 * same levels: a, log and logValue are verbose; debug and d debug; warn and warning warnings.
 */
public final class DebugLog {

	private DebugLog() {
	}

	public static void a(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logValue(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
