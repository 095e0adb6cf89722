/*
 * Draws the same shape as FootLeftView from identical path data: one filled subpath within 93 by
 * 96 path units, scaled to 0.4 times density. Nothing in this class mirrors the shape.
 */
package com.example.testanimation.DegiraView;

import android.content.Context;

public class FootRightView extends BaseView {
	
	public FootRightView(Context context, float density) {
		super(context);
		scale = density * 0.4f;
		// Each view gets its own DrawPathUtil, since every instance caches the paths it has
		// parsed.
		pathUtil = new DrawPathUtil();
		pathData = "[[{\"opacity\":100},{\"fill\":[255,50,0]},{\"line\":[0,0,0,14]},{\"line\":[0,14,0,14]},{\"bezier\":[0,14,4,14,12,22,12,27]},{\"bezier\":[12,27,12,27,12,90,12,92]},{\"bezier\":[12,92,12,94,16,96,21,96]},{\"line\":[21,96,84,96]},{\"bezier\":[84,96,89,96,93,92,93,88]},{\"line\":[93,88,93,68]},{\"bezier\":[93,68,93,63,89,59,84,59]},{\"line\":[84,59,77,59]},{\"bezier\":[77,59,72,59,68,55,68,50]},{\"line\":[68,50,68,27]},{\"bezier\":[68,27,68,23,77,15,81,15]},{\"line\":[81,15,81,0]},{\"line\":[81,0,0,0]}]]";
	}
}
