/*
 * Sets up a closed-eye BaseView whose bars sit lower than those of EyeClosed1View. The constructor
 * only assigns the inherited scale, path helper and path data.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed2View extends BaseView {
    public EyeClosed2View(Context context, float scale) {
        super(context);
        // The argument is cut to 40 percent, e.g. 1.5 becomes 0.6. Every eye view here uses this
        // same factor.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two flat black bars set low, y 132–140: eyes shut and sleepy.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,132,192,132]},{\"line\":[192,132,192,140]},{\"line\":[192,140,155,140]},{\"line\":[155,140,155,132]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,132,274,132]},{\"line\":[274,132,274,140]},{\"line\":[274,140,237,140]},{\"line\":[237,140,237,132]}]]";
    }
}
