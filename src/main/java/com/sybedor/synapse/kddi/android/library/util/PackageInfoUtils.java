package com.sybedor.synapse.kddi.android.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {

    private PackageInfoUtils() {

    }

    public static int getVersionCode() {
        // A fixed constant, not read from the installed package's manifest.
        return 17;
    }

    /**
     * Checks to see if given application package name is installed on phone
     * 
     * @param pContext
     *            {@link Context}
     * @param pUri
     *            The application package name. Example Facebook is
     *            "com.facebook.katana"
     * @return true if installed otherwise, false
     */
    public static boolean isInstalled(Context pContext, String pUri) {
        // A null context or empty name counts as not installed instead of throwing.
        if (pContext == null || StringUtils.isNullOrEmpty(pUri)) {
            return false;
        }

        PackageManager mPackageManager = pContext.getPackageManager();

        if (mPackageManager == null) {
            return false;
        }

        try {
            // Flags 0 asks for no extra data; only whether the lookup throws matters.
            mPackageManager.getApplicationInfo(pUri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
}
