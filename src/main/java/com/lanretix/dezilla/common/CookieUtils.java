/*
 * Reads named cookies from the WebView CookieManager for one fixed site, and clears the whole
 * cookie store. Each named getter passes that site and a fixed cookie name to getCookieValue,
 * which splits the Cookie header string and returns the first non-empty value whose name matches
 * exactly.
 */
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

	public static void clearAllCookies(@NonNull Context context) {
		CookieManager cm = CookieManager.getInstance();
		// A null callback means no completion notice; flush then writes the emptied store to
		// persistent storage so the removal survives a restart.
		cm.removeAllCookies(null);
		cm.flush();
	}

	/**
	 * VTKT Cookie取得
	 *
	 */
	@Nullable
	public static String getVtktCookie() {
		return getCookieValue(baseCookieUrl, "VTKT");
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
		return getCookieValue(baseCookieUrl, "CCADAST");
	}

	/**
	 * Cookie値取得
	 *
	 */
	@Nullable
	public static String getCookieValue(@NonNull String url, @NonNull String cookieName) {
		// An empty url or name returns null without asking CookieManager.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookieName)) {
			return null;
		}

		String cookie = CookieManager.getInstance().getCookie(url);
		if (!TextUtils.isEmpty(cookie)) {
			// For a header such as "VTKT=abc; ACST=x=y" the tokens are "VTKT=abc" and "ACST=x=y",
			// so asking for ACST yields "x=y".
			for (String token : cookie.split(";")) {
				String[] ss = token.trim().split("=", 2);
				// Only the first '=' separates name from value; an empty value ("A=") is
				// treated as absent.
				if (ss.length == 2 && !ss[1].isEmpty()) {
					// The name match is case-sensitive, and with duplicate names the first one in
					// the header wins.
					if (ss[0].equals(cookieName)) {
						return ss[1];
					}
				}
			}
		}
		return null;
	}
}
