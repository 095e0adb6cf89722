package com.lanretix.android.d2d;

import android.bluetooth.BluetoothDevice;

public interface D2DInnerListener {
	// D2D内部から動作状態を操作するためのリスナー
	// リスナーの依頼元は D2DScanController
	// scan状態の変更を D2DController に通知する
	public void onScanStatusChanged(int status, int error);
	// scan処理が一時的に停止することを通知する
	public void onSearchStopped();
	
	//D2D Scan Compatible Functions
	public void onDiscoveryStarted();
    public void onDiscoveryEnded();
    public void onScanResult(ScanResult result);
	/**
	 * Called with DEVICE_TYPE_CLASSIC or DEVICE_TYPE_LE, plus the RSSI of the sighting that passed
	 * the threshold.
	 */
	public void onDeviceFound(int deviceType, BluetoothDevice device, int rssi);
}
