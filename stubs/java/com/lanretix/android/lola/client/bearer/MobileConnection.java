// Stand-in for the sign-in SDK's MobileConnection, the base of the app's MobileConnectionKitkat:
// the connectivity manager it works with and the members that subclasses implement.
package com.lanretix.android.lola.client.bearer;

import android.net.ConnectivityManager;
import android.net.Network;

public abstract class MobileConnection {

    protected ConnectivityManager connectivityManager;

    /** Tells callback whether the mobile bearer is connected. */
    protected abstract void checkMobileConnection(PrepareCallback callback);

    /** Lets go of the connection. */
    public abstract void release();

    /** The mobile network in use, or null. */
    public abstract Network getNetwork();
}
