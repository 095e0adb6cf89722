/*
 * Holds the judge reply, a list of per-contract entries with an id, a phone number, a status
 * string and a reason string. Gson fills the tree from the "ticketOpEntPsbJdgResEntity" key, and
 * each entry comes from the "ticketOpEntPsbLst" array. Each level is Parcelable. The list is
 * written as a typed list, so it is rebuilt with the element class's CREATOR and not by class
 * name.
 */
package com.lanretix.dezilla.http.ticketop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionJudgeResponse extends OptionBaseResponse implements Parcelable {

	/**
	 * Null when the JSON lacks this key; a null value is written as a null marker and read back as
	 * null.
	 */
	@SerializedName("ticketOpEntPsbJdgResEntity")
	public ticketOptionLst ticketOpEntPsbJdgResEntity;

	public OptionJudgeResponse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "OptionCheckResponse{" +
				"ticketOpEntPsbJdgResEntity=" + ticketOpEntPsbJdgResEntity +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the nested list holder is written, so fields inherited from OptionBaseResponse are
		// not restored from the Parcel.
		dest.writeParcelable(this.ticketOpEntPsbJdgResEntity, flags);
	}

	protected OptionJudgeResponse(Parcel in) {
		this.ticketOpEntPsbJdgResEntity = in.readParcelable(ticketOptionLst.class.getClassLoader());
	}

	public static final Parcelable.Creator<OptionJudgeResponse> CREATOR = new Parcelable.Creator<OptionJudgeResponse>() {
		@Override
		public OptionJudgeResponse createFromParcel(Parcel source) {
			return new OptionJudgeResponse(source);
		}

		@Override
		public OptionJudgeResponse[] newArray(int size) {
			return new OptionJudgeResponse[size];
		}
	};

	public static class ticketOptionLst implements Parcelable {
		/**
		 * The JSON key is "ticketOpEntPsbLst", even though the Java field is named
		 * ticketOpEntPsbs.
		 */
		@SerializedName("ticketOpEntPsbLst")
		public List<ticketOpEntPsb> ticketOpEntPsbs;

		public ticketOptionLst() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "ticketOpEntPsbLst{" +
					"ticketCatalogs=" + ticketOpEntPsbs +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeTypedList writes no class names, so the reader must name the element CREATOR; a
			// null list is written as a -1 length and createTypedArrayList returns null for it.
			dest.writeTypedList(this.ticketOpEntPsbs);
		}

		protected ticketOptionLst(Parcel in) {
			this.ticketOpEntPsbs = in.createTypedArrayList(ticketOpEntPsb.CREATOR);
		}

		public static final Parcelable.Creator<ticketOptionLst> CREATOR = new Parcelable.Creator<ticketOptionLst>() {
			@Override
			public ticketOptionLst createFromParcel(Parcel source) {
				return new ticketOptionLst(source);
			}

			@Override
			public ticketOptionLst[] newArray(int size) {
				return new ticketOptionLst[size];
			}
		};

		/**
		 * One entry of the list, holding four strings that are taken directly from the JSON.
		 */
		public static class ticketOpEntPsb implements Parcelable {
			@SerializedName("auConId")
			public String auConId;
			@SerializedName("auTelNoMvnoTelNo")
			public String auTelNoMvnoTelNo;
			@SerializedName("ticketOpEntSts")
			public String ticketOpEntSts;
			@SerializedName("ticketOpEntIpbRsn")
			public String ticketOpEntIpbRsn;

			public ticketOpEntPsb() {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public String toString() {
				return "ticketOpEntPsbLst{" +
						"auConId='" + auConId + '\'' +
						", auTelNoMvnoTelNo='" + auTelNoMvnoTelNo + '\'' +
						", ticketOpEntSts='" + ticketOpEntSts + '\'' +
						", ticketOpEntIpbRsn='" + ticketOpEntIpbRsn + '}';
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The write order auConId, auTelNoMvnoTelNo, ticketOpEntSts, ticketOpEntIpbRsn
				// must match the read order in the Parcel constructor.
				dest.writeString(this.auConId);
				dest.writeString(this.auTelNoMvnoTelNo);
				dest.writeString(this.ticketOpEntSts);
				dest.writeString(this.ticketOpEntIpbRsn);
			}

			protected ticketOpEntPsb(Parcel in) {
				this.auConId = in.readString();
				this.auTelNoMvnoTelNo = in.readString();
				this.ticketOpEntSts = in.readString();
				this.ticketOpEntIpbRsn = in.readString();
			}

			public static final Parcelable.Creator<ticketOpEntPsb> CREATOR = new Parcelable.Creator<ticketOpEntPsb>() {
				@Override
				public ticketOpEntPsb createFromParcel(Parcel source) {
					return new ticketOpEntPsb(source);
				}

				@Override
				public ticketOpEntPsb[] newArray(int size) {
					return new ticketOpEntPsb[size];
				}
			};
		}
	}
}
