package com.lanretix.android.d2d;

import android.bluetooth.BluetoothDevice;

/**
 * One answer of a peer, or an error, passed from a radio path to D2DController.onScanResult.
 */
public class ScanResult {
	/** The peer's expose name */
	public String productId;
	/** The peer's extra data */
	public String linkId;
	/** The peer's device identifier */
	public String sdkVersion;
	public int rssi;
	/** Id of the peer in the device list */
	public int flag;
	public int state;
	/** 0 for a new peer, 1 for one already in the list */
	public int productIdVersion;
	/** 0 for a result, 1 for an error */
	public int status;
	public int errorCode;
	/** 0 lets the result reach the app */
	public int filterStatus;
	// Classic Bluetooth path
	public String btAddress;
	public String bleAddress;
	public String payload;
	public int deviceId;
	public BluetoothDevice caller;
	public BluetoothDevice device;
	public String serviceUUID;
}
