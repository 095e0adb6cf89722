package com.lanretix.android.d2d.util;

import android.content.Context;
import android.os.Build;

import com.lanretix.android.d2d.debug.DebugLog;

/**
 * RSSI Threshold value of D2D Service<br>
 *
 */
public abstract class D2DRssiSettings
{
    /**
     * Threshold value of each model name.<br>
     * This list is the value of format is as follows "model name, threshold value (Near), threshold value (Middle), threshold value (Far)".<br>
     */
    private static Object[][] thresholdTable = {
        /* モデル名          NEAR    MID     FAR */
        {"SOA",         -75,    -90,    -100},
        {"XRA",         -75,    -90,    -100},
        {"SOT31",       -75,    -90,    -100},
        {"GDI",         -75,    -90,    -100},
        {"XEN",         -75,    -90,    -100},
        {"SOV31",       -75,    -90,    -100},
        {"TAH",         -75,    -90,    -100},
        {"LGL24",       -75,    -90,    -100},
        {"PAL",         -75,    -90,    -100},
        {"SHL25",       -75,    -90,    -100},
        {"MAD",         -75,    -90,    -100},
        {"SCL22",       -75,    -90,    -100},
        {"NAS",         -75,    -90,    -100},
        {"KYL23",       -75,    -90,    -100},
        {"KYV32",       -75,    -90,    -100},
        {"CAN",         -75,    -90,    -100},
        {"SOT21",       -75,    -90,    -100},
        {"HIK",         -75,    -90,    -100},
        {"SCL24",       -75,    -90,    -100},
        {null,         -65,    -80,     -90},   //! other model
    };

    public static void applyRssiSettings(Context context) {
        /* Device modelname */
        String strModel = Build.MODEL;
        D2DSettings settings = D2DSettings.getInstance(context);

        DebugLog.log("D2DRssiSettings", "Model name is " + strModel);
        int threhshold_Near;

        // Default
        int threhshold_Mid;
        int threhshold_Far;

        threhshold_Near = -65; // default near
        threhshold_Mid = -80; // default mid
        threhshold_Far = -90; // default far

        for(int i=0; thresholdTable[i][0] != null; i++) {
            if (thresholdTable[i][0].equals(strModel)) {
                threhshold_Near = (Integer) thresholdTable[i][1];
                threhshold_Mid  = (Integer) thresholdTable[i][2];
                threhshold_Far  = (Integer) thresholdTable[i][3];
            }
        }

        // save settings ----------------------------------------------------------
        settings.putString("search_rssi_near", String.valueOf(threhshold_Near));
        settings.putString("search_rssi_mid",  String.valueOf(threhshold_Mid));
        settings.putString("search_rssi_far",  String.valueOf(threhshold_Far));

    }
}
