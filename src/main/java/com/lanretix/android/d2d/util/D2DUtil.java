/*
 * Static device-capability checks: three flags fixed at true, a lookup of Build.MODEL in a list of
 * models, and a helper that joins two IDs in a stable order.
 */
package com.lanretix.android.d2d.util;

import android.os.Build;

import com.lanretix.android.d2d.debug.DebugLog;

public abstract class D2DUtil {

    /**
     * Compared against Build.MODEL by exact, case-sensitive string equality.
     */
    private static final String[] unsupportedModels = {
        "LGL22",
        "JFK",
        "HTL22",
        "SCL23",
        "SCH-J003",
        "unknown"};

    public static boolean isDirectConnectSupported() {
        //all support
        return true;
    }

    public static boolean isLegacyModeSupported() {
        //all support
        return true;
    }

    public static boolean isAdvertisingSupported() {
        //all support
        return true;
    }

    public static boolean isBleUnsupportedModel() {
        // return parameter
        boolean ret = false;
        /* Device model name */
        String strModel = Build.MODEL;
        // The loop does not stop at a match; the result is true if any entry equals the model.
        for (int i = 0; i < unsupportedModels.length; i++) {
            if (strModel.equals(unsupportedModels[i])) {
                DebugLog.log("D2DUtil", "Model name \"" + strModel + "\" is not support BLE.");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Joins the two IDs with "/" in ascending order.
     * Returns null if either ID is null.
     */
    public static String joinSortedIds(String idOne, String idTwo) {

        if ((idOne == null) || (idTwo == null)) {
            return null;
        }

        // Ordering makes the result independent of argument order: ("b","a") and ("a","b") both
        // give "a/b". Equal IDs fall through to the second branch, so "x" and "x" give "x/x".
        if (idOne.compareTo(idTwo) < 0) {
            return idOne + "/" + idTwo;
        }
        return idTwo + "/" + idOne;
    }

}
