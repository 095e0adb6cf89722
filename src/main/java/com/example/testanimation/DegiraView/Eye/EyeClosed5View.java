/*
 * A closed-eye BaseView whose bars lie at the top of the eye area. All setup happens in the
 * constructor, which fills the inherited scale, path helper and path data.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeClosed5View extends BaseView {
    public EyeClosed5View(Context context, float scale) {
        super(context);
        // Multiplies the given scale by 0.4, so 5.0 gives 2.0.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Placeholder shape. Two flat black bars at the top of the eye area, y 100–108.
        pathData = "[[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[155,100,192,100]},{\"line\":[192,100,192,108]},{\"line\":[192,108,155,108]},{\"line\":[155,108,155,100]}],[{\"opacity\":100},{\"fill\":[0,0,0]},{\"line\":[237,100,274,100]},{\"line\":[274,100,274,108]},{\"line\":[274,108,237,108]},{\"line\":[237,108,237,100]}]]";
    }
}
