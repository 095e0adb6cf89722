/*
 * A BaseView subclass for one closed-eye pose. Its constructor fills the inherited scale, path
 * helper and path data fields, and that is the whole of its setup.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed1View extends BaseView {
    public EyeClosed1View(Context context, float scale) {
        super(context);
        // Keeps 0.4 of the given scale, so an argument of 2.5 is stored as 1.0.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two flat black bars, y 122–130: eyes shut.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,122,192,122]},{\"line\":[192,122,192,130]},{\"line\":[192,130,155,130]},{\"line\":[155,130,155,122]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,122,274,122]},{\"line\":[274,122,274,130]},{\"line\":[274,130,237,130]},{\"line\":[237,130,237,122]}]]";
    }
}
