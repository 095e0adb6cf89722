/*
 * Reports whether traffic would go over the mobile network by reading the Wi-Fi and mobile
 * NetworkInfo from a ConnectivityManager and passing the answer to a callback. The manager sits in
 * an inherited field that the constructor sets and release clears. Once cleared, each check
 * returns early without calling the callback. getNetwork always returns null here.
 */
package com.lanretix.android.lola.client.bearer;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.lanretix.android.lola.client.util.LogUtil;

class MobileConnectionKitkat extends MobileConnection {

    /**
     * コンストラクタ。
     *
     * @param connectivityManager ConnectivityManager
     */
    MobileConnectionKitkat(ConnectivityManager connectivityManager) {
        LogUtil.methodStart("");
        this.connectivityManager = connectivityManager;
        LogUtil.methodEnd("");
    }

    /** {@inheritDoc} */
    @Override
    protected void checkMobileConnection(PrepareCallback callback) {
        LogUtil.methodStart("");

        // ConnectivityManagerがnullの場合
        if (connectivityManager == null) {
            // The callback is not invoked on this path, so onFinish is never called after release
            // or when no manager was given.
            return;
        }

        boolean isWifiConnected;
        boolean isMobileConnected;
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null when the device has no network of that type; that case
        // counts as not connected.
        if (networkInfoWifi != null) {
            isWifiConnected = networkInfoWifi.isConnected();
        } else {
            isWifiConnected = false;
        }
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfoMobile != null) {
            isMobileConnected = networkInfoMobile.isConnected();
        } else {
            isMobileConnected = false;
        }

        LogUtil.debug("isWifiConnected=" + isWifiConnected + " isMobileConnected=" + isMobileConnected);

        // True only when mobile is connected and Wi-Fi is not. For example, Wi-Fi true and mobile
        // true gives false, and Wi-Fi false and mobile true gives true.
        callback.onFinish(!isWifiConnected && isMobileConnected);
        LogUtil.methodEnd("");
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        LogUtil.methodStart("");
        // Later calls to checkMobileConnection stop at the null guard.
        connectivityManager = null;
        LogUtil.methodEnd("");
    }

    /** {@inheritDoc} */
    @Override
    public Network getNetwork() {
        return null;
    }

}
