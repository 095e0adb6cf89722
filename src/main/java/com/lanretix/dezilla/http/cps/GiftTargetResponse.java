/*
 * Parses the gift-target reply: a list of phones the user can gift to, plus the user's own
 * capacity, plan, token and gift-size limits. Each value is checked by length, and some also by
 * isNumeric; a value that fails is left null. After a success code, any missing own field turns
 * resultCode into -1, but what was parsed is kept. This class and Target are both Parcelable, and
 * each writes its fields in a fixed order that its Parcel constructor must mirror.
 */
package com.lanretix.dezilla.http.cps;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**ギフト対象取得APIのレスポンス。*/
public class GiftTargetResponse extends CpsResponse implements Parcelable{
	private static final String TAG = "GiftTargetResponse";

	/**ギフト対象の電話番号のリスト。*/
	public List<Target> targets = new ArrayList<>();
	/**自分のデータ容量。4桁から14桁までの数字文字列です。*/
	public String capacity;
	/**自分のプラン（4文字）。*/
	public String myPlan;
	/**自分のプランの名称（1～1024文字）。*/
	public String myPlanName;
	/**トークン（32文字）。*/
	public String token;
	/**ギフトの最小サイズ（4桁の数字文字列）。*/
	public String minGiftSize;
	/**ギフトのサイズの刻み幅（3桁の数字文字列）。*/
	public String stepSize;

	public GiftTargetResponse(){
		super();
	}

	public static class Target implements Parcelable {
		/**ギフト対象の電話番号（11桁）。*/
		public String phone;

		/**回線のプラン（4文字）。*/
		public String linePlan;
		/**回線のプランの名称（1～1024文字）。*/
		public String linePlanName;
		/**リストへの追加時にfalseに設定されます。*/
		public boolean unchecked;

		/**
		 * Values rejected by the length checks stay null, so this returns false for any target
		 * with a bad or missing field; parseDocument drops such targets.
		 */
		private boolean hasRequiredFields() {
			return TextUtils.isEmpty(phone) ? false : TextUtils.isEmpty(linePlan) ? false : !TextUtils.isEmpty(linePlanName);
		}

		/**
		 * Each field comes from the first matching child. For example, a 10-character phone or a
		 * 5-character plan is ignored and that field stays null.
		 */
		public Target(Element element) {

			Elements elements = element.select("phone");
			if (!elements.isEmpty()) {
				String phone_temp = elements.get(0).text();
				if (phone_temp.length() == 11)
					phone = phone_temp;
			}

			elements = element.select("linePlan");
			if (!elements.isEmpty()) {
				String linePlan_temp = elements.get(0).text();
				if (linePlan_temp.length() == 4)
					linePlan = linePlan_temp;
			}

			elements = element.select("linePlanName");
			if (!elements.isEmpty()) {
				String linePlanName_temp = elements.get(0).text();
				if (linePlanName_temp.length() > 0 && linePlanName_temp.length() <= 1024) {
					linePlanName = linePlanName_temp;
				}
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "ConfiguredPlan{" +
					"mPhone='" + phone + '\'' +
					", mLinePlan='" + linePlan + '\'' +
					", mLinePlanName='" + linePlanName + '\'' +
					'}';
		}

		/**
		 * unchecked is not written, so an unparceled Target has it false; this write order must
		 * match the read order in Target(Parcel).
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.phone);
			dest.writeString(this.linePlan);
			dest.writeString(this.linePlanName);
		}

		protected Target(Parcel in) {
			this.phone = in.readString();
			this.linePlan = in.readString();
			this.linePlanName = in.readString();
		}

		public static final Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
			@Override
			public Target createFromParcel(Parcel source) {
				return new Target(source);
			}

			@Override
			public Target[] newArray(int size) {
				return new Target[size];
			}
		};
	}

	/**
	 * Returns true only when all six own fields are non-empty; the nested ternaries act as a chain
	 * of ANDs.
	 */
	private boolean isComplete() {
		return TextUtils.isEmpty(capacity) ? false :
				TextUtils.isEmpty(myPlan) ? false :
						TextUtils.isEmpty(myPlanName) ? false :
								TextUtils.isEmpty(token) ? false :
										TextUtils.isEmpty(minGiftSize) ? false : !TextUtils.isEmpty(stepSize);
	}

	@Override
	public CpsResponse parseDocument(Document document) {
		LogUtil.debug(TAG, "createGiftTargetResponse=" + document);

		resultCode = super.parseDocument(document).resultCode;

		if (isSuccess()) {
			Elements cpsElement = document.select("cps");

			Elements elements = cpsElement.select("targetList");
			Elements telements = elements.select("target");
			// Only targets passing hasRequiredFields are kept, each with unchecked reset to false,
			// in document order.
			if (!elements.isEmpty()) {
				for (int i = 0; i < telements.size(); i++) {
					Target temp = new Target(telements.get(i));
					if (temp.hasRequiredFields()) {
						temp.unchecked = false;
						targets.add(temp);
					}
				}
			}

			elements = cpsElement.select("capacity");
			String temp2;
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				// Capacity accepts 4 to 14 characters that pass isNumeric: "1024" is kept, while
				// "512" (3 characters) leaves capacity null.
				if (temp2.length() >= 4 && temp2.length() <= 14 && isNumeric(temp2)) {
					capacity = temp2;
				}
			}

			elements = cpsElement.select("myPlan");
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				if (temp2.length() == 4)
					myPlan = temp2;
			}

			elements = cpsElement.select("myPlanName");
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				if (temp2.length() > 0 && temp2.length() <= 1024)
					myPlanName = temp2;
			}

			elements = cpsElement.select("token");
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				// The token must be exactly 32 characters; anything else leaves it null and so
				// fails isComplete.
				if (temp2.length() == 32)
					token = temp2;
			}

			elements = cpsElement.select("minGiftSize");
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				// minGiftSize needs exactly 4 characters and stepSize exactly 3, and both must
				// pass isNumeric.
				if (temp2.length() == 4 && isNumeric(temp2))
					minGiftSize = temp2;
			}

			elements = cpsElement.select("stepSize");
			if (!elements.isEmpty()) {
				temp2 = elements.get(0).text();
				if (temp2.length() == 3 && isNumeric(temp2))
					stepSize = temp2;
			}

			// A success reply missing any own field is downgraded to -1, yet the targets already
			// collected stay in the list and this object is still returned.
			if (!isComplete()) {
				resultCode = -1;
			}
		} else if (resultCode == -1) {
			// XML不正
		} else {
			return new CpsErrorResponse().parseDocument(document);
		}

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "GiftTargetResponse{" +
				"mTargetList=" + targets +
				", mCapacity='" + capacity + '\'' +
				", mMyPlan='" + myPlan + '\'' +
				", mMyPlanName='" + myPlanName + '\'' +
				", mToken='" + token + '\'' +
				", mMinGiftSize='" + minGiftSize + '\'' +
				", mStepSize='" + stepSize + '\'' +
				'}';
	}

	/**
	 * resultCode is not written here, only the target list and the six strings;
	 * GiftTargetResponse(Parcel) reads them back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.targets);
		dest.writeString(this.capacity);
		dest.writeString(this.myPlan);
		dest.writeString(this.myPlanName);
		dest.writeString(this.token);
		dest.writeString(this.minGiftSize);
		dest.writeString(this.stepSize);
	}

	protected GiftTargetResponse(Parcel in) {
		this.targets = in.createTypedArrayList(Target.CREATOR);
		this.capacity = in.readString();
		this.myPlan = in.readString();
		this.myPlanName = in.readString();
		this.token = in.readString();
		this.minGiftSize = in.readString();
		this.stepSize = in.readString();
	}

	public static final Parcelable.Creator<GiftTargetResponse> CREATOR = new Parcelable.Creator<GiftTargetResponse>() {
		@Override
		public GiftTargetResponse createFromParcel(Parcel source) {
			return new GiftTargetResponse(source);
		}

		@Override
		public GiftTargetResponse[] newArray(int size) {
			return new GiftTargetResponse[size];
		}
	};
}
