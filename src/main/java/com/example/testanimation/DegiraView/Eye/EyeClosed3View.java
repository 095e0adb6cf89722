/*
 * Defines a closed-eye BaseView whose bars sit higher than those of EyeClosed1View. It is set up
 * entirely in its constructor, through the inherited scale, path helper and path data fields.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed3View extends BaseView {
    public EyeClosed3View(Context context, float scale) {
        super(context);
        // Stores 0.4 times the given scale, so passing 3.0 gives 1.2.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two flat black bars set high, y 112–120: eyes shut while dozing.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,112,192,112]},{\"line\":[192,112,192,120]},{\"line\":[192,120,155,120]},{\"line\":[155,120,155,112]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,112,274,112]},{\"line\":[274,112,274,120]},{\"line\":[274,120,237,120]},{\"line\":[237,120,237,112]}]]";
    }
}
