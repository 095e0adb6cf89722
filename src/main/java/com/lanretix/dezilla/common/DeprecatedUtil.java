package com.lanretix.dezilla.common;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Calls that newer APIs deprecate, kept in one place.
 */
public class DeprecatedUtil {

    /**
     * The size of the default display in pixels (x is the width).
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
