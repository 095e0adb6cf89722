/*
 * Runs the Bluetooth server side of a device-to-device exchange as a lazily created singleton,
 * driven by a table-based state machine with the states IDLE, INITIALIZE, ACCEPTING and
 * RECEIVE_WAIT. init() starts a handler thread and registers a disconnect receiver. start()
 * renames the adapter, opens an RFCOMM listener and accepts one connection on a worker thread,
 * where doAccepted() attaches a StreamAccess reader. The reader's onDataRead() callback queues
 * work to the handler thread by message code; each handled exchange closes the link, returns the
 * state to INITIALIZE and posts code 4 so start() listens again after 50 ms. stop() tears the
 * listener down, and release(), allowed only in INITIALIZE, unregisters the receiver and drops the
 * singleton.
 */
package com.lanretix.android.d2d.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanretix.android.d2d.D2DController;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;
import com.lanretix.android.d2d.util.D2DCipher;
import com.lanretix.android.d2d.util.D2DSettings;
import com.lanretix.android.d2d.util.D2DUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Bluetooth通信サーバ</b><br>
 * Bluetooth通信サーバの機能を提供するためのクラスです。
 */
public final class BTServerController implements BTControllerIF ,
														  StreamAccess.OnReadListener{

	/**
	 * Created on the first getInstance() call and set back to null by cleanInstance(), so the next
	 * getInstance() builds a fresh controller in IDLE.
	 */
	private static BTServerController instance;					// Bluetooth通信サーバのインスタンス
	private BTBroadcastReceiver receiver = null;				// ブロードキャストレシーバ
	private IntentFilter intentFilter;							// インテントフィルタ	
	private BluetoothAdapter adapter = null;					// Bluetooth通信のアダプタ	
	private BluetoothServerSocket serverSocket = null;			// Bluetooth通信用のサーバーソケット
	/**
	 * Assigned by the accept thread and later read by handler-thread methods such as
	 * doRequestPhoneNumber(); closeLocalSocket() closes it and resets it to null.
	 */
	private BluetoothSocket socket = null;						// Bluetooth通信用のソケット
	private InputStream inputStream = null;						// 受信通知用のInputStream
	private OutputStream outputStream = null;					// 送信通知用のOutputStream
	private Context context = null;								// コンテキスト	
	private StreamAccess streamAccess = null;					// 受信通知
	private OnControllerListener listener = null;				// 状態通知
	private BTServerState serverState = null;					// 状態
	private HandlerThread handlerThread = null;					// ハンドラースレッド	
	private Handler handler = null;								// ハンドラーマネージャ	
	private Thread thread = null;								// スレッド	
	/**
	 * customTag, selfNumber and privacyMode hold the values parsed by doReceivePhoneNumber() until
	 * doResponsePhoneNumber() reports them and resets them to 0, "" and 0.
	 */
	private int customTag = 0;									// カスタムタグ
	private String selfNumber = "";								// 番号
	private int privacyMode = 0;								// プライバシーか否か
	private int mode = 0;										// モード種別
	/**
	 * Set through setData(); doRequestPhoneNumber() combines it with the passphrase to build the
	 * encryption key, so it must be set before a PHONE_NUMBER request arrives.
	 */
	private String peerKey = null;
	/**
	 * 現在の処理状態
	 */
	private int currentState = 4;
	
	
	/**
	 * 
	 * コンストラクタ
	 * BTServerControllerのインスタンスを生成する
	 * 
	 */
	private BTServerController() {
		// Only prepares the state holder and the disconnect filter; the receiver is registered
		// later in doInitialize(), because no Context is known yet. BTServerState starts in IDLE,
		// where only the initialize event is allowed.
		DebugLog.debug("BTServerController" 
				, "BTServerController - start");
		this.serverState = new BTServerState();
		DebugLog.debug("BTServerController" , "mState : " + serverState);
		this.receiver = new BTBroadcastReceiver();
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	
		DebugLog.debug("BTServerController" 
				, "BTServerController - end");
	}
	
	
	
	/**
	 * Bluetooth通信の接続待受を開始します。<br>
	 * <br>
	 * [アクション]<br>
	 * start()からINITALIZE状態で呼び出され、接続待受を開始して、状態はACCEPTINGに遷移する。<br>
	 * サーバーソケットの生成に失敗した場合は何もせずに終了する。<br>
	 * <br>
	 * 
	 * [ログ出力]<br>
	 * なし<br>
	 *
	 */
	private void doStartAccept() {
		DebugLog.debug("BTServerController" , "doStartAccept - start");
		// 状態を通知
		changeState(1, 0);
		// The rename and scan mode are applied before listening. If the listen call below fails,
		// the method returns with both changes still in place, the state still INITIALIZE, and
		// only state 1 reported.
		changeDeviceName(adapter, true);

        setScanMode(true);

		DebugLog.debug("BTServerController" , "closeServerSocket CALL POS1.");
		// Any listener left from an earlier start() is closed first, so the field is not
		// overwritten while that listener is still open.
		closeServerSocket();
		
		try {
			// Listens under service name "d2dpf" with the shared D2DController.d2dUuid. An
			// IOException returns here without starting the accept thread.
			this.serverSocket = this.adapter.listenUsingInsecureRfcommWithServiceRecord("d2dpf", UUID.fromString(D2DController.d2dUuid.toString()));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// The thread works on this local copy, so it keeps accepting on the socket opened here
		// even if closeServerSocket() later sets the field to null.
		final BluetoothServerSocket listening = this.serverSocket;
		this.thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				DebugLog.debug("BTServerController" , "run - start");
				// Clears any stream or socket left from a previous connection before blocking,
				// since the socket field is about to be replaced.
				closeLocalSocket();

				// acceptでソケット接続が確立した場合リスナーを呼び出す
				try {
					// accept() blocks until a peer connects. Closing the server socket from
					// doStopAccept() makes it throw, which lands in the catch below.
					socket = listening.accept();					//socketは使う場所が別なのでfinalに変えられない
					doAccepted();
				} catch (IOException e) {
					e.printStackTrace();
					closeLocalSocket();
				}finally {
					// The listener is closed after one connection or after a failure, so each
					// start() serves at most one peer. Later peers are accepted only when start()
					// runs again, for example through message code 4.
					DebugLog.debug("BTServerController" , "closeServerSocket CALL POS2.");
					closeServerSocket();
				}
				
				DebugLog.debug("BTServerController" , "run - end");
			}
		});
				
		this.thread.start();
		
		// ACCEPTING is the only state in which doAccepted() may proceed; state 2 is reported to
		// the listener after the change.
		this.serverState.setState(BTServerState.BTServerControllerState.STATE_ACCEPTING);

		changeState(2, 0);
		DebugLog.debug("BTServerController" , "doStartAccept - end");

	}
	
	/**
	 * Bluetooth通信の接続待受を終了します。<br>
	 * <br>
	 * [アクション]<br>
	 * 呼出時の状態は以下3つのいずれかである必要があります。<br>
	 * INITALIZE状態で呼び出された場合、アクションとして接続待受を終了して、状態はINITALIZEに遷移する。<br>
	 * ACCEPTING状態で呼び出された場合、アクションとして接続待受を終了して、状態はINITALIZEに遷移する。<br>
	 * RECEIVE_WAIT状態で呼び出された場合、アクションとして接続待受を終了して、状態はINITALIZEに遷移する。<br>
	 * <br>
	 * [ログ出力]<br>
	 * なし<br>
	 *
	 */
	private void doStopAccept() {
		DebugLog.debug("BTServerController" , "doStopAccept - start");
		
		// 状態を通知
		changeState(3, 0);
		// Restores the saved device name and scan mode before the sockets are closed.
		changeDeviceName(this.adapter, false);

        setScanMode(false);
		
		// Reading is told to stop before its stream and socket are closed below.
		stopReadThread();
		
		closeLocalSocket();
		DebugLog.debug("BTServerController" , "closeServerSocket CALL POS3.");
		closeServerSocket();

		// Waits briefly for the accept thread; it may still be running when the state changes
		// below.
		joinThread(this.thread);

		// Back to INITIALIZE, from which start() or release() are allowed again.
		this.serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);

		changeState(4, 0);
		DebugLog.debug("BTServerController" , "doStopAccept - end");
	}

	private void joinThread(Thread thread) {
		DebugLog.debug("BTServerController" , "joinThread - start");
		if(null != thread) {
			try {
				// join(10) waits at most 10 ms and returns even if the thread is still running; a
				// null thread is ignored, and an interrupt is only printed.
				thread.join(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DebugLog.debug("BTServerController" , "joinThread - end");
	}

    /**
     * BluetoothAdapterの非公開メソッドsetScanModeをリフレクションで呼び出し、スキャンモードを切り替えます。
     */
    private void setScanMode(boolean accept) {
        DebugLog.debug("BTServerController" , "setScanMode - start");

        // The reflective call is skipped entirely unless D2DUtil.isDirectConnectSupported()
        // returns true.
        if(!D2DUtil.isDirectConnectSupported()){
            return;
        }

        @SuppressWarnings("rawtypes")
        Class btAdapterClass = adapter.getClass();
        try {
            // Accepting looks up the two-int setScanMode overload and stopping looks up the
            // one-int overload on the runtime adapter class. Any lookup or invocation failure is
            // printed and ignored, leaving the scan mode as it was.
            if (accept) {
                Method bluetoothSetScanMode = btAdapterClass.getDeclaredMethod("setScanMode", new Class[]{int.class, int.class});
                bluetoothSetScanMode.setAccessible(true);
                bluetoothSetScanMode.invoke(adapter, 23, 0);
            } else {
                Method bluetoothSetScanMode = btAdapterClass.getDeclaredMethod("setScanMode", new Class[]{int.class});
                bluetoothSetScanMode.setAccessible(true);
                bluetoothSetScanMode.invoke(adapter, 21);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        DebugLog.debug("BTServerController" , "setScanMode - end");
    }

	/**
	 * BTServerControllerのインスタンスを取得します。<br>
	 * <br>
	 * @return 	BTServerControllerのインスタンス<br>
	 */
	public static BTServerController getInstance() {
		DebugLog.debug("BTServerController" 
				, "getInstance - start");
		// Lazy creation. After cleanInstance() the next call creates a new instance, whose state
		// starts at IDLE.
		if(instance == null) {
			instance = new BTServerController();
		}

		DebugLog.debug("BTServerController" 
				, "getInstance - end");
		return instance;
	}
	
	/**
	 * メッセージハンドラースレッドを停止します。
	 */
	private void stopMessageHandlerThread() {
		DebugLog.debug("BTServerController" , "stopMessageHandlerThread - start");
		
		if (handlerThread != null) {
			// quit() stops the looper without delivering queued messages, so a pending delayed
			// code 4 restart is dropped. Sends through the handler after this return false.
			handlerThread.quit();
			handlerThread = null;
		}

		DebugLog.debug("BTServerController" , "stopMessageHandlerThread - stop");
	}
	

	/**
	 * 受信スレッドを停止します。
	 */
	private void stopReadThread() {
		DebugLog.debug("BTServerController" , "stopReadThread - start");

		if (null != streamAccess) {
			// Only asks the reader to stop; the streamAccess reference itself is kept.
			streamAccess.stopReading();
		}

		DebugLog.debug("BTServerController" , "stopReadThread - start");
	}

	
	/**
	 * Android端末の「Bluetoothデバイス名」を変更します。<br>
	 * 
	 * @param adapter	BluetoothAdapterのインスタンス<br>
	 * @param set 		true...自装置のBluetoothデバイス名を変更<br>
	 * 					false...BluetoothデバイスをPreferencesに一時保存しているデバイス名に戻す<br>
	 */
	private void changeDeviceName(BluetoothAdapter adapter, boolean set) {
		DebugLog.debug("BTServerController" , "changeDeviceName - start");
		// Example: with the adapter named "Room1", set=true saves "Room1" under
		// PREF_KEY_DEVICE_NAME in the "D2DPF" preferences and renames the adapter "D2DPlatform";
		// set=false later restores "Room1".
		String btDeviceName = adapter.getName();
		// context is set only by doInitialize(), so this method requires init() to have run.
		SharedPreferences prefs = this.context.getSharedPreferences("D2DPF", Context.MODE_PRIVATE);
		if (set) {
			// A restart after an exchange finds the name already replaced; the saved name stays.
			if (!"D2DPlatform".equals(btDeviceName)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("PREF_KEY_DEVICE_NAME", btDeviceName);
				editor.commit();
			}

			adapter.setName("D2DPlatform");

		} else {
			// Uses the name saved above, or "manual" when the preference was never written.
			adapter.setName(prefs.getString("PREF_KEY_DEVICE_NAME", "manual"));

		}

		DebugLog.debug("BTServerController" , "changeDeviceName - end");
	}

	
	
	/**
	 * このインスタンスの参照を保持しているフィールドデータを破棄します。<br>
	 * <br>
	 */
	private void cleanInstance() {
		DebugLog.debug("BTServerController" , "cleanInstance - start");
		// Clears only the context and the static reference. The state and other fields stay on
		// this object, which getInstance() no longer returns.
		this.context = null;
		instance = null;
		
		DebugLog.debug("BTServerController" , "cleanInstance - end");
	}
	
	
	
	
	/**
	 * ローカルソケットを閉じます。<br>
	 */
	private void closeLocalSocket() {
		DebugLog.debug("BTServerController" , "closeLocalSocket - start");
		
		try {
			// The streams close before the socket, and each field is nulled after its close, so
			// repeated calls skip whatever is already closed. An IOException is printed and not
			// rethrown.
			if(null != inputStream) {
				this.inputStream.close();
				this.inputStream = null;
				DebugLog.debug("BTServerController" , "close inputstream");
			}
			
			if(null != outputStream) {
				this.outputStream.close();
				this.outputStream = null;
				DebugLog.debug("BTServerController" , "close outputstream");
			}
			
			if(null != socket) {
				this.socket.close();
				this.socket = null;
				DebugLog.debug("BTServerController" , "close localsocket");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		DebugLog.debug("BTServerController" , "closeLocalSocket - end");
	}
	
	
	/**
	 * サーバーソケットを閉じます。<br>
	 * <br>
	 */
	private void closeServerSocket() {
		DebugLog.debug("BTServerController" , "closeServerSocket - start");
		// The field becomes null only after close() succeeds; when it is already null, the call
		// just logs.
		if(serverSocket != null) {
			DebugLog.debug("BTServerController" , "closeServerSocket mServerSocket not null.");
			try {
				serverSocket.close();
				serverSocket = null;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			DebugLog.debug("BTServerController" , "closeServerSocket mServerSocket is null.");
		}

		DebugLog.debug("BTServerController" , "closeServerSocket - end");
	}
	
	
	/**
	 * 第1引数のmessageをarg1に、第2引数のdataをbundleに持ったMessageを生成して、
	 * 第3引数のdelayMillisに指定するミリ秒後に呼び出す。
	 * 
	 *  パラメータ : int					messageに設定するMessageの種類 <br>
	 * 				 BUNDLE_KEY_DATA		bundleのデータ <br>
	 * 				 long					メッセージ発送後ミリ秒後<br>
	 * 				 0を指定した場合はミリ秒待たずに呼び出す。 <br>
	 */
	private void createMsgAndSendMessage3(int message , byte[] data , long delayMillis) {
		DebugLog.debug("BTServerController" 
				, "createMsgAndSendMessage3 - start");
		// handler exists only after doInitialize(). The payload travels under BUNDLE_KEY_DATA,
		// where doMsgResponse() and doReceivePhoneNumber() read it back. A delay of 0 posts at
		// once, while 50 delivers about 50 ms later on the handler thread.
		Message msg = handler.obtainMessage();
		msg.arg1 = message;
		Bundle bundleData = new Bundle();
		bundleData.putByteArray("BUNDLE_KEY_DATA", data);
		msg.setData(bundleData);
		
		if (0 == delayMillis) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, delayMillis);
		}

		DebugLog.debug("BTServerController" 
				, "createMsgAndSendMessage3 - end");
	}
	
	/**
	 * Messageを生成して、delayMillisミリ秒後に呼び出す。
	 * ハンドラの送信結果をそのまま返す<br>
	 * Bundleを使用しないパターン用<br>
	 * <br>
	 * @param message : messageに設定するMessageの種類<br>
	 * @param delayMillis : メッセージ発送後ミリ秒後<br>
	 * 						0を指定した場合はミリ秒待たずに呼び出す。<br>
	 * @return ret : ハンドラのsendMessage/sendMessageDelayedの戻り値<br>
	 */
	private boolean createMsgAndSendMessage(int message , long delayMillis) {
		DebugLog.debug("BTServerController" 
				, "createMsgAndSendMessage - start");
		// Same as createMsgAndSendMessage3 but without a payload. The result is false when the
		// message could not be queued, for instance after the looper quit; callers here do not
		// check it.
		Message msg = handler.obtainMessage();
		msg.arg1 = message;

		boolean ret;
		if (0 == delayMillis) {
			ret = handler.sendMessage(msg);
		} else {
			ret = handler.sendMessageDelayed(msg, delayMillis);
		}
		DebugLog.debug("BTServerController",
				"ret : " + ret);

		DebugLog.debug("BTServerController" 
				, "createMsgAndSendMessage - end");
		return ret;
	}
	
	/*++++++++++++++++++++++++++++++
	 * インナークラス
	 +++++++++++++++++++++++++++++*/
	
	/**
	 * 
	 * <b>Bluetooth通信サーバの状態を保持するクラス</b><br>
	 * Bluetooth通信サーバの状態の取得・設定をするためのクラスです。
	 * BTServerControllerインナークラス
	 * 
	 */
	private static final class BTServerState {

		// 0...アクション可 1...アクション不可
		private static final int[][][] transitionTable = {
			{																		// [状態：IDLE]
				{BTServerControllerEvent.EVENT_INITIALIZE.getCode(), 0 }			// イベント：INITIALIZE		アクション：可
				, { BTServerControllerEvent.EVENT_START_ACCEPT.getCode(), 1 }		// イベント：START_ACCEPT	アクション：不可
				, { BTServerControllerEvent.EVENT_ACCEPTED.getCode(), 1 }			// イベント：ACCEPTED		アクション：不可
				, { BTServerControllerEvent.EVENT_STOP_ACCEPT.getCode(), 1 }		// イベント：STOP_ACCEPT	アクション：不可
				, { BTServerControllerEvent.EVENT_RECEIVED.getCode(), 1 }			// イベント：RECEIVED		アクション：不可
				, { BTServerControllerEvent.EVENT_FINISH.getCode() , 1 }			// イベント：FINISH			アクション：不可
			}
			, {																		// [状態：INITIALIZE]
			    { BTServerControllerEvent.EVENT_INITIALIZE.getCode(),  1 }			// イベント：INITIALIZE		アクション：不可
			    , { BTServerControllerEvent.EVENT_START_ACCEPT.getCode(), 0 }		// イベント：START_ACCEPT	アクション：可
			    , { BTServerControllerEvent.EVENT_ACCEPTED.getCode() , 1 }			// イベント：ACCEPTED		アクション：不可
			    , { BTServerControllerEvent.EVENT_STOP_ACCEPT.getCode() , 0 }		// イベント：STOP_ACCEPT	アクション：可
			    , { BTServerControllerEvent.EVENT_RECEIVED.getCode() , 1 }			// イベント：RECEIVED		アクション：不可
			    , { BTServerControllerEvent.EVENT_FINISH.getCode() , 0 }			// イベント：FINISH			アクション：可
			}
			, {																		// [状態：ACCEPTING]
 				 { BTServerControllerEvent.EVENT_INITIALIZE.getCode() , 1 }			// イベント：INITIALIZE		アクション：不可
			    , { BTServerControllerEvent.EVENT_START_ACCEPT.getCode() , 1 }		// イベント：START_ACCEPT	アクション：不可
			    , { BTServerControllerEvent.EVENT_ACCEPTED.getCode() , 0 }			// イベント：ACCEPTED		アクション：可
			    , { BTServerControllerEvent.EVENT_STOP_ACCEPT.getCode() , 0 }		// イベント：STOP_ACCEPT	アクション：可
			    , { BTServerControllerEvent.EVENT_RECEIVED.getCode() , 1 }			// イベント：RECEIVED		アクション：不可
			    , { BTServerControllerEvent.EVENT_FINISH.getCode() , 1 }			// イベント：FINISH			アクション：不可
			}
			, {																		// [状態：RECEIVE_WAIT]
				{ BTServerControllerEvent.EVENT_INITIALIZE.getCode()	, 1 }		// イベント：INITIALIZE		アクション：不可
			    , { BTServerControllerEvent.EVENT_START_ACCEPT.getCode(), 1 }		// イベント：START_ACCEPT	アクション：不可
			    , { BTServerControllerEvent.EVENT_ACCEPTED.getCode()	, 1 }		// イベント：ACCEPTED		アクション：不可
			    , { BTServerControllerEvent.EVENT_STOP_ACCEPT.getCode(), 0 }		// イベント：STOP_ACCEPT	アクション：可
			    , { BTServerControllerEvent.EVENT_RECEIVED.getCode()	, 0}		// イベント：RECEIVED		アクション：可
			    , { BTServerControllerEvent.EVENT_FINISH.getCode()		, 1}		// イベント：FINISH			アクション：不可
			}
		};

		/**
		 * volatile because it is written and read from several threads: the accept thread, the
		 * broadcast receiver, the handler thread and the public callers.
		 */
		private volatile BTServerControllerState state=  BTServerControllerState.STATE_IDLE;

		/**
		 * Bluetooth通信サーバの状態定義
		 */
		private enum BTServerControllerState {
			/**
			 * Codes 0 to 3 are the first index into transitionTable, so their order must match the
			 * order of the state blocks there.
			 */
			STATE_IDLE (0x00)					// IDLE状態

			, STATE_INITIALIZE (0x01)			// INITALIZE状態

			, STATE_ACCEPTING (0x02)			// ACCEPTING状態

			, STATE_RECEIVE_WAIT (0x03);		// RECEIVE_WAIT状態

			private final int code;

			BTServerControllerState(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}
		}

		/**
		 * Bluetooth通信サーバのイベント定義
		 */
		public enum BTServerControllerEvent {
			/**
			 * Codes 0 to 5 are the second index into each state block, whose rows are listed in
			 * the same order.
			 */
			EVENT_INITIALIZE (0x00)				// 初期化イベント(initialize)

			, EVENT_START_ACCEPT (0x01)			// 接続待受開始イベント(start)

			, EVENT_ACCEPTED (0x02)				// 端末側からの接続要求通知イベント(accept)

			, EVENT_STOP_ACCEPT (0x03)			// 接続待受停止イベント(stop)

			, EVENT_RECEIVED (0x04)				// 相手装置からメッセージを受信したイベント(read)

			, EVENT_FINISH (0x05);				// 終了イベント(finish)

			private final int code;

			BTServerControllerEvent(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}
		}

		/**
		 * コンストラクタ
		 * BTServerStateのインスタンスを生成する
		 */
		public BTServerState() {
			DebugLog.debug("BTServerController$BTServerState" 
					, "BTServerState - start");
			DebugLog.debug("BTServerController$BTServerState" , "mState : " + this);

			DebugLog.debug("BTServerController$BTServerState" 
					, "BTServerState - end");
		}

		/**
		 * Bluetooth通信サーバの状態を取得します。<br>
		 * <br>
		 * @return 	Bluetooth通信サーバの状態を取得<br>
		 */
		private BTServerControllerState getState() {
			DebugLog.debug("BTServerController$BTServerState" , "getState - start");
			DebugLog.debug("BTServerController$BTServerState" , "state : " + this.state);
			DebugLog.debug("BTServerController$BTServerState" , "getState - end");
			return this.state;
		}

		/**
		 * Bluetooth通信サーバの状態を判定します。
		 * 現在の状態でのアクション可否を状態遷移テーブルより判定。<br>
		 * @param event イベントID
		 * @return true...アクション可 false...アクション不可<br>
		 */
		private boolean isActionAllowed(int event){
			DebugLog.debug("BTServerController$BTServerState" , "judgementState - start");
			DebugLog.debug("BTServerController$BTServerState" , "mState : " + this);
			DebugLog.debug("BTServerController$BTServerState" , "event id : " + event);
			// The state code picks the block and the event code picks the row; only the second
			// element is read, where 0 means allowed and 1 means refused. Example: ACCEPTING (2)
			// with ACCEPTED (2) reads {2, 0} and allows the action, while RECEIVE_WAIT (3) with
			// START_ACCEPT (1) reads {1, 1} and refuses it. An event code outside 0 to 5 throws
			// ArrayIndexOutOfBoundsException.
			int action = transitionTable[this.state.getCode()][event][1];
			DebugLog.debug("BTServerController$BTServerState" , "state  : " + this.state);
			DebugLog.debug("BTServerController$BTServerState" , "action : " + (0 == action ? "action" : "not action"));

			boolean ret = (0 == action) ? true : false;

			DebugLog.debug("BTServerController$BTServerState" , "ret : " + ret);
			DebugLog.debug("BTServerController$BTServerState" , "judgementState - end");
			return ret;
		}

		/**
		 * Bluetooth通信サーバの状態をセットします。
		 * @param state Bluetooth通信サーバの状態<br>
		 */
		private void setState(BTServerControllerState state) {
			DebugLog.debug("BTServerController$BTServerState" , "setState - start");
			DebugLog.debug("BTServerController$BTServerState" , "mState : " + this);
			DebugLog.debug("BTServerController$BTServerState" , "now state : " + this.state);
			DebugLog.debug("BTServerController$BTServerState" , "new state : " + state);
			// Plain assignment; the transition table is consulted by callers through
			// isActionAllowed(), not here.
			this.state = state;
			DebugLog.debug("BTServerController$BTServerState" , "setState - end");
		}
	}

	final private class BTServerMessageHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("BTServerController$BTServerMessageHandler" , "handleMessage - start");

			// Codes come from onDataRead(), the response methods and the disconnect receiver: 1
			// sends the encrypted reply, 2 reports the stored values, 3 forwards a plain message,
			// 4 restarts listening through start(), and 5 stores parsed header values. Unknown
			// codes are ignored. All of them run one after another on the handler thread.
			switch (msg.arg1) {
			case 1:
				doRequestPhoneNumber();
				break;

			case 2:
				doResponsePhoneNumber();
				break;

			case 3:
				doMsgResponse(msg);
				break;

			case 4:
				start();
				break;
			case 5:
				doReceivePhoneNumber(msg);
				break;
			default:
				break;
			}
			DebugLog.debug("BTServerController$BTServerMessageHandler" , "handleMessage - end");
		}

		/**
		 * コンストラクタ
		 * BTServerMessageHandlerのインスタンスを生成する
		 * 
		 * @param looper ルーパー
		 * 
		 */
		public BTServerMessageHandler(Looper looper) {
			// Bound to the HandlerThread looper created in doInitialize(), so handleMessage() runs
			// on that thread and not on the sender's.
			super(looper);
			DebugLog.debug("BTServerController$BTServerMessageHandler" 
					, "BTServerMessageHandler - start");

			DebugLog.debug("BTServerController$BTServerMessageHandler" 
					, "BTServerMessageHandler - end");
		}
	}

	private class BTBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.debug("BTServerController" 
					, "BTBroadcastReceiver onReceive action: " + action);

			// Only a disconnect during RECEIVE_WAIT triggers cleanup; in any other state the
			// broadcast is ignored.
			if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
				DebugLog.debug("BTServerController" 
						, "BTBroadcastReceiver DISCONNECT EXEC");
				if( serverState.getState().ordinal() ==  BTServerState.BTServerControllerState.STATE_RECEIVE_WAIT.ordinal()) {
					stopReadThread();
					closeLocalSocket();
					// start() requires INITIALIZE, which is set on the next line; the 50 ms delay
					// lets that assignment land before the handler thread runs start().
					createMsgAndSendMessage(4, 50);
					serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);
				}
			}
		}
	}
	
	/*********************************************************
	 * BT制御インタフェースに必要な処理
	 *********************************************************/

	@Override
	public void init(Context context, OnControllerListener listener, DeviceList deviceList) {
		DebugLog.debug("BTServerController"
				, "initialize - start");
		
		// Only IDLE permits initialization, so a second init() on the same instance is logged and
		// refused.
		if(!this.serverState.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_INITIALIZE.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "initialize - end1");
			return;
		}
			
		doInitialize(context, listener);
		
		DebugLog.debug("BTServerController" 
				, "initialize - end2");
	}

	/*
	 * Bluetooth通信の初期化を実行します。
	 * 
	 *  <br>
	 * [アクション]<br>
	 * 呼出時の状態はIDLE状態である必要があります。<br>
	 * IDLE状態で初期化を実行して、状態はINITALIZEに遷移します。<br>
	 * <br>
	 * [ログ出力]<br>
	 * なし<br>
	 */
	private void doInitialize(Context context, OnControllerListener listener) {
		DebugLog.debug("BTServerController" 
				, "doInitialize - start");
		
	
		// Null arguments throw IllegalArgumentException before any field changes.
		if (context == null
				|| listener == null) {
			throw new IllegalArgumentException("Null is context or listener.");
		}
		
		// The context and listener from the first initialization are kept; the receiver is
		// registered with that same context.
		if (this.context == null) {
			this.context = context;
			this.context.registerReceiver(receiver, this.intentFilter);
		}
		if (this.listener == null) {
			this.listener = listener;
		}


		this.adapter = BluetoothAdapter.getDefaultAdapter();

		// Each initialization starts its own handler thread, which stopMessageHandlerThread()
		// quits during release.
		this.handlerThread = new HandlerThread("BT Server Thread");
		this.handlerThread.start();
		
		this.handler = new BTServerMessageHandler(handlerThread.getLooper());
		
		this.serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);

		DebugLog.debug("BTServerController" 
				, "doInitialize - end");
	}
	
	@Override
	public void release() {
		DebugLog.debug("BTServerController" , "finish - start");
	
		// Only INITIALIZE permits finishing, so stop() must run first if the server is listening
		// or connected.
		if(!this.serverState.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_FINISH.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "finish - end1");
			return;
		}
	
		doFinish();
		
		DebugLog.debug("BTServerController" , "finish - end2");
	}

	/**
	 * Bluetooth通信サーバの動作を終了します。
	 * 
	 * [アクション]<br>
	 * 呼出時の状態はINITALIZE状態である必要があります。<br>
	 * INITALIZE状態で呼び出された場合、アクションとしてBluetooth通信サーバの動作を終了する。<br>
	 * <br>
	 * [ログ出力]
	 * なし<br>
	 */
	private void doFinish() {
		DebugLog.debug("BTServerController"
				, "doFinish - start");
		
		if(receiver != null) {
			// Unregisters with the context stored by doInitialize(), then reports code 5 to the
			// listener before the handler thread quits and the singleton is dropped.
			context.unregisterReceiver(receiver);
		}
		
		listener.onComplete(5, null);
		
		stopMessageHandlerThread();
		
		// The state is not reset here. This object becomes unreachable, and getInstance() then
		// builds a new one in IDLE.
		cleanInstance();
		
		DebugLog.debug("BTServerController" 
				, "doFinish - end");
	}

	/**
	 * Left empty on the server side; peers arrive through the accept thread instead.
	 */
	@Override
	public void connect(BluetoothDevice device) {

	}
	
	@Override
	public void setData(String value) {
		// Stored without checks; it is read when doRequestPhoneNumber() builds the reply key.
		this.peerKey = value;
	}
	
	@Override
	public void start() {
		DebugLog.debug("BTServerController" , "start - start");

		// Allowed only in INITIALIZE, which is reached after init(), stop() or a finished
		// exchange. Restarts posted as code 4 pass through this same check.
		if (!this.serverState.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_START_ACCEPT.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "start - end1");
			return;
		}

		doStartAccept();

		DebugLog.debug("BTServerController" , "start - end2");
	}

	@Override
	public void stop() {
		DebugLog.debug("BTServerController" , "stop - start");

		// Allowed in INITIALIZE, ACCEPTING and RECEIVE_WAIT; only IDLE refuses it.
		if (!this.serverState.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_STOP_ACCEPT.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "stop - end1");
			return;
		}

		doStopAccept();

		DebugLog.debug("BTServerController" , "stop - end");
	}

	@Override
	public void setAdvertiseMode(int mode) {
			this.mode = mode;
	}
	
	public void changeState(int state, int pn) {
		// The stored code is what getStatus() returns. listener is dereferenced directly, so this
		// requires init() to have set it.
		this.currentState = state;
		
		listener.onEvent(state, pn);
	}
	
	@Override
	public int getStatus() {
		return this.currentState;
	}

	@Override
	public void sendRequest(int type, String value) {
		//このメソッドはserverからは使わない
		DebugLog.debug("BTServerController"
				, "write - start");

		DebugLog.debug("BTServerController" 
				, "write - end");
		
	}

	@Override
	public void onDataRead(byte[] data) {
		DebugLog.debug("BTServerController" 
				, "onCompleted - start");
		
		// Called back by StreamAccess; data is handled only in RECEIVE_WAIT. The state stays
		// RECEIVE_WAIT until the queued handler method changes it.
		if (!this.serverState
				.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_RECEIVED
						.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "doAccepted - end1");
			return;
		}
		
		if( data != null ) {
			DebugLog.debug("BTServerController", "readData : " + new String(data));
			// 相手との通信メッセージから、ヘッダ情報を取得する。			
			byte[] keyValue = BTData.getKeyValue(data);
			
			String key = new String(keyValue);
			// A header key equal to "PHONE_NUMBER" queues code 1. A key containing "SELF_NUMBER"
			// queues code 5 with the raw bytes. Anything else queues code 3 with the bytes. Each
			// is delivered 50 ms later on the handler thread, and null data queues nothing.
			if(key.equals("PHONE_NUMBER")) {
				createMsgAndSendMessage(1,  50);
			} else if(key.contains("SELF_NUMBER")) {
				createMsgAndSendMessage3(5, data, 50L);
			} else {
				DebugLog.debug("BTServerController", "receive message : " + data);
				createMsgAndSendMessage3(3, data, 50L);
			}

		}
		DebugLog.debug("BTServerController" 
				, "onCompleted - end");
	}
	
	private void doAccepted() {
		DebugLog.debug("BTServerController" 
				, "doAccepted - start");

		// Allowed only in ACCEPTING, which doStartAccept() sets after starting the accept thread.
		if (!this.serverState
				.isActionAllowed(BTServerState.BTServerControllerEvent.EVENT_ACCEPTED
						.getCode())) {
			DebugLog.warn("BTServerController" , "not action");
			DebugLog.debug("BTServerController" , "doAccepted - end1");
			return;
		}

		// If the input stream cannot be obtained, the socket is closed, the context and singleton
		// reference are cleared and the state drops to IDLE, so work continues only on a new
		// instance after init().
		try {
			this.inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			closeLocalSocket();
			cleanInstance();
			this.serverState.setState(BTServerState.BTServerControllerState.STATE_IDLE);
			DebugLog.debug("BTServerController" 
					, "doAccepted - end2");
			return;
		}
			
		// The reader reports back through onDataRead(). The output stream is opened only later,
		// when doRequestPhoneNumber() sends a reply.
		this.streamAccess = new StreamAccess(inputStream, (StreamAccess.OnReadListener)this);
		this.streamAccess.startReading();
		
		
		this.serverState.setState(BTServerState.BTServerControllerState.STATE_RECEIVE_WAIT);

		DebugLog.debug("BTServerController" 
				, "doAccepted - end3");
		
	}
	
	
	/**
	 * [アクション]<br>
	 * 受信スレッドとローカルソケットを停止して、
	 * 受信したメッセージをリスナーに通知し、接続待受を再開する。<br>
	 * @param msg 受信データを保持したメッセージ
	 */
	private void doMsgResponse(Message msg) {
		DebugLog.debug("BTServerController", "doMsgResponse - start");
		

		// The link is closed before notifying, so each plain message ends its connection.
		stopReadThread();
		closeLocalSocket();
		
		//開発者的に受け取ったメッセージを返してやる
		byte[] data = msg.getData().getByteArray("BUNDLE_KEY_DATA");
		OnControllerListener.Param received = new OnControllerListener.Param();
		received.payload = new String(data);
		listener.onComplete(2, received);
		
		// Restart is queued before the state changes; since this runs on the handler thread,
		// start() runs only after this method returns and INITIALIZE is set.
		createMsgAndSendMessage(4,  50L);

		this.serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);

		DebugLog.debug("BTServerController", "doMsgResponse - end");
	}

	/**
	 * [アクション]<br>
	 * 相手装置に自端末の情報を暗号化して送信する。<br>
	 * <br>
	 * [ログ出力]<br>
	 * なし<br>
	 */
	private void doRequestPhoneNumber() {
		DebugLog.debug("BTServerController" , "doRequestPhoneNumber - start");

		try {
			// The reply is JSON with name and extra from D2DSettings and uuid from
			// D2DController.deviceIdentifier, encrypted with the key from
			// D2DUtil.joinSortedIds(peerKey, passphrase). An IOException or JSONException is
			// printed, and the cleanup below still runs.
			this.outputStream = this.socket.getOutputStream();
			String selfName = D2DSettings.getInstance(context).getString("expose_name", "");
			String passphrase =D2DController.passphrase; //生のパスフレーズを持ってきます。
			String extra = D2DSettings.getInstance(context).getString("expose_extra_data", "");
			String uuid = D2DController.deviceIdentifier;
			String secretKey =D2DUtil.joinSortedIds(peerKey, passphrase);
			JSONObject jo = new JSONObject();
			jo.put("name", selfName);
			jo.put("extra", extra);
			jo.put("uuid", uuid);
			byte[] datas= D2DCipher.encrypt(jo.toString().getBytes(Charset.forName("UTF-8")),secretKey,"");
			DebugLog.debug("BTServerController"
					, "send Data : "+  D2DCipher.decrypt(datas, secretKey, "").toString());
			outputStream.write(datas);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Whatever the send result, the link is closed and code 2 is queued, so
		// doResponsePhoneNumber() reports the values stored earlier by a code 5 message.
		stopReadThread();
		
		closeLocalSocket();
		
		
		createMsgAndSendMessage(2,  50L);

		this.serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);

		DebugLog.debug("BTServerController" , "doRequestPhoneNumber - end");
	}
	
	/**
	 * [アクション]<br>
	 * 受信した番号・プライバシーモード・カスタムタグをリスナーに通知する。<br>
	 * カスタムタグが0の場合は通知しない。<br>
	 * その後、保持している値をクリアして接続待受を再開する。<br>
	 */
	private void doResponsePhoneNumber() {
		DebugLog.debug("BTServerController"
				, "doResponsePhoneNumber - start");

        OnControllerListener.Param reserved = new OnControllerListener.Param();
        reserved.phoneNumber = selfNumber;
        reserved.status = 0;
        reserved.deviceName = "dummy";
        reserved.rssi = -10;
        reserved.flags = 0;
        reserved.privacyMode = privacyMode;
        reserved.customTag = customTag;
        // The listener is notified with code 2 only when customTag is nonzero. When customTag is
        // 0, because no SELF_NUMBER header came, it parsed to 0 or parsing failed, nothing is
        // reported, but the fields are still reset below.
        if(reserved.customTag != 0) {
            listener.onComplete(2, reserved);
        }
		customTag = 0;
		privacyMode = 0;
		selfNumber = "";
		// Restart is queued the same way as in doMsgResponse(), so start() runs after INITIALIZE
		// is set.
		createMsgAndSendMessage(4, 50L);

		this.serverState.setState(BTServerState.BTServerControllerState.STATE_INITIALIZE);

		DebugLog.debug("BTServerController"
				, "doResponsePhoneNumber - end");
	}
	
	private void doReceivePhoneNumber(Message msg) {
		DebugLog.debug("BTServerController"
				, "doReceivePhoneNumber - start");
		byte[] data = msg.getData().getByteArray("BUNDLE_KEY_DATA");
		// Reads the SELF_NUMBER, PRIVACY_MODE and CUSTOM_TAG headers from the map returned by
		// BTData.parse().
		Map<String,String> headers = BTData.parse(data);
		String num = headers.get("SELF_NUMBER");
		String priv = headers.get("PRIVACY_MODE");
		String custom = headers.get("CUSTOM_TAG");
		
		try {
			// Integer.parseInt throws NumberFormatException on null or non-numeric text, so a
			// missing header resets all three fields. Example: PRIVACY_MODE "1" and CUSTOM_TAG "7"
			// store 1 and 7, while CUSTOM_TAG "x" resets everything and nothing is reported later.
			int parsedPrivacyMode = Integer.parseInt(priv);
			int parsedCustomTag = Integer.parseInt(custom);
			selfNumber = num;
			privacyMode = parsedPrivacyMode;
			if(parsedCustomTag != 0) {
				customTag = parsedCustomTag;
			} else {
				customTag = 0;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			selfNumber = "";
			privacyMode = 0;
			customTag = 0;
		}
		DebugLog.debug("BTServerController"
				, "doReceivePhoneNumber - end");
	}

}
