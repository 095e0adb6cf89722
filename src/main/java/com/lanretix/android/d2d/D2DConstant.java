package com.lanretix.android.d2d;

/**
 * Constants of the D2D library.
 */
public final class D2DConstant {

	/**
	 * The "extra" sent to peers until the app sets expose_extra_data. Empty rather than null, so
	 * the JSON reply always holds the key the peer reads.
	 */
	public static final String DEFAULT_EXPOSE_EXTRA_DATA = "";

	private D2DConstant() {
	}
}
