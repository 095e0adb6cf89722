/*
 * Models an error payload that Gson fills from nested JSON, errorInfo holding a list of errors,
 * each error holding a code and a list of items, and each item holding an optional cause. Every
 * level also implements Parcelable so the whole tree can be passed in a Parcel. Each level writes
 * its fields to the Parcel in a fixed order and reads them back in the same order in its protected
 * Parcel constructor. Nested objects are restored through the CREATOR of their class. Extending
 * OptionBaseResponse lets it be handed to code that expects a base response.
 */
package com.lanretix.dezilla.http.ticketop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OptionErrorResponse extends OptionBaseResponse implements Parcelable {

	/**
	 * Null when the JSON has no "errorInfo" key; writeParcelable records a null marker, so a null
	 * value comes back as null after a Parcel round trip.
	 */
	@SerializedName("errorInfo")
	public errorInfo errorInfo;

	public OptionErrorResponse() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "OptionErrorResponse{" +
				"errorInfo=" + errorInfo +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only errorInfo is written, so fields inherited from OptionBaseResponse, such as status,
		// are not written and are not restored by the Parcel constructor.
		dest.writeParcelable(this.errorInfo, flags);
	}

	protected OptionErrorResponse(Parcel in) {
		// Reads back the single value that writeToParcel wrote; the nested class's loader is
		// passed so that readParcelable can resolve its CREATOR by class name.
		this.errorInfo = in.readParcelable(OptionErrorResponse.errorInfo.class.getClassLoader());
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances; newArray lets typed arrays be
	 * created.
	 */
	public static final Parcelable.Creator<OptionErrorResponse> CREATOR = new Parcelable.Creator<OptionErrorResponse>() {
		@Override
		public OptionErrorResponse createFromParcel(Parcel source) {
			return new OptionErrorResponse(source);
		}

		@Override
		public OptionErrorResponse[] newArray(int size) {
			return new OptionErrorResponse[size];
		}
	};

	public static class errorInfo implements Parcelable {
		@SerializedName("errors")
		public List<errors> errors;

		public errorInfo() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "errorInfo{" +
					"errors=" + errors +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeList writes each element together with its class name, which is why the
			// matching readList needs a class loader that can find errors.
			dest.writeList(this.errors);
		}

		protected errorInfo(Parcel in) {
			// readList appends to an existing list, so a new ArrayList must exist first; a list
			// that was null when written comes back as an empty list, not null.
			this.errors = new ArrayList<errors>();
			in.readList(this.errors, errors.class.getClassLoader());
		}

		public static final Creator<errorInfo> CREATOR = new Creator<errorInfo>() {
			@Override
			public errorInfo createFromParcel(Parcel source) {
				return new errorInfo(source);
			}

			@Override
			public errorInfo[] newArray(int size) {
				return new errorInfo[size];
			}
		};

		/**
		 * One error entry, holding a code string and the items that belong to it.
		 */
		public static class errors implements Parcelable {
			@SerializedName("code")
			public String code;
			@SerializedName("items")
			public List<items> items;

			public errors() {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public String toString() {
				return "ticketOpEntPsbLst{" +
						"code='" + code + '\'' +
						", items='" + items + '\'' +
						'}';
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.code);
				// The order code then items must match the read order in the Parcel constructor
				// below; swapping either side corrupts every later field.
				dest.writeList(this.items);
			}

			protected errors(Parcel in) {
				this.code = in.readString();
				// As with errors above, a null items list is rebuilt as an empty ArrayList.
				this.items = new ArrayList<items>();
				in.readList(this.items, items.class.getClassLoader());
			}

			public static final Parcelable.Creator<errors> CREATOR = new Parcelable.Creator<errors>() {
				@Override
				public errors createFromParcel(Parcel source) {
					return new errors(source);
				}

				@Override
				public errors[] newArray(int size) {
					return new errors[size];
				}
			};

			/**
			 * One item, holding a name, a value and an optional nested cause.
			 */
			public static class items implements Parcelable {
				@SerializedName("name")
				public String name;
				@SerializedName("value")
				public String value;
				@SerializedName("cause")
				public cause cause;

				public items() {
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public String toString() {
					return "ticketOpEntPsbLst{" +
							"name='" + name + '\'' +
							", value='" + value + '\'' +
							", cause='" + cause + '\'' +
							'}';
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeString(this.name);
					dest.writeString(this.value);
					// cause may be null; writeParcelable writes a null marker and readParcelable
					// then returns null.
					dest.writeParcelable(this.cause, flags);
				}

				protected items(Parcel in) {
					this.name = in.readString();
					this.value = in.readString();
					this.cause = in.readParcelable(items.cause.class.getClassLoader());
				}

				public static final Parcelable.Creator<items> CREATOR = new Parcelable.Creator<items>() {
					@Override
					public items createFromParcel(Parcel source) {
						return new items(source);
					}

					@Override
					public items[] newArray(int size) {
						return new items[size];
					}
				};


				/**
				 * Leaf of the error tree, holding only a name and value pair with no further
				 * nesting.
				 */
				public static class cause implements Parcelable {
					@SerializedName("name")
					public String name;
					@SerializedName("value")
					public String value;

					public cause() {
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public String toString() {
						return "ticketOpEntPsbLst{" +
								"name='" + name + '\'' +
								", value='" + value + '\'' +
								'}';
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {
						// The order name then value must match the reads in the Parcel
						// constructor.
						dest.writeString(this.name);
						dest.writeString(this.value);
					}

					protected cause(Parcel in) {
						this.name = in.readString();
						this.value = in.readString();
					}

					public static final Parcelable.Creator<cause> CREATOR = new Parcelable.Creator<cause>() {
						@Override
						public cause createFromParcel(Parcel source) {
							return new cause(source);
						}

						@Override
						public cause[] newArray(int size) {
							return new cause[size];
						}
					};
				}
			}

		}
	}
}
