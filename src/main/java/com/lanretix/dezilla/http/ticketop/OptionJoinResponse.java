package com.lanretix.dezilla.http.ticketop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the reply to the reception POST. Gson maps the "ticketOpEntSecessRcepResEntity" key to a
 * nested object that carries one prcRsl string. Both the outer object and the nested object are
 * Parcelable. Each writes its fields and reads them back in the same order, and the nested object
 * is restored through its CREATOR.
 */
public class OptionJoinResponse extends OptionBaseResponse implements Parcelable {

	/**
	 * Null when the reply lacks this key; a null value round-trips through the Parcel as null.
	 */
	@SerializedName("ticketOpEntSecessRcepResEntity")
	public ticketOpEntSecess ticketOpEntSecessRcepResEntity;

	public OptionJoinResponse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "OptionJoinResponse{" +
				"ticketOpEntSecessRcepResEntity=" + ticketOpEntSecessRcepResEntity +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the nested entity is written, so status and any other fields inherited from
		// OptionBaseResponse are not carried through the Parcel.
		dest.writeParcelable(this.ticketOpEntSecessRcepResEntity, flags);
	}

	protected OptionJoinResponse(Parcel in) {
		this.ticketOpEntSecessRcepResEntity = in.readParcelable(ticketOpEntSecess.class.getClassLoader());
	}

	public static final Creator<OptionJoinResponse> CREATOR = new Creator<OptionJoinResponse>() {
		@Override
		public OptionJoinResponse createFromParcel(Parcel source) {
			return new OptionJoinResponse(source);
		}

		@Override
		public OptionJoinResponse[] newArray(int size) {
			return new OptionJoinResponse[size];
		}
	};

	/**
	 * Nested entity holding a single prcRsl string.
	 */
	public static class ticketOpEntSecess implements Parcelable {
		@SerializedName("prcRsl")
		public String prcRsl;

		public ticketOpEntSecess() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "ticketOpEntPsb{" +
					"prcRsl='" + prcRsl +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// A single string is written, and the Parcel constructor reads exactly one string
			// back.
			dest.writeString(this.prcRsl);
		}

		protected ticketOpEntSecess(Parcel in) {
			this.prcRsl = in.readString();
		}

		public static final Parcelable.Creator<ticketOpEntSecess> CREATOR = new Parcelable.Creator<ticketOpEntSecess>() {
			@Override
			public ticketOpEntSecess createFromParcel(Parcel source) {
				return new ticketOpEntSecess(source);
			}

			@Override
			public ticketOpEntSecess[] newArray(int size) {
				return new ticketOpEntSecess[size];
			}
		};
	}

}
