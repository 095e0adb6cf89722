/*
 * Holds a server-side exception report, made of an exception string and a detail object with an
 * original class, an original message, a level, a message code and a message. Gson fills both from
 * the JSON keys "systemException" and "systemExceptionDetail". Both classes are Parcelable,
 * writing their fields and reading them back in the same order. Extending OptionBaseResponse lets
 * it pass through the listeners in OptionRequest.
 */
package com.lanretix.dezilla.http.ticketop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OptionSystemErrorResponse extends OptionBaseResponse implements Parcelable {

	/**
	 * Null when the JSON has no such key, and readString returns null for a null that was written.
	 */
	@SerializedName("systemException")
	public String systemException;
	@SerializedName("systemExceptionDetail")
	public systemExceptionDetail systemExceptionDetail;

	public OptionSystemErrorResponse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "OptionCheckResponse{" +
				"systemException=" + systemException +
				", message='" + systemExceptionDetail + '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.systemException);
		// The string is written before the detail object, and the Parcel constructor reads them in
		// that same order; fields inherited from OptionBaseResponse are not written.
		dest.writeParcelable(this.systemExceptionDetail, flags);
	}

	protected OptionSystemErrorResponse(Parcel in) {
		this.systemException = in.readString();
		// The nested class's loader lets readParcelable find the systemExceptionDetail CREATOR; a
		// null detail comes back as null.
		this.systemExceptionDetail = in.readParcelable(OptionSystemErrorResponse.systemExceptionDetail.class.getClassLoader());
	}

	public static final Parcelable.Creator<OptionSystemErrorResponse> CREATOR = new Parcelable.Creator<OptionSystemErrorResponse>() {
		@Override
		public OptionSystemErrorResponse createFromParcel(Parcel source) {
			return new OptionSystemErrorResponse(source);
		}

		@Override
		public OptionSystemErrorResponse[] newArray(int size) {
			return new OptionSystemErrorResponse[size];
		}
	};

	/**
	 * Detail of the server exception, made of five strings taken directly from the JSON.
	 */
	public static class systemExceptionDetail implements Parcelable {
		@SerializedName("originalExceptionClass")
		public String originalExceptionClass;
		@SerializedName("originalExceptionMessage")
		public String originalExceptionMessage;
		@SerializedName("level")
		public String level;
		@SerializedName("messageCode")
		public String messageCode;
		@SerializedName("message")
		public String message;

		public systemExceptionDetail() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "ticketOpEntPsbLst{" +
					"originalExceptionClass='" + originalExceptionClass + '\'' +
					", originalExceptionMessage='" + originalExceptionMessage + '\'' +
					", level='" + level + '\'' +
					", messageCode='" + messageCode + '\'' +
					", message='" + message + '}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order of the five strings must match the reads in the Parcel constructor
			// below, or the values shift into the wrong fields.
			dest.writeString(this.originalExceptionClass);
			dest.writeString(this.originalExceptionMessage);
			dest.writeString(this.level);
			dest.writeString(this.messageCode);
			dest.writeString(this.message);
		}

		protected systemExceptionDetail(Parcel in) {
			this.originalExceptionClass = in.readString();
			this.originalExceptionMessage = in.readString();
			this.level = in.readString();
			this.messageCode = in.readString();
			this.message = in.readString();
		}

		public static final Parcelable.Creator<systemExceptionDetail> CREATOR = new Parcelable.Creator<systemExceptionDetail>() {
			@Override
			public systemExceptionDetail createFromParcel(Parcel source) {
				return new systemExceptionDetail(source);
			}

			@Override
			public systemExceptionDetail[] newArray(int size) {
				return new systemExceptionDetail[size];
			}
		};
	}
}
