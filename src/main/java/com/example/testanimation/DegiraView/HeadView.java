package com.example.testanimation.DegiraView;

import android.content.Context;

public class HeadView extends BaseView {

	public HeadView(Context context, float density) {
		super(context);
		scale = density * 0.4f;
		pathUtil = new DrawPathUtil();
		// Placeholder shape. A filled column 137 units wide and 207 high over the left of the face, in the base colour that setCharactorType replaces, so it meets the body below.
		pathData = "[[{\"opacity\":100},{\"fill\":[255,50,0]},{\"line\":[0,0,137,0]},{\"line\":[137,0,137,207]},{\"line\":[137,207,0,207]},{\"line\":[0,207,0,0]}]]";
	}
}
