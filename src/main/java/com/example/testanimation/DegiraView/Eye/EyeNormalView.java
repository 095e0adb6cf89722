/*
 * A BaseView for open eyes at rest, using the same eye x ranges as most of the closed variants.
 * The constructor assigns the inherited scale, path helper and path data and does no drawing
 * itself.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeNormalView extends BaseView {
    public EyeNormalView(Context context, float scale) {
        super(context);
        // 0.4 of the argument is kept, e.g. 1.25 becomes 0.5.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two black boxes at the eye positions of EyeSurprisedView, x 155–192 and x 237–274, y 110–140.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,110,192,110]},{\"line\":[192,110,192,140]},{\"line\":[192,140,155,140]},{\"line\":[155,140,155,110]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,110,274,110]},{\"line\":[274,110,274,140]},{\"line\":[274,140,237,140]},{\"line\":[237,140,237,110]}]]";
    }
}
