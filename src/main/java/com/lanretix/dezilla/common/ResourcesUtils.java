/*
 * Looks up a color through Resources.getColor with a null theme, so no theme applies.
 */
package com.lanretix.dezilla.common;

import android.content.res.Resources;

/**
 * リソース取得の共通処理
 */
public abstract class ResourcesUtils {

    public static int getColor(Resources resources, int colorRes) {
        return resources.getColor(colorRes, null);
    }
}
