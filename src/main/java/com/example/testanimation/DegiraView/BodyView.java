/*
 * Draws one filled rectangle from (0,116) to (137,337) in path units, scaled to 0.4 times screen
 * density.
 */
package com.example.testanimation.DegiraView;

import android.content.Context;

public class BodyView extends BaseView {

	public BodyView(Context context, float density) {
		super(context);
		scale = density * 0.4f;
		pathUtil = new DrawPathUtil();
		pathData = "[[{\"opacity\":100},{\"fill\":[255,50,0]},{\"line\":[137,116,137,116]},{\"line\":[137,116,0,116]},{\"line\":[0,116,0,337]},{\"line\":[0,337,137,337]},{\"line\":[137,337,137,116]}]]";
	}
}
