package com.lanretix.android.d2d;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lanretix.android.d2d.model.DeviceList;

/**
 * One radio path of D2DController: BLE (FactoryDeviceController id 0) or classic Bluetooth
 * (id 1).
 */
public interface BaseNetworkInterface {

	void initialize(Context context, DeviceList deviceList, DeviceList d2dList);

	void setListener(D2DInnerListener listener);

	/**
	 * The id that the exchange key is made of, with the passphrase: the package of the app that
	 * bound the service.
	 */
	void setAppId(String appId);

	int startAdvertising();

	int stopAdvertising();

	/**
	 * Expose status: 1 starting, 2 started, 3 stopping, 4 stopped.
	 */
	int getAdvertiseStatus();

	boolean startScan();

	void stopScan();

	/**
	 * Asks a found device for its info card.
	 * @return false when the connection could not be started
	 */
	boolean startConnect(BluetoothDevice device, int rssi);

	/**
	 * Called instead of startConnect when a pass found no device.
	 */
	void handleNoDevice();

	/**
	 * Releases the path's connections when the controller exits or Bluetooth goes off.
	 */
	void terminate();
}
