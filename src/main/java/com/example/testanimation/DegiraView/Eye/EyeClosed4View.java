/*
 * Builds a closed-eye BaseView with shorter, thinner bars than the other closed variants. The
 * constructor sets the inherited scale, path helper and path data and does nothing more.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed4View extends BaseView {
    public EyeClosed4View(Context context, float scale) {
        super(context);
        // A scale of 1.0 is stored as 0.4. Java requires super(context) to run before this
        // assignment.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two short black bars, x 162–185 and x 244–267, y 122–128: eyes squeezed shut.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[162,122,185,122]},{\"line\":[185,122,185,128]},{\"line\":[185,128,162,128]},{\"line\":[162,128,162,122]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[244,122,267,122]},{\"line\":[267,122,267,128]},{\"line\":[267,128,244,128]},{\"line\":[244,128,244,122]}]]";
    }
}
