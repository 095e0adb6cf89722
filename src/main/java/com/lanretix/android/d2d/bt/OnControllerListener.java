package com.lanretix.android.d2d.bt;

import android.bluetooth.BluetoothDevice;

/**
 * What the classic Bluetooth client and server controllers report to BTController.
 */
public interface OnControllerListener {

	/**
	 * A state change of a controller.
	 */
	void onEvent(int event, int param);

	/**
	 * The end of an operation: 1 info received (Param), 2 message received (Param), 3 send
	 * completed (Integer result), 4 advertising ended, 5 scan ended.
	 */
	void onComplete(int id, Object obj);

	/**
	 * What a controller received from or about a peer.
	 */
	class Param {
		public String code;
		public int deviceId;
		public String deviceName;
		public int resultCode;
		public int existing;
		public int type;
		public int status;
		public int errorFlag;
		public int detailCode;
		public String extra;
		public String phoneNumber;
		public int rssi;
		public int flags;
		public int privacyMode;
		public int customTag;
		public String btAddress;
		public String bleAddress;
		public String payload;
		public BluetoothDevice caller;
		public BluetoothDevice device;
		public String serviceUUID;
	}
}
