/*
 * Request that sends the given phone as the PHONE parameter to the gift-target endpoint and parses
 * the reply into a GiftTargetResponse.
 */
package com.lanretix.dezilla.http.cps;

import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**ギフト対象の電話番号リストを取得するAPI。*/
public class GiftTargetRequest extends CpsRequest {
	private String phone;

	public GiftTargetRequest(String phone) {
		// The phone is stored exactly as given, without stripping non-digits.
		this.phone = phone;
	}

	@Override
	public Map getParams() {
		Map dataParams = super.getParams();

		dataParams.put("PHONE", phone);
		return dataParams;
	}

	@Override
	public Connection.Method getMethod() {
		return super.getMethod();
	}

	@Override
	public CpsResponse parseResponse(Document document) {
		return new GiftTargetResponse().parseDocument(document);
	}

	@Override
	public String getUrl() {
		return "https://cps.example//appapi/gift/getGiftTarget";
	}
}
