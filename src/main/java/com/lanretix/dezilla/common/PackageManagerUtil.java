package com.lanretix.dezilla.common;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

/**
 * インストール済みパッケージの確認. The data charge runs its pages and the payment in a WebView, so
 * charging is possible only while the system WebView package is installed.
 */
public abstract class PackageManagerUtil {

    public static boolean isPackageInstalled(Context context) {
        // Before O the WebView package cannot be asked for, and every device of those versions
        // ships one.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || WebView.getCurrentWebViewPackage() != null;
    }

    public static boolean isAppInstalled(Context context) {
        return isPackageInstalled(context);
    }
}
