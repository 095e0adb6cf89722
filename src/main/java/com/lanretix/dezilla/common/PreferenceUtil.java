/*
 * Static helpers that read and write single values in one private SharedPreferences file, reached
 * through getPreferences on every call. Most methods pair a setter and a getter for one key, and
 * the getter supplies the default when the key is absent. Some keys hold JSON text instead:
 * per-line arrays keyed by the selected line's MD5 hash, maps keyed by line number, coupon id or
 * code, and serialized server responses. Getters parse that text back and, on a parse error, log
 * it and return null, an empty or partly filled collection, false or zero. Per-line values depend
 * on setSelectedLineHash having stored a hash first, because their getters and setters look it up
 * through getSelectedLineHash. Most writes use synchronous commit and a few use asynchronous
 * apply.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.lanretix.datacharge.KSLException;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.cps.GetCouponGiftMessageResponse;
import com.lanretix.dezilla.http.file.ErrorTextFile;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.DuplicateResponse;
import com.lanretix.dezilla.http.kompas.MessageData;
import com.lanretix.dezilla.http.kompas.PlanNotificationResponse;
import com.lanretix.dezilla.http.kompas.ReviewInfoResponse;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static methods and nested enums, so callers use it without an
 * instance and every piece of state lives in the preference file rather than in fields.
 */
public abstract class PreferenceUtil {

	/**
	 * プリファレンスから recommendContent.json の最終更新時間を取得
	 * @param context コンテキスト
	 * @return 最終更新時間
	 */
	public static long getLastRecommendContentJsonUpdateTime(Context context) {
		// A result of 0 means the time was never stored; setRecommendContentJson sets it only when
		// it saves non-empty JSON.
		return getPreferences(context).getLong("LastRecommendContentJsonUpdateTime", 0L);
	}

	public static void clearOpoAppPermission(Context context){
		// Both OpoAppPermission keys are removed in one commit, so
		// getOpoAppPermissionLastPermission then returns null and getOpoAppPermissionLastResult
		// returns false.
		getPreferences(context).edit()
				.remove("OpoAppPermissionLastPermission")
				.remove("OpoAppPermissionLastResult")
				.commit();
	}

	/**
	 * プリファレンスに recommendContent.json を保存
	 * @param context コンテキスト
	 * @param json recommendContent.json の文字列
	 */
	public static void setRecommendContentJson(Context context, String json) {
		// A null value is passed straight to putString, which SharedPreferences treats as removing
		// the key.
		getPreferences(context).edit().putString("RecommendContentJson", json).apply();
		// The timestamp moves only for non-empty content, so clearing the JSON keeps the last real
		// update time; the two writes are separate apply calls rather than one edit.
		if (!TextUtils.isEmpty(json)) {
			getPreferences(context).edit().putLong("LastRecommendContentJsonUpdateTime",
					System.currentTimeMillis()).apply();
		}
	}

	/**
	 * プリファレンスから回線認証直前のユーザー情報を取得
	 * @param context コンテキスト
	 * @return ユーザー情報
	 */
	public static String getLastUserInfo(Context context) {
		return getPreferences(context).getString("LastUserInfo", null);
	}

	/**
	 * プリファレンスから最終チャージ回線の回線プラン名をクリア
	 * @param context コンテキスト
	 */
	public static void clearLastChargeLinePlanName(Context context) {
		// Uses apply, so the removal reaches disk asynchronously.
		getPreferences(context).edit().remove("LastChargeLinePlanName").apply();
	}

	/**
	 * プリファレンスに選択回線の回線ハッシュを保存
	 * @param context コンテキスト
	 * @param lineHash 回線ハッシュ
	 */
	public static void setSelectedLineHash(Context context, String lineHash) {
		// nullやemptyチェック
		if (!TextUtils.isEmpty(lineHash)) {
			// The MD5 of the value is stored, never the raw value; null or empty input skips
			// hashing and is stored as given. Per-line JSON arrays such as MaxDataChargePayment
			// look up this stored hash, so changing it makes other lines' entries invisible until
			// it is set back.
			lineHash = MD5.hash(lineHash);
		}
		getPreferences(context).edit().putString("SelectedLineHash", lineHash).commit();
	}

	/**
	 * プリファレンスから動画再生位置情報を取得
	 * @param context コンテキスト
	 * @return 保存した動画のURLと再生位置（再生位置がない場合はnull）
	 */
	public static Pair<String, Integer> getLastVideoPositionInfo(Context context) {
		// The stored text is a JSON object of the form {"url":"...","position":1234}, written by
		// setLastVideoPositionInfo.
		String savedVideoPositionInfo = getPreferences(context).getString("LastVideoPositionInfo", null);
		if (savedVideoPositionInfo != null) {
			try {
				JSONObject positionInfo = new JSONObject(savedVideoPositionInfo);
				// optString and optInt supply "" and 0 when a field is missing, so a parsed object
				// with no position yields a pair with position 0 rather than null.
				return Pair.create(positionInfo.optString("url"), positionInfo.optInt("position"));
			} catch (JSONException e) {
				LogUtil.error("PreferenceUtil", e.getMessage());
			}
		}
		// Null covers both an absent key and text that failed to parse.
		return null;
	}

	/**
	 * プリファレンスの前回データ量情報（回線毎）をクリア
	 * @param context コンテキスト
	 */
	public static void clearPreviousRemainCapacity(Context context) {
		// Putting null removes the key, which drops the remembered capacity of every line at once,
		// not only the selected one.
		getPreferences(context).edit().putString("PreviousRemainCapacity", null).commit();
	}

	/**
	 * プリファレンスに広告サポートを保存
	 * @param context コンテキスト
	 * @param supportFlg サポートの有無
	 */
	public static void setSupportedAdvertise(Context context, boolean supportFlg) {
		// Stored as an int 1 or 0 rather than a boolean so that getSupportedAdvertise can use -1
		// to mean never checked.
		getPreferences(context).edit().putInt("SupportedAdvertise", supportFlg ? 1 : 0).commit();
	}

	/**
	 * プリファレンスから起動回数を取得
	 * @param context コンテキスト
	 * @return 起動回数
	 */
	public static long getLaunchCount(Context context) {
		// Defaults to 1, so a launch count that was never saved reads as the first launch.
		return getPreferences(context).getLong("LaunchCount", 1);
	}

	/**
	 * プリファレンスに購入済クーポンを確認済みか状態保存
	 * @param context コンテキスト
	 * @param value チェックした場合はtrue，しない場合はfalse
	 */
	public static void setCheckUsedCoupon(Context context, boolean value) {
		// Written with apply; getCheckUsedCoupon defaults to true when this was never called.
		getPreferences(context).edit().putBoolean("CheckUsedCoupon", value).apply();
	}

	/**
	 * プリファレンスから利用規約の次回表示のバージョンをリセット
	 * @param context コンテキスト
	 */
	public static void resetTosDispVersionLater15(Context context) {
		// Writes 0 rather than removing the key, so isTosDispVersionLater15Unset returns false
		// afterwards because only a negative value counts as unset.
		getPreferences(context).edit().putInt("TosDispVersionLater15", 0).commit();
	}

	/**
	 * The stored text is an array of one-key objects, one per line, for example
	 * [{"hashA":3000},{"hashB":500}]; the value in the first object that has the selected line's
	 * hash is returned. With the selected hash "hashB" this returns 500, and with no matching
	 * object or a parse error it returns 0.
	 */
	public static int getMaxDataChargePayment(Context context) {
		String maxDataChargePayment = getPreferences(context).getString("MaxDataChargePayment", null);
		if (maxDataChargePayment != null) {
			try {
				JSONArray jsonArray = new JSONArray(maxDataChargePayment);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// getSelectedLineHash is read from preferences again for each element and
					// again for the value, so a concurrent change of selected line between these
					// reads is not guarded against.
					if (jsonObject.has(getSelectedLineHash(context))) {
						return jsonObject.optInt(getSelectedLineHash(context));
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("PreferenceUtil", e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * The set becomes a JSON array of strings; its order follows the set's iteration and is not
	 * kept meaningful, since getClickCharge rebuilds a set.
	 */
	public static void setClickCharge(Context context, Set<String> clickChangeNumbers) {
		JSONArray jsonArray = new JSONArray();
		for (String item : clickChangeNumbers) {
			jsonArray.put(item);
		}
		getPreferences(context).edit().putString("ClickCharge", jsonArray.toString()).commit();
	}

	/**
	 * Read back by getBigCapacityMessage, which returns "" when nothing was stored.
	 */
	public static void setBigCapacityMessage(Context context, String value) {
		getPreferences(context).edit().putString(
				"KEY_UPDATE_XML_BIG_CAPACITY_MESSAGE", value).commit();
	}

	/**
	 * Same per-line array layout as getMaxDataChargePayment, holding booleans, for example
	 * [{"hashA":true}]; false when no entry matches the selected hash or parsing fails.
	 */
	public static boolean getDataChargeSettingFlag(Context context) {
		String JSONArrayStr = getPreferences(context).getString("DataChargeSettingFlag", null);
		if (JSONArrayStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(JSONArrayStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					if (jsonObject.has(getSelectedLineHash(context))) {
						return jsonObject.optBoolean(getSelectedLineHash(context));
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("PreferenceUtil", e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Read back by getCompleteDcopJoin with a default of false.
	 */
	public static void setCompleteDcopJoin(Context context, boolean isFinish) {
		getPreferences(context).edit().putBoolean("completeDcopJoin", isFinish).commit();
	}

	/**
	 * Read back by getUpdateXmlChargeCap, which falls back to the string "15" when unset.
	 */
	public static void setUpdateXmlChargeCap(Context context, String val) {
		getPreferences(context).edit().putString("UpdateXmlChargeCap", val).commit();
	}

	/**
	 * Returns null only when no message list is stored; otherwise the entry for dispCode, possibly
	 * null when the code is absent, is handed to MessageData.parse.
	 */
	public static MessageData.MessageDataDto getMessageData(Context context, String dispCode) {
		Map<String, String> messageDataList = getMessageDataList(context);
		if (messageDataList == null) {
			return null;
		}

		String json = messageDataList.get(dispCode);
		return MessageData.parse(json);
	}

	/**
	 * Only the message of each entry is kept, keyed by coupon id, for example {"c1":"Thanks"};
	 * entries with a null info object are skipped. A null or empty map stores null, which removes
	 * the key.
	 */
	public static void setCouponGiftMessageList(Context context, Map<String, GetCouponGiftMessageResponse.CouponMessageInfo> map) {
		String json = null;
		if (map != null && !map.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			for (String couponId : map.keySet()) {
				GetCouponGiftMessageResponse.CouponMessageInfo couponMessageInfo = map.get(couponId);
				if (couponMessageInfo != null) {
					try {
						jsonObject.put(couponId, couponMessageInfo.message);
					} catch (JSONException e) {
						LogUtil.debug("PreferenceUtil", e.getMessage());
					}
				}
			}
			// The object is serialized even if some puts failed, so the saved text holds whichever
			// entries succeeded.
			json = jsonObject.toString();
		}
		getPreferences(context).edit().putString("key_coupon_gift_message_list", json).commit();
	}

	/**
	 * Written with apply; compared elsewhere with the value from setLastForceUpdateRecommendJson,
	 * which is also stored with apply.
	 */
	public static void setUpdateXmlForceUpdateRecommendJson(Context context, int val) {
		getPreferences(context).edit().putInt("UpdateXmlForceUpdateRecommendJson", val).apply();
	}

	/**
	 * Returns null when nothing or an empty string is stored; otherwise a HashMap from key to JSON
	 * string as written by setMessageDataList.
	 */
	public static Map<String, String> getMessageDataList(Context context) {
		String result = getPreferences(context).getString("MessageDataList", null);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		Map<String, String> list = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			Iterator<String> hashs = jsonObject.keys();

			while (hashs.hasNext()) {
				String key = hashs.next();
				// An empty key is mapped to a null value without reading it; getString throws for
				// a missing value, which ends the loop.
				String value = TextUtils.isEmpty(key) ? null : jsonObject.getString(key);

				list.put(key, value);
			}
		} catch (JSONException e) {
			// On a parse error the map built so far is returned, which may be empty rather than
			// null.
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
		return list;
	}

	/**
	 * The visited list is stored as an opaque string and read back unchanged by
	 * getCouponPlanPresentVisitedList.
	 */
	public static void setCouponPlanPresentVisitedList(Context context, String hashs) {
		getPreferences(context).edit().putString("CouponPlanPresentVisitedList", hashs).commit();
	}

	public static void setUpdateXmlLastId(Context context, String val) {
		getPreferences(context).edit().putString("UpdateXmlLastId", val).commit();
	}

	/**
	 * Defaults to true, so notifications count as enabled until setNotification stores false.
	 */
	public static boolean getNotification(Context context) {
		return getPreferences(context).getBoolean("Notification", true);
	}

	public static void setCouponPresentVisitedList(Context context, String hashs) {
		getPreferences(context).edit().putString("CouponPresentVisitedList", hashs).commit();
	}

	/**
	 * Stored under the same key that getSavedVersionCode reads.
	 */
	public static void setUpdateXmlLatestVersionCode(Context context, int val) {
		getPreferences(context).edit().putInt("UpdateXmlLatestVersionCode", val).commit();
	}

	public static int getSavedVersionCode(Context context) {
		// Reads the key written by setUpdateXmlLatestVersionCode; 0 means no version code was
		// saved.
		return getPreferences(context).getInt("UpdateXmlLatestVersionCode", 0);
	}

	/**
	 * Same parsing as getMessageDataList, but into a LinkedHashMap so entries keep the order in
	 * which the JSON object yields its keys, matching the order setNotificationDataList wrote
	 * them.
	 */
	public static LinkedHashMap<String, String> getNotificationDataList(Context context) {
		String result = getPreferences(context).getString("NotificationDataList", null);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			Iterator<String> hashs = jsonObject.keys();

			while (hashs.hasNext()) {
				String key = hashs.next();
				String value = TextUtils.isEmpty(key) ? null : jsonObject.getString(key);

				list.put(key, value);
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
		return list;
	}

	/**
	 * Stored verbatim and read back unchanged by getCouponVisitedList.
	 */
	public static void setCouponVisitedList(Context context, String hashs) {
		getPreferences(context).edit().putString("CouponVisitedList", hashs).commit();
	}

	/**
	 * Read back by getUpdateXmlLimitTime with a default of 0.
	 */
	public static void setUpdateXmlLimitTime(Context context, long val) {
		getPreferences(context).edit().putLong("UpdateXmlLimitTime", val).commit();
	}

	/**
	 * Returns a tri-state Boolean: null when the key was never written or was removed by
	 * clearOpoAppPermission, otherwise the stored true or false.
	 */
	public static Boolean getOpoAppPermissionLastPermission(Context context) {
		if (getPreferences(context).contains("OpoAppPermissionLastPermission")) {
			return getPreferences(context).getBoolean("OpoAppPermissionLastPermission", false);
		} else {
			return null;
		}
	}

	/**
	 * The stored flag is kept regardless of platform, but getD2dSearch ignores it on API level 28
	 * and above.
	 */
	public static void setD2dSearch(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("D2dSearch", value).commit();
	}

	/**
	 * The value is saved as given and getUpdateXmlMainRefreshTime multiplies it by 1000 when
	 * reading, so it is kept in seconds.
	 */
	public static void setUpdateXmlMainRefreshTime(Context context, int val) {
		getPreferences(context).edit().putInt("UpdateXmlMainRefreshTime", val).commit();
	}

	public static boolean getOpoAppPermissionLastResult(Context context) {
		return getPreferences(context).getBoolean("OpoAppPermissionLastResult", false);
	}

	/**
	 * getProgressingTutorial defaults to true, so the tutorial counts as in progress until this
	 * stores false.
	 */
	public static void setProgressingTutorial(Context context, boolean is) {
		getPreferences(context).edit().putBoolean("IsProgressingTutorial", is).commit();
	}

	/**
	 * Saved as text and parsed into a BigDecimal by getShowCapacity, which yields zero for text
	 * that is not a number.
	 */
	public static void setShowCapacity(Context context, String val) {
		getPreferences(context).edit().putString("KEY_UPDATE_XML_SHOW_CAPACITY", val).commit();
	}

	/**
	 * プリファレンスに次に使うPendingRequestCodeを取得する。
	 * @param context コンテキスト
	 * @return 次のRequestCode
	 */
	public static synchronized int nextPendingIntentRequestCode(Context context) {
		// The method is synchronized on the class, so concurrent callers in one process each read
		// and advance the counter in turn. The first call returns 0 and stores 1; a stored 99999
		// returns 99999 and stores 100000; a stored 100000 returns 100000 and stores 100000 %
		// 100000 + 1 = 1. After the first call, results therefore cycle through 1 to 100000.
		int requestNumber = getPreferences(context).getInt("PendingIntentRequestCode", 0);
		// requestNumberを10万個の周期で再利用するように保存する
		getPreferences(context).edit().putInt("PendingIntentRequestCode", requestNumber % 100000 + 1).commit();
		return requestNumber;
	}

	/**
	 * プリファレンスにDuplicateDataレスポンスを保存
	 * @param context コンテキスト
	 * @param response DuplicateDataレスポンス
	 */
	public static void setDuplicateDataResponse(Context context, DuplicateResponse response) {
		// Either a null response or a null result from toJson clears the key, so
		// getDuplicateDataResponse then returns null.
		JSONObject responseJson = (response != null) ? response.toJson() : null;
		if (responseJson == null) {
			getPreferences(context).edit().putString("DuplicateDataResponse", null).commit();
		} else {
			getPreferences(context).edit().putString("DuplicateDataResponse", responseJson.toString()).commit();
		}
	}

	public static void setSmallCapacityMessage(Context context, String value) {
		getPreferences(context).edit().putString(
				"KEY_UPDATE_XML_SMALL_CAPACITY_MESSAGE", value).commit();
	}

	/**
	 * Deserialized with Gson, mirroring setPlanNotificationResponse; null when nothing is stored.
	 */
	public static PlanNotificationResponse getPlanNotificationResponse(Context context) {
		String jsonStr = getPreferences(context).getString("PlanNotificationResponse", null);
		if (jsonStr != null) {
			Gson gson = new Gson();
			PlanNotificationResponse response = gson.fromJson(jsonStr, PlanNotificationResponse.class);
			return response;
		}
		return null;
	}

	public static void setDuplicateVersionUpdateDate(Context context, long value) {
		// Read back by getDuplicateVersionUpdateDate, which returns 0 when unset.
		getPreferences(context).edit().putLong("DuplicateVersionUpdateDate", value).commit();
	}

	public static void setUpdateUrl(Context context, String value) {
		getPreferences(context).edit().putString("KEY_UPDATE_XML_UPDATE_URL", value).commit();
	}

	public static boolean getPostNotificationSettingDialogDispFlag(Context context){
		// Defaults to false, so the dialog counts as not yet displayed until the flag is set.
		return getPreferences(context).getBoolean("postNotificationSettingDialogDispFlag", false);
	}

	/**
	 * The caller supplies the preference key, so several error-text maps can be kept side by side;
	 * getErrorInfo must be called with the same key. A null result from ErrorTextFile.toJson
	 * clears that key.
	 */
	public static void setErrorTextMap(Context context, Map val, String key) {
		JSONObject json = ErrorTextFile.toJson(val);
		if (json == null) {
			getPreferences(context).edit().putString(key, null).commit();
		} else {
			getPreferences(context).edit().putString(key, json.toString()).commit();
		}
	}

	public static void setDuplicateVersionResponse(Context context, VersionResponse response) {
		// As in setDuplicateDataResponse, a null response or a null JSON form clears the stored
		// entry.
		JSONObject responseJson = (response != null) ? response.toJson() : null;
		if (responseJson == null) {
			getPreferences(context).edit().putString("DuplicateVersionResponse", null).commit();
		} else {
			getPreferences(context).edit().putString("DuplicateVersionResponse", responseJson.toString()).commit();
		}
	}

	public static BigDecimal getPreviousCapacity(Context context) {
		String previousStr = getPreferences(context).getString("PreviousCapacity", null);
		if (previousStr != null) {
			// The text written by setPreviousCapacity is parsed through a double, so "1.5" comes
			// back as 1.5 via BigDecimal.valueOf.
			return BigDecimal.valueOf(Double.parseDouble(previousStr));
		}
		// -1 marks that no previous capacity was stored; valid capacities are expected to be zero
		// or above.
		return BigDecimal.valueOf(-1);
	}

	public static void setExecuteGameCouponResponse(Context context, ExecuteGameCouponResponse response) {
		if (response == null) {
			// A null response is logged as an error and the stored record is removed.
			LogUtil.error("PreferenceUtil", "setExecuteGameCouponResponse#");
			getPreferences(context).edit().putString("ExecuteGameCouponResponse", null).commit();
		} else {
			try {
				JSONObject json = new JSONObject();

				// JSON names differ from field names, for example code is saved as
				// "selectedLineNum" and formattedStartDate as "startDate";
				// getExecuteGameCouponResponse reads back with exactly this mapping, so both must
				// change together.
				json.put("selectedLineNum", response.code);
				json.put("receiveDate", response.timestamp);
				json.put("couponId", response.couponId);
				json.put("couponName", response.couponName);
				json.put("capacity", response.capacity);
				json.put("period", response.period);
				json.put("price", response.price);
				json.put("useType", response.useType);
				json.put("startDate", response.formattedStartDate);
				json.put("startDateTime", response.startDate);
				json.put("endDate", response.formattedEndDate);
				json.put("endDateTime", response.endDate);

				// The JSON text is passed through KslUtil.encodeString and the resulting bytes are
				// Base64 encoded with DEFAULT flags; the getter decodes with the same flag before
				// KslUtil.decodeBytes.
				final String encryptJsonStr = Base64.encodeToString(KslUtil.encodeString(context, json.toString()), Base64.DEFAULT);

				getPreferences(context).edit().putString("ExecuteGameCouponResponse", encryptJsonStr).commit();
			} catch (JSONException je) {
				// On either exception nothing is written, so any previously stored record stays in
				// place.
				LogUtil.error("PreferenceUtil", "setExecuteGameCouponResponse JsonException:", je);
			} catch (KSLException ke) {
				LogUtil.error("PreferenceUtil", "setExecuteGameCouponResponse KSLExeption:", ke);
			}
		}
	}

	public static void setDuplicateVersionResponseXml(Context context, String xml) {
		// An empty string is normalized to removal, so getDuplicateVersionResponseXml returns null
		// for both null and empty input.
		if (TextUtils.isEmpty(xml)) {
			getPreferences(context).edit().putString("DuplicateVersionResponseXML", null).commit();
		} else {
			getPreferences(context).edit().putString("DuplicateVersionResponseXML", xml).commit();
		}
	}

	/**
	 * プリファレンスから、前回データ量を取得
	 * @param context
	 * @return 前回データ量
	 */
	public static BigDecimal getPreviousRemainCapacity(Context context, String displayNumber) {
		// The stored object maps a display number to a capacity string, for example
		// {"lineA":"1.5","lineB":"2.25"}; asking for "lineB" returns 2.25. Keys are scanned one by
		// one and compared with TextUtils.equals. Null is returned for a null context, an empty
		// number, a missing entry, bad JSON or a value that is not a number.
		if (context != null && !TextUtils.isEmpty(displayNumber)) {
			String previousRemainCapacityJson = getPreferences(context).getString(
					"PreviousRemainCapacity", null);
			if (!TextUtils.isEmpty(previousRemainCapacityJson)) {
				try {
					JSONObject previousRemainCapacityObject = new JSONObject(
							previousRemainCapacityJson);
					Iterator<String> hashs = previousRemainCapacityObject.keys();
					while (hashs.hasNext()) {
						String key = hashs.next();
						if (TextUtils.equals(key, displayNumber)) {
							String value = previousRemainCapacityObject.getString(key);
							return new BigDecimal(value);
						}
					}
				} catch (NumberFormatException e) {
					LogUtil.warn("PreferenceUtil", "getPreviousRemainCapacity", e);
				} catch (JSONException e) {
					LogUtil.warn("PreferenceUtil", "getPreviousRemainCapacity", e);
				}
			}
		}
		return null;
	}

	public static void resetExternalSendingDispVersion(Context context) {
		// Writes 0 rather than removing the key, so isExternalSendingDispUnset returns false
		// afterwards.
		getPreferences(context).edit().putInt("ExternalSendingDispVersion", 0).commit();
	}

	public static void setWebPageNeedReload(Context context, boolean needReload) {
		// Read back elsewhere as a reload flag; this writes only the boolean.
		getPreferences(context).edit().putBoolean("WebPageNeedReload", needReload).commit();
	}

	/**
	 * プリファレンスから選択されてる回線を取得
	 * @param context
	 * @return 前回に選択されてる回線番号
	 */
	public static String getPreviousLine(Context context) {
		// Null when setPreviousLine was never called.
		String previousLine = getPreferences(context).getString("PreviousLine", null);
		return previousLine;
	}

	/**
	 * Rebuilds the per-line array in a fresh JSONArray: objects for other hashes are copied, any
	 * object holding the current hash is replaced by a new {hash: value}, and one is appended if
	 * none matched. For the selected hash "b" and value true, [{"a":true},{"b":false}] becomes
	 * [{"a":true},{"b":true}], and for "c" it becomes [{"a":true},{"b":false},{"c":true}].
	 */
	public static void setMaxDataChargeSettingFlag(Context context, boolean value) {
		String JSONArrayStr = getPreferences(context).getString("MaxDataChargeSettingFlag", null);
		String hash = getSelectedLineHash(context);

		JSONArray jsonArray = new JSONArray();
		try {
			if (JSONArrayStr != null) {
				JSONArray jsonArrayExistings = new JSONArray(JSONArrayStr);
				boolean hashExist = false;
				for (int i = 0; i < jsonArrayExistings.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArrayExistings.get(i);
					if (jsonObject.has(hash)) {
						JSONObject item = new JSONObject();
						item.put(hash, value);
						jsonArray.put(item);
						hashExist = true;
					} else {
						jsonArray.put(jsonObject);
					}
				}
				if (!hashExist) {
					JSONObject item = new JSONObject();
					item.put(hash, value);
					jsonArray.put(item);
				}
				// The write happens only after the whole array is rebuilt, so a JSONException part
				// way leaves the stored array unchanged.
				getPreferences(context).edit().putString("MaxDataChargeSettingFlag", jsonArray.toString()).commit();
			} else {
				// With nothing stored yet, the array starts with the single entry for the current
				// hash.
				JSONObject item = new JSONObject();
				item.put(hash, value);
				jsonArray.put(item);
				getPreferences(context).edit().putString("MaxDataChargeSettingFlag", jsonArray.toString()).commit();
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
	}

	public static void setWebPagePath(Context context, String value) {
		getPreferences(context).edit().putString("WebPagePath", value).commit();
	}

	public static boolean getPrivacyPolicy(Context context) {
		// Defaults to false, so the privacy policy counts as not accepted until setPrivacyPolicy
		// stores true.
		return getPreferences(context).getBoolean("PrivacyPolicy", false);
	}

	public static void setFoldableNames(Context context, Set<String> value) {
		// Written with apply; getFoldableNames returns the stored set or null.
		getPreferences(context).edit().putStringSet("FoldableNames", value).apply();
	}

	public static void setWebPageVersion(Context context, int value) {
		getPreferences(context).edit().putInt("WebPageVersion", value).commit();
	}

	public static String getAbTestSetting(Context context) {
		// Null when setAbTestSetting was never called.
		return getPreferences(context).getString("AbTestSetting", null);
	}

	public static void setAbTestSetting(Context context, String value) {
		getPreferences(context).edit().putString("AbTestSetting", value).commit();
	}

	public static String getRecommendContentJson(Context context) {
		// Returns the text saved by setRecommendContentJson, or null.
		return getPreferences(context).getString("RecommendContentJson", null);
	}

	/**
	 * プリファレンスに機能のONオフを保存
	 * @param context
	 * @param functionItems
	 */
	public static void setFunctionOnOff(Context context, Map<String, VersionResponse.FunctionItem> functionItems) {
		// Each function item is stored as its own JSON string inside an outer object, for example
		// {"dataTopping":"{...}"}, which isFunctionOn parses with FunctionItem.fromJson. A null
		// map removes the key, while an empty map stores "{}", which hasFunctionItems counts as
		// present.
		String functionItemsJson = null;
		if (functionItems != null) {
			JSONObject jsonObject = new JSONObject();
			Set<String> keys = functionItems.keySet();
			if (!keys.isEmpty()) {
				for (String key : keys) {
					try {
						VersionResponse.FunctionItem functionItem = functionItems.get(key);
						jsonObject.put(key, functionItem.toJsonString());
					} catch (JSONException e) {
						// An item whose serialization fails is skipped, and isFunctionOn treats
						// that missing key as on.
						LogUtil.debug("PreferenceUtil", "isOn", e);
					}
				}
			}
			functionItemsJson = jsonObject.toString();
		}
		getPreferences(context).edit().putString("FunctionOnOff", functionItemsJson).commit();
	}

	/**
	 * プリファレンスに起動回数を保存
	 * @param context コンテキスト
	 * @param count 起動回数
	 */
	public static void setLaunchCount(Context context, long count) {
		// Overwrites the count; getLaunchCount defaults to 1 when this was never called.
		getPreferences(context).edit().putLong("LaunchCount", count).commit();
	}

	/**
	 * プリファレンスから選択回線の回線ハッシュを取得
	 * @param context コンテキスト
	 * @return 回線ハッシュ（未取得の場合はnull）
	 */
	public static String getSelectedLineHash(Context context) {
		// Returns the MD5 hash stored by setSelectedLineHash, which the per-line getters and
		// setters use as their lookup key.
		return getPreferences(context).getString("SelectedLineHash", null);
	}

	/**
	 * プリファレンスにガイダンスポップアップを前回表示した日付を保存
	 * @param context コンテキスト
	 * @param date 表示日付
	 */
	public static void setGuidancePopDisplayedDate(Context context, long date) {
		// Read back by getGuidancePopDisplayedDate with a default of 0.
		getPreferences(context).edit().putLong("GuidancePopDisplayedDate", date).commit();
	}

	/**
	 * プリファレンスから広告サポートを取得
	 * @param context コンテキスト
	 * @return サポートの有無(0:ない 1:ある -1:未確認)
	 */
	public static int getSupportedAdvertise(Context context) {
		return getPreferences(context).getInt("SupportedAdvertise", -1);
	}

	/**
	 * プリファレンスに取得したガイダンスポップアップのバージョンを保存
	 * @param context コンテキスト
	 * @param versionCode バージョンコード
	 */
	public static void setGuidancePopUpdateWebVersion(Context context, int versionCode) {
		// Read back by getGuidancePopUpdateWebVersion with a default of 0.
		getPreferences(context).edit().putInt("GuidancePopUpdateWebVersion", versionCode).commit();
	}

	/**
	 * プリファレンスから利用規約の次回表示のバージョンを取得
	 * @param context コンテキスト
	 * @return 利用規約の次回表示のバージョン（未取得の場合は-1）
	 */
	private static int getTosDispVersionLater15(Context context) {
		// The -1 default is the marker that isTosDispVersionLater15Unset tests for.
		return getPreferences(context).getInt("TosDispVersionLater15", -1);
	}

	/**
	 * プリファレンスに5Gアイコン表示可否を保存
	 * @param context コンテキスト
	 * @param is5gFlag 表示可否
	 */
	public static void setIcon5gDispFlag(Context context, boolean is5gFlag) {
		getPreferences(context).edit().putBoolean("icon5gDispFlag", is5gFlag).commit();
	}

	public static String getBigCapacityMessage(Context context) {
		// Defaults to "", so callers get an empty message rather than null.
		return getPreferences(context).getString("KEY_UPDATE_XML_BIG_CAPACITY_MESSAGE", "");
	}

	public static void setDeProvisioningFailure(Context context, boolean is) {
		getPreferences(context).edit().putBoolean("isDeProvisioningFailure", is).commit();
	}

	public static String getUpdateXmlChargeCap(Context context) {
		// Returned as text; "15" is used when nothing was saved.
		return getPreferences(context).getString("UpdateXmlChargeCap", "15");
	}

	/**
	 * プリファレンスにゲームクーポン購入済確認フラグを保存
	 */
	public static void setCheckGameCoupon(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("CheckGameCoupon", value).commit();
	}

	public static int getUpdateXmlForceUpdateRecommendJson(Context context) {
		// Defaults to 0 when setUpdateXmlForceUpdateRecommendJson was never called.
		return getPreferences(context).getInt("UpdateXmlForceUpdateRecommendJson", 0);
	}

	public static void setLogin2(Context context, boolean isLogin2) {
		getPreferences(context).edit().putBoolean("IsLogin2", isLogin2).commit();
	}

	public static void dismissTutorial(Context context, KEY_TUTORIAL key) {
		// Stores false under the tutorial's own key, after which shouldShowTutorial returns false
		// for it without checking any older tutorial.
		getPreferences(context).edit().putBoolean(key.preferenceKey, false).commit();
	}

	public static String getUpdateXmlLastId(Context context) {
		// Null when setUpdateXmlLastId was never called.
		return getPreferences(context).getString("UpdateXmlLastId", null);
	}

	public static void setNeedUpdateTop(Context context, boolean is) {
		getPreferences(context).edit().putBoolean("KEY_IS_NEED_UPDATE_TOP", is).commit();
	}

	/**
	 * Always returns a new HashSet, empty rather than null when nothing is stored; on a parse
	 * error it keeps the elements read before the failure.
	 */
	public static Set<String> getClickCharge(Context context) {
		Set<String> set = new HashSet<String>();
		String array = getPreferences(context).getString("ClickCharge", null);
		if (array != null) {
			try {
				JSONArray jsonArray = new JSONArray(array);
				for (int i = 0; i < jsonArray.length(); i++) {
					set.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				LogUtil.error("PreferenceUtil", "getClickChargeNumbers", e);
			}
		}
		return set;
	}

	/**
	 * 0 when never set.
	 */
	public static long getUpdateXmlLimitTime(Context context) {
		return getPreferences(context).getLong("UpdateXmlLimitTime", 0);
	}

	public static void setKppSerialIds(Context context, String val) {
		getPreferences(context).edit().putString("KPPSerialIds", val).commit();
	}

	/**
	 * Returns null when nothing is stored, otherwise a map rebuilt from id and message pairs;
	 * entries with an empty key or empty message are left out. Only the id and message saved by
	 * setCouponGiftMessageList are available to rebuild each CouponMessageInfo.
	 */
	public static Map<String, GetCouponGiftMessageResponse.CouponMessageInfo> getCouponGiftMessageList(Context context) {
		Map<String, GetCouponGiftMessageResponse.CouponMessageInfo> map = null;
		String result = getPreferences(context).getString("key_coupon_gift_message_list", null);
		if (!TextUtils.isEmpty(result)) {
			map = new HashMap<String, GetCouponGiftMessageResponse.CouponMessageInfo>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				Iterator<String> hashs = jsonObject.keys();

				while (hashs.hasNext()) {
					String key = hashs.next();
					String message = TextUtils.isEmpty(key) ? null : jsonObject.getString(key);
					if (!TextUtils.isEmpty(message)) {
						GetCouponGiftMessageResponse.CouponMessageInfo couponMessageInfo = new GetCouponGiftMessageResponse.CouponMessageInfo(key, message);
						map.put(key, couponMessageInfo);
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("PreferenceUtil", e.getMessage());
			}
		}
		return map;
	}

	public static long getUpdateXmlMainRefreshTime(Context context) {
		// The stored int is treated as seconds and returned as milliseconds: a saved 30 yields
		// 30000, and an unset value yields 0.
		return (long) (getPreferences(context).getInt("UpdateXmlMainRefreshTime", 0) * 1000L);
	}

	/**
	 * プリファレンスに最後にデータチャージした情報と回線プラン名を保存
	 * @param context コンテキスト
	 * @param conditionHash チャージ情報
	 * @param linePlanName 回線プラン名
	 */
	public static void setLastChargeInfo(Context context, String conditionHash, String linePlanName) {
		// A null plan name removes its key instead of storing null, while conditionHash is always
		// written, so the two keys are saved by separate commits.
		if (linePlanName == null) {
			clearLastChargeLinePlanName(context);
		} else {
			getPreferences(context).edit().putString("LastChargeLinePlanName", linePlanName).commit();
		}

		getPreferences(context).edit().putString("LastChargeInfo", conditionHash).commit();
	}

	/**
	 * プリファレンスからクーポンプラン特典を参照したリストを取得
	 * @param context
	 */
	public static String getCouponPlanPresentVisitedList(Context context) {
		// Null when the list was never saved.
		return getPreferences(context).getString("CouponPlanPresentVisitedList", null);
	}

	/**
	 * Unset text reads as "0"; "1.5" returns 1.5 and text such as "abc" is logged and returns
	 * zero.
	 */
	public static BigDecimal getShowCapacity(Context context) {
		String storeValue = getPreferences(context).getString(
				"KEY_UPDATE_XML_SHOW_CAPACITY", "0");
		try {
			return new BigDecimal(storeValue);

		} catch (NumberFormatException e) {
			LogUtil.debug("PreferenceUtil", "store value is invalid", e);
			return BigDecimal.ZERO;

		}
	}

	public static void setLastCpsMaintenanceTime(Context context, long time) {
		// Read back by getLastCpsMaintenanceTime with a default of 0.
		getPreferences(context).edit().putLong("LastCpsMaintenanceTime", time).commit();
	}

	/**
	 * プリファレンスからクーポン特典を参照したリストを取得
	 * @param context
	 */
	public static String getCouponPresentVisitedList(Context context) {
		return getPreferences(context).getString("CouponPresentVisitedList", null);
	}

	public static String getSmallCapacityMessage(Context context) {
		// Defaults to "", like getBigCapacityMessage.
		return getPreferences(context).getString("KEY_UPDATE_XML_SMALL_CAPACITY_MESSAGE", "");
	}

	public static void setLastForceUpdateRecommendJson(Context context, int val) {
		// Written with apply; getLastForceUpdateRecommendJson defaults to 0.
		getPreferences(context).edit().putInt("LastForceUpdateRecommendJson", val).apply();
	}

	/**
	 * プリファレンスからクーポン参照済みリストを取得
	 * @param context
	 */
	public static String getCouponVisitedList(Context context) {
		return getPreferences(context).getString("CouponVisitedList", null);
	}

	public static String getUpdateUrl(Context context) {
		// Defaults to "" so callers can test emptiness instead of null.
		return getPreferences(context).getString("KEY_UPDATE_XML_UPDATE_URL", "");
	}

	/**
	 * 最後に閲覧したクーポンを書き込む。
	 * @param context
	 * @param couponId クーポンID
	 */
	public static void setLastReadCoupon(Context context, String couponId) {
		// Read back only through isLastReadCoupon.
		getPreferences(context).edit().putString("LastReadCoupon", couponId).commit();
	}

	/**
	 * プリファレンスからD2Dデバイス検知を取得
	 * @param context
	 * @return d2dSearch 監視中
	 */
	public static boolean getD2dSearch(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			// Android9以降は常にfalse
			return false;
		} else {
			// Below API level 28 the stored flag decides, with false when unset.
			return getPreferences(context).getBoolean("D2dSearch", false);
		}
	}

	/**
	 * レコメンド取得先のURLを取得する。
	 * @param context
	 * @return レコメンド取得先のURL
	 */
	public static String getUpdateXmlUrlRecommend(Context context) {
		// Falls back to a built-in default address when no recommend address has been stored.
		return getPreferences(context).getString("UpdateXmlUrlRecommend",
				"https://content.example");
	}

	/**
	 * プリファレンスに回線認証直前のユーザー情報を保存
	 * @param context コンテキスト
	 * @param lastUserInfo ユーザー情報
	 */
	public static void setLastUserInfo(Context context, String lastUserInfo) {
		// Overwrites the previous value; a null argument removes the key.
		getPreferences(context).edit().putString("LastUserInfo", lastUserInfo).commit();
	}

	/**
	 * Preferences を取得する
	 * @param context コンテキスト
	 * @return Preferences
	 */
	private static SharedPreferences getPreferences(Context context) {
		// Every accessor goes through this single file name built from the package name plus
		// "_preferences" in private mode, so all keys in this class share one file.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * An absent or empty entry returns null before VersionResponse.fromJson is reached.
	 */
	public static VersionResponse getDuplicateVersionResponse(Context context) {
		String json = getPreferences(context).getString("DuplicateVersionResponse", null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		return VersionResponse.fromJson(json);
	}

	/**
	 * プリファレンスに動画のURLと再生位置情報を保存
	 * @param context コンテキスト
	 * @param url 動画のURL
	 * @param position 再生位置
	 */
	public static void setLastVideoPositionInfo(Context context, String url, int position) {
		// A null URL stores null, which removes the key, so the position is never saved without
		// its URL.
		String value = null;
		if (url != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("url", url);
				json.put("position", position);
			} catch (JSONException e) {
				LogUtil.error("PreferenceUtil", e.getMessage());
			}
			value = json.toString();
		}
		getPreferences(context).edit().putString("LastVideoPositionInfo", value).commit();
	}

	public static boolean getProgressingTutorial(Context context) {
		// Defaults to true, matching setProgressingTutorial.
		return getPreferences(context).getBoolean("IsProgressingTutorial", true);
	}

	public static String getDuplicateVersionResponseXml(Context context) {
		// Null for both a never-saved and an empty XML, since setDuplicateVersionResponseXml
		// removes the key for empty input.
		return getPreferences(context).getString("DuplicateVersionResponseXML", null);
	}

	/**
	 * プリファレンスに回線リストをハッシュ化して保存
	 * @param context
	 * @param lines
	 */
	public static void setAllLinesHash(Context context, List<MainResponse.LineInfo> lines) {
		// Each line's tel has its dashes removed before hashing, so "12-34" and "1234" give the
		// same hash. This matches setSelectedLineHash only when that method is given the number
		// without dashes. A null or empty list leaves the previous array untouched rather than
		// clearing it.
		if (lines != null && lines.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (MainResponse.LineInfo line : lines) {
				String hash = line.tel.replaceAll("-", "");
				jsonArray.put(MD5.hash(hash));
			}
			getPreferences(context).edit().putString("AllLinesHash", jsonArray.toString()).commit();
		}
	}

	/**
	 * Same null-for-empty rule as getDuplicateVersionResponse, parsed with
	 * DuplicateResponse.fromJson.
	 */
	public static DuplicateResponse getDuplicateDataResponse(Context context) {
		String json = getPreferences(context).getString("DuplicateDataResponse", null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return DuplicateResponse.fromJson(json);
	}

	public static String getWebPagePath(Context context) {
		return getPreferences(context).getString("WebPagePath", null);
	}

	/**
	 * プリファレンスに主aa送信を行った日付を保存
	 * @param context コンテキスト
	 * @param time 日付
	 */
	public static void setMainAASendDate(Context context, long time) {
		getPreferences(context).edit().putLong("MainAASendDate", time).commit();
	}

	public static long getDuplicateVersionUpdateDate(Context context) {
		// 0 means no update date was saved.
		return getPreferences(context).getLong("DuplicateVersionUpdateDate", 0);
	}

	public static int getWebPageVersion(Context context) {
		// 0 when no web page version was saved.
		return getPreferences(context).getInt("WebPageVersion", 0);
	}

	/**
	 * Same rebuild as setMaxDataChargeSettingFlag but with an int: for the selected hash "b" and
	 * 800, [{"a":300},{"b":500}] becomes [{"a":300},{"b":800}], and a hash not yet present is
	 * appended.
	 */
	public static void setMaxDataChargePayment(Context context, int value) {
		String JSONArrayStr = getPreferences(context).getString("MaxDataChargePayment", null);
		String hash = getSelectedLineHash(context);

		JSONArray jsonArray = new JSONArray();
		try {
			if (JSONArrayStr != null) {
				JSONArray jsonArrayExistings = new JSONArray(JSONArrayStr);
				boolean hashExist = false;
				for (int i = 0; i < jsonArrayExistings.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArrayExistings.get(i);
					if (jsonObject.has(hash)) {
						JSONObject item = new JSONObject();
						item.put(hash, value);
						jsonArray.put(item);
						hashExist = true;
					} else {
						jsonArray.put(jsonObject);
					}
				}
				if (!hashExist) {
					JSONObject item = new JSONObject();
					item.put(hash, value);
					jsonArray.put(item);
				}
				getPreferences(context).edit().putString("MaxDataChargePayment", jsonArray.toString()).commit();
			} else {
				JSONObject item = new JSONObject();
				item.put(hash, value);
				jsonArray.put(item);
				getPreferences(context).edit().putString("MaxDataChargePayment", jsonArray.toString()).commit();
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
	}


	/**
	 * The key chooses which stored error map to read, name selects a list within it, and the first
	 * entry whose code equals code is returned; TextUtils.equals also matches two nulls. Null is
	 * returned when the key is empty, the name is missing or no code matches.
	 */
	public static ErrorTextFile.ErrorInfo getErrorInfo(Context context, String name, String code, String key) {
		String json = getPreferences(context).getString(key, null);
		if (TextUtils.isEmpty(json)) {
			return null;

		}
		Map<String, List<ErrorTextFile.ErrorInfo>> map = ErrorTextFile.fromJson(json);
		if (map != null) {
			List<ErrorTextFile.ErrorInfo> list = map.get(name);
			if (list != null) {
				for (ErrorTextFile.ErrorInfo errorInfo : list) {
					if (TextUtils.equals(errorInfo.code, code)) {
						return errorInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * プリファレンスに機能のONオフが存在するか
	 * @param context
	 * @return trueは存在してる、falseは存在しない
	 */
	public static boolean hasFunctionItems(Context context) {
		// Only checks that the stored text parses as a JSON object, so an empty "{}" saved from an
		// empty map counts as present.
		String jsonStr = getPreferences(context).getString("FunctionOnOff", null);
		if (TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			return true;
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", "hasFunctionItems", e);
		}
		return false;
	}

	/**
	 * Same replace-or-append rebuild as setMaxDataChargeSettingFlag, stored under the
	 * DataChargeSettingFlag key that getDataChargeSettingFlag reads.
	 */
	public static void setDataChargeSettingFlag(Context context, boolean value) {
		String JSONArrayStr = getPreferences(context).getString("DataChargeSettingFlag", null);
		String hash = getSelectedLineHash(context);

		JSONArray jsonArray = new JSONArray();
		try {
			if (JSONArrayStr != null) {
				JSONArray jsonArrayExistings = new JSONArray(JSONArrayStr);
				boolean hashExist = false;
				for (int i = 0; i < jsonArrayExistings.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArrayExistings.get(i);
					if (jsonObject.has(hash)) {
						JSONObject item = new JSONObject();
						item.put(hash, value);
						jsonArray.put(item);
						hashExist = true;
					} else {
						jsonArray.put(jsonObject);
					}
				}
				if (!hashExist) {
					JSONObject item = new JSONObject();
					item.put(hash, value);
					jsonArray.put(item);
				}
				getPreferences(context).edit().putString("DataChargeSettingFlag", jsonArray.toString()).commit();
			} else {
				JSONObject item = new JSONObject();
				item.put(hash, value);
				jsonArray.put(item);
				getPreferences(context).edit().putString("DataChargeSettingFlag", jsonArray.toString()).commit();
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
	}

	/**
	 * 保存したゲームクーポン情報を取得
	 */
	public static ExecuteGameCouponResponse getExecuteGameCouponResponse(Context context) {
		// Reverses setExecuteGameCouponResponse: Base64 decoding, KslUtil.decodeBytes, then the
		// same JSON names mapped back onto fields.
		String encryptJsonStr = getPreferences(context).getString("ExecuteGameCouponResponse", null);
		if (encryptJsonStr != null) {
			try {
				byte[] decrypt = Base64.decode(encryptJsonStr, Base64.DEFAULT);
				String jsonStr = KslUtil.decodeBytes(context, decrypt);
				ExecuteGameCouponResponse executeGameCouponResponse = new ExecuteGameCouponResponse();
				JSONObject json = new JSONObject(jsonStr);

				// getString and getLong throw when a name is missing, so a record lacking any one
				// field yields null instead of a partly filled response.
				executeGameCouponResponse.code = json.getString("selectedLineNum");
				executeGameCouponResponse.timestamp = json.getLong("receiveDate");
				executeGameCouponResponse.couponId = json.getString("couponId");
				executeGameCouponResponse.couponName = json.getString("couponName");
				executeGameCouponResponse.capacity = json.getString("capacity");
				executeGameCouponResponse.period = json.getString("period");
				executeGameCouponResponse.price = json.getString("price");
				executeGameCouponResponse.useType = json.getString("useType");
				executeGameCouponResponse.formattedStartDate = json.getString("startDate");
				executeGameCouponResponse.startDate = json.getString("startDateTime");
				executeGameCouponResponse.formattedEndDate = json.getString("endDate");
				executeGameCouponResponse.endDate = json.getString("endDateTime");

				return executeGameCouponResponse;
			} catch (JSONException je) {
				LogUtil.error("PreferenceUtil", "getExecuteGameCouponResponse JsonException:", je);
			} catch (KSLException ke) {
				LogUtil.error("PreferenceUtil", "getExecuteGameCouponResponse KSLExeption:", ke);
			}
		}
		return null;
	}

	public static boolean isVersionResponseSet(Context context) {
		// True only when a stored version response exists and its plan code field is non-empty.
		VersionResponse response = getDuplicateVersionResponse(context);
		return response != null && !TextUtils.isEmpty(response.povoPlanCode);
	}

	/**
	 * Entries with a null value are skipped; a null or empty map stores null and so removes the
	 * key, which makes getMessageDataList return null.
	 */
	public static void setMessageDataList(Context context, Map<String, String> list) {
		String json = null;
		if (list != null && !list.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			for (String disp : list.keySet()) {
				String value = list.get(disp);
				if (value != null) {
					try {
						jsonObject.put(disp, value);
					} catch (JSONException e) {
						LogUtil.debug("PreferenceUtil", e.getMessage());
					}
				}
			}
			json = jsonObject.toString();
		}

		getPreferences(context).edit().putString("MessageDataList", json).commit();
	}

	private static int getExternalSendingDispVersion(Context context) {
		// The -1 default is the marker that isExternalSendingDispUnset tests for.
		return getPreferences(context).getInt("ExternalSendingDispVersion", -1);
	}

	/**
	 * プリファレンスに購入済クーポンを確認済みか状態を取得
	 * @param context コンテキスト
	 * @return 確認した場合はtrue，しない場合はfalse
	 */
	public static boolean getCheckUsedCoupon(Context context) {
		// Defaults to true, so coupons count as checked until setCheckUsedCoupon stores false.
		return getPreferences(context).getBoolean("CheckUsedCoupon", true);
	}

	public static void setNotification(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("Notification", value).commit();
	}

	/**
	 * Reads the per-line array written by setMaxDataChargeSettingFlag; false when the selected
	 * hash has no entry or parsing fails.
	 */
	public static boolean getMaxDataChargeSettingFlag(Context context) {
		String JSONArrayStr = getPreferences(context).getString("MaxDataChargeSettingFlag", null);
		if (JSONArrayStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(JSONArrayStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					if (jsonObject.has(getSelectedLineHash(context))) {
						return jsonObject.optBoolean(getSelectedLineHash(context));
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("PreferenceUtil", e.getMessage());
			}
		}
		return false;
	}

	public static boolean getCompleteDcopJoin(Context context) {
		return getPreferences(context).getBoolean("completeDcopJoin", false);
	}

	/**
	 * Entries are written in the map's iteration order, which a LinkedHashMap keeps, so
	 * getNotificationDataList returns them in the same order. A null or empty map removes the key;
	 * the write uses apply.
	 */
	public static void setNotificationDataList(Context context, LinkedHashMap<String, String> list) {
		String json = null;
		if (list != null && !list.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, String> item : list.entrySet()) {
				try {
					jsonObject.put(item.getKey(), item.getValue());
				} catch (JSONException e) {
					LogUtil.debug("PreferenceUtil", e.getMessage());
				}
			}
			json = jsonObject.toString();
		}
		getPreferences(context).edit().putString("NotificationDataList", json).apply();
	}

	public static Set<String> getFoldableNames(Context context) {
		// Returns null when unset; SharedPreferences does not allow the returned set to be
		// modified in place.
		return getPreferences(context).getStringSet("FoldableNames", null);
	}

	public static boolean getDeProvisioningFailure(Context context) {
		return getPreferences(context).getBoolean("isDeProvisioningFailure", false);
	}

	public static void setOldDownloadCoupon(Context context, boolean isDownLoad) {
		getPreferences(context).edit().putBoolean("IsOldDownloadCoupon", isDownLoad).commit();
	}

	public static long getGuidancePopDisplayedDate(Context context) {
		// 0 means the guidance pop-up was never recorded as shown.
		return getPreferences(context).getLong("GuidancePopDisplayedDate", 0);
	}

	/**
	 * 新チュートリアルの表示可否の判断。
	 * これまでのチュートリアルの表示可否も加味する。
	 * @param context
	 * @param newTutorial 新チュートリアルのキー
	 * @return trueは表示する
	 */
	public static boolean shouldShowTutorial(Context context, KEY_TUTORIAL newTutorial) {
		// 新チュートリアルの表示フラグがOFFの場合は常にfalse。
		boolean newTutorialResult = getPreferences(context).getBoolean(newTutorial.preferenceKey, true);
		if (newTutorialResult) {
			// こちらの画面は新旧に対応した画面なので、追加で
			// 旧チュートリアルの表示判定をする
			KEY_TUTORIAL_NATIVE oldTutorial = KEY_TUTORIAL_NATIVE.findBySreenId(newTutorial.screenId);
			if (oldTutorial != null) {
				// 旧チュートリアルが表示済みの場合は新チュートリアルの表示フラグも強制OFFする
				newTutorialResult  = getPreferences(context).getBoolean(oldTutorial.preferenceKey, true);
				if (!newTutorialResult) {
					// Saving false here means later calls stop at the new tutorial's own flag
					// without consulting the old one again.
					getPreferences(context).edit().putBoolean(newTutorial.preferenceKey, false).apply();
				}
			}
		}
		return newTutorialResult;
	}

	public static void setOpoAppPermissionLastPermission(Context context, boolean permission) {
		// Written under the key that clearOpoAppPermission removes and whose presence makes the
		// getter non-null.
		getPreferences(context).edit().putBoolean("OpoAppPermissionLastPermission", permission).commit();
	}

	public static int getGuidancePopUpdateWebVersion(Context context) {
		// 0 when no version was saved.
		return getPreferences(context).getInt("GuidancePopUpdateWebVersion", 0);
	}

	public static boolean getCheckGameCoupon(Context context) {
		// Defaults to true, like getCheckUsedCoupon.
		return getPreferences(context).getBoolean("CheckGameCoupon", true);
	}

	public static void setOpoAppPermissionLastResult(Context context, boolean permission) {
		// Read back by getOpoAppPermissionLastResult with a default of false.
		getPreferences(context).edit().putBoolean("OpoAppPermissionLastResult", permission).commit();
	}

	public static boolean getIcon5gDispFlag(Context context) {
		return getPreferences(context).getBoolean("icon5gDispFlag", false);
	}

	public static boolean getLogin2(Context context) {
		return getPreferences(context).getBoolean("IsLogin2", false);
	}

	/**
	 * Serialized with Gson and stored with apply; a null response stores null, which removes the
	 * key so getPlanNotificationResponse returns null.
	 */
	public static void setPlanNotificationResponse(Context context, PlanNotificationResponse response) {
		String jsonStr = null;
		if (response != null) {
			Gson gson = new Gson();
			jsonStr = gson.toJson(response);
		}
		getPreferences(context).edit().putString("PlanNotificationResponse", jsonStr).apply();
	}

	public static boolean getOldDownloadCoupon(Context context) {
		return getPreferences(context).getBoolean("IsOldDownloadCoupon", false);
	}

	/**
	 * Compares year and day of year in the default time zone and locale of Calendar. A send saved
	 * at 23:59 one day and a check at 00:01 the next day gives true; an unset date reads as 0, the
	 * epoch, so it differs from today's date.
	 */
	public static boolean isDifferentDayFromMainAASend(Context context) {
		long mainAASendDateMilli = getPreferences(context).getLong("MainAASendDate", 0);
		Calendar mainAASendCalendar = Calendar.getInstance();
		Calendar todayCalendar = Calendar.getInstance();
		mainAASendCalendar.setTimeInMillis(mainAASendDateMilli);

		return todayCalendar.get(Calendar.YEAR) != mainAASendCalendar.get(Calendar.YEAR)
				|| todayCalendar.get(Calendar.DAY_OF_YEAR) != mainAASendCalendar.get(Calendar.DAY_OF_YEAR);
	}

	public static void setPostNotificationSettingDialogDispFlag(Context context, boolean val){
		getPreferences(context).edit().putBoolean("postNotificationSettingDialogDispFlag", val).apply();
	}

	/**
	 * 最後に参照したクーポンIDと一致するかを判定する。
	 * @param context
	 * @param couponId クーポンID
	 * @return 一致する場合はtrue
	 */
	public static boolean isLastReadCoupon(Context context, String couponId) {
		// The default is "", so a null couponId never matches, while an empty couponId matches
		// when nothing has been saved.
		String readCoupon = getPreferences(context).getString("LastReadCoupon", "");
		if (readCoupon.equals(couponId)) {
			return true;
		}
		return false;
	}

	public static boolean getNeedUpdateTop(Context context) {
		return getPreferences(context).getBoolean("KEY_IS_NEED_UPDATE_TOP", false);
	}

	public static void setPreviousCapacity(Context context, BigDecimal data) {
		// Saved as BigDecimal text, read back through getPreviousCapacity.
		getPreferences(context).edit().putString("PreviousCapacity", data.toString()).commit();
	}

	public static String getKppSerialIds(Context context) {
		// Null when setKppSerialIds was never called.
		return getPreferences(context).getString("KPPSerialIds", null);
	}

	/**
	 * プリファレンスに機能のONオフを確認
	 * @param context
	 * @param keys
	 * @return trueはON
	 */
	private static boolean isFunctionOn(Context context, List<String> keys) {
		// Defaults to on: no stored data, no keys or a JSON parse error all return true. Keys are
		// checked in order, and the first key that is missing, empty, unparsable or on at the
		// current time returns true. Only when every listed key holds an item that reports off
		// does it return false; for example with keys ["dataTopping"] and that item off, the
		// result is false.
		String jsonStr = getPreferences(context).getString("FunctionOnOff", null);
		if (TextUtils.isEmpty(jsonStr) || keys == null || keys.isEmpty()) {
			return true;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			for (String key : keys) {
				// getString throws for a key that was never saved, which the catch below turns
				// into true.
				String functionItemStr = json.getString(key);
				if (TextUtils.isEmpty(functionItemStr)) {
					return true;
				} else {
					VersionResponse.FunctionItem functionItem = VersionResponse.FunctionItem.fromJson(functionItemStr);
					if (functionItem == null || functionItem.isOn(System.currentTimeMillis())) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", "isOn", e);
			return true;
		}
		return false;
	}

	public static void setPreviousLineAndCapacity(Context context, String line, BigDecimal capacity) {
		// The line and capacity are saved by two separate commits, so a reader between them can
		// see the new line with the old capacity.
		setPreviousLine(context, line);
		setPreviousCapacity(context, capacity);

	}

	public static String getLastChargeInfo(Context context) {
		// Null when setLastChargeInfo stored no condition hash.
		return getPreferences(context).getString("LastChargeInfo", null);
	}

	/**
	 * プリファレンスから各機能ごとのON/OFF状態を取得
	 * @param context
	 * @return trueはON
	 */
	public static boolean isDataToppingOn(Context context) {
		// Checks the single "dataTopping" entry through isFunctionOn, so it also returns true when
		// no function data was ever saved.
		List<String> keys = new ArrayList<String>();
		keys.add("dataTopping");
		return isFunctionOn(context, keys);
	}

	/**
	 * Nothing is written when context, line or capacity is missing.
	 */
	public static void setPreviousRemainCapacity(Context context, String line, BigDecimal capacity) {
		if (context != null && !TextUtils.isEmpty(line) && capacity != null) {
			String previousRemainCapacityJsonStr = getPreferences(context).getString("PreviousRemainCapacity", null);
			JSONObject previousRemainCapacityJson;
			Iterator<String> previousIterator = null;
			Map<String, String> capacitys = new HashMap<String, String>();

			try {
				if (TextUtils.isEmpty(previousRemainCapacityJsonStr)) {
					previousRemainCapacityJson = new JSONObject();
				} else {
					previousRemainCapacityJson = new JSONObject(previousRemainCapacityJsonStr);
					previousIterator = previousRemainCapacityJson.keys();
				}
			} catch (JSONException e) {
				previousRemainCapacityJson = new JSONObject();
				LogUtil.debug("PreferenceUtil", "setPreviousRemainCapacity", e);
			}

			// The new line's value goes in first and the loop skips that line, so the old value
			// cannot overwrite it. For example {"A":"1.0","B":"2.0"} with line "B" and 3.5 becomes
			// {"A":"1.0","B":"3.5"}, with key order set by the HashMap.
			capacitys.put(line, capacity.toString());
			if (previousIterator != null) {
				while (previousIterator.hasNext()) {
					String tmp = previousIterator.next();
					if (!TextUtils.equals(tmp, line)) {
						try {
							String value = previousRemainCapacityJson.getString(tmp);
							capacitys.put(tmp, value);
						} catch (JSONException e) {
							LogUtil.debug("PreferenceUtil", "setPreviousRemainCapacity", e);
						}
					}
				}
			}
			JSONObject json = new JSONObject(capacitys);
			String string = json.toString();
			getPreferences(context).edit().putString("PreviousRemainCapacity", string).commit();
		}
	}

	public static String getLastChargeLinePlanName(Context context) {
		// Null after clearLastChargeLinePlanName or a null plan name in setLastChargeInfo.
		return getPreferences(context).getString("LastChargeLinePlanName", null);
	}

	/**
	 * プリファレンスから外部送客情報連携バージョンが未取得かどうかを取得
	 * @param context コンテキスト
	 * @return true（バージョン未取得） または false（バージョンあり）
	 */
	public static boolean isExternalSendingDispUnset(Context context) {
		// True only while the key is unset, since resetExternalSendingDispVersion stores 0, which
		// is not negative.
		return getExternalSendingDispVersion(context) < 0;
	}

	/**
	 * プリファレンスに選択されてる回線を保存
	 * @param context
	 * @param displayNumber 選択回線番号
	 */
	public static void setPreviousLine(Context context, String displayNumber) {
		// Stores the display number as given, unhashed, unlike setSelectedLineHash.
		getPreferences(context).edit().putString("PreviousLine", displayNumber).commit();
	}

	public static long getLastCpsMaintenanceTime(Context context) {
		// 0 when no maintenance time was saved.
		return getPreferences(context).getLong("LastCpsMaintenanceTime", 0);
	}

	/**
	 * プリファレンスから利用規約の次回表示のバージョンが未取得かどうかを取得
	 * @param context コンテキスト
	 * @return true（利用規約の次回表示バージョン未取得） または false（利用規約の次回表示バージョンあり）
	 */
	public static boolean isTosDispVersionLater15Unset(Context context) {
		// True only while the key is unset; resetTosDispVersionLater15 stores 0, which makes this
		// false.
		return getTosDispVersionLater15(context) < 0;
	}

	public static void setPrivacyPolicy(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("PrivacyPolicy", value).commit();
	}

	public static int getLastForceUpdateRecommendJson(Context context) {
		// 0 when never saved, matching the default of getUpdateXmlForceUpdateRecommendJson.
		return getPreferences(context).getInt("LastForceUpdateRecommendJson", 0);
	}

	/**
	 * プリファレンスのVersionResponseのフラグが"1"に設定されているかを確認
	 * @param context コンテキスト
	 * @return true=設定あり    false=設定なし
	 */
	public static boolean isVersionFlagSet(Context context) {
		VersionResponse response = getDuplicateVersionResponse(context);
		if (response != null && !TextUtils.isEmpty(response.ticketOptionLink)) {
			// Only the exact text "1" counts; any other non-empty value, such as "0", gives false.
			return TextUtils.equals(response.ticketOptionLink, "1");
		} else {
			return false;
		}
	}

	public static void setReadDownloadCoupon(Context context, boolean isRead) {
		getPreferences(context).edit().putBoolean("IsReadDownloadCoupon", isRead).commit();
	}

	public static String getTermsAgreementInfo(Context context) {
		// Stored as opaque JSON text; null when never saved.
		return getPreferences(context).getString("TermsAgreementInfo", null);
	}

	public static void setTermsAgreementInfo(Context context, String json) {
		getPreferences(context).edit().putString("TermsAgreementInfo", json).commit();
	}

	public static void setReviewTtl(Context context, int ttl) {
		// Saved as given; this class offers no getter for it.
		getPreferences(context).edit().putInt("ReviewTtl", ttl).commit();
	}

	/**
	 * The review response's delay: the days that "ask me later" puts off the review prompt.
	 */
	public static void setReviewDelay(Context context, int delay) {
		getPreferences(context).edit().putInt("ReviewDelay", delay).commit();
	}

	public static int getAskMeLaterDays(Context context) {
		// Reads the ReviewDelay key written by setReviewDelay despite the different name; 0 when
		// unset.
		return getPreferences(context).getInt("ReviewDelay", 0);
	}

	/**
	 * The review prompt was answered, so none waits to be shown again in this version of the app.
	 */
	public static void clearReviewWaiting(Context context) {
		// Writes the same fixed marker string that canShowReview compares against, so
		// canShowReview returns false from then on.
		getPreferences(context).edit().putString("ReviewShownVersion", "1069.10.01").commit();
	}

	public static boolean canShowReview(Context context) {
		// True when nothing is stored or the stored value is anything other than the marker
		// written by clearReviewWaiting.
		return !TextUtils.equals(getPreferences(context).getString("ReviewShownVersion", null), "1069.10.01");
	}

	/**
	 * Returns null when nothing is stored. A null or empty list removes the key.
	 */
	public static List<ReviewInfoResponse.Review> getReviewList(Context context) {
		// Each array element is read with getString and handed to the Review constructor as text;
		// on a parse error the reviews read so far are returned.
		String result = getPreferences(context).getString("ReviewList", null);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		List<ReviewInfoResponse.Review> list = new ArrayList<ReviewInfoResponse.Review>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new ReviewInfoResponse.Review(jsonArray.getString(i)));
			}
		} catch (JSONException e) {
			LogUtil.debug("PreferenceUtil", e.getMessage());
		}
		return list;
	}

	public static void setReviewList(Context context, List<ReviewInfoResponse.Review> list) {
		String json = null;
		if (list != null && !list.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			try {
				for (ReviewInfoResponse.Review review : list) {
					jsonArray.put(review.toJson());
				}
				// If any review fails to serialize, json stays null and the key is removed rather
				// than saving a partial list.
				json = jsonArray.toString();
			} catch (JSONException e) {
				LogUtil.debug("PreferenceUtil", e.getMessage());
			}
		}
		getPreferences(context).edit().putString("ReviewList", json).commit();
	}

	/**
	 * Each constant pairs the boolean preference key of a tutorial's shown flag with a screen id;
	 * the screen id is how shouldShowTutorial finds an older counterpart in KEY_TUTORIAL_NATIVE,
	 * which exists for MAIN and DATA_CHARGE_CARD.
	 */
	public enum KEY_TUTORIAL {
		MAIN("TutorialMain5G", "top"),
		INCREASE("TutorialIncrease", "increase"),
		PRESENT("TutorialPresent", "present"),
		CHECK("TutorialCheck", "check"),
		DATA_CHARGE_CARD("TutorialDataChargeCard5G", "data_charge_card"),
		DATA_CAPACITY("TutorialDataCapacity", "data_capacity");

		/**
		 * A missing key reads as true in shouldShowTutorial, meaning the tutorial should still be
		 * shown; dismissTutorial writes false here.
		 */
		public final String preferenceKey;
		public final String screenId;

		KEY_TUTORIAL(String preferenceKey, String screenId) {
			this.preferenceKey = preferenceKey;
			this.screenId = screenId;
		}
	}

	/**
	 * 旧チュートリアルの表示済みフラグのプリファレンスのキー値
	 */
	enum KEY_TUTORIAL_NATIVE {
		/**
		 * Screen ids here must equal the ones in KEY_TUTORIAL for the old flags to be consulted.
		 */
		MAIN("TutorialMain2", "top"),
		DATA_CHARGE_CARD("TutorialDataChargeCard", "data_charge_card");

		public final String preferenceKey;
		public final String screenId;

		KEY_TUTORIAL_NATIVE(String preferenceKey, String screenId) {
			this.preferenceKey = preferenceKey;
			this.screenId = screenId;
		}

		/**
		 * Linear search returning the first constant whose screen id equals the argument, or null
		 * when none matches, including for a null argument.
		 */
		static KEY_TUTORIAL_NATIVE findBySreenId(String screenId) {
			for (KEY_TUTORIAL_NATIVE value : values()) {
				if (value.screenId.equals(screenId)) {
					return value;
				}
			}
			return null;
		}
	}
}
