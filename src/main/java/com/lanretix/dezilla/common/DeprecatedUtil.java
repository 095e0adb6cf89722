package com.lanretix.dezilla.common;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 非推奨 API の呼び出しをまとめるクラス
 */
public abstract class DeprecatedUtil {

    /**
     * @return the size of the default display in pixels
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
