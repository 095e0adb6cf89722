/*
 * Reports whether the device's battery saver is on, read from the system PowerManager.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * PowerManager の各処理を共通化するためのユーティリティクラス
 */
public abstract class PowerManagerUtil {

    /**
     * @return true: 省電力モードONの時, false: 省電力モードOFFの時
     */
    public static boolean isPowerSaveMode( final Context context ) {
        final PowerManager powerManager =
                ( PowerManager ) context.getSystemService( Context.POWER_SERVICE );
        // If getSystemService returns no PowerManager, the mode counts as off.
        return ( powerManager != null && powerManager.isPowerSaveMode() );
    }

}
