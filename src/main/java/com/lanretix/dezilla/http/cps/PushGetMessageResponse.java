/*
 * Parses a push-message reply into a required type and Message plus the optional GiftInfo,
 * ThanksInfo, OnedariInfo, SorryInfo, CouponInfo and CouponGiftInfo sections. After the base class
 * reports success, a missing type or message element sets resultCode to -1 and returns at once,
 * leaving every section null. Each optional section is built independently; one that throws
 * IllegalArgumentException is logged and left null. Decoded text fields pass through URLDecoder
 * with UTF-8, and flags become true only for the exact text "0". The coupon classes are
 * Parcelable, each with its own field order.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**Pushメッセージを取得するレスポンス。*/
public class PushGetMessageResponse extends CpsResponse {
	private static final String TAG = "PushGetMessageResponse";

	/**お知らせ種類*/
	public String type;

	/**お知らせするメッセージ。*/
	public Message message;
	/**ギフト情報。*/
	public GiftInfo giftInfo;
	/**お礼情報。*/
	public ThanksInfo thanksInfo;
	/**おねだり情報。*/
	public OnedariInfo onedariInfo;
	/**お詫び情報。*/
	public SorryInfo sorryInfo;
	/**クーポン情報。*/
	public CouponInfo couponInfo;
	/**クーポンギフト情報。*/
	public CouponGiftInfo couponGiftInfo;

	public static class Message {
		/**お知らせ種別の表示名（URLデコード済み）。*/
		public String subject;
		/**Pushメッセージ本文（URLデコード済み）。*/
		public String content;
		/**遷移先画面（URLデコード済み）。*/
		public String screenUrl;
		/**遷移表示ボタン文字列（URLデコード済み）。*/
		public String buttonTitle;
		/**cloudDisplayFlagが「0」の場合true*/
		public boolean cloudDisplayFlag;
		/**HTML遷移URL文字列（URLデコード済み）。*/
		public String jumpUrl;
		/**soundFlagが「0」の場合true*/
		public boolean soundFlag;
		/**vibeFlagが「0」の場合true*/
		public boolean vibeFlag;

		public Message() {
		}

		/**
		 * Each decode has its own try block, so a value that fails to decode leaves only that
		 * field null. URLDecoder turns both "+" and "%20" into spaces.
		 */
		private Message(Elements element) {
			String value = selectText(element, "subject");
			try {
				this.subject = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "content");
			try {
				this.content = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "screenUrl");
			try {
				this.screenUrl = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "buttonTitle");
			try {
				this.buttonTitle = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "cloudDisplayFlag");
			this.cloudDisplayFlag = TextUtils.equals(value, "0");
			value = selectText(element, "jumpUrl");
			try {
				this.jumpUrl = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "soundFlag");
			this.soundFlag = TextUtils.equals(value, "0");
			value = selectText(element, "vibeFlag");
			this.vibeFlag = TextUtils.equals(value, "0");
		}
	}

	/**
	 * Shared base for GiftInfo, ThanksInfo, OnedariInfo and SorryInfo. Its constructor throws
	 * IllegalArgumentException when either phone is empty, and parseDocument catches this to leave
	 * that section null. linePlan and linePlanName are optional and stored without checks.
	 */
	public static abstract class Info {
		/**送信元の電話番号（必須）。*/
		public String fromPhone;
		/**送信先の電話番号（必須）。*/
		public String toPhone;

		/**回線のプラン。*/
		public String linePlan;
		/**回線のプランの名称。*/
		public String linePlanName;

		protected Info() {
		}

		protected Info(Elements element) {
			fromPhone = selectText(element, "fromPhone");
			// fromPhone is checked before toPhone, so when both are missing the message names
			// fromPhone.
			if (TextUtils.isEmpty(fromPhone)) {
				throw new IllegalArgumentException("fromPhone is empty.");
			}
			toPhone = selectText(element, "toPhone");
			if (TextUtils.isEmpty(toPhone)) {
				throw new IllegalArgumentException("toPhone is empty.");
			}
			linePlan = selectText(element, "linePlan");
			linePlanName = selectText(element, "linePlanName");
		}
	}

	public static class GiftInfo extends Info {
		/**ギフトサイズ。*/
		public String giftSize;
		/**thanksFlagが「0」の場合true*/
		public boolean thanksFlag;

		public GiftInfo() {
		}

		/**
		 * Unlike GiftHistoryResponse, where thanksFlag is true on "1", here it is true on "0";
		 * giftSize is stored without validation.
		 */
		private GiftInfo(Elements element) {
			super(element);
			giftSize = selectText(element, "giftSize");
			String value = selectText(element, "thanksFlag");
			this.thanksFlag = TextUtils.equals(value, "0");
		}
	}

	public static class ThanksInfo extends Info {
		/**ギフトサイズ。*/
		public String giftSize;

		public ThanksInfo() {
		}

		private ThanksInfo(Elements element) {
			super(element);
			giftSize = selectText(element, "giftSize");
		}
	}


	public static class OnedariInfo extends Info {
		/**メッセージ本文（URLデコード済み）。*/
		public String message;
		/**sorryFlagが「0」の場合true*/
		public boolean sorryFlag;
		/**Switches OnedariReceiveDialogFragment to the muji image; neither the XML nor KPPDao carries it, so it stays null.*/
		public String dejira;

		public OnedariInfo() {
		}

		/**
		 * message is decoded in its own try block, so a decode failure leaves it null but keeps
		 * the section.
		 */
		private OnedariInfo(Elements element) {
			super(element);
			String value = selectText(element, "message");
			try {
				this.message = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
			value = selectText(element, "sorryFlag");
			this.sorryFlag = TextUtils.equals(value, "0");
		}
	}

	public static class SorryInfo extends Info {
		/**sorryFlagが「0」の場合true*/
		public boolean sorryFlag;

		public SorryInfo() {
		}

		private SorryInfo(Elements element) {
			super(element);
			String value = selectText(element, "sorryFlag");
			this.sorryFlag = TextUtils.equals(value, "0");
		}
	}

	/**
	 * Does not extend Info, so coupon sections need no phones; the only rejection is a price that
	 * Integer.parseInt cannot read.
	 */
	public static class CouponInfo implements Parcelable {
		/**クーポンID*/
		public String couponId;
		/**クーポン名*/
		public String couponName;
		/**容量*/
		public String capacity;
		/**価格*/
		public String price;
		/**有効期間*/
		public String period;
		/**終了日*/
		public String endDate;
		/**使用フラグ*/
		public String usedFlag = "1";
		/**メッセージ（URLデコード済み）*/
		public String message;

		/**
		 * Copies six fields, mapping endDate to endDateTime; usedFlag and message are not carried
		 * into the Coupon.
		 */
		public GetCouponListResponse.Coupon toCoupon() {
			GetCouponListResponse.Coupon coupon = new GetCouponListResponse.Coupon();
			coupon.couponId = couponId;
			coupon.couponName = couponName;
			coupon.capacity = capacity;
			coupon.price = price;
			coupon.period = period;
			coupon.endDateTime = endDate;
			return coupon;
		}

		public CouponInfo() {
		}

		private CouponInfo(Elements element) {
			this.couponId = selectText(element, "couponId");
			this.couponName = selectText(element, "couponName");
			this.capacity = selectText(element, "capacity");
			this.price = selectText(element, "price");
			try {
				// The parsed value is discarded, so this only validates. NumberFormatException
				// extends IllegalArgumentException, so text such as "12.5", or a price beyond int
				// range, is rethrown with a message naming the value, and parseDocument drops the
				// whole section.
				Integer.parseInt(price);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("price :" + price + " is invalid value.");
			}
			this.period = selectText(element, "period");
			this.endDate = selectText(element, "endDate");
			String value;
			value = selectText(element, "message");
			try {
				this.message = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "coupon{" +
					"mCouponId='" + couponId + '\'' +
					", mCouponName='" + couponName + '\'' +
					", mCapacity='" + capacity + '\'' +
					", mPrice='" + price + '\'' +
					", mPeriod='" + period + '\'' +
					", mEndDate='" + endDate + '\'' +
					", mUsedFlag='" + usedFlag + '\'' +
					", mMessage='" + message + '\'' +
					'}';
		}

		/**
		 * usedFlag is parceled even though the XML never sets it, so its default "1" survives a
		 * round trip; the read order in CouponInfo(Parcel) must match.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.couponId);
			dest.writeString(this.couponName);
			dest.writeString(this.capacity);
			dest.writeString(this.price);
			dest.writeString(this.period);
			dest.writeString(this.endDate);
			dest.writeString(this.usedFlag);
			dest.writeString(this.message);
		}

		protected CouponInfo(Parcel in) {
			this.couponId = in.readString();
			this.couponName = in.readString();
			this.capacity = in.readString();
			this.price = in.readString();
			this.period = in.readString();
			this.endDate = in.readString();
			this.usedFlag = in.readString();
			this.message = in.readString();
		}

		public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
			@Override
			public CouponInfo createFromParcel(Parcel source) {
				return new CouponInfo(source);
			}

			@Override
			public CouponInfo[] newArray(int size) {
				return new CouponInfo[size];
			}
		};
	}

	/**
	 * Extends CouponInfo with sender and recipient phones, which are read without any empty check.
	 * It also adds a thanksFlag that the XML never sets, so it stays "1" unless restored from a
	 * parcel.
	 */
	public static class CouponGiftInfo extends CouponInfo {
		public String fromPhone;
		public String toPhone;
		public String thanksFlag = "1";

		@Override
		public GetCouponListResponse.Coupon toCoupon() {
			GetCouponListResponse.Coupon coupon = super.toCoupon();
			coupon.fromPhoneNo = fromPhone;
			return coupon;
		}

		public CouponGiftInfo() {
		}

		private CouponGiftInfo(Elements element) {
			// The parent constructor runs first, so an invalid price throws before the phones are
			// read.
			super(element);

			this.fromPhone = selectText(element, "fromPhone");
			this.toPhone = selectText(element, "toPhone");
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "coupon{" +
					"mCouponId='" + couponId + '\'' +
					", mCouponName='" + couponName + '\'' +
					", mCapacity='" + capacity + '\'' +
					", mPrice='" + price + '\'' +
					", mPeriod='" + period + '\'' +
					", mEndDate='" + endDate + '\'' +
					", mFromPhoneNo='" + fromPhone + '\'' +
					", mToPhone='" + toPhone + '\'' +
					", mThanksFlag='" + thanksFlag + '\'' +
					", mMessage='" + message + '\'' +
					'}';
		}

		/**
		 * This layout differs from CouponInfo: usedFlag is omitted, and the two phones and
		 * thanksFlag sit before message. That is why this class has its own CREATOR and Parcel
		 * constructor.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.couponId);
			dest.writeString(this.couponName);
			dest.writeString(this.capacity);
			dest.writeString(this.price);
			dest.writeString(this.period);
			dest.writeString(this.endDate);
			dest.writeString(this.fromPhone);
			dest.writeString(this.toPhone);
			dest.writeString(this.thanksFlag);
			dest.writeString(this.message);
		}

		/**
		 * The implicit call to CouponInfo() runs its field initializer, so usedFlag is "1" after
		 * unparceling.
		 */
		protected CouponGiftInfo(Parcel in) {
			this.couponId = in.readString();
			this.couponName = in.readString();
			this.capacity = in.readString();
			this.price = in.readString();
			this.period = in.readString();
			this.endDate = in.readString();
			this.fromPhone = in.readString();
			this.toPhone = in.readString();
			this.thanksFlag = in.readString();
			this.message = in.readString();
		}

		public static final Parcelable.Creator<CouponGiftInfo> CREATOR = new Parcelable.Creator<CouponGiftInfo>() {
			@Override
			public CouponGiftInfo createFromParcel(Parcel source) {
				return new CouponGiftInfo(source);
			}

			@Override
			public CouponGiftInfo[] newArray(int size) {
				return new CouponGiftInfo[size];
			}
		};
	}

	public PushGetMessageResponse() {
		super();
	}

	@Override
	public CpsResponse parseDocument(Document document) {

		LogUtil.debug(TAG, "createResponse: document=" + document);

		resultCode = super.parseDocument(document).resultCode;

		// On failure, a code other than -1 yields a CpsErrorResponse, while -1 falls through and
		// returns this with every parsed field still null.
		if (!isSuccess()) {
			if (resultCode != -1) {
				return new CpsErrorResponse().parseDocument(document);
			} else {
				// XML不正
			}
		} else {

			Elements elementcps = document.select("cps");
			Elements subElement;

			// お知らせ種類
			subElement = elementcps.select("type");
			// type and message are mandatory; returning here skips every later section, so such a
			// reply carries no info objects.
			if (subElement.isEmpty()) {
				resultCode = -1;
				return this;
			}
			// Only the first matching type element is used.
			this.type = subElement.first().text();

			// Pushメッセージ本文。
			subElement = elementcps.select("message");
			if (subElement.isEmpty()) {
				resultCode = -1;
				return this;
			}
			// Message receives the whole selection rather than a single element.
			this.message = new Message(subElement);

			// ギフト情報
			subElement = elementcps.select("giftInfo");
			if (!subElement.isEmpty()) {
				try {
					// Each optional section has its own try block, so a rejected gift section does
					// not prevent the thanks, onedari, sorry or coupon sections from being read.
					this.giftInfo = new GiftInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}

			// お礼情報
			subElement = elementcps.select("thanksInfo");
			if (!subElement.isEmpty()) {
				try {
					this.thanksInfo = new ThanksInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}

			// おねだり情報
			subElement = elementcps.select("onedariInfo");
			if (!subElement.isEmpty()) {
				try {
					this.onedariInfo = new OnedariInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}

			// お詫び情報
			subElement = elementcps.select("sorryInfo");
			if (!subElement.isEmpty()) {
				try {
					this.sorryInfo = new SorryInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}

			// クーポン情報
			subElement = elementcps.select("couponInfo");
			if (!subElement.isEmpty()) {
				try {
					// A price that is not an int drops only the coupon section.
					this.couponInfo = new CouponInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}

			// クーポンギフト情報
			subElement = elementcps.select("couponGiftInfo");
			if (!subElement.isEmpty()) {
				try {
					this.couponGiftInfo = new CouponGiftInfo(subElement);
				} catch (IllegalArgumentException e) {
					LogUtil.exception(TAG, e);
				}
			}
		}
		return this;
	}
}
