/*
 * Turns a CPS gift-history XML reply into two lists of GiftHistory records, one for gifts sent and
 * one for gifts received. parseDocument first lets the base class read the result code. Only on
 * success does it walk the giftHistory elements under each list element, building one record per
 * element tagged GIFT_SEND or GIFT_RECEIVE. Records that the constructor rejects are logged and
 * skipped, so the lists hold only accepted entries in document order. A failure code other than -1
 * hands the document to CpsErrorResponse and returns that object instead.
 */
package com.lanretix.dezilla.http.cps;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lanretix.dezilla.activity.DataDiaryFragment.DataDiaryInfo;
import com.lanretix.dezilla.activity.DataDiaryFragment.DataDiaryInfo.TYPE;
import com.lanretix.dezilla.common.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GiftHistoryResponse extends CpsResponse {
	private static final String TAG = "GiftHistoryResponse";

	/**このリクエストで送信されたギフトのリスト。*/
	public List<GiftHistory> sentGifts = new ArrayList<>();

	/**このリクエストで受信されたギフトのリスト。*/
	public List<GiftHistory> receivedGifts = new ArrayList<>();

	/**
	 * Inner (non-static) class, so each record is tied to the response that built it; here only
	 * parseDocument creates them.
	 */
	public class GiftHistory extends DataDiaryInfo {
		public String dateTimeText;

		public String capacity;
		public String toPhone;
		public String fromPhone;
		public boolean thanksFlag;

		public GiftHistory(TYPE type, Element element) {
			Elements elements = element.select("dateTime");

			this.type = type;

			if (!elements.isEmpty()) {
				// The pattern expects 14 digits: year, month, day, hour as kk (1 to 24, so
				// midnight can appear as 24), minute and second.
				@SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");

				try {
					// The raw text is stored before parsing, so on a ParseException dateTimeText
					// keeps the value while date is left unassigned.
					dateTimeText = elements.get(0).text();
					date = dateFormat.parse(elements.get(0).text());
				} catch (ParseException e) {
					LogUtil.exception("GiftHistoryResponse", e);
				}
			}

			elements = element.select("capacity");

			if (!elements.isEmpty()) {
				capacity = elements.get(0).text();
			}

			elements = element.select("toPhone");

			if (!elements.isEmpty()) {
				toPhone = elements.get(0).text();
			} else if (this.type == TYPE.GIFT_SEND) {
				throw new IllegalArgumentException();
			}

			elements = element.select("fromPhone");

			if (!elements.isEmpty()) {
				fromPhone = elements.get(0).text();
			} else if (this.type == TYPE.GIFT_RECEIVE) {
				throw new IllegalArgumentException();
			}

			elements = element.select("thanksFlag");

			if (!elements.isEmpty()) {
				String text = elements.get(0).text();

				// Only the exact text "1" sets the flag; any other text clears it, and a missing
				// element leaves it false.
				if (TextUtils.equals(text, "1")) {
					this.thanksFlag = true;
				} else {
					this.thanksFlag = false;
				}
			}
		}
	}

	public GiftHistoryResponse() {
		super();
	}

	@Override
	public CpsResponse parseDocument(Document doc) {
		LogUtil.debug(TAG, "createGiftHistoryResponse=" + doc);

		// The result code is copied from the object the base parse returns, and isSuccess below
		// judges it.
		resultCode = super.parseDocument(doc).resultCode;

		if (isSuccess()) {
			Elements cpsElement = doc.select("cps");

			Elements sendElements = cpsElement.select("giftHistorySendList");
			final Elements senddteailElements = sendElements.select("giftHistory");

			// The guard skips the loop when no list element exists. Each giftHistory under a
			// matched list is built in its own try block, so one rejected entry does not stop the
			// rest.
			if (!sendElements.isEmpty()) {
				for (int i = 0; i < senddteailElements.size(); i++) {
					try {
						final GiftHistory sendGift = new GiftHistory(TYPE.GIFT_SEND, senddteailElements.get(i));
						sentGifts.add(sendGift);
					} catch (IllegalArgumentException e) {
						LogUtil.error(TAG, e.getMessage());
					}
				}
			}

			final Elements receiveElements = cpsElement.select("giftHistoryRecieveList");
			final Elements receivedetailElements = receiveElements.select("giftHistory");

			if (!receiveElements.isEmpty()) {
				for (int i = 0; i < receivedetailElements.size(); i++) {
					try {
						final GiftHistory receiveGift = new GiftHistory(TYPE.GIFT_RECEIVE, receivedetailElements.get(i));
						receivedGifts.add(receiveGift);
					} catch (IllegalArgumentException e) {
						LogUtil.error(TAG, e.getMessage());
					}
				}
			}
		} else if (resultCode == -1) {
			// XML不正
		} else {
			// Any other failure code returns a CpsErrorResponse parsed from the same document, so
			// callers may receive a different type than this one.
			return new CpsErrorResponse().parseDocument(doc);
		}

		return this;
	}
}
