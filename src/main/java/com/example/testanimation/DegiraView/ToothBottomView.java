package com.example.testanimation.DegiraView;

import android.content.Context;

public class ToothBottomView extends BaseView {

	public ToothBottomView(Context context, float density) {
		super(context);
		scale = density * 0.4f;
		pathUtil = new DrawPathUtil();
		// Placeholder shape. A white bar just above the bottom body, x 160–280, y 320–335.
		pathData = "[[{\"opacity\":100},{\"fill\":[255,255,255]},{\"line\":[160,320,280,320]},{\"line\":[280,320,280,335]},{\"line\":[280,335,160,335]},{\"line\":[160,335,160,320]}]]";
	}
}
