/*
 * Runs the client side of a Bluetooth exchange. It connects to a peer over an insecure RFCOMM
 * socket, asks the peer for its details, decrypts the JSON reply and records the peer in the
 * shared DeviceList. Later it can reconnect to a listed peer and write a UTF-8 string to it.
 * Public calls are first checked against a state table, then queue work onto a HandlerThread,
 * where each step posts the next one as a delayed message keyed by arg1. Sockets and streams live
 * in static fields that closeSockets tears down after each exchange or failure, and results reach
 * the OnControllerListener as onComplete codes 1, 3 and 4.
 */
package com.lanretix.android.d2d.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanretix.android.d2d.D2DController;
import com.lanretix.android.d2d.TimerController;
import com.lanretix.android.d2d.TimerControllerListener;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;
import com.lanretix.android.d2d.util.D2DCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance. It also receives read data through onDataRead and timer
 * ticks through onTimerTick; onDataRead re-posts its bytes onto the handler thread, while
 * onTimerTick closes the sockets at once.
 */
final public class BTClientController implements
		BTControllerIF, StreamAccess.OnReadListener, TimerControllerListener {

	private static final String TAG = "BTClientController";
	/**
	 * Compared with the result of findIdByDeviceIdentifier in doResponsePhoneNumber, where it
	 * selects the add-new-device branch.
	 */
	private static final int ID_INVALID = -1;
	/**
	 * Bundle key for the string payload, written by sendMessageWithId and sendMessageWithData and
	 * read by doConnectV2 and doSendData.
	 */
	private static final String BUNDLE_KEY_DATA = "BUNDLE_KEY_DATA";
	private static final String BUNDLE_KEY_ID = "BUNDLE_KEY_ID";
	private BluetoothDevice connectedDevice = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private StreamAccess streamAccess = null;
	private Context context = null;
	private static BTClientController instance;
	private BroadcastReceiver discoveryReceiver = null;

	/**
	 * These sockets and streams are static, so closeSockets can be static and synchronized, and
	 * they outlive an instance discarded by cleanInstance.
	 */
	private static BluetoothSocket clientSocket = null;
	private static BluetoothSocket sendSocket = null;
	private static InputStream inputStream = null;
	private static OutputStream outputStream = null;
	/**
	 * Message ids travel in Message.arg1, not in what. The values only need to be distinct; they
	 * do not follow the order of the flow.
	 */
	private static final int MSG_ID_START_DISCOVERY = 0;
	private static final int MSG_ID_ACTION_DISCOVERY_FINISHED = 5;
	private static final int MSG_ID_CONNECT_DEVICE = 1;
	private static final int MSG_ID_START_READ_BUFFER = 2;
	private static final int MSG_ID_SEND_PHONE_NUMBER = 10;
	private static final int MSG_ID_READ_PHONE_NUMBER = 4;
	private static final int MSG_ID_REQUEST_PHONE_NUMBER = 3;
	private static final int MSG_ID_SEND_DATA_COMPLETED_OK = 8;
	private static final int MSG_ID_SEND_DATA_COMPLETED_NG = 9;
	private static final int MSG_ID_CONNECT_AND_SEND = 6;
	private static final int MSG_ID_SEND_DATA = 7;
	/**
	 * Base delay in milliseconds; steps post at multiples of it, for example MSG_DELAY_TIME * 4 =
	 * 200 ms before sending the phone-number step.
	 */
	private static final long MSG_DELAY_TIME = 50;
	private HandlerThread handlerThread = null;
	private Handler messageHandler = null;
	private OnControllerListener listener = null;
	/**
	 * Created once in the constructor, so it starts in STATE_IDLE, where only init is accepted.
	 */
	private BTClientState state = null;
	/**
	 * Copied unchanged into param.resultCode when a peer is registered.
	 */
	private short resultCode = 0;
	private DeviceList deviceList = null;
	private int mode = 0;
	private TimerController timerController = null;
	/**
	 * First half of the decryption passphrase built in decryptData; set through setData.
	 */
	private String cipherKey = null;

	/**
	 * クライアント側制御クラス
	 */
	private BTClientController() {
		// Private, so instances come only from getInstance.
		DebugLog.debug(TAG, "BTClientController - start");

		this.state = new BTClientState();
		DebugLog.debug(TAG, "mState : " + this.state);

		DebugLog.debug(TAG, "BTClientController - end");
	}
	@Override
	public void setData(String cipherkey){
		// Must be called before a reply arrives, because decryptData reads this field when
		// doResponsePhoneNumber runs.
		this.cipherKey = cipherkey;
	}

	@Override
	public void setAdvertiseMode(int mode){
		this.mode = mode;
	}

	/**
	 * Runs on the handler thread and blocks inside clientSocket.connect until it succeeds, fails
	 * or the watchdog closes the socket.
	 */
	private void doConnect() {
		DebugLog.debug(TAG, "doConnect - start");

		// 状態遷移制御
		final int event = BTClientState.BTClientControllerEvent.EVENT_CONNECT.getValue();
		// Only STATE_CONNECTED allows EVENT_CONNECT. connect() sets that state right after posting
		// this message, and the post is delayed 50 ms.
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			DebugLog.debug(TAG, "doConnect - end1");
			return;
		}

		// Watchdog on its own Timer thread that limits the blocking connect to 10000 ms.
		Timer timer = new Timer();
		// When the watchdog closes the socket, the blocked connect then throws as well. This flag
		// lets only the first of the two paths call notifyError, so the listener hears one error.
		final AtomicBoolean errorNotified = new AtomicBoolean(false);

		try{
			// The socket targets the service record D2DController.d2dUuid and is stored in the
			// static clientSocket, so closeSockets can reach it from the timer thread.
			clientSocket = connectedDevice.createInsecureRfcommSocketToServiceRecord(D2DController.d2dUuid);

			DebugLog.debug(TAG, "\u2605\u2605\u2605\u2605mSocket address1 : " + clientSocket);
			// On expiry the task closes every socket, returns the state to STATE_INITIALIZE and
			// reports the error, all on the timer thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					DebugLog.debug(TAG, "doConnect Timer EXEC");
					closeSockets();
					BTClientController.this.state
							.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);
					if (errorNotified.compareAndSet(false, true)) {
						BTClientController.this.notifyError();
					}
				}
			}, 10000);

			clientSocket.connect();
			// cancel stops a pending run. A run already in progress still finishes, which is why
			// errorNotified and the null check below exist.
			timer.cancel();
			timer = null;

			// If the watchdog ran between connect returning and cancel, closeSockets has already
			// set clientSocket to null, and the exchange is not continued.
			if(null != clientSocket){
				DebugLog.debug(TAG, "Connect Socket:" + clientSocket);
				DebugLog.debug(TAG, "doConnect MSG_ID_SEND_PHONE_NUMBER send");
				// Gives the link 200 ms before the read and request steps are queued.
				sendMessage(MSG_ID_SEND_PHONE_NUMBER, MSG_DELAY_TIME * 4);
			} else {
				DebugLog.debug(TAG, "doConnect mSocket is NULL. donothing");
			}

		}catch(IOException e){
			DebugLog.debug(TAG, "doConnect IOException");

			e.printStackTrace();
			// The watchdog is cancelled on this path too, so it cannot close sockets or report
			// again after the failure has been handled here.
			timer.cancel();
			closeSockets();
			this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);
			if (errorNotified.compareAndSet(false, true)) {
				notifyError();
			}
		}

		DebugLog.debug(TAG, "doConnect - end2");
	}

	/**
	 * Runs on the handler thread for MSG_ID_CONNECT_AND_SEND, with the device id and payload
	 * packed by sendMessageWithId in doSendRequest.
	 */
	private void doConnectV2(Message arg1) {
		DebugLog.debug(TAG, "doConnectAndSend - start");

		Bundle bundle = arg1.getData();
		final int deviceId = bundle.getInt(BUNDLE_KEY_ID);
		final String message = bundle.getString(BUNDLE_KEY_DATA);
		DebugLog.debug(TAG, "device id : " + deviceId);
		DebugLog.debug(TAG, "message   : " + message);

		BluetoothDevice pairedDevice = getConnectDevice(deviceId);
		if (null != pairedDevice) {
			// Stored in the static sendSocket so that doSendData can write to it and closeSockets
			// can release it later.
			sendSocket = connectToSendDevice(pairedDevice);
			if (null != sendSocket) {
				sendMessageWithData(MSG_ID_SEND_DATA, message, MSG_DELAY_TIME * 4);
			} else {
				DebugLog.debug(TAG, "connect NG!");
				// A failed connect still goes through doSendCompleted, so the listener receives
				// onComplete(3, -1) rather than nothing.
				sendMessage(MSG_ID_SEND_DATA_COMPLETED_NG, MSG_DELAY_TIME);
			}
		} else {
			DebugLog.error(TAG, "Not device in cache.");
			sendMessage(MSG_ID_SEND_DATA_COMPLETED_NG, MSG_DELAY_TIME);
		}

		DebugLog.debug(TAG, "doConnectAndSend - end");
	}

	/**
	 * Reports failure with the same code 1 as a successful registration. Callers tell the two
	 * apart by errorFlag 1, status -1 and detailCode -100.
	 */
	private void notifyError(){
		final OnControllerListener.Param param = new OnControllerListener.Param();
		param.code = "0000";
		param.deviceId = 0;
		param.deviceName = "error";
		param.resultCode = 0;
		param.existing = 0;
		param.type = 0;
		param.status = -1;
		param.errorFlag = 1;
		param.detailCode = -100;

		// The listener is read once into a local because this can run on the timer thread while
		// cleanInstance sets the field to null.
		final OnControllerListener currentListener = this.listener;
		if(null != currentListener){
			currentListener.onComplete(1, param);
		}
	}

	/**
	 * Reached only from release, so the state was STATE_INITIALIZE. It sets IDLE first so that any
	 * further call through the table is refused while teardown runs.
	 */
	private void doFinish() {
		DebugLog.debug(TAG, "doFinish - start");

		this.state.setState(BTClientState.BTClientControllerState.STATE_IDLE);

		cancelDiscovery();
		stopReadThread();
		closeSockets();
		// Quitting the looper drops messages still queued, so delayed steps from an earlier
		// exchange do not run after finish.
		stopMessageThread();
		// The listener is told before cleanInstance sets it to null.
		this.listener.onComplete(4, null);

		cleanInstance();
		DebugLog.debug(TAG, "doFinish - end");
	}

	/**
	 * Reached only from init, so the state was STATE_IDLE.
	 */
	private void doInitialize(final Context cntx, final OnControllerListener lsnr) {
		DebugLog.debug(TAG, "doInitialize - start");

		// Both arguments are required. The exception propagates out of init after deviceList has
		// already been replaced there.
		if (null == cntx || null == lsnr) {
			throw new IllegalArgumentException("Null is context or listener.");
		}

		// Only the first context and listener are kept; a later init with different ones keeps the
		// old values until cleanInstance clears them.
		if (null == this.context) {
			this.context = cntx;
		}
		if (null == this.listener) {
			this.listener = lsnr;
		}

		this.bluetoothAdapter = null;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A fresh HandlerThread is started on each init, because stop and release quit the
		// previous one.
		this.handlerThread = new HandlerThread("BT Client Thread");
		this.handlerThread.start();
		// The handler is bound to this thread's looper, so every do* step runs one at a time, in
		// the order its delay expires.
		this.messageHandler = new BTClientMessageHandler(this.handlerThread.getLooper());

		// STATE_INITIALIZE allows EVENT_START_SCAN, EVENT_STOP_SCAN and EVENT_FINISH.
		this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);

		DebugLog.debug(TAG, "doInitialize - end");
	}

	/**
	 * Tears down the reader, the sockets and the handler thread, then leaves the state IDLE, so
	 * only init is accepted afterward.
	 */
	private void doCancelDiscovery() {
		DebugLog.debug(TAG, "doCancelDiscovery - start");

		cancelDiscovery();

		stopReadThread();
		closeSockets();
		stopMessageThread();
		this.state.setState(BTClientState.BTClientControllerState.STATE_IDLE);

		DebugLog.debug(TAG, "doCancelDiscovery - end");
	}

	/**
	 * 名称：doReadWait<br>
	 * 概要：データ読込用スレッドを起動<br>
	 */
	private void doReadWait() {
		DebugLog.debug(TAG, "doReadWait - start");

		// EVENT_READ is allowed only in STATE_READ_WAIT, which doSendPhoneNumber sets before this
		// message runs.
		final int event = BTClientState.BTClientControllerEvent.EVENT_READ.getValue();
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			DebugLog.debug(TAG, "doReadWait - end1");
			return;
		}

		try {
			// Kept in the static inputStream so closeSockets closes it along with the socket.
			inputStream = clientSocket.getInputStream();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The reader hands what it reads to onDataRead, which moves it back onto the handler
		// thread.
		this.streamAccess = new StreamAccess(inputStream, this);
		this.streamAccess.startReading();

		DebugLog.debug(TAG, "doReadWait - end2");
	}

	private void doRequestPhoneNumber() {
		DebugLog.debug(TAG, "doRequestPhoneNumber - start");

		// The request payload is built by BTData for the key "PHONE_NUMBER"; the peer's reply is
		// handled in doResponsePhoneNumber.
		byte[] data = BTData.createRequestData("PHONE_NUMBER");

		try {
			// Stored statically so closeSockets closes it. A write failure is handled like a
			// failed connect: sockets closed, state INITIALIZE, error reported.
			outputStream = clientSocket.getOutputStream();
			outputStream.write(data);

		} catch (IOException e) {
			e.printStackTrace();
			closeSockets();
			this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);
			notifyError();
		}

		DebugLog.debug(TAG, "doRequestPhoneNumber - end");
	}

	/**
	 * 名称：doResponsePhoneNumber<br>
	 * 概要：受信データを復号し、端末情報を登録して接続完了を通知する<br>
	 */
	private void doResponsePhoneNumber(Object obj) {
		// Runs on the handler thread with the raw bytes posted by onDataRead.
		DebugLog.debug(TAG, "doResponsePhoneNumber - start");

		final OnControllerListener.Param param = new OnControllerListener.Param();
		String str = null;
		// Decryption happens before the null check, using the key built in decryptData.
		str = decryptData((byte[])obj);
		boolean deviceInCache = false;

		// If no device was set through connect, the reply is dropped without notifying the
		// listener.
		if (null != this.connectedDevice) {
			try {
				// The reply must be a JSON object with string keys name, extra and uuid; a missing
				// key throws JSONException and takes the error path below.
				JSONObject data = new JSONObject(str);
				String name = data.getString("name");
				String extra = data.getString("extra");
				String remoteUuid = data.getString("uuid");

				int found = ID_INVALID;
				// Lookup by the peer's uuid with the first argument 1. For example, an unknown
				// uuid returns ID_INVALID, so the device is added and existing is 0; a known uuid
				// refreshes that entry and existing is 1.
				found = this.deviceList.findIdByDeviceIdentifier(1, remoteUuid);
				int deviceID = found;
				if(ID_INVALID == found){
					final DeviceList.Device device = new DeviceList.Device();
					device.setBtDevice(this.connectedDevice);
					device.setDeviceIdentifier(remoteUuid);
					device.setDeviceName(name);
					deviceID = deviceList.addDevice(device);
					DebugLog.debug(TAG, "onComplete!");
					deviceInCache = false;
				} else {
					final DeviceList.Device device = this.deviceList.getDevice(found);
					device.setBtDevice(this.connectedDevice);
					device.setDeviceName(name);
					this.deviceList.refreshDevice(device);
					DebugLog.debug(TAG, "onComplete Same device!");
					deviceInCache = true;
				}
				// The exchange is complete, so the reader and sockets are released before the
				// listener is told.
				stopReadThread();
				closeSockets();

				// Queues MSG_ID_ACTION_DISCOVERY_FINISHED, whose handler only calls start(), which
				// here does nothing beyond its state check.
				sendMessage(MSG_ID_ACTION_DISCOVERY_FINISHED, MSG_DELAY_TIME * 2);

				// Returning to STATE_INITIALIZE lets start, stop and release be accepted again.
				this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);

				param.deviceId = deviceID;
				param.deviceName = name;
				param.resultCode = this.resultCode;
				param.existing = deviceInCache ? 1 : 0;
				param.type = 0;
				param.status = 0;
				param.extra = extra;
				param.errorFlag = 0;
				param.detailCode = 0;
				// Success uses the same code 1 as notifyError but with errorFlag 0, status 0 and
				// the registered device id.
				this.listener.onComplete(1, param);

			} catch (JSONException e) {
				e.printStackTrace();
				stopReadThread();
				closeSockets();
				this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);
				notifyError();
				return;
			}
		}

		DebugLog.debug(TAG, "doResponsePhoneNumber - end");
	}

	/**
	 * Handles both send outcomes. arg1 is the message id, not a device id.
	 */
	private void doSendCompleted(final int arg1) {
		DebugLog.debug(TAG, "doSendCompleted - start");

		// Releases the send socket and any reader, then returns to STATE_INITIALIZE before telling
		// the listener.
		stopReadThread();
		closeSockets();
		this.state.setState(BTClientState.BTClientControllerState.STATE_INITIALIZE);

		// start() here only consults the state table.
		start();
		int retCode = 0;
		// Example: MSG_ID_SEND_DATA_COMPLETED_OK (8) gives 0, MSG_ID_SEND_DATA_COMPLETED_NG (9)
		// gives -1; any other id would leave 0.
		if (MSG_ID_SEND_DATA_COMPLETED_OK == arg1) {
			retCode = 0;
		} else if (MSG_ID_SEND_DATA_COMPLETED_NG == arg1) {
			retCode = -1;
		}
		this.listener.onComplete(3,
				retCode);

		DebugLog.debug(TAG, "doSendCompleted - end");
	}

	/**
	 * 名称：doSendData<br>
	 */
	private void doSendData(Message arg1) {
		DebugLog.debug(TAG, "doSendData - start");

		Bundle bundle = arg1.getData();
		// Writes to the sendSocket opened by doConnectV2; the outcome picks which completion
		// message follows 50 ms later.
		final boolean result = writeSocketData(sendSocket, bundle.getString(BUNDLE_KEY_DATA));
		int messageId = MSG_ID_SEND_DATA_COMPLETED_OK;
		if (result) {
			DebugLog.debug(TAG, "send OK!");
		} else {
			DebugLog.debug(TAG, "send NG!");
			messageId = MSG_ID_SEND_DATA_COMPLETED_NG;
		}
		sendMessage(messageId, MSG_DELAY_TIME);

		DebugLog.debug(TAG, "doSendData - end");
	}

	/**
	 * Runs 200 ms after a successful connect.
	 */
	private void doSendPhoneNumber() {
		DebugLog.debug(TAG, "doSendPhoneNumber - start");

		// 状態遷移制御
		sendMessage(MSG_ID_START_READ_BUFFER, MSG_DELAY_TIME * 2);
		// Set now, before the read message runs, so the EVENT_READ check in doReadWait passes.
		this.state.setState(BTClientState.BTClientControllerState.STATE_READ_WAIT);
		sendMessage(MSG_ID_REQUEST_PHONE_NUMBER, MSG_DELAY_TIME * 10);

		DebugLog.debug(TAG, "doSendPhoneNumber - end");
	}

	/**
	 * arg1 is the DeviceList id and arg2 the string to send.
	 */
	private void doSendRequest(final int arg1, final String arg2) {
		DebugLog.debug(TAG, "doSendRequest - start");

		cancelDiscovery();
		// Ends any earlier exchange so the static sockets can be reused for this send.
		stopReadThread();
		closeSockets();

		sendMessageWithId(MSG_ID_CONNECT_AND_SEND, arg1, arg2, MSG_DELAY_TIME);
		// STATE_SENDING refuses every table event, so other public calls are rejected until
		// doSendCompleted restores STATE_INITIALIZE.
		this.state.setState(BTClientState.BTClientControllerState.STATE_SENDING);

		DebugLog.debug(TAG, "doSendRequest - end");
	}

	private BluetoothDevice getConnectDevice(final int arg1) {
		DebugLog.debug(TAG, "getConnectDevice - start");

		// arg1 is an id previously returned by DeviceList, for example the deviceId reported in
		// onComplete(1, ...).
		DeviceList.Device device = this.deviceList.getDevice(arg1);

		DebugLog.debug(TAG, "getConnectDevice - end");
		return device.getBtDevice();
	}

	/**
	 * 名称：getInstance<br>
	 * 概要：インスタンスを返す<br>
	 *
	 * @return インスタンス
	 */
	public static BTClientController getInstance() {
		// Creates the singleton on first use and again after cleanInstance has cleared the static
		// reference.
		DebugLog.debug(TAG, "getInstance - start");

		if (null == instance) {
			instance = new BTClientController();
		}

		DebugLog.debug(TAG, "getInstance - end");

		return instance;
	}

	/**
	 * Encodes as UTF-8. UnsupportedEncodingException is an IOException, so it is caught too;
	 * returns true only after write returns. The socket stays open for closeSockets.
	 */
	private boolean writeSocketData(final BluetoothSocket socket, final String data) {
		DebugLog.debug(TAG, "sendData - start");
		boolean ret = false;

		try {
			OutputStream out = socket.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			ret = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		DebugLog.debug(TAG, "ret : " + ret);
		DebugLog.debug(TAG, "sendData - end");

		return ret;
	}

	/**
	 * Static and synchronized because it is called from the handler thread, the doConnect watchdog
	 * thread and onTimerTick.
	 */
	private static synchronized void closeSockets() {
		DebugLog.debug(TAG, "socketClose - start");

		// Streams are closed before their sockets, and each field is set to null so a repeat call
		// skips what is already closed.
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}

		if (null != outputStream) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}

		if (null != sendSocket) {
			try {
				sendSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sendSocket = null;
		}

		if (null != clientSocket) {
			try {
				DebugLog.debug(TAG, "socketClose Socket:" + clientSocket);
				clientSocket.close();
				DebugLog.debug(TAG, "\u2605\u2605\u2605\u2605mSocket address2 : " + clientSocket);
				clientSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		DebugLog.debug(TAG, "socketClose - end");
	}

	/**
	 * Looper quit discards queued messages that have not been delivered.
	 */
	private void stopMessageThread() {
		DebugLog.debug(TAG, "stopMessageHandlerThread - start");

		if (null != this.handlerThread) {
			this.handlerThread.quit();
			this.handlerThread = null;
		}

		DebugLog.debug(TAG, "stopMessageHandlerThread - stop");
	}

	private void stopReadThread() {
		DebugLog.debug(TAG, "stopReadThread - start");

		// Stops the reader created by doReadWait, if one was ever made.
		if (null != this.streamAccess) {
			this.streamAccess.stopReading();
		}

		DebugLog.debug(TAG, "stopReadThread - start");
	}

	@Override
	public void onTimerTick() {
		DebugLog.debug(TAG, "onNotifyTimerProc - start");

		closeSockets();

		DebugLog.debug(TAG, "onNotifyTimerProc - end");
	}

	@Override
	public void onDataRead(byte[] data) {
		DebugLog.debug(TAG, "onCompleted - start");

		if(null != data){
			DebugLog.debug(TAG, "readData : " + new String(data));
			// The data goes in Message.obj, which doResponsePhoneNumber casts back to byte[].
			sendMessageBytes(MSG_ID_READ_PHONE_NUMBER, data, MSG_DELAY_TIME);
		}

		DebugLog.debug(TAG, "onCompleted - end");
	}

	/**
	 * Holds the current state and decides, via a fixed table, which events each state accepts; it
	 * does not change the state on its own.
	 */
	private final static class BTClientState {
		private static final String TAG = "BTClientController$BTClientState";
		/**
		 * Values in the table's second column: ACTION_OK means the event is accepted, TRANCE_OK
		 * means it is refused.
		 */
		private final static int ACTION_OK = 0;
		private final static int TRANCE_OK = 1;

		/**
		 * 内部状態
		 */
		private enum BTClientControllerState {
		/** 待機状態 */
			STATE_IDLE(0),
			/** 初期化完了状態 */
			STATE_INITIALIZE(1),
			/** スキャン中状態 */
			STATE_START_DISCOVERY(2),
			/** スキャン終了状態 */
			STATE_STOP_DISCOVERY(3),
			/** 接続状態 */
			STATE_CONNECTED(4),
			/** 読み込み待ち状態 */
			STATE_READ_WAIT(5),
			/** データ送信中状態 */
			STATE_SENDING(6);

			private final int value;

			BTClientControllerState(final int value){
				this.value = value;
			}

			public int getValue() {
				return this.value;
			}
		}

		/**
		 * イベント
		 */
		private enum BTClientControllerEvent {
			/** 初期化時イベント */
			EVENT_INITIALIZE(0),
			/** スキャン開始時イベント */
			EVENT_START_SCAN(1),
			/** スキャン終了時イベント */
			EVENT_STOP_SCAN(2),
			/** スキャン開始イベント（Android） */
			EVENT_ACTION_DISCOVERY_STARTED(3),
			/** スキャン終了イベント（Android） */
			EVENT_ACTION_DISCOVERY_FINISHED(4),
			/** 端末発見イベント（Android） */
			EVENT_ACTION_FOUND(5),
			/** 端末名変更通知受領イベント（Android） */
			EVENT_ACTION_NAME_CHANGED(6),
			/** 端末との接続時イベント */
			EVENT_CONNECT(7),
			/** データ受信時イベント */
			EVENT_READ(8),
			/** データ送信時イベント */
			EVENT_SEND(9),
			/** コントローラ停止要求イベント */
			EVENT_FINISH(10);

			private final int value;

			BTClientControllerEvent(final int value){
				this.value = value;
			}

			public int getValue() {
				return this.value;
			}
		}

		/**
		 * Volatile because setState is called from the doConnect watchdog thread as well as from
		 * the handler and caller threads.
		 */
		private volatile BTClientControllerState mState = BTClientControllerState.STATE_IDLE;

		public BTClientState() {
			DebugLog.debug(TAG, "BTServerState - start");
			DebugLog.debug(TAG, "mState : " + this);
			DebugLog.debug(TAG, "BTServerState - end");
		}

		// 状態遷移表
		private static final int[][][] TRANCE_TABLE = {

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(),	TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), ACTION_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } },

				{ { BTClientControllerEvent.EVENT_INITIALIZE.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_START_SCAN.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_STOP_SCAN.getValue(), ACTION_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_STARTED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_DISCOVERY_FINISHED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_FOUND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_ACTION_NAME_CHANGED.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_CONNECT.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_READ.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_SEND.getValue(), TRANCE_OK },
					{ BTClientControllerEvent.EVENT_FINISH.getValue(), TRANCE_OK } }
		};

		/**
		 * 名称：isActionAllowed<br>
		 * 概要：状態遷移判定処理<br>
		 *
		 * @param event
		 *            イベント
		 * @return true:Actionが可能な状態 / false:Actionが不可能な状態
		 */
		private boolean isActionAllowed(final int event) {
			DebugLog.debug(TAG, "judgementState - start");

			DebugLog.debug(TAG, "mState : " + this);
			DebugLog.debug(TAG, "event id : " + event);

			// Rows are indexed by state value and entries by event value, so both enums' values
			// must match table positions. Example: STATE_CONNECTED (4) with EVENT_CONNECT (7)
			// reads ACTION_OK, giving true; STATE_READ_WAIT (5) with EVENT_SEND (9) reads
			// TRANCE_OK, giving false.
			final int action = TRANCE_TABLE[this.mState.getValue()][event][1];

			DebugLog.debug(TAG, "state  : " + this.mState);
			DebugLog.debug(TAG, "action : " + (ACTION_OK == action ? "action" : "not action"));

			boolean ret = (ACTION_OK == action);

			DebugLog.debug(TAG, "ret : " + ret);
			DebugLog.debug(TAG, "judgementState - end");
			return ret;
		}

		/**
		 * 名称：setState<br>
		 * 概要：状態遷移処理<br>
		 *
		 * @param newState
		 *            ステート
		 */
		private void setState(final BTClientControllerState newState) {
			DebugLog.debug(TAG, "setState - start");

			DebugLog.debug(TAG, "mState : " + this);
			DebugLog.debug(TAG, "now state : " + this.mState);
			DebugLog.debug(TAG, "new state : " + newState);

			// No table check here; any state can be set directly.
			this.mState = newState;

			DebugLog.debug(TAG, "setState - end");
		}
	}

	/**
	 * 名称：BTClientMessageHandler<br>
	 * 概要：メッセージハンドラ<br>
	 */
	final private class BTClientMessageHandler extends Handler {
		private static final String TAG = "BTClientController$BTClientMessageHandler";

		public BTClientMessageHandler(final Looper looper) {
			super(looper);
			DebugLog.debug(TAG, "BTClientMessageHandler - start");

			DebugLog.debug(TAG, "BTClientMessageHandler - end");
		}

		@Override
		public void handleMessage(final Message msg) {
			DebugLog.debug(TAG, "handleMessage - start");

			final int arg1 = msg.arg1;

			// Dispatch is on arg1 because every send helper stores the message id there.
			switch (arg1) {
				case MSG_ID_START_DISCOVERY:
					start();
					break;
				// Both discovery messages only call start(), which just checks the state.
				case MSG_ID_ACTION_DISCOVERY_FINISHED:
					start();
					break;
				case MSG_ID_CONNECT_DEVICE:
					doConnect();
					break;
				case MSG_ID_START_READ_BUFFER:
					doReadWait();
					break;
				case MSG_ID_SEND_PHONE_NUMBER:
					doSendPhoneNumber();
					break;
				case MSG_ID_READ_PHONE_NUMBER:
					doResponsePhoneNumber(msg.obj);
					break;
				case MSG_ID_REQUEST_PHONE_NUMBER:
					doRequestPhoneNumber();
					break;
				case MSG_ID_SEND_DATA_COMPLETED_OK:
				case MSG_ID_SEND_DATA_COMPLETED_NG:
					doSendCompleted(arg1);
					break;
				case MSG_ID_CONNECT_AND_SEND:
					doConnectV2(msg);
					break;
				case MSG_ID_SEND_DATA:
					doSendData(msg);
					break;
				default:
					break;
			}

			DebugLog.debug(TAG, "handleMessage - end");
		}
	}

	/**
	 * No watchdog timer is set here, so the call blocks until connect returns or throws.
	 */
	private BluetoothSocket connectToSendDevice(BluetoothDevice btDevice) {

		BluetoothSocket ret = null;

		DebugLog.debug(TAG, "connectToSendDevice - start");
		try {
			ret = btDevice.createInsecureRfcommSocketToServiceRecord(D2DController.d2dUuid);

			ret.connect();

		} catch (IOException e) {
			e.printStackTrace();
			// closeSockets releases the shared static sockets, but ret is not stored yet, so it is
			// closed separately and null is returned.
			closeSockets();
			if (null != ret) {
				try {
					ret.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				ret = null;
			}
		}

		DebugLog.debug(TAG, "connectToSendDevice - end");
		return ret;
	}

	/**
	 * Only logs; callers still call it before releasing the reader and sockets.
	 */
	private void cancelDiscovery() {
		DebugLog.debug(TAG, "cancelDiscovery - start");
		DebugLog.debug(TAG, "cancelDiscovery - do not working. This code is only comment.");
		DebugLog.debug(TAG, "cancelDiscovery - end");
	}

	/**
	 * Clears the static reference, so the next getInstance builds a new object in STATE_IDLE; the
	 * static sockets are not touched here.
	 */
	private void cleanInstance() {
		DebugLog.debug(TAG, "cleanInstance - start");
		this.listener = null;
		this.context = null;
		instance = null;
		DebugLog.debug(TAG, "cleanInstance - end");
	}

	/**
	 * Packs a device id and a string into the Bundle. A delay of 0 posts at once; all callers here
	 * pass a nonzero delay.
	 */
	private void sendMessageWithId(final int what, final int id, final String data, final long delay) {
		DebugLog.debug(TAG, "createMsgAndSendMessage4 - start");

		final Message msg = this.messageHandler.obtainMessage();
		msg.arg1 = what;
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_ID, id);
		bundle.putString(BUNDLE_KEY_DATA, data);
		msg.setData(bundle);
		if (0 == delay) {
			this.messageHandler.sendMessage(msg);
		} else {
			this.messageHandler.sendMessageDelayed(msg, delay);
		}

		DebugLog.debug(TAG, "createMsgAndSendMessage4 - end");
	}

	private void sendMessage(final int what, final long delay) {
		DebugLog.debug(TAG, "createMsgAndSendMessage - start");

		DebugLog.debug(TAG, "delay : " + delay);

		final Message msg = this.messageHandler.obtainMessage();
		msg.arg1 = what;
		if (0 == delay) {
			this.messageHandler.sendMessage(msg);
		} else {
			this.messageHandler.sendMessageDelayed(msg,	delay);
		}

		DebugLog.debug(TAG, "createMsgAndSendMessage - end");
	}

	private void sendMessageWithData(final int what, final String data, final long delay) {
		DebugLog.debug(TAG, "createMsgAndSendMessage3 - start");

		final Message msg = this.messageHandler.obtainMessage();
		msg.arg1 = what;
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_DATA, data);
		msg.setData(bundle);
		if (0 == delay) {
			this.messageHandler.sendMessage(msg);
		} else {
			this.messageHandler.sendMessageDelayed(msg,delay);
		}

		DebugLog.debug(TAG, "createMsgAndSendMessage3 - end");
	}


	private void sendMessageBytes(final int what, final byte[] data, final long delay) {
		DebugLog.debug(TAG, "createMsgAndSendMessageByte - start");

		final Message msg = this.messageHandler.obtainMessage();
		msg.arg1 = what;
		msg.obj = data;
		if (0 == delay) {
			this.messageHandler.sendMessage(msg);
		} else {
			this.messageHandler.sendMessageDelayed(msg,delay);
		}

		DebugLog.debug(TAG, "createMsgAndSendMessageByte - end");
	}

	/**
	 * The key string is cipherKey, a slash and D2DController.passphrase; for example, a cipherKey
	 * of "k" gives "k/" followed by the passphrase. The result is decoded as UTF-8.
	 */
	private String decryptData(final byte[] arg1){
		byte[] b;
		String passphrase = D2DController.passphrase;
		b = D2DCipher.decrypt(arg1, this.cipherKey + "/" + passphrase, "");
		return new String(b, Charset.forName("UTF-8"));
	}

	@Override
	public int getStatus() {
		//do nothing
		return 0;
	}

	@Override
	public void release() {
		DebugLog.debug(TAG, "finish - start");

		final int event = BTClientState.BTClientControllerEvent.EVENT_FINISH.getValue();
		// EVENT_FINISH is accepted only in STATE_INITIALIZE.
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			return;
		}
		doFinish();

		DebugLog.debug(TAG, "finish - end");
	}

	@Override
	public void init(final Context context, final OnControllerListener listener, final DeviceList deviceList) {
		DebugLog.debug(TAG, "initialize - start");

		final int event = BTClientState.BTClientControllerEvent.EVENT_INITIALIZE.getValue();
		// EVENT_INITIALIZE is accepted only in STATE_IDLE, so init runs once per cycle unless stop
		// or release returns to IDLE.
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			DebugLog.debug(TAG, "initialize - end1");
			return;
		}

		// deviceList is replaced before doInitialize checks its arguments.
		this.deviceList = deviceList;

		doInitialize(context, listener);

		DebugLog.debug(TAG, "initialize - end2");
	}

	@Override
	public void connect(final BluetoothDevice target) {
		DebugLog.debug(TAG, "doConnectWithDevice - start");

		this.connectedDevice = target;
		sendMessage(MSG_ID_CONNECT_DEVICE, MSG_DELAY_TIME);
		// Set after posting, but the message runs at least 50 ms later, so doConnect sees
		// STATE_CONNECTED.
		this.state.setState(BTClientState.BTClientControllerState.STATE_CONNECTED);

		DebugLog.debug(TAG, "doConnectWithDevice - end");
	}

	@Override
	public void start(){
		DebugLog.debug(TAG, "start - start");

		final int event = BTClientState.BTClientControllerEvent.EVENT_START_SCAN.getValue();
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			DebugLog.debug(TAG, "start - end1");
			return;
		}
		DebugLog.debug(TAG, "start - end3");
	}

	@Override
	public void stop() {
		DebugLog.debug(TAG, "stop - start");

		final int event = BTClientState.BTClientControllerEvent.EVENT_STOP_SCAN.getValue();
		// EVENT_STOP_SCAN is accepted in every state except IDLE and SENDING.
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			return;
		}
		doCancelDiscovery();
		DebugLog.debug(TAG, "stop - end");
	}

	@Override
	public void sendRequest(final int deviceID, final String target) {
		DebugLog.debug(TAG, "write - start");

		final int event = BTClientState.BTClientControllerEvent.EVENT_SEND.getValue();
		// EVENT_SEND is accepted only in STATE_START_DISCOVERY, STATE_STOP_DISCOVERY and
		// STATE_CONNECTED.
		if (!this.state.isActionAllowed(event)) {
			DebugLog.warn(TAG, "not action");
			DebugLog.debug(TAG, "start - end1");
			return;
		}
		doSendRequest(deviceID, target);
		DebugLog.debug(TAG, "write - end");
	}
}
