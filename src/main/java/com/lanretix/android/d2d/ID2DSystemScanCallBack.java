/*
 * Extends IInterface without adding any methods, so implementers carry only its contract.
 */
package com.lanretix.android.d2d;

import android.os.IInterface;

public interface ID2DSystemScanCallBack extends IInterface {
}
