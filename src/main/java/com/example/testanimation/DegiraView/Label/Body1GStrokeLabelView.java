/*
 * Configures a BaseView subclass with a shrunken scale, a new DrawPathUtil and a fixed JSON
 * description of seven stroked outlines. All the work happens in the constructor, which assigns
 * three fields that are inherited from BaseView rather than declared here. The path data is a
 * literal, so every instance carries the same shapes and only the scale varies with the caller's
 * ratio.
 */
package com.example.testanimation.DegiraView.Label;

import android.content.Context;

import com.example.testanimation.DegiraView.BaseView;
import com.example.testanimation.DegiraView.DrawPathUtil;

/**
 * Holds no state of its own, so a different label needs a new subclass like this one with its own
 * pathData literal.
 */
public class Body1GStrokeLabelView extends BaseView {

    /**
     * The caller's scaleRatio is not kept as given; only the reduced value derived from it is
     * stored.
     */
    public Body1GStrokeLabelView(Context context, float scaleRatio){
        super(context);
        // Applies a fixed 0.4 factor on top of the caller's ratio, so a scaleRatio of 2 stores
        // 0.8, and a ratio of 0 stores 0.
        scale = scaleRatio * 0.4F;

        // A fresh DrawPathUtil per instance, so no utility state is shared between views.
        pathUtil = new DrawPathUtil();
        // Seven inner arrays, each opening with an opacity of 100 and the same four-number stroke
        // entry, then segments: bezier with eight numbers (four x,y points) and line with four
        // (two points). Each segment starts where the previous one ends, and the first shape
        // closes by returning to 23,11. That shape spans x 23 to 36 and y 4 to 96, while the other
        // six sit lower, between y 108 and 141.
        pathData = "[[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[23,11,23,14,23,19,23,22]},{\"line\":[23,22,23,24]},{\"bezier\":[23,24,23,27,23,32,23,36]},{\"line\":[23,36,23,37]},{\"bezier\":[23,37,23,40,23,46,23,49]},{\"line\":[23,49,23,50]},{\"bezier\":[23,50,23,54,23,59,23,62]},{\"line\":[23,62,23,64]},{\"bezier\":[23,64,23,67,23,72,23,75]},{\"line\":[23,75,23,77]},{\"bezier\":[23,77,23,80,23,85,23,88]},{\"line\":[23,88,23,90]},{\"bezier\":[23,90,23,93,25,96,28,96]},{\"line\":[28,96,30,96]},{\"bezier\":[30,96,33,96,36,93,36,90]},{\"line\":[36,90,36,88]},{\"bezier\":[36,88,36,85,36,80,36,77]},{\"line\":[36,77,36,75]},{\"bezier\":[36,75,36,72,36,67,36,64]},{\"line\":[36,64,36,62]},{\"bezier\":[36,62,36,59,36,54,36,50]},{\"line\":[36,50,36,49]},{\"bezier\":[36,49,36,46,36,40,36,37]},{\"line\":[36,37,36,36]},{\"bezier\":[36,36,36,32,36,27,36,24]},{\"line\":[36,24,36,22]},{\"bezier\":[36,22,36,19,36,14,36,11]},{\"line\":[36,11,36,9]},{\"bezier\":[36,9,36,6,33,4,30,4]},{\"line\":[30,4,28,4]},{\"bezier\":[28,4,25,4,23,6,23,9]},{\"line\":[23,9,23,11]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[17,111,17,110,15,108,13,108]},{\"bezier\":[13,108,12,108,10,110,10,111]},{\"bezier\":[10,111,10,113,8,114,6,114]},{\"bezier\":[6,114,4,114,3,115,3,117]},{\"bezier\":[3,117,3,119,4,121,6,121]},{\"bezier\":[6,121,8,121,10,122,10,123]},{\"bezier\":[10,123,10,124,8,124,6,124]},{\"bezier\":[6,124,4,124,3,126,3,128]},{\"bezier\":[3,128,3,130,4,131,6,131]},{\"bezier\":[6,131,8,131,10,133,10,136]},{\"line\":[10,136,10,136]},{\"bezier\":[10,136,10,139,12,141,13,141]},{\"bezier\":[13,141,15,141,17,139,17,136]},{\"line\":[17,136,17,136]},{\"bezier\":[17,136,17,133,19,131,21,131]},{\"bezier\":[21,131,23,131,24,130,24,128]},{\"bezier\":[24,128,24,126,23,124,21,124]},{\"bezier\":[21,124,19,124,17,124,17,123]},{\"bezier\":[17,123,17,122,19,121,21,121]},{\"bezier\":[21,121,23,121,24,119,24,117]},{\"bezier\":[24,117,24,115,23,114,21,114]},{\"bezier\":[21,114,19,114,17,113,17,111]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[21,111,21,113,22,114,24,114]},{\"bezier\":[24,114,25,114,26,113,26,111]},{\"bezier\":[26,111,26,110,25,108,24,108]},{\"bezier\":[24,108,22,108,21,110,21,111]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[27,111,27,113,28,114,30,114]},{\"bezier\":[30,114,31,114,32,113,32,111]},{\"bezier\":[32,111,32,110,31,108,30,108]},{\"bezier\":[30,108,28,108,27,110,27,111]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[50,118,47,118,45,116,45,114]},{\"line\":[45,114,45,113]},{\"bezier\":[45,113,45,111,44,109,42,109]},{\"bezier\":[42,109,40,109,38,111,38,113]},{\"line\":[38,113,38,114]},{\"bezier\":[38,114,38,116,37,118,35,118]},{\"bezier\":[35,118,34,118,32,119,32,121]},{\"bezier\":[32,121,32,123,34,125,35,125]},{\"bezier\":[35,125,37,125,38,127,38,129]},{\"line\":[38,129,38,136]},{\"bezier\":[38,136,38,139,40,141,42,141]},{\"bezier\":[42,141,44,141,45,139,45,136]},{\"line\":[45,136,45,129]},{\"bezier\":[45,129,45,127,46,125,48,125]},{\"bezier\":[48,125,49,125,50,127,50,129]},{\"line\":[50,129,50,136]},{\"bezier\":[50,136,50,139,51,141,53,141]},{\"bezier\":[53,141,55,141,57,139,57,136]},{\"line\":[57,136,57,122]},{\"bezier\":[57,122,57,120,55,118,53,118]},{\"line\":[53,118,50,118]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[53,111,53,113,54,114,55,114]},{\"bezier\":[55,114,56,114,57,113,57,111]},{\"bezier\":[57,111,57,110,56,108,55,108]},{\"bezier\":[55,108,54,108,53,110,53,111]}],[{\"opacity\":100},{\"stroke\":[245,152,173,8]},{\"bezier\":[61,108,60,108,59,110,59,111]},{\"bezier\":[59,111,59,113,60,114,61,114]},{\"bezier\":[61,114,62,114,63,113,63,111]},{\"bezier\":[63,111,63,110,62,108,61,108]}]]";
    }
}
