/*
 * A BaseView for love-struck eyes, the only eye view here filled pink rather than black. Its
 * constructor sets the inherited scale, path helper and path data.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeLoveView extends BaseView {
    public EyeLoveView(Context context, float scale) {
        super(context);
        // Stores 0.4 of the given scale, so 2.25 is kept as 0.9.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two pink boxes over the whole eye area, y 99–147.
        pathData = "[[{\"opacity\":100},{\"fill\":[255,105,180]},{\"line\":[155,99,192,99]},{\"line\":[192,99,192,147]},{\"line\":[192,147,155,147]},{\"line\":[155,147,155,99]}],[{\"opacity\":100},{\"fill\":[255,105,180]},{\"line\":[237,99,274,99]},{\"line\":[274,99,274,147]},{\"line\":[274,147,237,147]},{\"line\":[237,147,237,99]}]]";
    }
}
