/*
 * Holds fixed web addresses the app opens: an app policy page and a carry-over info page whose
 * query names the selected phone number.
 */
package com.lanretix.dezilla.common;

/**
 * 共通定数
 *
 */
public abstract class CommonConstant {

	/**
	 * アプリポリシーURL
	 */
	public static final String appPolicyUrl = "https://policy.example/app-policy/android/app-policy-android-1.2.html";

	/**
	 * 繰越情報URLを作成する
	 *
	 * @param selectedTelNo 選択中の電話番号
	 */
	public static String buildKurikoshiInfoUrl(String selectedTelNo) {
		// The number is appended as given, with no URL encoding, so callers must pass a value that
		// is already valid in a query string.
		return "https://charge.example/kurikoshi/kurikoshiInfo?selectedTelNo=" + selectedTelNo;
	}
}
