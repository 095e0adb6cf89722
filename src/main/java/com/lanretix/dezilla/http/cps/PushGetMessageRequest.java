/*
 * Request for one push message. It sends the digits-only phone, the push ID, the type and the
 * notice ID as parameters, plus OS fixed to "A", to the push getMessage v2 endpoint. The reply is
 * parsed into a PushGetMessageResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.nodes.Document;

/**Pushメッセージを取得するリクエスト。*/
public class PushGetMessageRequest extends CpsRequest {

	/**自分の携帯電話番号（数字のみ）*/
	private final String phone;
	/**Push-ID*/
	private final String pushId;
	/**Push通知の種別*/
	private final String type;
	/**お知らせID*/
	private final String infoId;

	/**
	 * Pushメッセージを取得するリクエスト。
	 * @param phone 自分の携帯電話番号（数字以外の文字は除去されます）
	 * @param pushId Push-ID
	 * @param type Push通知の種別
	 * @param infoId お知らせID
	 */
	public PushGetMessageRequest(String phone, String pushId, String type, String infoId) {
		// Every non-digit is removed, so "(03) 12-34" becomes "031234"; a null phone throws
		// NullPointerException here.
		this.phone = phone.replaceAll("[^0-9]", "");
		this.pushId = pushId;
		this.type = type;
		this.infoId = infoId;
	}

	@Override
	public Map getParams() {
		Map dataParams = super.getParams();

		dataParams.put("PHONE", phone);
		dataParams.put("PUSHID", pushId);
		dataParams.put("TYPE", type);
		dataParams.put("INFOID", infoId);
		dataParams.put("OS", "A");

		return dataParams;
	}

	@Override
	public CpsResponse parseResponse(Document document) {
		return new PushGetMessageResponse().parseDocument(document);
	}

	@Override
	public String getUrl() {
		return "https://cps.example/appapi/push/getMessage/v2";
	}
}
