// Stand-in for the sign-in SDK's PrepareCallback: told whether the mobile (non-Wi-Fi) bearer is
// the one connected.
package com.lanretix.android.lola.client.bearer;

public interface PrepareCallback {

    void onFinish(boolean isMobileConnection);
}
