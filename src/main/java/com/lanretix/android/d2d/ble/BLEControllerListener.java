package com.lanretix.android.d2d.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 
 * BLEのコントローラーリスナークラス
 *
 */
public interface BLEControllerListener {

	/**
	 * デバイス発見
	 * @param	device	発見したデバイス
	 */
	public void onListUp(
			BluetoothDevice device,
			int rssi,
			int flag,
			String productId,
			String linkId,
			String sdkVersion,
			int productIdVersion);


	/**
	 * BLE Connecting to a device
	 * @param mode BLE 接続の発信元
	 */
	public boolean onBLEConnecting( 
			BLEController.BLEOperationMode mode,
			BluetoothDevice device);
	
	/**
	 * BLE Disconnected from device
	 * @param mode BLE 切断の発信元
	 */
	public void onBLEDisconnect(BLEController.BLEOperationMode mode);

	/**
	 * BLE Disconnecting device
	 */
	public boolean onBLEDisconnecting(BLEController.BLEOperationMode mode);

	/**
	 * エラー。内容となるエラーが発生した場合に呼び出される
	 * @param	result	エラーコード
	 */
	public void onError( int result );

	/**
	 * BLE処理が完了した場合に呼び出される
	 */
	public void onFinalComplete( BLEController.BLEOperationMode mode );

	/**
	 * 変更があった場合に変更先のステータスが送出される
	 * @param status ステータス
	 * @param option オプション
	 */
	public void onStatusChange(int status, int option);

}
