/*
 * Holds the shape data for a pair of surprised eyes: two white, fully opaque rounded rectangles
 * stored as JSON path data, with a reduced scale, in fields inherited from BaseView.
 */
package com.example.testanimation.DegiraView.Eye;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

public class EyeSurprisedView extends BaseView{
    public EyeSurprisedView(Context context,float scale){
        super(context);
        // Stores 40% of the caller's scale, so a scale of 1.0 becomes 0.4.
        this.scale = scale * 0.4f;
        pathUtil = new DrawPathUtil();
        // Each shape is 37 wide by 48 tall in path units (x 237–274 and 155–192, both y 99–147).
        // Its corners are cubic beziers joined by straight edges, and the outline closes back at
        // its starting point.
        pathData = "[[{\"opacity\":100},{\"fill\":[255,255,255]},{\"bezier\":[237,143,237,145,239,147,241,147]},{\"line\":[241,147,270,147]},{\"bezier\":[270,147,272,147,274,145,274,143]},{\"line\":[274,143,274,104]},{\"bezier\":[274,104,274,101,272,99,270,99]},{\"line\":[270,99,241,99]},{\"bezier\":[241,99,239,99,237,101,237,104]},{\"line\":[237,104,237,143]}],[{\"opacity\":100},{\"fill\":[255,255,255]},{\"bezier\":[155,143,155,145,157,147,159,147]},{\"line\":[159,147,188,147]},{\"bezier\":[188,147,190,147,192,145,192,143]},{\"line\":[192,143,192,104]},{\"bezier\":[192,104,192,101,190,99,188,99]},{\"line\":[188,99,159,99]},{\"bezier\":[159,99,157,99,155,101,155,104]},{\"line\":[155,104,155,143]}]]";
    }
}
