package com.lanretix.dezilla.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Cookie ユーティリティー
 * 
 */
public abstract class CookieUtils {

	/** Cookie取得対象URL */
	private static final String baseCookieUrl =
		"https://charge.example/";

	/**
	 * Removal runs asynchronously with no callback; flush then writes the cookie store to disk.
	 */
	public static void clearAllCookies(@NonNull Context context) {
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookies(null);
		cm.flush();
	}

	/**
	 * VTKT Cookie取得
	 *
	 */
	@Nullable
	public static String getVtktCookie() {
		String cookie = CookieManager.getInstance().getCookie(baseCookieUrl);
		if (!TextUtils.isEmpty(cookie)) {
			// Only tokens of the form name=value are read; a value with its own '=' or an empty
			// value gives a split length other than 2 and is skipped.
			for (String token : cookie.split(";")) {
				String[] ss = token.trim().split("=");
				if (ss.length == 2) {
					if (ss[0].equals("VTKT")) {
						return ss[1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * ACST Cookie取得
	 *
	 */
	@Nullable
	public static String getAcstCookie() {
		return getCookieValue(baseCookieUrl, "ACST");
	}

	/**
	 * ACSTTEST Cookie取得
	 *
	 */
	@Nullable
	public static String getAcstTestCookie() {
		return getCookieValue(baseCookieUrl, "ACSTTEST");
	}

	/**
	 * CCADAST Cookie取得
	 *
	 */
	@Nullable
	public static String getCcadastCookie() {
		// Same parsing rule as the VTKT lookup: the first exact CCADAST name match wins.
		String cookie = CookieManager.getInstance().getCookie(baseCookieUrl);
		if (!TextUtils.isEmpty(cookie)) {
			for (String token : cookie.split(";")) {
				String[] ss = token.trim().split("=");
				if (ss.length == 2) {
					if (ss[0].equals("CCADAST")) {
						return ss[1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Cookie値取得
	 *
	 */
	@Nullable
	public static String getCookieValue(@NonNull String url, @NonNull String cookieName) {
		// An empty URL or name returns null without touching the cookie store.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookieName)) {
			return null;
		}

		String cookie = CookieManager.getInstance().getCookie(url);
		if (!TextUtils.isEmpty(cookie)) {
			for (String token : cookie.split(";")) {
				String[] ss = token.trim().split("=");
				// "A=".split("=") yields ["A"] because trailing empty strings are dropped, so an
				// empty value is treated as absent.
				if (ss.length == 2) {
					if (ss[0].equals(cookieName)) {
						return ss[1];
					}
				}
			}
		}
		return null;
	}
}
