/*
 * Chooses the shared network controller for a device type id and returns it as a
 * BaseNetworkInterface.
 */
package com.lanretix.android.d2d;

import com.lanretix.android.d2d.ble.BLEController;
import com.lanretix.android.d2d.bt.BTController;
import com.lanretix.android.d2d.debug.DebugLog;

public abstract class FactoryDeviceController {
	
	/**
	 * デバイス種別IDのセオリー
	 * 0:BLE
	 * 1:BT
	 */
	private static final String TAG = "FactoryDeviceController";
	public static BaseNetworkInterface createFactory(int id) {
		DebugLog.log(TAG, "createFactory - start");
		DebugLog.log(TAG, "id : " + id);
		BaseNetworkInterface network = null;
		
		switch (id) {
		case 0:
			// Both cases return the existing singleton from getInstance rather than creating a new
			// object.
			network = BLEController.getInstance();
			break;

		case	1:
			network = BTController.getInstance();
			break;
		}
		
		DebugLog.log(TAG, "createFactory - end");
		// Any id other than 0 or 1 falls through the switch and returns null.
		return network;
	}



}
