// Stand-in for KSL, the outside string-hiding library that KslUtil calls (no registry serves it).
// It holds no key and no cipher and decodes nothing that the real library hid: a() and b() hand
// the bytes back unchanged. What the app itself writes through KslUtil.encodeString therefore
// reads back through KslUtil.decodeBytes; the hidden .ksf assets are not shipped, so the app's
// credential load fails as it already handles.
package com.lanretix.datacharge;

import android.content.Context;

public final class KSL {

    private static KSL instance;

    private KSL() {
    }

    /** The library's instance for this application. */
    public static synchronized KSL c(Context context) {
        if (instance == null) {
            instance = new KSL();
        }
        return instance;
    }

    /** Decode: returns a copy of data unchanged. */
    public byte[] a(byte[] data) {
        return data.clone();
    }

    /** Encode: returns a copy of data unchanged; flags are ignored. */
    public byte[] b(byte[] data, int flags) {
        return data.clone();
    }
}
