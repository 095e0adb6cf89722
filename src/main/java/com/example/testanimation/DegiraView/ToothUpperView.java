package com.example.testanimation.DegiraView;

import android.content.Context;

public class ToothUpperView extends BaseView {

	public ToothUpperView(Context context, float density) {
		super(context);
		scale = density * 0.4f;
		pathUtil = new DrawPathUtil();
		// Placeholder shape. A white bar along the bottom of the face, x 160–280, y 190–207.
		pathData = "[[{\"opacity\":100},{\"fill\":[255,255,255]},{\"line\":[160,190,280,190]},{\"line\":[280,190,280,207]},{\"line\":[280,207,160,207]},{\"line\":[160,207,160,190]}]]";
	}
}
