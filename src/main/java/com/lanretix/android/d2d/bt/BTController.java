/*
 * Runs Bluetooth scanning, advertising, connecting and data sending through one shared instance.
 * Most public methods only store their arguments in fields and post a message with an opcode in
 * arg1 to a private handler thread. The handler then drives either the client controller (factory
 * id 1: scan, connect, send) or the server controller (id 2: advertising), so the controller calls
 * it makes run one at a time in posting order. The controllers report back through onEvent and
 * onComplete, which forward scan status, found devices and a stopped notice to the
 * D2DInnerListener. initialize and setListener should come first, because later messages and
 * callbacks read Context, Devices and Listener.
 */
package com.lanretix.android.d2d.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanretix.android.d2d.BaseNetworkInterface;
import com.lanretix.android.d2d.D2DInnerListener;
import com.lanretix.android.d2d.ScanResult;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;

public final class BTController implements BaseNetworkInterface, OnControllerListener
{
    // メンバ変数
    private HandlerThread HandlerThread = null;
    /**
     * Bound to HandlerThread's looper, so handleMessage runs on that thread and not on the
     * caller's.
     */
    private Handler       Handler       = null;
    /**
     * Set by initialize and passed to the client or server init when a scan, connect or advertise
     * message is handled.
     */
    private Context       Context       = null;
    /**
     * Receives scan status, results and the stopped notice; onEvent and the completion path for
     * ids 4 and 5 call it without a null check, so setListener must run before the controllers
     * report.
     */
    private D2DInnerListener  Listener      = null;
    /**
     * Passed to the client controller's init; the server controller gets null in its place.
     */
    private DeviceList    Devices       = null;

    /** 開始要求 */
    private int  ReqState = 0;
    /** 終了状態 */
    private int  ExitState = 0;
    /**
     * Pushed to both controllers when opcode 20 is handled, so its value at handling time is the
     * one used.
     */
    private int  AdvertiseMode = 0;
    /**
     * Written on the handler thread: true once a scan start is handled, false once a scan stop is
     * handled.
     */
    private boolean  bScanning = false;
    /**
     * Read on the handler thread when message 21 is handled, not when it is posted, so two quick
     * setAppId calls send the later value twice.
     */
    private String  Payload = null;

    /** シングルトンインスタンス */
    private static BTController instance = null;


    /**
     * Bluetooth処理終了処理
     * @param state 完了ID(4:アドバタイズ完了、5:スキャン完了)
     */
    private void exitBTProc  ( int state)
    {
        DebugLog.log("BTController", "exitBTProc - start");

        DebugLog.log("BTController", "id : " + state);
        // あらたに完了要求されたものを追加
        switch  ( state)
        {
            case 4:
                {
                    // Bits are OR-ed in, so a repeated completion of the same kind leaves
                    // ExitState unchanged.
                    ExitState |= 1;
                    break;
                }
            case 5:
                {
                    ExitState |= 2;
                    break;
                }
            default:
                break;
        }

        // 動作停止要求を引き継いで、その状態に
        DebugLog.log("BTController", "mReqState  : " + ReqState);
        DebugLog.log("BTController", "mExitState : " + ExitState);
        // ReqState picks which completions must be in before onSearchStopped: 1 needs exactly bit
        // 1, 2 needs exactly bit 2, and any other value needs both. Example with ReqState 0:
        // onComplete(4) makes ExitState 1 and nothing fires; onComplete(5) then makes it 3, the
        // default branch fires and resets it to 0.
        switch ( ReqState)
        {
            case 1:
                {
                    // The test is equality and not a bit test, so any extra bit already set keeps
                    // this branch from firing.
                    if  ( ExitState == 1)
                    {
                        DebugLog.log("BTController", "1:Exit BT process.");
                        // 終了したことを通知
                        Listener.onSearchStopped();
                        // Clearing the mask lets the next round of completions be counted from
                        // zero.
                        ExitState = 0;
                    }
                    break;
                }
            case 2:
                {
                    if  ( ExitState == 2)
                    {
                        DebugLog.log("BTController", "2:Exit BT process.");
                        // 終了したことを通知
                        Listener.onSearchStopped();
                        ExitState = 0;
                    }
                    break;
                }
            default:
                {
                    if  ( ExitState == 3)
                    {
                        DebugLog.log("BTController", "3:Exit BT process.");
                        // 終了したことを通知
                        Listener.onSearchStopped();
                        ExitState = 0;
                    }
                    break;
                }
        }

        DebugLog.log("BTController", "exitBTProc - end");
    }


    /**
     * インスタンス取得
     *
     * @return BTController
     */
    public static BTController getInstance()
    {
        DebugLog.log("BTController", "getInstance - start");
        // Created on the first call; later calls return the same object, so all callers share one
        // handler thread and one set of fields.
        if ( instance == null )
        {
            instance = new BTController();
        }
        DebugLog.log("BTController", "getInstance - end");
        return instance;
    }

    /**
     *
     * コンストラクタ
     *
     */
    private BTController()
    {
        // The thread is started before the handler is built because getLooper waits for a started
        // thread's looper and returns null for a thread that was never started.
        DebugLog.log("BTController", "BTController - start");

        // スレッド作成
        HandlerThread = new HandlerThread("BTController thread");
        // スレッド開始
        HandlerThread.start();
        // ハンドラ作成
        Handler = new BTControllerHandler(HandlerThread.getLooper());

        DebugLog.log("BTController", "BTController - end");
    }

    /**************************************
    *
    * 内部クラス
    *
    **************************************/
    // ハンドラ
    private final class BTControllerHandler extends Handler{

        /**
         * Takes the looper of the controller's own thread, so every message is handled there.
         */
        public BTControllerHandler(Looper looper) {
            super(looper);

            DebugLog.log("BTController$BTControllerHandler", "BTControllerHandler - start");
            DebugLog.log("BTController$BTControllerHandler", "BTControllerHandler - end");
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("BTController$BTControllerHandler", "handleMessage - start");

            // The opcode travels in arg1 and not in what; each posting method of the outer class
            // sets it before sending.
            int id = msg.arg1;
            DebugLog.log("BTController$BTControllerHandler", "id : " + id);
            switch(id)
            {
            // init is run again before each start, so the client uses Context and Devices as they
            // are when the message is handled.
            case 2: // 探索開始
            {
                // クライアントを動作させる
                BTControllerIF ctrl = FactoryBTController.getController( 1);
                ctrl.init(Context, BTController.this,Devices);
                ctrl.start();

                // Marked as scanning only after start has been called on this thread.
                setScanning(true);

                break;
            }

            case 3: // 探索停止
            {
                BTControllerIF ctrl = FactoryBTController.getController( 1);
                ctrl.stop();

                setScanning(false);

                break;
            }

            // The server gets no device list; only the client is given Devices.
            case 10: // アドバタイズ開始
            {
                // サーバを動作させる
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);
                ctrlSvr.init(Context, BTController.this,null);
                ctrlSvr.start();

                break;
            }

            case 11: // アドバタイズ停止
            {
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);
                ctrlSvr.stop();

                break;
            }

            // init is run again here, so a connect does not depend on a scan message having been
            // handled first.
            case 14: // 接続開始
            {
                // クライアントを動作させる
                BTControllerIF ctrl = FactoryBTController.getController( 1);
                ctrl.init(Context, BTController.this,Devices);

                // The device comes from startConnect through msg.obj.
                BluetoothDevice targetDevice = (BluetoothDevice)msg.obj;
                ctrl.connect(targetDevice);

                break;
            }

            case 12: // データ送信
            {
            	/** 接続済みのものに対してのみデータ送信なのでクライアント接続用を使用 */
                msg.getData();
                // Bundle.getInt gives 0 and getString gives null when the sender leaves a key out.
                int opNum = msg.getData().getInt("BUNDLE_KEY_ID");
                String strKeyValues = msg.getData().getString("BUNDLE_KEY_DATA");

                BTControllerIF ctrl = FactoryBTController.getController( 1);
                ctrl.sendRequest(opNum,strKeyValues);

                break;
            }

            // Stop and release follow ReqState: 1 targets the client, 2 the server and 3 both,
            // each stopped before it is released; any other value does nothing.
            case 13: // 停止
            {
                BTControllerIF ctrl    = FactoryBTController.getController( 1);
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);
                DebugLog.log("BTController$BTControllerHandler", "mReqState : " + ReqState);

                // 停止要求されているものの停止を開始
                if  ( ReqState == 1)
                {
                    ctrl.stop();
                    ctrl.release();
                }
                else if  ( ReqState == 2)
                {
                    ctrlSvr.stop();
                    ctrlSvr.release();
                }
                else if  ( ReqState == 3)
                {
                    ctrl.stop();
                    ctrl.release();
                    ctrlSvr.stop();
                    ctrlSvr.release();
                }
                break;
            }

            // Both controllers receive the same AdvertiseMode value.
            case 20: // アドバタイズモード設定
            {
                BTControllerIF ctrl    = FactoryBTController.getController( 1);
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);

                ctrl.setAdvertiseMode(AdvertiseMode);
                ctrlSvr.setAdvertiseMode(AdvertiseMode);
                break;
            }

            // Client and server receive the same payload.
            case 21: // データ設定
            {
                BTControllerIF ctrl    = FactoryBTController.getController( 1);
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);

                ctrl.setData(Payload);
                ctrlSvr.setData(Payload);
                break;
            }

            // Releases both controllers without calling stop first, unlike opcode 13.
            case 100: // 解放
            {
                BTControllerIF ctrl    = FactoryBTController.getController( 1);
                BTControllerIF ctrlSvr = FactoryBTController.getController( 2);

                ctrl.release();
                ctrlSvr.release();
                break;
            }

            default:
                break;
            }

            DebugLog.log("BTController$BTControllerHandler", "handleMessage - end");
        }
    }

    /**************************************
    *
    * インターフェースの実装
    *
    **************************************/

    @Override
    public void onEvent  ( int event, int param)
    {
        // Passes the controller's event and parameter on unchanged.
        Listener.onScanStatusChanged( event, param);
    }

    /**
     * Reads the server status directly on the caller's thread instead of through the handler, so
     * the read is not ordered after advertising messages still in the queue.
     */
    @Override
    public int getAdvertiseStatus()
    {
    	/** サーバ側の状態で確認 */
        BTControllerIF ctrlSvr = FactoryBTController.getController( 2);
        return ctrlSvr.getStatus();
    }

    /**
     *
     * 非同期処理完了通知
     *
     */
   @Override
    public void onComplete( int id, Object obj)
    {
        DebugLog.log("BTController", "onComplete - start");

        DebugLog.log("BTController", "id : " + id);
        // Ids 4 and 5 feed the stop tracking, and ids 1 and 6 deliver a found device to the
        // listener.
        switch(id)
        {
        case 4:
        case 5:
        {
            exitBTProc( id);

            break;
        }

        case 2:
        {
            OnControllerListener.Param param = (OnControllerListener.Param)obj;

            ScanResult result = new ScanResult();
            result.btAddress = param.btAddress;
            result.bleAddress = param.bleAddress;
            result.status = 1;
            result.payload = param.payload;
            result.deviceId = param.deviceId;
            DebugLog.log("BTController", "onComplete - end");
            return;
        }

        case 1:
        case 6:
        {
            // obj must be an OnControllerListener.Param for these ids, or the cast throws
            // ClassCastException.
            OnControllerListener.Param param = (OnControllerListener.Param)obj;
            ScanResult result = new ScanResult();
            result.btAddress = param.btAddress;
            result.bleAddress = param.bleAddress;
            // Status is set to 1 for every device reported on this path.
            result.status = 1;
            result.payload = param.payload;
            result.deviceId = param.deviceId;
            result.caller = param.caller;
            result.device = param.device;
            result.serviceUUID = param.serviceUUID;

            // Unlike the stop path, a missing listener here just drops the result.
            if(Listener != null)
            {
            	Listener.onScanResult(result);
            }
            break;
        }

        default:
            break;
        }
        DebugLog.log("BTController", "onComplete - end");
    }

    /**
     * ペイロードセット
     *
     * @param payload ペイロード
     */
   	@Override
    public void setAppId( String payload)
    {
        // メンバ変数退避
        Payload = payload;

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        // Opcode 21 makes the handler set the Payload field's value as data on both controllers.
        msg.arg1 = 21;
        Handler.sendMessage(msg);
    }


    @Override
    public int startAdvertising()
    {
        DebugLog.log("BTController", "startAdvertising - start");

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        // Returns 0 as soon as the message is queued; the server starts later, on the handler
        // thread.
        msg.arg1 = 10;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "startAdvertising - end");
        return 0;
    }

    @Override
    public int stopAdvertising()
    {
        DebugLog.log("BTController", "stopAdvertising - start");

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        // Like startAdvertising, this returns 0 before the server has stopped.
        msg.arg1 = 11;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "stopAdvertising - end");
        return 0;
    }

    @Override
    public void initialize(Context context, DeviceList caller, DeviceList device)
    {
        DebugLog.log("BTController", "initialize - start");
        // A null context is rejected before anything is stored, so Context is never replaced with
        // null here.
        if (context == null)
        {
            throw new IllegalArgumentException("Context is null.");
        }
        else
        {
            // 引数チェックが終わったらメンバ変数退避
            Context = context;
            Devices = caller;
        }

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        msg.arg1 = 1;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "initialize - end");
    }


    /**
     * 探索開始
     *
     * @return 結果
     */
    @Override
    public boolean startScan()
    {
        DebugLog.log("BTController", "startScan - start");

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        // The result is always false because the scan only begins once the handler runs opcode 2.
        msg.arg1 = 2;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "startScan - end");

        return false;
    }

    /**
     * リスナー設定
     *
     * @param listener リスナー
     */
    @Override
    public void setListener(D2DInnerListener listener)
    {
        // Stored directly on the caller's thread; no message is posted.
        DebugLog.log("BTController", "setListener - start");

        // メンバ変数退避
        Listener = listener;

        DebugLog.log("BTController", "setListener - end");
    }

    /**
     * 接続開始
     *
     * @param caller 接続先デバイス
     * @param id デバイスID
     * @return 結果
     */
    @Override
    public boolean startConnect(BluetoothDevice caller, int id)
    {
        DebugLog.log("BTController", "startConnect - start");


        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        msg.arg1 = 14;
        // The target device rides in msg.obj for opcode 14.
        msg.obj = caller;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "startConnect - end");
        // false is returned before any connect is attempted.
        return false;
    }

    /**
     *
     * 探索停止
     *
     */
    @Override
    public void stopScan()
    {
        DebugLog.log("BTController", "stopScan - start");

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        // Opcode 3 stops the client and clears bScanning on the handler thread.
        msg.arg1 = 3;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "stopScan - end");
    }
    /**
     * Nothing to do: a pass without a device needs no connection.
     */
    @Override
    public void handleNoDevice()
    {
    }

    /**
     * Releases the client and the server on the handler thread.
     */
    @Override
    public void terminate()
    {
        DebugLog.log("BTController", "terminate - start");

        // handlerにメッセージを送信
        Message msg = Handler.obtainMessage();
        msg.arg1 = 100;
        Handler.sendMessage(msg);

        DebugLog.log("BTController", "terminate - end");
    }

    /**
     * Called on the handler thread by the scan start and scan stop opcodes.
     */
    public void setScanning( boolean newScan)
    {
        bScanning = newScan;
    }

}
