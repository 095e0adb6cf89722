package com.sybedor.synapse.kddi.android.library.util;

import android.util.Log;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;

/**
 * Static wrapper over android.util.Log. Each call is dropped unless SynapseConfig.isLogEnabled()
 * is true.
 */
public final class Logr {

	private Logr() {

	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param pTag
	 *            Used to identify the source of a log message.
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void d(String pTag, String pMessage) {
		// The flag is read on every call, never cached, so messages logged before it turns on are
		// lost.
		if (SynapseConfig.isLogEnabled()) {
    		Log.d(pTag, pMessage);
		}
	}

	/**
	 * Send a ERROR log message.
	 * 
	 * @param pTag
	 *            Used to identify the source of a log message.
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void e(String pTag, String pMessage) {
		if (SynapseConfig.isLogEnabled()) {
    		Log.e(pTag, pMessage);
		}
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param pTag
	 *            Used to identify the source of a log message.
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void w(String pTag, String pMessage) {
		if (SynapseConfig.isLogEnabled()) {
    		Log.w(pTag, pMessage);
		}
	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void d(String pMessage) {

		if (SynapseConfig.isLogEnabled()) {
    		// The one-argument overloads log with an empty tag, so their lines cannot be filtered
    		// by tag.
    		Log.d("", pMessage);
		}
	}

	/**
	 * Send a ERROR log message.
	 * 
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void e(String pMessage) {
		if (SynapseConfig.isLogEnabled()) {
    		Log.e("", pMessage);
		}
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param pMessage
	 *            The message you would like logged.
	 */
	public static void w(String pMessage) {
		if (SynapseConfig.isLogEnabled()) {
    		Log.w("", pMessage);
		}
	}

}
