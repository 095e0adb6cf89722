/*
 * A closed-eye BaseView with its bars at the bottom of the eye area, the opposite end from
 * EyeClosed5View. The constructor assigns the inherited scale, path helper and path data.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed6View extends BaseView {
    public EyeClosed6View(Context context, float scale) {
        super(context);
        // Keeps 40 percent of the argument, e.g. 0.5 becomes 0.2, the same as every other eye view
        // here.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two flat black bars at the bottom of the eye area, y 139–147.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,139,192,139]},{\"line\":[192,139,192,147]},{\"line\":[192,147,155,147]},{\"line\":[155,147,155,139]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,139,274,139]},{\"line\":[274,139,274,147]},{\"line\":[274,147,237,147]},{\"line\":[237,147,237,139]}]]";
    }
}
