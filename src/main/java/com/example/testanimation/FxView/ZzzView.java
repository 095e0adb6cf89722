/*
 * Supplies BaseView with a scale, a DrawPathUtil and the path data of one black Z, set up the same
 * way as the character part views.
 */
package com.example.testanimation.FxView;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class ZzzView extends BaseView {
    public ZzzView(Context context, float scale) {
        super(context);
        // The path units are drawn at 0.4 of the given scale, as the part views do with density,
        // so the 230-unit edge of the Z spans 92 times scale.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape: one black "Z" within x 20–230 and y 20–230.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[20,20,230,20]},{\"line\":[230,20,230,60]},{\"line\":[230,60,80,190]},{\"line\":[80,190,230,190]},{\"line\":[230,190,230,230]},{\"line\":[230,230,20,230]},{\"line\":[20,230,20,190]},{\"line\":[20,190,170,60]},{\"line\":[170,60,20,60]},{\"line\":[20,60,20,20]}]]";
    }
}
