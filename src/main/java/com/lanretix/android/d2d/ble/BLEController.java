/*
 * Coordinates BLE discovery and connection for the D2D layer through one shared instance. It holds
 * a client controller, which scans and connects, and a server controller, which advertises, and
 * receives both sides' callbacks as a BLEControllerListener. Discoveries and errors become
 * ScanResult objects, which are forwarded to the D2DInnerListener along with status changes. The
 * serverConnecting and clientConnecting flags let only one direction connect at a time.
 * pendingExitFlags waits until both sides report completion before signalling that the search
 * stopped. Call getInstance, initialize and setListener before scanning or advertising, since
 * several methods use the controllers or listener without null checks.
 */
package com.lanretix.android.d2d.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lanretix.android.d2d.BaseNetworkInterface;
import com.lanretix.android.d2d.D2DInnerListener;
import com.lanretix.android.d2d.ScanResult;
import com.lanretix.android.d2d.TimerController;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;

import java.util.UUID;

/**
 * BLE通信を制御するクラス
 *
 */
public class BLEController implements BaseNetworkInterface, BLEControllerListener {

	private static String logTag = "BLEController";						/**	ログタグ							*/
	/**
	 * These UUIDs follow the Bluetooth base UUID form. The descriptor below is the standard Client
	 * Characteristic Configuration descriptor (0x2902), used to enable notifications.
	 */
	protected final UUID serviceUuid = UUID.fromString("00002211-0000-1000-8000-00805f9b34fb");
																		/**	サービスUUID						*/
	protected final UUID writeCharUuid = UUID.fromString("00002212-0000-1000-8000-00805f9b34fb");
																		/**	Write用Characteristic				*/
	protected final UUID notifyCharUuid = UUID.fromString("00002213-0000-1000-8000-00805f9b34fb");
																		/**	Notification用Characteristic		*/
	protected final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	protected final byte[] clientValue = new byte[]{ 0x01 };				/**	Clientの値							*/
	protected final byte[] serverValue = new byte[]{ 0x11 };				/**	Serverの値							*/
	protected final byte[] connectValue = new byte[]{ 0x12 };
	protected final byte[] disconnectValue = new byte[]{ 0x13 };
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static BLEController instance = null;
	protected Context context = null;									/**	コンテキスト						*/
	protected BLEClientController clientController = null;				/**	BLEClientの管理							*/
	protected BLEServerController serverController = null;				/**	BLEServerの管理							*/
	protected TimerController timerController = null;					/** タイマー制御管理						*/
	protected D2DInnerListener listener = null;							/**	リスナー							*/
	/**
	 * Bit 1 marks client-side completion and bit 2 server-side; exitBleProcess reports the stop
	 * once both are set (0x3), then clears them.
	 */
	private int pendingExitFlags = 0;									/** Disconnect ステータス flag			*/

	private BluetoothDevice serverDevice = null;						/**	自端末がServer処理の時のデバイス		*/
	private BluetoothDevice clientDevice = null;						/**	自端末がClient処理の時のデバイス		*/
	/**
	 * Set in onBLEConnecting; each flag blocks the opposite side from connecting and, through
	 * onBLEDisconnecting, from disconnecting.
	 */
	private boolean serverConnecting = false;							/**	Server処理接続中フラグ				*/
	private boolean clientConnecting = false;							/**	Client処理接続中フラグ				*/

	/**
	 * 各動作状態ステータス
	 */
	protected enum BLEOperationMode {
		MODE_UNDETERMINED,
		MODE_CLIENT,
		MODE_SERVER,
	}

	/**
	 * イベント一覧
	 */
	public enum BLEEvent {
		EVENT_SCAN_START,
		EVENT_SCAN_STOP,
		EVENT_SCAN_SUCCESS,
		EVENT_SCAN_FAIL,
		EVENT_SERVERPREPARE_SUCCESS,
		EVENT_SERVERPREPARE_FAIL,
		EVENT_ADVERTIS_START,
		EVENT_ADVERTIS_STOP,
		EVENT_ADVERTIS_SUCCESS,
		EVENT_ADVERTIS_FAIL,
		EVENT_CONNECT_SUCCESS,
		EVENT_CONNECT_FAIL,
		EVENT_DISCOVERSERVICES_SUCCESS,
		EVENT_DISCOVERSERVICES_FAIL,
		EVENT_SEND_MESSAGE,
		EVENT_DEVICEINFO_READ_SUCCESS,
		EVENT_COUNT,
	}
	/**
	 * ビットマスク処理結果BLE切断処理完了にステータスを更新する
	 */
	private void exitBleProcess(BLEOperationMode _bleProcessMode) {
		DebugLog.a(logTag, "exitBLEProc - start");
		// Marks one side finished and clears its connecting flag and device. MODE_UNDETERMINED
		// changes nothing but still runs the check below.
		if (_bleProcessMode == BLEOperationMode.MODE_CLIENT) {
			pendingExitFlags |= 1;
			clientConnecting = false;
			clientDevice = null;
		} else if (_bleProcessMode == BLEOperationMode.MODE_SERVER) {
			pendingExitFlags |= 2;
			serverConnecting = false;
			serverDevice = null;
		}
    	//ビットマスク処理結果BLE切断処理完了にステータスを更新する
		if (pendingExitFlags == 0x3) {
			DebugLog.a(logTag, "2:Exit BLE process.");
			listener.onSearchStopped();
			pendingExitFlags = 0;
		}
		DebugLog.a(logTag, "exitBLEProc - end");
	}

	/**
	 * 
	 * @return BLEController
	 */
	public static BLEController getInstance() {
		DebugLog.a(logTag, "getInstance - start");
		if(instance == null) {
			instance = new BLEController();
		}
		DebugLog.a(logTag, "getInstance - end");
		return instance;
	}

	/**
	 * BLEコントローラー初期化
	 * BLEClientController、BLEServerControllerを生成
	 * @param context	コンテキスト
	 * @param deviceList	デバイスのリスト
	 * @param d2dList	D2Dデバイスのリスト
	 */
	@Override
	public void initialize(Context context, DeviceList deviceList, DeviceList d2dList) {
		DebugLog.a(logTag, "initialize - start");
		
		// A null context is rejected before any controller is obtained, so the existing fields
		// stay unchanged.
		if(context == null) {
			throw new IllegalArgumentException("Context is null.");
		}
		this.context = context;

		// BLEClientControllerを生成
		clientController = BLEClientController.getInstance(context, deviceList, d2dList);
		// Registering this object routes the client controller's BLEControllerListener callbacks
		// into the methods below; the server controller is wired the same way.
		clientController.setListener(this);

		// BLEServerControllerを生成
		serverController = BLEServerController.getInstance(this.context);
		serverController.setListener(this);
		
		DebugLog.a(logTag, "initialize - end");
	}

	/**
	 * 利用API判定用文字列
	 * @param _appId アプリID
	 */
	@Override
	public void setAppId(String _appId) {
		DebugLog.a(logTag, "setAppID - start");
		// Before initialize both controllers are null and the id is dropped without notice.
		if(clientController != null) {
			clientController.setAppId(_appId);
		}
		if(serverController != null) {
			serverController.setAppId(_appId);
		}
		DebugLog.a(logTag, "setAppID - end");
	}

	/**
	 * スキャン開始を指示
	 * システムへBLEスキャン開始を指示
	 * @return boolean
	 */
	@Override
	public boolean startScan() {
		DebugLog.a(logTag, "startScan - start");
		
		boolean ret = false;
		if(clientController != null) {
			try {
				// Returns false before initialize, or when startBLEScan throws
				// IllegalStateException, which is caught and printed.
				clientController.setRestartScan(true);
				ret = clientController.startBLEScan();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		DebugLog.a(logTag, "startScan - end");
		return ret;
	}

	/**
	 * スキャン停止を指示
	 * BLEスキャン停止を指示
	 */
	@Override
	public void stopScan() {
		DebugLog.a(logTag, "stopScan - start");
		if(null != clientController){
			// BLEスキャン停止を指示
			try {
				DebugLog.a(logTag, "stopScan call" );
				// The restart flag is cleared before stopping. Any exception from either call is
				// swallowed, so stopScan does not report failure.
				clientController.setRestartScan(false);
				clientController.stopBLEScan();
			} catch(Exception e) {
			}
		}else{
			DebugLog.a(logTag, "stopScan Failed reason BLEClientController is NULL" );
		}
		DebugLog.a(logTag, "stopScan - end");
	}

	/**
	 * デバイス発見
	 * @param	device	発見したデバイス
	 * @param	rssi	rssi
	 */
	@Override
	public void onListUp(BluetoothDevice device, int rssi, int flag,
			String productId, String linkId, String sdkVersion, int productIdVersion) {
		DebugLog.a(logTag, "onListUp -start");
		// Each discovery becomes a success result with status 0 and state 0, whereas onError sends
		// status 1 with an error code. setListener must have been called first.
		ScanResult sr = new ScanResult();
		
		//	各状態に各項目を格納する
		sr.productId = productId;
		sr.rssi = rssi;
		sr.flag = flag;
		sr.state = 0;
		sr.productIdVersion = productIdVersion;
		sr.linkId = linkId;
		sr.sdkVersion = sdkVersion;
		sr.status = 0;
		//	リスナーへ発見をポスト
		listener.onScanResult(sr);
		DebugLog.a(logTag, "onListUp -end");
	}

	/**
	 * 
	 * @return BLEServerController#getAdvertiseStatus
	 */
	@Override
	public int getAdvertiseStatus() {
		DebugLog.a(logTag, "getAdvertiseStatus -start");
		DebugLog.a(logTag, "getAdvertiseStatus -end");
		// Requires initialize first, because serverController is used without a null check. Both
		// log lines run before the query.
		return serverController.getAdvertiseStatus();
	}

	/**
	 * BLE Disconnected from device
	 * @param	_bleProcessMode BLE 切断の発信元
	 */
	@Override
	public void onBLEDisconnect(BLEOperationMode _bleProcessMode) {
		DebugLog.a(logTag, "onBLEDisconnect -start");
		// Any mode other than MODE_CLIENT is treated as the server side, including
		// MODE_UNDETERMINED; the reset then runs on a background thread.
		if (BLEOperationMode.MODE_CLIENT == _bleProcessMode) {
			clientConnecting = false;
		} else {
			serverConnecting = false;
		}
		reset(_bleProcessMode);
		DebugLog.a(logTag, "onBLEDisconnect -end");
	}

	/**
	 * 	リスナー設定
	 * 	@param _listener	D2Dリスナー
	 */
	@Override
	public void setListener(D2DInnerListener _listener) {
		DebugLog.a(logTag, "setListener - start");
		listener = _listener;
		DebugLog.a(logTag, "setListener - end");
	}

	/**
	 * 
	 * @param _bleProcessMode BLEOperationModeの各ステータス
	 * @return 切断してよい場合true
	 */
	@Override
	public boolean onBLEDisconnecting(BLEOperationMode _bleProcessMode) {
		boolean flag = true;
		DebugLog.a(logTag, "onBLEDisconnecting - start");
		// check bidirectional connecting status.
		if (BLEOperationMode.MODE_CLIENT == _bleProcessMode){
			if (!serverConnecting) {
	    		DebugLog.a(logTag, "Disconnect from client.");
			} else {
	    		DebugLog.a(logTag, "Do not disconnect for server connecting.");
	    		flag = false;
			}
		} else {
			serverConnecting = false;
			if (!clientConnecting) {
	    		DebugLog.a(logTag, "Disconnect from server.");
			} else {
	    		DebugLog.a(logTag, "Do not disconnect for client connecting.");
	    		flag = false;
			}
		}
		DebugLog.a(logTag, "onBLEDisconnecting - end");
		return flag;
	}

	/**
	 * 接続開始処理
	 * @param _device 接続を開始するデバイス
	 * @param _processStatus 処理状態
	 * @return BLEClientController#connectDevice
	 */
	@Override
	public boolean startConnect(BluetoothDevice _device, int _processStatus) {
		DebugLog.a(logTag, "startConnect - start");
		boolean isConnect;
		// Returns false before initialize; otherwise returns connectDevice's result.
		if (clientController != null) {
			isConnect = clientController.connectDevice(_device, _processStatus);
		} else {
			isConnect = false;
		}
		DebugLog.a(logTag, "startConnect - end");
		return isConnect;
	}

	/**
	 * BLE Connecting to a device
	 * @param _bleProcessMode BLEOperationMode
	 */
	@Override
	public boolean onBLEConnecting(BLEOperationMode _bleProcessMode, BluetoothDevice _device) {
		boolean isConnect = false;
		DebugLog.a(logTag, "onBLEConnecting - start");
		// check bidirectional connecting status.
		if (BLEOperationMode.MODE_CLIENT == _bleProcessMode) {
			if (!serverConnecting) {
				isConnect = true;
				clientConnecting = true;
				clientDevice = _device;
			} else {
				DebugLog.a(logTag, "Already server connecting.");
			}
		} else {
			if (!clientConnecting) {
				isConnect = true;
				serverConnecting = true;
				serverDevice = _device;
			} else {
				DebugLog.a(logTag, "Already client connecting.");
			}
		}
		DebugLog.a(logTag, "onBLEConnecting - end");
		return isConnect;
	}

	/**
	 * BLE処理が完了後に呼び出される
	 * @param _bleProcessMode BLE操作のモード
	 */
	@Override
	public void onFinalComplete(BLEOperationMode _bleProcessMode) {
		DebugLog.a(logTag, "onFinalComplete -start");
    	// Completion path: marks the side finished and may trigger onSearchStopped.
    	exitBleProcess(_bleProcessMode);
		DebugLog.a(logTag, "onFinalComplete -end");
	}

	/**
	 * 変更があった場合に変更先のステータス値を設定
	 */
	@Override
	public void onStatusChange(int _status, final int _hint) {
		DebugLog.a(logTag, "onStatusChange -start");
		// Passes status and hint on unchanged; setListener must have been called first.
		listener.onScanStatusChanged(_status, _hint);
		DebugLog.a(logTag, "onStatusChange -end");
	}

	/**
	 * アドバタイズ開始
	 * @return BLEServerController#startBLEAdvertise
	 */
	@Override
	public int startAdvertising() {
		DebugLog.a(logTag, "startAdvertising -start");
		// -100 is returned only if startBLEAdvertise throws IllegalStateException, which is
		// swallowed; without a server controller the result is 0.
		int result = -100;
		if (serverController != null) {
			try {
				result = serverController.startBLEAdvertise();
			} catch (IllegalStateException e) {
			}
		} else {
			result = 0;
		}
		DebugLog.a(logTag, "startAdvertising -end");
		return result;
	}

	/**
	 * アドバタイズ停止
	 * @return BLEServerController#stopBLEAdvertise
	 */
	@Override
	public int stopAdvertising() {
		DebugLog.a(logTag, "stopAdvertising -start");
		// Returns 0 when not initialized.
		int ret = 0;
		if (serverController != null) {
			ret = serverController.stopBLEAdvertise();
		}
		DebugLog.a(logTag, "stopAdvertising -end");
		return ret;
	}

	/**
	 * エラー。内容となるエラーが発生した場合に呼び出される
	 * @param	result	エラーコード
	 */
	@Override
	public void onError(int result) {
		DebugLog.a(logTag, "onError -start");

		ScanResult sr = new ScanResult();
		// Error results carry status 1 and the code; other fields keep whatever the ScanResult
		// constructor set.
		sr.status = 1;
		sr.errorCode = result;
		listener.onScanResult(sr);
		DebugLog.a(logTag, "onError -end");
	}

	/**
	 * Nothing to do: a pass without a device needs no connection.
	 */
	@Override
	public void handleNoDevice() {
	}

	/**
	 * Stops the scan and resets the client and the server side, which closes their connections.
	 */
	@Override
	public void terminate() {
		DebugLog.a(logTag, "terminate - start");
		// The scan is stopped before both sides are reset. Each reset runs on its own thread, so
		// terminate returns before either doReset finishes.
		stopScan();
		reset(BLEOperationMode.MODE_CLIENT);
		reset(BLEOperationMode.MODE_SERVER);
		DebugLog.a(logTag, "terminate - end");
	}

	/**
	 * Resets variables to process the next search or connection.
	 */
	public void reset(final BLEOperationMode mode ) {
		DebugLog.a(logTag, "reset - start");
		// Each call starts a new thread so doReset runs off the caller's thread; MODE_UNDETERMINED
		// starts a thread that does nothing. The controller fields are read when the thread runs,
		// so initialize must have been called.
		final Thread reset = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mode == BLEOperationMode.MODE_CLIENT) {
					clientController.doReset();
				} else if (mode == BLEOperationMode.MODE_SERVER) {
					serverController.doReset();
				}
			}
		});
		reset.start();	
		DebugLog.a(logTag, "reset - end");
	}

	/**
	 * BLE状態の列挙をするクラス
	 */
	protected enum BLEState{
		STATE_IDLE,
		STATE_SCANNING,
		STATE_ADVERTISING,
		STATE_CONNECTING,
		STATE_DISCOVERSERVICES,
		STATE_SERVER_READY,
		STATE_DEVICEINFO_REQUEST,
		STATE_DEVICEINFO_READ,
		STATE_COUNT,
	};
}
