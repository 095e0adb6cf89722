/*
 * Runs the Bluetooth LE client side of a device-to-device exchange. After a peer is picked through
 * connectDevice, it opens a GATT connection, checks for the D2D service and enables notifications.
 * It then writes a request carrying a fresh session UUID, reassembles the notified reply packets,
 * decrypts them into a JSON device description and reports it through onListUp. Progress is driven
 * by BLEClientState, which finds a stateAPI_ method for each state and event by reflection and
 * runs it twice: a before phase on the caller's thread, then an after phase on a new thread after
 * a Handler delay. GATT callbacks either feed events into that machine or set its state directly,
 * while a 10 s TimerController timer guards the connect and a 5 s java.util.Timer guards each
 * later GATT step. Most failure paths set restartScan true and errorCode to -100 before calling
 * onBLEDisconnect, and doReset later reads both flags to choose between reporting the error and
 * signalling final completion.
 */
package com.lanretix.android.d2d.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanretix.android.d2d.D2DController;
import com.lanretix.android.d2d.TimerController;
import com.lanretix.android.d2d.TimerControllerListener;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;
import com.lanretix.android.d2d.util.D2DCipher;
import com.lanretix.android.d2d.util.D2DSettings;
import com.lanretix.android.d2d.util.D2DUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the GATT client role: it connects out to a chosen peer and exchanges data over that peer's
 * D2D service.
 */
public class BLEClientController extends BLEController implements TimerControllerListener {

    /**
     * Connection opened by connectGatt; null before the first connect and after closeGatt, and
     * most GATT helpers below return false or null while it is null.
     */
    private BluetoothGatt gatt = null;
    /**
     * Built in the constructor and rebuilt by startBLEScan only if it is null; connectGatt hands
     * the current object to the stack.
     */
    private BluetoothGattCallback gattCallback = null;
    /**
     * Holds the state machine; inside BLEClientState the plain name state means that class's own
     * BLEState field, not this reference.
     */
    private BLEClientState state = null;

    /**
     * Static and assigned only while still null, so the first context given to getInstance is kept
     * and later ones are ignored; used for connectGatt and D2DSettings.
     */
    private static Context context2 = null;                                // Context
    /**
     * Receives every progress, failure and result call; apart from doError, the calls here have no
     * null check, so setListener has to run before any scan, connect or reset.
     */
    private BLEControllerListener listener2 = null;
    /**
     * Signal strength passed to connectDevice, forwarded unchanged to onListUp.
     */
    private int rssi = 0;
    /**
     * Starts false, so startBLEScan does nothing until setRestartScan(true); failure paths set it
     * true and stop or success paths set it false, and doReset branches on it.
     */
    private boolean restartScan = false;

    /**
     * Shared instance created by the first getInstance call.
     */
    private static BLEClientController instance2 = null;    // Singleton
    private static BluetoothManager bluetoothManager = null;
    private static BluetoothAdapter bluetoothAdapter = null;
    /**
     * Both lists are replaced on every getInstance call; deviceList receives decoded peers in
     * listUp, connectedDeviceList records peers through updateDeviceList.
     */
    private static DeviceList deviceList = null;
    private static DeviceList connectedDeviceList = null;

    /**
     * Peer picked in connectDevice and cleared by disconnect; while connected, disconnect
     * callbacks from any other device are ignored.
     */
    private BluetoothDevice device = null;
    /**
     * Set on the first successful connected callback so a repeated one does not queue a second
     * EVENT_CONNECT_SUCCESS; it also decides which disconnect branch runs.
     */
    private boolean connected = false;

    /**
     * Set by setAppId and combined with D2DController.passphrase into the decryption key in
     * decodeData.
     */
    private static String cipherKey = null;
    /**
     * Created fresh in each requestDeviceInfo and sent to the peer; decodeData uses it as its
     * third decrypt argument, so a reply can only be decoded after a request in the same run.
     */
    private UUID sessionId = null;

    /**
     * Last decrypted reply, a JSON text from which listUp reads name, extra and uuid.
     */
    private static String deviceInfo = null;

    /**
     * Reply bytes gathered across notification packets by readData; a disconnect while connected
     * clears it, and finding it null at that point is treated as a failure.
     */
    private static byte[] receivedData = null;

    /**
     * Pending error for doReset to report: failure paths set -100, and doReset puts it back to 0
     * once reported.
     */
    private static int errorCode = 0;
    /**
     * The armed 5 s timeout, or null when none is armed; startTimer replaces it and cancelTimer
     * cancels and clears it.
     */
    private Timer timeoutTimer = null;


    /**
     * The callback must exist before any connectGatt, and BLEClientState creates a no-argument
     * Handler, which binds to the current thread's Looper, so this constructor has to run on a
     * thread that has one.
     */
    public BLEClientController() {
        DebugLog.debug("BLEClientController", "BLEClientController constructor -start");

        // Create a callback
        createGattCallback();

        // Create a state machine
        state = new BLEClientState();

        // This object is the TimerController's listener, so expiry of the connect timer arrives in
        // onTimerTick.
        timerController = new TimerController(this);
        DebugLog.debug("BLEClientController", "BLEClientController constructor -end");
    }


    /*
     * NOTE: Singleton
     */
    public static BLEClientController getInstance(Context context, DeviceList list, DeviceList connectedList) {
        // Creates the singleton on first use; every call re-fetches the Bluetooth manager and
        // adapter from the kept context and swaps in the given device lists. If the first call
        // passes a null context, getSystemService below throws.
        DebugLog.debug("BLEClientController", "getInstance -start");
        if (instance2 == null) {
            instance2 = new BLEClientController();
        }
        if (context2 == null) {
            context2 = context;
        }
        bluetoothManager = (BluetoothManager) context2.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        deviceList = list;
        connectedDeviceList = connectedList;
        DebugLog.debug("BLEClientController", "getInstance -end");
        return instance2;
    }

    @Override
    public void setAppId(String appId){
        // The app id becomes the static cipherKey, read later by decodeData when building the
        // decryption key.
        cipherKey = appId;
    }

    public void setRestartScan(boolean sand) {
        this.restartScan = sand;
    }

    public boolean isRestartScan() {
        return restartScan;
    }

    // Start scanning
    public boolean startBLEScan() {
        // Returns true without doing anything while restartScan is false. Otherwise it queues
        // EVENT_SCAN_START, whose after phase about 200 ms later moves an idle machine to
        // STATE_SCANNING. The result is true even when doEvent finds no handler and reports -100.
        DebugLog.debug("BLEClientController", "startBLEScan -start");

        if (!isRestartScan()) {
            DebugLog.debug("BLEClientController", "startBLEScan -end reason is mRestartScan=false");
            return true;
        }

        if (gattCallback == null) {
            createGattCallback();
        }


        // Start scanning
        state.sendEventWithArg(BLEEvent.EVENT_SCAN_START, 200);

        // In any case you can scan
        DebugLog.debug("BLEClientController", "startBLEScan -end return value is " + true);
        return true;
    }

    // Stop scanning
    public void stopBLEScan() {
        // Sends EVENT_SCAN_STOP with no delay. In STATE_IDLE this triggers onFinalComplete; in the
        // other states that handle it, restartScan is cleared and onBLEDisconnect is called. In a
        // state without a handler, doEvent reports -100.
        DebugLog.debug("BLEClientController", "stopBLEScan -start");

        state.sendEvent(BLEEvent.EVENT_SCAN_STOP);

        DebugLog.debug("BLEClientController", "stopBLEScan -end");
    }

    public void setListener(BLEControllerListener listener) {
        listener2 = listener;
    }

    /**
     * Lets the listener decide through onBLEConnecting; on approval it stores the peer and RSSI
     * and queues EVENT_SCAN_SUCCESS, whose after phase 200 ms later calls connectGatt. Returns the
     * listener's answer, and a missing handler for the current state does not change that result.
     */
    public boolean connectDevice(BluetoothDevice connectDevice, int deviceRSSI) {
        DebugLog.debug("BLEClientController", "connectDevice device:" + connectDevice + " rssi: " + deviceRSSI);
        // A true answer from onBLEConnecting is what lets the connect go ahead.
        boolean err = listener2.onBLEConnecting(BLEOperationMode.MODE_CLIENT, connectDevice);
        if (err) {
            device = connectDevice;
            rssi = deviceRSSI;
            state.sendEventWithArg(BLEEvent.EVENT_SCAN_SUCCESS, 200);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards an error code to the listener and is skipped when none is set, unlike the other
     * listener calls in this class.
     */
    private void doError(int reason) {
        DebugLog.debug("BLEClientController", "doError - start");
        if (listener2 != null) {
            listener2.onError(reason);
        }
        DebugLog.debug("BLEClientController", "doError - end");
    }

    /**
     * Overrides TimerControllerListener: the connect timer expired
     */
    @Override
    public void onTimerTick() {
        // Fires when the 10 s timer started in connectGatt runs out. EVENT_CONNECT_FAIL has a
        // handler only in STATE_CONNECTING; in any other state doEvent reports -100 through
        // doError instead.
        DebugLog.debug("BLEClientController", "onNotifyTimerProc -start");

        state.sendEvent(BLEEvent.EVENT_CONNECT_FAIL);
        timerController.stopTimer();

        DebugLog.debug("BLEClientController", "onNotifyTimerProc -end");
    }

    /**
     * Tears down the connection and returns the machine to STATE_IDLE, then settles the outcome
     * from the flags left behind. With restartScan true, a pending errorCode is reported once and
     * cleared, and errorCode 0 reports nothing. With restartScan false, onFinalComplete is sent.
     */
    public void doReset() {
        DebugLog.debug("BLEClientController", "doReset -start");
        try {

            disconnect();
            state.reset();

        } catch (NullPointerException e) {
            // If disconnect throws, state.reset is skipped and the machine keeps its old state;
            // the exception is printed and the outcome step below still runs.
            e.printStackTrace();
        }
        if (isRestartScan()) {
            if (errorCode != 0) {
                doError(errorCode);
                errorCode = 0;
            }
        } else {
            listener2.onFinalComplete(BLEOperationMode.MODE_CLIENT);
        }
        DebugLog.debug("BLEClientController", "doReset -end");
    }


    /*
     * BLE Client State
     */
    private class BLEClientState {
        /**
         * Carries each after phase from its before phase to a delayed run on the Looper of the
         * thread that created this object.
         */
        private Handler handler = null;
        /**
         * Current machine state; it is read by doEvent to pick the handler, and each after phase
         * may move it on.
         */
        private BLEState state = BLEState.STATE_IDLE;
        private BLEEvent event = BLEEvent.EVENT_COUNT;
        /**
         * Handler names are built from these, e.g. STATE_IDLE with EVENT_SCAN_START gives
         * stateAPI_STATE_IDLE_EVENT_SCAN_START.
         */
        private String apiPrefix = "stateAPI_";
        private String apiSeparator = "_";

        /**
         * Phase codes passed first to every stateAPI_ method; afterPhase is also the what code of
         * each queued message, and the handler passes it back as the phase.
         */
        protected final int beforePhase = 1;
        protected final int afterPhase = 2;

        public BLEClientState() {
            // handleMessage only starts a new Thread, so each after phase runs off the Looper
            // thread and can overlap GATT callbacks that touch the same fields.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages arrive with what = afterPhase, arg1 = the state ordinal at send
                    // time and arg2 = the event ordinal. They are copied to locals because the
                    // after phase runs on a new thread below.
                    final int what = msg.what;
                    final int arg1 = msg.arg1;
                    final int arg2 = msg.arg2;

                    new Thread(new Runnable() {
                        public void run() {
                            // The handler is chosen from the state captured at send time, not the
                            // current one, so a queued after phase still runs as its before phase
                            // planned even if the state has changed since.
                            BLEState state = BLEState.values()[arg1];
                            BLEEvent event = BLEEvent.values()[arg2];

                            // Event to common prefix, acquires the API name with the current state and add event API
                            String funcApiName = apiPrefix + state.name().trim()
                                    + apiSeparator + event.name().trim();
                            DebugLog.debug("BLEClientController", "Central handleMessage State = " + state.name());
                            DebugLog.debug("BLEClientController", "Central handleMessage Event = " + event.name());
                            DebugLog.debug("BLEClientController", "Central handleMessage funcApiName = " + funcApiName);
                            try {
                                // The lookup is on the outer BLEClientState object; the phase
                                // passed is what, which is afterPhase, and the second argument is
                                // 0 because the delay has already passed.
                                Method method = BLEClientController.this.state.getClass().getMethod(funcApiName,
                                        int.class, int.class);
                                method.invoke(BLEClientController.this.state, what, 0);
                            } catch (NoSuchMethodException e) {
                                // Reflection failures in the after phase are only printed; unlike
                                // doEvent, nothing reaches the listener.
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };
        }

        /**
         * Runs the before phase of the handler named for the current state and this event,
         * synchronously on the caller's thread. When no such public method exists or it throws,
         * the event is dropped, -100 goes to doError and false is returned; e.g.
         * EVENT_CONNECT_FAIL in STATE_SCANNING has no handler.
         */
        public boolean doEvent(BLEEvent event, int deferMillis) {
            // Event to common prefix, acquires the API name with the current state and add event API
            String funcApiName = apiPrefix + state.name().trim()
                    + apiSeparator + event.name().trim();
            this.event = event;

            DebugLog.debug("BLEClientController", "Central doEvent State = " + state.name());
            DebugLog.debug("BLEClientController", "Central doEvent Event = " + event.name());
            DebugLog.debug("BLEClientController", "Central doEvent funcApiName = " + funcApiName);

            try {
                // Execute the APIs
                Method method = this.getClass().getMethod(funcApiName,
                        int.class, int.class);
                // deferMillis is handed to the before phase, which uses it as the delay before its
                // after phase.
                method.invoke(this, beforePhase, deferMillis);

            } catch (NoSuchMethodException | IllegalAccessException |
                    IllegalArgumentException | InvocationTargetException | SecurityException e) {
                // No API exists for this state and event
                DebugLog.error("BLEClientController", "Unsupported Operation : State = " + state.name() +
                        " \uff1a Event = " + event.name());

                doError(-100);
                return false;
            }
            return true;
        }

        public boolean sendEvent(BLEEvent event) {
            // The after phase is queued with a 0 ms delay.
            return doEvent(event, 0);
        }

        public boolean sendEventWithArg(BLEEvent event, int deferMillis) {
            // Used with 200 ms for scan start, device pick and connect success.
            return doEvent(event, deferMillis);
        }

        public BLEState getState() {
            return state;
        }

        /**
         * Drops queued messages whose what code is below EVENT_COUNT's ordinal, then returns to
         * STATE_IDLE. Queued after phases use what = afterPhase, so they are removed only when
         * that ordinal is above 2; an after phase whose thread has already started keeps running.
         */
        public void reset() {
            for(int i=0; i<BLEEvent.EVENT_COUNT.ordinal(); i++) {
                if(handler != null){
                    handler.removeMessages(i);
                }
            }
            state = BLEState.STATE_IDLE;
        }

        public void setState(BLEState state) {
            this.state = state;
        }

        /*
         * State STATE_CONNECTING (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_CONNECTING_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // A stop during connect: restartScan is cleared and onBLEDisconnect called right in
            // the before phase, so a later doReset sends onFinalComplete rather than an error; the
            // state is left as it is.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    // With what above, this ordinal travels as arg1 and arg2 of the message so the
                    // handler can rebuild the same method name.
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();

                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    // Each before phase ends by queuing its after phase, with deferMillis as the
                    // only delay.
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_CONNECTING (doEvent EVENT_CONNECT_SUCCESS received)
         */
        public void stateAPI_STATE_CONNECTING_EVENT_CONNECT_SUCCESS(int phase, int deferMillis) {
            // Queued 200 ms after the first successful connected callback; the after phase starts
            // service discovery, whose result comes back through onServicesDiscovered.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_SUCCESS -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_SUCCESS before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_CONNECT_SUCCESS.ordinal();
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_SUCCESS after");

                    // Update the BLE state
                    state = BLEState.STATE_DISCOVERSERVICES;

                    // STATE_DISCOVERSERVICES is set before discovery starts because
                    // onServicesDiscovered only continues in that state; a false result here means
                    // gatt is null or the stack refused, and the FAIL event has a handler in this
                    // state.
                    boolean result = discoverServices();
                    if (!result) {
                        sendEvent(BLEEvent.EVENT_DISCOVERSERVICES_FAIL);
                    }
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_SUCCESS -end");
        }

        /*
         * State STATE_CONNECTING (doEvent EVENT_CONNECT_FAIL received)
         */
        public void stateAPI_STATE_CONNECTING_EVENT_CONNECT_FAIL(int phase, int deferMillis) {
            // Sent by onTimerTick and by the scan-success handlers when gatt is still null after
            // connectGatt. The after phase stops the connect timer, flags a restart with error
            // -100 and calls onBLEDisconnect; the state stays STATE_CONNECTING until doReset.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_FAIL -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_FAIL before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_CONNECT_FAIL.ordinal();
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_FAIL after");

                    if (timerController != null) {
                        timerController.stopTimer();
                    }

                    setRestartScan(true);
                    errorCode = -100;
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);

                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_CONNECTING_EVENT_CONNECT_FAIL -end");
        }

        /*
         * State STATE_DISCOVERSERVICES (doEvent EVENT_DISCOVERSERVICES_SUCCESS received)
         */
        public void stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_SUCCESS(int phase, int deferMillis) {
            // Sent by onDescriptorWrite once notifications are enabled on the peer.
            // STATE_DEVICEINFO_REQUEST has no success handler, because onCharacteristicWrite moves
            // the state on to STATE_DEVICEINFO_READ directly.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_SUCCESS -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_SUCCESS before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_DISCOVERSERVICES_SUCCESS.ordinal();

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_SUCCESS after");

                    // Update the BLE state
                    state = BLEState.STATE_DEVICEINFO_REQUEST;
                    // A 5 s timer starts, then the request is sent; without a write callback,
                    // handleTimeout ends the session.
                    startTimer();
                    requestDeviceInfo();

                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_SUCCESS -end");
        }

        /*
         * State STATE_DISCOVERSERVICES (doEvent EVENT_DISCOVERSERVICES_FAIL received)
         */
        public void stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_FAIL(int phase, int deferMillis) {
            // Sources are discoverServices refusing to start, a failed discovery status, a peer
            // without the D2D service and a failed notification setup. The outcome matches a
            // connect failure: restart flagged, error -100, onBLEDisconnect, state unchanged.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_FAIL -start");

            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_FAIL before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_DISCOVERSERVICES_FAIL.ordinal();

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_FAIL after");

                    setRestartScan(true);
                    errorCode = -100;
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_DISCOVERSERVICES_FAIL -end");
        }

        /*
         * State STATE_DISCOVERSERVICES (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_DISCOVERSERVICES_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // As with the other non-idle stop handlers, all the work is in the before phase, so
            // the listener hears of the stop without waiting for the delay.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();
                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DISCOVERSERVICES_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_DEVICEINFO_REQUEST (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_DEVICEINFO_REQUEST_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // The only handler for STATE_DEVICEINFO_REQUEST, so any other event here goes to
            // doError(-100); the 5 s request timeout is left running by this path.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_REQUEST_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_REQUEST_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();

                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_REQUEST_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_REQUEST_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_DEVICEINFO_READ (doEvent EVENT_DEVICEINFO_READ_SUCCESS received)
         */
        public void stateAPI_STATE_DEVICEINFO_READ_EVENT_DEVICEINFO_READ_SUCCESS(int phase, int deferMillis) {
            // Sent by readData after the final packet is decrypted. The after phase publishes the
            // peer, then clears restartScan so a following doReset sends onFinalComplete, and
            // calls onBLEDisconnect to end the session.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_DEVICEINFO_READ_SUCCESS -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_DEVICEINFO_READ_SUCCESS before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_DEVICEINFO_READ_SUCCESS.ordinal();

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_DEVICEINFO_READ_SUCCESS after");
                    // listUp returns early without a device or with unparsable JSON; the
                    // disconnect below happens either way.
                    listUp();
                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_DEVICEINFO_READ_SUCCESS -end");
        }

        /*
         * State STATE_DEVICEINFO_READ (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_DEVICEINFO_READ_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // A stop while the reply is still arriving; receivedData is left as it is here.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();

                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_DEVICEINFO_READ_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_IDLE (doEvent EVENT_SCAN_START received)
         */
        public void stateAPI_STATE_IDLE_EVENT_SCAN_START(int phase, int deferMillis) {
            // The after phase only changes the state to STATE_SCANNING; no Bluetooth call is made.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_START -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_START before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_START.ordinal();
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_START after");
                    // Update the BLE state
                    state = BLEState.STATE_SCANNING;
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_START -end");
        }

        /*
         * State STATE_IDLE (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_IDLE_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // Stopping while idle finishes at once: onFinalComplete is sent from the before phase
            // and restartScan is not touched.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();
                    listener2.onFinalComplete(BLEOperationMode.MODE_CLIENT);
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_IDLE (doEvent EVENT_SCAN_SUCCESS received)
         */
        public void stateAPI_STATE_IDLE_EVENT_SCAN_SUCCESS(int phase, int deferMillis) {
            // A peer picked before any scan start is accepted from STATE_IDLE with the same after
            // phase as from STATE_SCANNING.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_SUCCESS -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_SUCCESS before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_SUCCESS.ordinal();

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_SUCCESS after");
                    // Update the BLE state
                    state = BLEState.STATE_CONNECTING;

                    connectGatt();
                    // STATE_CONNECTING is set before connectGatt so that a null gatt can be turned
                    // into EVENT_CONNECT_FAIL in the state that handles it.
                    if (gatt == null) {
                        sendEvent(BLEEvent.EVENT_CONNECT_FAIL);
                    }

                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_IDLE_EVENT_SCAN_SUCCESS -end");
        }

        /*
         * State STATE_SCANNING (doEvent EVENT_SCAN_STOP received)
         */
        public void stateAPI_STATE_SCANNING_EVENT_SCAN_STOP(int phase, int deferMillis) {
            // Stop while scanning: restartScan is cleared and the listener told at once; the state
            // stays STATE_SCANNING.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_STOP -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_STOP before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_STOP.ordinal();

                    setRestartScan(false);
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);

                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_STOP after");
                    // Do nothing
                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_STOP -end");
        }

        /*
         * State STATE_SCANNING (doEvent EVENT_SCAN_SUCCESS received)
         */
        public void stateAPI_STATE_SCANNING_EVENT_SCAN_SUCCESS(int phase, int deferMillis) {
            // Usual path after connectDevice; STATE_CONNECTING must be set first because both
            // CONNECT_FAIL and a disconnect without a connection are only acted on in that state.
            DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_SUCCESS -start");
            switch (phase) {
                case beforePhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_SUCCESS before");
                    // Set the phase and event
                    int what = state.ordinal();
                    int event = BLEEvent.EVENT_SCAN_SUCCESS.ordinal();
                    // Shift to the afterPhase of processing
                    Message msg = handler.obtainMessage(afterPhase, what, event);
                    handler.sendMessageDelayed(msg, deferMillis);
                    break;
                case afterPhase:
                    DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_SUCCESS after");

                    // Update the BLE state
                    state = BLEState.STATE_CONNECTING;

                    connectGatt();
                    if (gatt == null) {
                        sendEvent(BLEEvent.EVENT_CONNECT_FAIL);
                    }

                    break;
            }
            DebugLog.debug("BLEClientController", "stateAPI_STATE_SCANNING_EVENT_SCAN_SUCCESS -end");
        }

    }


    /*
     * BLE GATT getCharacteristic
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID characteristicUuid) {
        // Searches only the D2D service, whatever UUID is asked for, and returns null when gatt,
        // that service or the characteristic is missing.
        DebugLog.debug("BLEClientController", "getCharacteristic -start");

        // Get service
        if (gatt == null) { return null; }
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService service = gatt.getService(D2DController.d2dUuid);

        // Get Characteristic
        if (service != null) {
            characteristic = service.getCharacteristic(characteristicUuid);
        }
        DebugLog.debug("BLEClientController", "getCharacteristic -end");
        return characteristic;
    }


    /*
     * BLE GATT callback
     */
    private void createGattCallback() {
        // Each callback below reads and changes the outer fields directly; the gatt parameter in
        // each one shadows the field of the same name.
        DebugLog.debug("BLEClientController", "createGattCallback - start");
        gattCallback = new BluetoothGattCallback() {
            // Called when a characteristic value is read
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only logs the outcome.
                DebugLog.debug("BLEClientController", "onCharacteristicRead -start");
                UUID serviceUuid = characteristic.getService().getUuid();
                UUID characteristicUuid = characteristic.getUuid();
                DebugLog.debug("BLEClientController", "onCharacteristicRead status = " + status);
                DebugLog.debug("BLEClientController", "onCharacteristicRead serviceUuid = " + serviceUuid.toString());
                DebugLog.debug("BLEClientController", "onCharacteristicRead characteristicUuid = " + characteristicUuid.toString());
                // Check whether the result of the operation is normal
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    DebugLog.debug("BLEClientController", "onCharacteristicRead -end reason is status != GATT_SUCCESS");
                    return;
                }

                DebugLog.debug("BLEClientController", "onCharacteristicRead -end");
            }

            // Called when a characteristic value is written
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Completes the request written by requestDeviceInfo, and the 5 s request timeout
                // is cancelled for both outcomes. On failure the peer is recorded in
                // connectedDeviceList and a restart is flagged with -100. On success the state is
                // set straight to STATE_DEVICEINFO_READ, without an event, and a new 5 s timeout
                // covers the wait for the first reply packet.
                DebugLog.debug("BLEClientController", "onCharacteristicWrite -start");
                UUID serviceUuid = characteristic.getService().getUuid();
                UUID characteristicUuid = characteristic.getUuid();
                DebugLog.debug("BLEClientController", "onCharacteristicWrite status = " + status);
                DebugLog.debug("BLEClientController", "onCharacteristicWrite serviceUuid = " + serviceUuid.toString());
                DebugLog.debug("BLEClientController", "onCharacteristicWrite characteristicUuid = " + characteristicUuid.toString());
                cancelTimer();
                // Check whether the result of the operation is normal
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    DebugLog.debug("BLEClientController", "onCharacteristicWrite -end reason is status != GATT_SUCCESS");
                    BluetoothDevice device = gatt.getDevice();
                    updateDeviceList(device);
                    setRestartScan(true);
                    errorCode = -100;
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    return;
                }

                // State Update
                state.setState(BLEState.STATE_DEVICEINFO_READ);
                startTimer();

                DebugLog.debug("BLEClientController", "onCharacteristicWrite -end");
            }

            // Called when the characteristic value is updated
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Notifications on writeCharUuid under the D2D service go to readData; any other
                // change triggers an explicit read, which onCharacteristicRead only logs.
                DebugLog.debug("BLEClientController", "onCharacteristicChanged -start");
                UUID serviceUuid = characteristic.getService().getUuid();
                UUID characteristicUuid = characteristic.getUuid();
                DebugLog.debug("BLEClientController", "onCharacteristicChanged serviceUuid = " + serviceUuid.toString());
                DebugLog.debug("BLEClientController", "onCharacteristicChanged characteristicUuid = " + characteristicUuid.toString());
                try {
                    if (!dispatchCharacteristicChange(characteristic)) {
                        readCharacteristic(characteristic);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                DebugLog.debug("BLEClientController", "onCharacteristicChanged -end");
            }

            // Called when a descriptor value is read
            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                DebugLog.debug("BLEClientController", "onDescriptorRead status = " + status);
                DebugLog.debug("BLEClientController", "onDescriptorRead descriptor = " + descriptor.getUuid().toString());
            }

            // Called when a descriptor value is written
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Completes the notification enable from setCharacteristicNotification, and its 5
                // s timeout is cancelled either way. Failure records the peer and flags a restart
                // with -100. Success sends EVENT_DISCOVERSERVICES_SUCCESS, which the machine,
                // still in STATE_DISCOVERSERVICES, handles by sending the request.
                DebugLog.debug("BLEClientController", "onDescriptorWrite -start");
                DebugLog.debug("BLEClientController", "onDescriptorWrite status = " + status);
                DebugLog.debug("BLEClientController", "onDescriptorWrite descriptor = " + descriptor.getUuid().toString());

                cancelTimer();
                // Check whether the result of the operation is normal
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    BluetoothDevice device = gatt.getDevice();
                    updateDeviceList(device);

                    setRestartScan(true);
                    errorCode = -100;
                    listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    DebugLog.debug("BLEClientController", "onDescriptorWrite -Error end");
                    return;
                }

                state.sendEvent(BLEEvent.EVENT_DISCOVERSERVICES_SUCCESS);
                DebugLog.debug("BLEClientController", "onDescriptorWrite -end");
            }

            // Called when the RSSI value of the remote device is read
            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                DebugLog.debug("BLEClientController", "onReadRemoteRssi status = " + status);
                DebugLog.debug("BLEClientController", "onReadRemoteRssi rssi = " + rssi);
            }

            // Called when the connection state of the device changes
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Any connection change stops the 10 s connect timer first, whatever the new state
                // is.
                DebugLog.debug("BLEClientController", "onConnectionStateChange -start");
                DebugLog.debug("BLEClientController", "onConnectionStateChange status = " + status);
                DebugLog.debug("BLEClientController", "onConnectionStateChange newState = " + newState);
                DebugLog.debug("BLEClientController", "onConnectionStateChange device = " + gatt.getDevice().getAddress());
                timerController.stopTimer();
                // On a successful connect the listener is told again through onBLEConnecting, with
                // its answer ignored, and EVENT_CONNECT_SUCCESS follows 200 ms later. A connected
                // state with a failed status is handled as a failure.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (connected == false) {
                            connected = true;
                            listener2.onBLEConnecting(BLEOperationMode.MODE_CLIENT, device);
                            state.sendEventWithArg(BLEEvent.EVENT_CONNECT_SUCCESS, 200);
                        }
                    } else {
                        connected = false;
                        setRestartScan(true);
                        errorCode = -100;
                        listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    }
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect from a device other than the stored peer is ignored. For the
                    // peer, non-null receivedData means reply bytes had arrived, so it is cleared
                    // without an error; null means nothing came, so -100 is set. In both cases a
                    // restart is flagged.
                    BLEState state2 = state.getState();
                    if (connected == true) {
                        BluetoothDevice target = gatt.getDevice();
                        if (!target.equals(device)) {
                            DebugLog.debug("BLEClientController", "onConnectionStateChange disconnect other device." +
                                    " now:" + device.getName() + "target:" + target.getName());
                            return;
                        }
                        connected = false;

                        if (receivedData != null) {
                            DebugLog.debug("BLEClientController", "onConnectionStateChange RecvData init.");
                            receivedData = null;
                        }
                        else {
                            DebugLog.warn("BLEClientController", "onConnectionStateChange RecvData is null. doError");
                            errorCode = -100;
                        }
                        setRestartScan(true);
                        listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                    } else {
                        // Without a connection, a disconnect counts as a failed attempt only
                        // during STATE_CONNECTING; in other states it is just logged.
                        if (state2 == BLEState.STATE_CONNECTING) {
                            DebugLog.error("BLEClientController", "onConnectionStateChange Errorcode-300");
                            setRestartScan(true);
                            errorCode = -100;
                            listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
                        } else {
                            DebugLog.debug("BLEClientController", "onConnectionStateChange Errorcode-400");
                        }
                    }
                }
                DebugLog.debug("BLEClientController", "onConnectionStateChange -end");
            }

            // Called when a service of the remote device is found
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // A failed status or a peer lacking the D2D service sends
                // EVENT_DISCOVERSERVICES_FAIL, and the missing-service case also records the peer.
                // With the service present, notifications are enabled only while the machine is in
                // STATE_DISCOVERSERVICES, so a result in any other state is dropped.
                DebugLog.debug("BLEClientController", "onServicesDiscovered status = " + status);

                // Check whether the result of the operation is normal
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    state.sendEvent(BLEEvent.EVENT_DISCOVERSERVICES_FAIL);
                    return;
                }

                if (!checkServiceUuid(gatt)) {
                    BluetoothDevice device = gatt.getDevice();
                    updateDeviceList(device);
                    state.sendEvent(BLEEvent.EVENT_DISCOVERSERVICES_FAIL);
                } else {
                    if (state.getState() == BLEState.STATE_DISCOVERSERVICES) {
                        if (!setCharacteristicNotification(writeCharUuid)) {
                            state.sendEvent(BLEEvent.EVENT_DISCOVERSERVICES_FAIL);
                        }
                    }
                }
            }

            // Called when the processing Reliable Write is complete
            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                DebugLog.debug("BLEClientController", "onReliableWriteCompleted status = " + status);
            }
        };
    }

    /**
     * Returns true only when the change came from writeCharUuid under the D2D service and was
     * handed to readData; false tells the caller to issue a plain read. UUIDs are compared as
     * strings.
     */
    private boolean dispatchCharacteristicChange(BluetoothGattCharacteristic characteristic)
            throws UnsupportedEncodingException {
        DebugLog.debug("BLEClientController", "callbackCharacteristicChange -start");
        boolean isCompleted = false;
        UUID serviceUuid = characteristic.getService().getUuid();
        if (!serviceUuid.toString().equals(D2DController.d2dUuid.toString())) {
            DebugLog.warn("BLEClientController", "Undefined servic UUID : UUID = " + serviceUuid);
            return isCompleted;
        }

        String charaUuid = characteristic.getUuid().toString();
        if (charaUuid.equals(writeCharUuid.toString())) {
            DebugLog.debug("BLEClientController", "callbackCharacteristicChange -UUID_CHARACTERISTIC_READDATA");
            isCompleted = true;
            readData(characteristic);

        }

        DebugLog.debug("BLEClientController", "callbackCharacteristicChange -end");
        return isCompleted;
    }

    /*
     * Check whether the remote device offers the D2D service
     */
    private boolean checkServiceUuid(BluetoothGatt gatt) {
        // Linear search that returns true on the first discovered service whose UUID string equals
        // d2dUuid's, and false when none does, including an empty list.
        DebugLog.debug("BLEClientController", "checkServiceUUID -start");
        DebugLog.debug("BLEClientController", "MyServiceUUID = " + D2DController.d2dUuid.toString());
        for (BluetoothGattService service : gatt.getServices()) {
            DebugLog.debug("BLEClientController", "targetServiceUUID = " + service.getUuid().toString());
            if (D2DController.d2dUuid.toString().equals(service.getUuid().toString())) {
                DebugLog.debug("BLEClientController", "checkServiceUUID -OK");
                return true;
            }
        }
        DebugLog.debug("BLEClientController", "checkServiceUUID -NG");
        return false;
    }

    /*
     * BLE GATT disconnect
     */
    private void disconnect() {
        // With no gatt it returns at once and leaves device and connected untouched. Otherwise
        // onBLEDisconnecting can refuse, which keeps the link open, yet device and connected are
        // cleared in both cases.
        DebugLog.debug("BLEClientController", "disConnect -start");
        if (gatt == null) {
            DebugLog.debug("BLEClientController", "disConnect -end BluetoothGatt is null");
            return;
        }
        if (listener2.onBLEDisconnecting(BLEOperationMode.MODE_CLIENT)) {
            // The cache refresh runs before disconnect and close, while the gatt object is still
            // open.
            clearGattCache(gatt);
            gatt.disconnect();
            closeGatt();
        }
        connected = false;
        device = null;
        DebugLog.debug("BLEClientController", "disConnect -end");
    }

    /*
     * BLE GATT discoverServices
     */
    private boolean discoverServices() {
        // False when gatt is null or the stack will not start discovery; the discovery result
        // arrives later in onServicesDiscovered.
        DebugLog.debug("BLEClientController", "discoverServices -start");
        if (gatt == null) { return false; }
        DebugLog.debug("BLEClientController", "discoverServices -end");
        return gatt.discoverServices();
    }

    /*
     * BLE GATT readCharacteristic
     */
    private boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Issues an asynchronous read whose value comes back in onCharacteristicRead; false
        // without a gatt.
        DebugLog.debug("BLEClientController", "readCharacteristic -start");
        // If there is no BluetoothGatt
        if (gatt == null) { return false; }
        // Characteristic values from the remote device
        boolean result = gatt.readCharacteristic(characteristic);
        DebugLog.debug("BLEClientController", "readCharacteristic -end");
        return result;
    }


    /*
     * Update deviceInfo
     */
    private void updateDeviceList(BluetoothDevice device) {
        // Adds the peer to connectedDeviceList by MAC address, or refreshes the entry when the
        // lookup finds one (-1 means none). Called from the failure paths of service discovery,
        // descriptor write and characteristic write.
        int id = connectedDeviceList.findIdByMacAddress(1, device.getAddress());
        if(id == -1) {
            DeviceList.Device connectedDevice = new DeviceList.Device();
            connectedDevice.setBleDevice(device);
            connectedDeviceList.addDevice(connectedDevice);
        }
        else{
            DeviceList.Device connectedDevice = connectedDeviceList.getDevice(id);
            connectedDevice.setBleDevice(device);
            connectedDeviceList.refreshDevice(connectedDevice);
        }
    }


    /*
     * Timer Control
     */
    private void startTimer(){
        // Arms a one-shot 5000 ms timeout on a daemon Timer thread; the field is overwritten, so a
        // timer already armed keeps running unless cancelTimer ran first.
        timeoutTimer = new Timer(true);
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleTimeout();
            }
        }, 5000);
    }

    /**
     * Runs on the Timer thread: it releases the timer, flags a restart with -100 and calls
     * onBLEDisconnect, the same result as the other failures, and leaves the machine state
     * unchanged.
     */
    private void handleTimeout(){
        cancelTimer();
        setRestartScan(true);
        errorCode = -100;
        listener2.onBLEDisconnect(BLEOperationMode.MODE_CLIENT);
    }

    /**
     * Does nothing when no timer is armed; otherwise it cancels the timer and clears the field for
     * the next startTimer.
     */
    private void cancelTimer(){
        if(timeoutTimer == null){
            return;
        }

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    /*
     * Device info handling
     */
    private void listUp(){
        // Turns the decrypted deviceInfo JSON into a deviceList entry and reports it. The keys
        // name, extra and uuid are all required, and a missing key or malformed text stops it
        // before either list is touched.
        DebugLog.debug("BLEClientController", "listUp -start");

        if(device != null) {
            JSONObject object;
            String name = null;
            String extra = null;
            String deviceIdentifier = null;
            try {
                object = new JSONObject(deviceInfo);

                name = object.getString("name");
                extra = object.getString("extra");
                deviceIdentifier = object.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            D2DSettings settings = D2DSettings.getInstance(context2);
            // The age limit for deviceList comes from the search_refresh_rate setting, with 30 as
            // the default, while connectedDeviceList is pruned with a fixed 5.
            int refreshRate = settings.getInt("search_refresh_rate", 30);

            deviceList.removeExpiredDevices(refreshRate);
            connectedDeviceList.removeExpiredDevices(5);

            // Entries are matched on the uuid from the JSON, not on the Bluetooth address.
            // onListUp's last argument is 0 for a new entry, which carries the id that addDevice
            // returned, and 1 for a refreshed entry.
            int id = deviceList.findIdByDeviceIdentifier(1, deviceIdentifier);
            BluetoothDevice bluetoothDevice = device;
            if (id == -1) {
                DeviceList.Device newDevice = new DeviceList.Device();
                newDevice.setBleDevice(device);
                newDevice.setDeviceIdentifier(deviceIdentifier);
                newDevice.setDeviceName(name);
                int deviceId = deviceList.addDevice(newDevice);
                DebugLog.debug("BLEClientController", "listUp UP!");
                listener2.onListUp(bluetoothDevice, rssi, deviceId, name, extra, deviceIdentifier, 0);
            } else {
                DeviceList.Device foundDevice = deviceList.getDevice(id);
                foundDevice.setBleDevice(device);
                foundDevice.setDeviceName(name);
                deviceList.refreshDevice(foundDevice);
                DebugLog.debug("BLEClientController", "listUp Same device! address = " + device.getAddress());
                listener2.onListUp(bluetoothDevice, rssi, id, name, extra, deviceIdentifier, 1);
            }
        }
        DebugLog.debug("BLEClientController", "listUp -end");
    }

    /**
     * Rebuilds the reply from notification packets whose first byte is a marker and whose
     * remaining bytes are payload. serverValue[0] starts a reply, connectValue[0] appends, and
     * disconnectValue[0] appends and completes it; the markers are tested in that order. Example:
     * packets of 20, 20 and 8 bytes give 19 + 19 + 7 = 45 payload bytes, which are decrypted and
     * passed on as EVENT_DEVICEINFO_READ_SUCCESS.
     */
    private void readData(BluetoothGattCharacteristic characteristic) {
        DebugLog.debug("BLEClientController", "readData -start");

        if (characteristic.getUuid().toString().equals(writeCharUuid.toString())) {
            byte[] value = characteristic.getValue();
            // An empty packet is skipped without touching the timeout.
            if (value == null || value.length == 0) {
                DebugLog.debug("BLEClientController", "readData -end reason is empty value");
                return;
            }
            // Each non-empty packet cancels the timeout, whatever its marker; only start and
            // continue packets arm a new one, so none is running after a final packet or an
            // unknown marker.
            cancelTimer();
            int valueLength = value.length;

            if (value[0] == serverValue[0]) {
                if (receivedData != null) {
                    receivedData = null;
                }
                // A start packet of n bytes leaves n - 1 payload bytes once the marker is dropped,
                // and a one-byte packet gives an empty buffer.
                receivedData = new byte[valueLength - 1];

                for (int i = 1; i < valueLength; i++) {
                    receivedData[i - 1] = value[i];
                }
                startTimer();

            } else if (value[0] == connectValue[0]) {
                ByteBuffer buf;
                // A continuation grows the buffer, e.g. 19 bytes held plus a 20-byte packet gives
                // 19 + 19 = 38; with nothing held it starts from this packet alone.
                if (receivedData != null) {
                    buf = ByteBuffer.allocate(receivedData.length + valueLength - 1);
                    buf.put(receivedData);
                } else {
                    buf = ByteBuffer.allocate(valueLength - 1);
                }
                buf.put(value, 1, valueLength - 1);
                receivedData = null;
                receivedData = buf.array();

                startTimer();
            } else if (value[0] == disconnectValue[0]) {

                ByteBuffer buf;

                if(receivedData != null){
                    int len = receivedData.length + valueLength - 1;
                    buf = ByteBuffer.allocate(len);
                    buf.put(receivedData);
                    buf.put(value, 1, valueLength - 1);
                } else {
                    buf = ByteBuffer.allocate(valueLength-1);
                    buf.put(value, 1, valueLength - 1);
                }

                receivedData = null;
                receivedData = buf.array();
                // Decryption needs the sessionId from requestDeviceInfo, and the decrypted text is
                // logged in full.
                deviceInfo = decodeData(receivedData);

                DebugLog.debug("BLEClientController", "Recv Device Info:" + deviceInfo);

                // Handled only in STATE_DEVICEINFO_READ, the state set by onCharacteristicWrite;
                // in any other state doEvent reports -100.
                state.sendEvent(BLEEvent.EVENT_DEVICEINFO_READ_SUCCESS);
            } else {
                DebugLog.debug("BLEClientController", "Invalid id received:" + value[0]);
            }
        }
        DebugLog.debug("BLEClientController", "readData -end");
    }

    /**
     * Builds a 17-byte request: clientValue, which 17 - 16 leaves one byte for, then the most and
     * least significant 64-bit halves of a new random session UUID in ByteBuffer's default
     * big-endian order. It writes the request to the characteristic named by serviceUuid inside
     * the D2D service.
     */
    private void requestDeviceInfo() {
        DebugLog.debug("BLEClientController", "deviceInfoRequest -start");

        // getCharacteristic returns null when either the D2D service or this characteristic is
        // missing on the peer.
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid);
        // Generate SessionID
        sessionId = UUID.randomUUID();

        ByteBuffer buf = ByteBuffer.allocate(17);
        buf.put(clientValue);
        buf.putLong(sessionId.getMostSignificantBits());
        buf.putLong(sessionId.getLeastSignificantBits());
        DebugLog.debug("BLEClientController", "deviceInfoRequest -request : " + buf.toString());

        // Hex text for the log only: two lower-case digits per byte, so 17 bytes give 34
        // characters and the byte 0x0A appears as 0a.
        String request= "";
        byte[] m = buf.array();
        for(int i=0;i < m.length;i++){
            request = request + String.format("%02x", m[i]);
        }
        DebugLog.debug("BLEClientController", "request : " + request);
        characteristic.setValue(buf.array());
        // The write result is not checked here. The 5 s timer the caller started ends the
        // session if no write callback arrives.
        writeCharacteristic(characteristic);

        DebugLog.debug("BLEClientController", "deviceInfoRequest -end");
    }


    /*
     * BLE GATT writeCharacteristic
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Queues an asynchronous write whose completion arrives in onCharacteristicWrite; false
        // without a gatt or when the stack refuses the write.
        DebugLog.debug("BLEClientController", "writeCharacteristic -start");
        // If there is no BluetoothGatt
        if (gatt == null) { return false; }

        // Write to remote device
        boolean result = gatt.writeCharacteristic(characteristic);
        DebugLog.debug("BLEClientController", "writeCharacteristic -end");
        return result;
    }


    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to have the stack drop its cached
     * services for this peer. Any failure is printed and leaves the result null; otherwise
     * refresh's own Boolean is returned, and disconnect ignores it.
     */
    private Boolean clearGattCache(BluetoothGatt gatt) {
        DebugLog.debug("BLEClientController", "clearGattCache -start");
        Object result = null;
        Method clearMethod = null;

        try {
            clearMethod = gatt.getClass().getMethod("refresh");
            result = clearMethod.invoke(gatt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.debug("BLEClientController", "clearGattCache -end");

        return (Boolean) result;
    }

    /*
     * BLE GATT connectGatt
     */
    private void connectGatt() {
        // Needs the device stored by connectDevice; without one it returns and leaves gatt as it
        // was. An existing gatt is closed first so that only one connection object is held. With
        // autoConnect false this is a direct attempt, and the 10 s timer ends in onTimerTick if no
        // connection change stops it first.
        DebugLog.debug("BLEClientController", "connect -start");
        if (device == null) {
            DebugLog.debug("BLEClientController", "connect mDevice is NULL");
            return;
        }

        if (gatt != null) {
            DebugLog.debug("BLEClientController", "connect mBluetoothGatt is not NULL");
            closeGatt();
        } else {
            DebugLog.debug("BLEClientController", "connect mBluetoothGatt is NULL");
        }

        gatt = device.connectGatt(context2, false, gattCallback);
        timerController.startTimer(10000L);

        DebugLog.debug("BLEClientController", "connect -end");
    }

    /*
     * BLE GATT close
     */
    private void closeGatt() {
        // close releases this connection's client in the stack, and clearing the field makes the
        // helpers treat the connection as gone.
        DebugLog.debug("BLEClientController", "close -start");
        if (gatt == null) {
            DebugLog.debug("BLEClientController", "close -end BluetoothGatt is null");
            return;
        }
        gatt.close();
        gatt = null;
        DebugLog.debug("BLEClientController", "close -end");
    }


    /*
     * onCharacteristicChanged
     * onDescriptorWrite
    */
    private boolean setCharacteristicNotification(UUID characteristicUuid) {
        // Enables notifications in two steps: first locally through setCharacteristicNotification,
        // then on the peer by writing ENABLE_NOTIFICATION_VALUE to the descriptor named by
        // descriptorUuid. Returns false if the characteristic, gatt, local registration or
        // descriptor is missing, and true once the descriptor write has been issued, with the
        // outcome arriving in onDescriptorWrite.
        DebugLog.debug("BLEClientController", "setCharacteristicNotification -start");
        // set notification
        DebugLog.debug("BLEClientController", "setCharacteristicNotification Characteristic UUID:" + characteristicUuid.toString());
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            DebugLog.debug("BLEClientController", "setCharacteristicNotification -end reason is characteristic null");
            return false;
        }
        if (gatt == null) {
            DebugLog.debug("BLEClientController", "setCharacteristicNotification -end reason is BluetoothGatt null");
            return false;
        }
        boolean registered = gatt.setCharacteristicNotification(characteristic, true);
        if (!registered) {
            DebugLog.debug("BLEClientController", "setCharacteristicNotification -end reason is registered false");
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            DebugLog.error("BLEClientController", "setCharacteristicNotification descriptor is null");
            DebugLog.error("BLEClientController", "Characteristic UUID = " + characteristicUuid.toString());
            DebugLog.debug("BLEClientController", "setCharacteristicNotification -end reason is descriptor null");
            return false;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The descriptor write result is not checked; the 5 s timer started first covers a
        // missing onDescriptorWrite.
        startTimer();
        gatt.writeDescriptor(descriptor);

        DebugLog.debug("BLEClientController", "setCharacteristicNotification -end");
        return true;
    }


    /*
     * Decode
     */
    private String decodeData(byte[] value) {
        // The key joins cipherKey and D2DController.passphrase through joinSortedIds, and the
        // third argument is the sessionId as 32 hex digits without dashes. The decrypted bytes are
        // read as UTF-8, and a null sessionId makes this throw, so requestDeviceInfo must have run
        // first.
        DebugLog.debug("BLEClientController", "decodeEncryptData - start");
        byte[] encodeBuf;
        byte[] decodeBuf;
        String passPhrase= D2DController.passphrase;
        String key = D2DUtil.joinSortedIds(cipherKey,passPhrase);
        encodeBuf = value;

        decodeBuf = D2DCipher.decrypt(encodeBuf, key, sessionId.toString().replaceAll("-", ""));
        DebugLog.debug("BLEClientController", "decodeEncryptData - end");

        return new String(decodeBuf, Charset.forName("UTF-8"));
    }
}
