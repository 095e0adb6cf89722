/*
 * A BaseView for laughing eyes. Each eye is one bezier arc closed by a straight line, and the
 * constructor sets it up through the inherited scale, path helper and path data.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeFunView extends BaseView {
    public EyeFunView(Context context, float scale) {
        super(context);
        // The scale argument is multiplied by 0.4, e.g. 4.0 becomes 1.6.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two black domes over y 110–140: laughing eyes.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"bezier\":[155,140,160,100,187,100,192,140]},{\"line\":[192,140,155,140]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"bezier\":[237,140,242,100,269,100,274,140]},{\"line\":[274,140,237,140]}]]";
    }
}
