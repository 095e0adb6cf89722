/*
 * Runs the peripheral side of a BLE device-to-device exchange. It opens a GATT server with one
 * primary service and advertises it. When a client writes a valid request, it answers with an
 * encrypted JSON record (name, extra data, device identifier), sent back as a series of
 * notifications. The inner BLEServerState machine drives each step: it maps the current state and
 * an event to a stateAPI_ method by reflection, runs phase one at once, and runs phase two later
 * on a fresh thread via an Android Handler. GATT and advertise callbacks feed events into that
 * machine, and startBLEAdvertise, stopBLEAdvertise and doReset are the outside entry points;
 * restartAdvertise decides whether doReset starts over or ends the session with onFinalComplete.
 */
package com.lanretix.android.d2d.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.lanretix.android.d2d.D2DController;
import com.lanretix.android.d2d.TimerController;
import com.lanretix.android.d2d.TimerControllerListener;
import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.util.D2DCipher;
import com.lanretix.android.d2d.util.D2DSettings;
import com.lanretix.android.d2d.util.D2DUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton GATT peripheral that is also the TimerControllerListener for the advertise timeout, so
 * onTimerTick is where an expired timeout stops advertising.
 */
public class BLEServerController extends BLEController implements TimerControllerListener {

    private static final String TAG = "BLEServerController";

    /**
     * Single shared controller, created lazily by getInstance; the static Bluetooth handles below
     * are refreshed on every getInstance call.
     */
    private static BLEServerController instance3 = null;
    /**
     * Only the first non-null context passed to getInstance is kept and later ones are ignored; it
     * is used for settings lookups and for openGattServer.
     */
    private static Context context3 = null;
    private static BluetoothAdapter bluetoothAdapter = null;
    private static BluetoothManager bluetoothManager = null;
    private static String appId = null;

    private static BluetoothLeAdvertiser bluetoothLeAdvertiser = null;
    private AdvertiseCallback advertiseCallback = null;
    private BLEControllerListener listener3 = null;
    private BLEServerState state = null;
    private BluetoothGattServerCallback gattServerCallback = null;
    private BluetoothGattServer gattServer = null;
    private BluetoothGattService gattService = null;
    /**
     * Adapter scan mode captured by advertiseStart before forcing connectable-discoverable, and
     * written back by stopAdvertising2.
     */
    private int savedScanMode;

    /**
     * Together with advertiseHandle, tested by startAdvertisingAosp, which refuses to start when
     * both are non-null; every assignment in this class sets them to null.
     */
    private Class[] advertiseClasses = null;
    private Object advertiseHandle = null;

    /**
     * Whole encrypted reply built by respondDeviceInfo; nextChunk takes its first 19 bytes, moves
     * the rest into remainingData, then clears it.
     */
    private byte[] encryptedResponse = null;
    /**
     * Reply bytes not yet placed in a notification chunk; null once the final data chunk has been
     * built.
     */
    private byte[] remainingData = null;
    private String pendingName = null;

    private boolean startAdvertise = false;
    /**
     * Set when the whole reply fitted in the first chunk; it tells nextChunk to emit one more
     * one-byte chunk holding only disconnectValue[0], and tells notifyCharacteristic to queue
     * another send.
     */
    private boolean lastChunkSent = false;
    /**
     * Read by doReset and by the disconnect path: true means advertising starts again, false means
     * the session ends. Set true by startBLEAdvertise and by every failure handler, false by the
     * stop handlers.
     */
    private boolean restartAdvertise = true;
    /**
     * Last status passed to the listener; 4 is both the starting value and the value doReset
     * reports when it finishes without restarting.
     */
    private int advertiseStatus = 4;

    /**
     * The one client served at a time; set by the first successful connection and cleared by its
     * disconnect, by cancelConnection or by startBLEAdvertise.
     */
    private BluetoothDevice connectedDevice = null;
    private boolean connected = false;

    /**
     * The callback and the state machine are built before any server is opened, because
     * startBleServer passes gattServerCallback to openGattServer and onServiceAdded reads state.
     */
    public BLEServerController() {
        super();
        DebugLog.debug(TAG, "BLEServerController constructor -start");
        createGattCallback();
        // BLEServerState creates its Handler here, so the Handler binds to the Looper of the
        // thread that first calls getInstance, and that thread must have one.
        state = new BLEServerState();
        timerController = new TimerController(this);
        DebugLog.debug(TAG, "BLEServerController constructor -end");
    }

    /**
     * Returns the shared controller, creating it on the first call. Each call re-reads the
     * BluetoothManager, adapter and LE advertiser from the stored context; when the adapter is
     * null the previous advertiser reference is kept.
     */
    public static BLEServerController getInstance(Context context) {
        DebugLog.debug(TAG, "getInstance -start");
        if (null == instance3) {
            instance3 = new BLEServerController();
        }
        if (null == context3) {
            context3 = context;
        }
        bluetoothManager = (BluetoothManager) context3
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (null != bluetoothAdapter) {
            bluetoothAdapter.isMultipleAdvertisementSupported();
            bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        }
        DebugLog.debug(TAG, "getInstance -end");
        return instance3;
    }

    public void setListener(BLEController listener) {
        DebugLog.debug(TAG, "setListener -start");
        this.listener3 = listener;
        DebugLog.debug(TAG, "setListener -end");
    }

    @Override
    public void setAppId(java.lang.String appId) {
        DebugLog.debug(TAG, "setAppID -start");
        this.appId = appId;
        DebugLog.debug(TAG, "setAppID -end");
    }

    /**
     * Entry point for advertising. Returns -5 without changing anything when the adapter has no LE
     * advertiser, otherwise 0. The real work runs asynchronously through EVENT_ADVERTIS_START,
     * which only STATE_IDLE handles, so in another state the event is logged as unsupported and
     * dropped.
     */
    public int startBLEAdvertise() {
        DebugLog.debug(TAG, "startBLEAdvertise -start");
        if (bluetoothAdapter.getBluetoothLeAdvertiser() == null) {
            return -5;
        }
        // Reports status 1 first; notifyAdvertiseStatus drops it if the status is already 1.
        notifyAdvertiseStatus(1, 0);

        // Forgetting the previous peer lets onConnectionStateChange accept the next connection as
        // new.
        connectedDevice = null;
        connected = false;
        setReStartAdvertise(true);

        // An open GATT server means a session is already set up, so no event is raised and the
        // existing server and advertisement are kept.
        if (null == gattServer) {
            if (null == this.gattServerCallback) {
                createGattCallback();
            }
            DebugLog.debug(TAG, "startBLEAdvertise event[EVENT_ADVERTIS_START] push ");
            state.sendEvent(BLEController.BLEEvent.EVENT_ADVERTIS_START);
        } else {
            DebugLog.debug(TAG, "startBLEAdvertise mBluetoothGattServer is not null");
            DebugLog.debug(TAG, "startBLEAdvertise Advertise reuse");
        }
        DebugLog.debug(TAG, "startBLEAdvertise -end");
        return 0;
    }

    /**
     * Raises EVENT_ADVERTIS_STOP, then reports status 3 and stops the timeout timer. In
     * SERVER_READY, ADVERTISING and CONNECTING the stop handler at once clears restartAdvertise
     * and calls onBLEDisconnect; in IDLE it later calls onFinalComplete. Always returns 0.
     */
    public int stopBLEAdvertise() {
        DebugLog.debug(TAG, "stopBLEAdvertise -start");
        state.sendEvent(BLEController.BLEEvent.EVENT_ADVERTIS_STOP);
        notifyAdvertiseStatus(3, 0);
        // Stopping the timer here also covers the timeout path, since onTimerTick calls this
        // method.
        timerController.stopTimer();
        DebugLog.debug(TAG, "stopBLEAdvertise -end");
        return 0;
    }

    /**
     * Returns the last status reported to the listener, which starts at 4.
     */
    @Override
    public int getAdvertiseStatus() {
        DebugLog.debug(TAG, "getAdvertiseStatus -start");
        DebugLog.debug(TAG, "getAdvertiseStatus -end");
        return advertiseStatus;
    }

    public void setReStartAdvertise(boolean flag) {
        DebugLog.debug(TAG, "setReStartAdvertise -start");
        this.restartAdvertise = flag;
        DebugLog.debug(TAG, "setReStartAdvertise -end");
    }

    public boolean getReStartAdvertise() {
        DebugLog.debug(TAG, "getReStartAdvertise -start");
        DebugLog.debug(TAG, "getReStartAdvertise -end");
        return this.restartAdvertise;
    }

    /**
     * startAdvertise becomes true only after advertiseStart succeeds in the SERVERPREPARE_SUCCESS
     * handler; doReset uses it to decide whether to restore the scan mode and stop the advertiser.
     */
    public void setIsStartAdvertise(boolean flag) {
        DebugLog.debug(TAG, "setIsStartAdvertise -start");
        this.startAdvertise = flag;
        DebugLog.debug(TAG, "setIsStartAdvertise -end");
    }

    public boolean getIsStartAdvertise() {
        DebugLog.debug(TAG, "getIsStartAdvertise -start");
        DebugLog.debug(TAG, "getIsStartAdvertise -end");
        return startAdvertise;
    }

    /**
     * Forwards a status change to listener3 only when it differs from the last one, so repeats are
     * dropped. It is synchronized because the caller's thread and state-machine worker threads
     * both call it. Example: after status 2, notifyAdvertiseStatus(2, 0) does nothing, and from
     * the starting 4 a 3 is swallowed too.
     */
    public synchronized void notifyAdvertiseStatus(int status, int errorCode) {
        DebugLog.debug(TAG, "notifyAdvertiseStatus -start");
        if (advertiseStatus == status) {
            return;
        }
        // a stop is not reported while the status is still the initial one
        if (advertiseStatus == 4 && status == 3) {
            return;
        }
        // The new status is stored before the adapter check, so it counts as reported even when
        // the error code is replaced.
        advertiseStatus = status;
        // Bluetooth turned off: report error code -3 instead
        if (!bluetoothAdapter.isEnabled()) {
            errorCode = -3;
        }
        listener3.onStatusChange(advertiseStatus, errorCode);
        DebugLog.debug(TAG, "notifyAdvertiseStatus -end");
    }

    // Builds the next notification chunk (command id byte + up to 19 data bytes)
    private byte[] nextChunk() {
        // Each call consumes the next piece of the reply and returns at most 20 bytes: one command
        // id byte, then up to 19 payload bytes. For a 45-byte reply, the first call gives
        // serverValue[0] plus bytes 0..18 and leaves 26. The second gives connectValue[0] plus 19
        // more and leaves 7. The third gives disconnectValue[0] plus the last 7 and leaves nothing
        // pending.
        DebugLog.debug(TAG, "createValue -start");
        byte[] data = null;
        if (null != remainingData) {
            // A remainder of 1 to 19 bytes fits in one chunk, which is tagged disconnectValue[0]
            // to mark the end of the reply.
            if (remainingData.length <= 19) {// last chunk
                data = new byte[remainingData.length + 1];
                data[0] = disconnectValue[0];
                for (int i = 1; i <= remainingData.length; i++) {
                    data[i] = remainingData[i - 1];
                }
                remainingData = null;
                lastChunkSent = false;
            } else {// remain data still exist
                // Middle chunk, tagged connectValue[0] to show that more data follows.
                data = new byte[20];
                data[0] = connectValue[0];

                for (int i = 1; i <= 19; i++) {
                    data[i] = remainingData[i - 1];
                }

                // The tail after the first 19 bytes is copied out and becomes the new
                // remainingData; for example, 26 pending bytes leave 7.
                int lengthSize = remainingData.length - 19;
                byte[] remainTemp = new byte[lengthSize];
                for (int i = 0; i < lengthSize; i++) {
                    remainTemp[i] = remainingData[i + 19];
                }
                remainingData = null;
                remainingData = new byte[lengthSize];
                for (int i = 0; i < lengthSize; i++) {
                    remainingData[i] = remainTemp[i];
                }

            }
        } else {
            // The reply fitted in the first chunk, so this one-byte chunk carries only the end
            // marker.
            if (lastChunkSent) {
                data = new byte[1];
                data[0] = disconnectValue[0];
                remainingData = null;
                lastChunkSent = false;
            } else {// first chunk of the response
                // First chunk. It expects encryptedResponse to be set, which respondDeviceInfo
                // does before raising EVENT_SEND_MESSAGE. A 10-byte reply yields an 11-byte chunk;
                // anything over 19 bytes yields a full 20-byte chunk.
                if (encryptedResponse.length <= 19) {
                    data = new byte[encryptedResponse.length + 1];
                } else {
                    data = new byte[20];
                }
                // The first chunk is always tagged serverValue[0], whatever its length.
                data[0] = serverValue[0];

                for (int i = 1; i < data.length; i++) {
                    data[i] = encryptedResponse[i - 1];
                }
                // Exactly 19 bytes fit entirely and set lastChunkSent; 20 bytes leave 1 byte for a
                // second chunk tagged disconnectValue[0].
                if (encryptedResponse.length > 19) {// remain data exist
                    int lengthSize = encryptedResponse.length - 19;
                    remainingData = new byte[lengthSize];
                    for (int i = 0; i < lengthSize; i++) {
                        remainingData[i] = encryptedResponse[i + 19];
                    }
                    encryptedResponse = null;
                    lastChunkSent = false;
                } else {// remain nothing
                    lastChunkSent = true;
                    encryptedResponse = null;
                    remainingData = null;
                }
            }
        }
        DebugLog.debug(TAG, "createValue -end");
        return data;
    }

    /**
     * Builds the reply to a valid client request and starts sending it. The cipher key comes from
     * D2DUtil.joinSortedIds over the app id and D2DController.passphrase; the third cipher
     * argument is a hex string made from the client's 16 random bytes.
     */
    private void respondDeviceInfo(BluetoothGattCharacteristic characteristic) {
        DebugLog.debug(TAG, "deviceInfoResponse -start");
        String deviceName = D2DSettings.getInstance(context3).getString("expose_name", "");
        String credential = D2DController.passphrase;
        String exposedExtra = D2DSettings.getInstance(context3).getString("expose_extra_data", "");
        String key = D2DUtil.joinSortedIds(appId, credential);
        String randomId = "";

        byte[] value = characteristic.getValue();

        // Bytes 1..16 of the written value (byte 0 is the command id) become 32 lowercase hex
        // characters. %02x prints a byte's unsigned value, so -1 becomes "ff" and 10 becomes "0a".
        // checkCharacteristic has already ensured at least 17 bytes.
        for (int i = 1; i < 17; i++) {
            randomId = randomId + String.format("%02x", value[i]);
        }

        // The JSON body holds the exposed name and extra data from settings (empty strings when
        // unset) plus the device identifier.
        JSONObject jsonNameExtra = new JSONObject();
        try {
            jsonNameExtra.put("name", deviceName);
            jsonNameExtra.put("extra", exposedExtra);
            jsonNameExtra.put("uuid", D2DController.deviceIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.debug(TAG, "randomId : " + randomId);
        // The JSON text is encoded as UTF-8 before encryption.
        byte[] passwordJson = jsonNameExtra.toString().getBytes(Charset.forName("UTF-8"));
        DebugLog.debug(TAG, "response : " + passwordJson.toString());
        encryptedResponse = D2DCipher.encrypt(passwordJson, key, randomId);
        // Only STATE_CONNECTING handles EVENT_SEND_MESSAGE, so sending starts only once the
        // connection event has moved the machine there. In any other state the event is logged as
        // unsupported and the reply stays in encryptedResponse.
        state.sendEvent(BLEController.BLEEvent.EVENT_SEND_MESSAGE);
        DebugLog.debug(TAG, "deviceInfoResponse -end");
    }

    /**
     * Reads expose_timeout in seconds and returns milliseconds; 0, which is also the default,
     * means no timeout.
     */
    public long getAdvertiseTimeout() {
        DebugLog.debug(TAG, "getAdvertiseTimeout -start");
        int exposedTimeoutInSec = D2DSettings.getInstance(context3).getInt("expose_timeout", 0);
        long exposedTimeout = (long) exposedTimeoutInSec;
        // Widening to long before multiplying avoids int overflow: 3,000,000 s gives 3,000,000,000
        // ms, which is above Integer.MAX_VALUE.
        exposedTimeout = exposedTimeout * 1000;// seconds to millis
        DebugLog.debug(TAG, "getAdvertiseTimeout -end");
        return exposedTimeout;
    }

    /**
     * Replaces any existing GATT server with a fresh one holding a newly built service. Returns
     * false only when openGattServer returns null, otherwise true. The result of adding the
     * service comes later through onServiceAdded, which the state machine expects while it is in
     * STATE_SERVER_READY.
     */
    public boolean startBleServer() {
        DebugLog.debug(TAG, "startBleServer -start");

        boolean callbackResult = true;

        if (null == gattServerCallback) {
            DebugLog.debug(TAG, "startBleServer BluetoothGattServer is null. Create Callback.");
            createGattCallback();
        }

        // An old server is torn down in order: drop its connection, remove the service, then close
        // it, so no stale service or peer carries over into the new server.
        if (null != gattServer) {
            DebugLog.debug(TAG, "startBleServer mBluetoothGattServer is not NULL");
            cancelConnection();
            if (null != gattService) {
                gattServer.removeService(gattService);
                gattServer.clearServices();
                gattService = null;
            }
            gattServer.close();
            gattServer = null;
        } else {
            DebugLog.debug(TAG, "startBleServer mBluetoothGattServer is NULL");
        }
        // The new server uses the shared gattServerCallback, so all request callbacks land in the
        // anonymous class built by createGattCallback.
        gattServer = bluetoothManager.openGattServer(context3,
                gattServerCallback);
        if (null != gattServer) {
            DebugLog.debug(TAG, "startBleServer mBluetoothGattServer is NEW");
            callbackResult = true;
        } else {
            DebugLog.debug(TAG, "startBleServer -end" + " reason is BluetoothGattServer null");
            return false;
        }

        if (null != gattServer && null != gattService) {
            gattServer.removeService(gattService);
            gattServer.clearServices();
            gattService = null;
        }
        // addService is asynchronous, and its completion arrives in onServiceAdded.
        gattService = createGattService();
        if (null != gattServer) {
            gattServer.addService(gattService);
        }
        DebugLog.debug(TAG, "startBleServer -end");
        return callbackResult;

    }

    /**
     * Makes the adapter connectable and discoverable, then starts LE advertising. It returns only
     * the result of startAdvertisingAosp; a failure to change the scan mode is printed and
     * ignored.
     */
    public boolean advertiseStart() {

        DebugLog.debug(TAG, "advertiseStart -start");
        boolean startAdvResult = false;

        try {
            // Saved before the change so that stopAdvertising2 can restore it.
            savedScanMode = bluetoothAdapter.getScanMode();

            // setScanMode is a hidden API, so it is called via reflection
            Method method = bluetoothAdapter.getClass().getDeclaredMethod(
                    "setScanMode", int.class, int.class);
            method.setAccessible(true);
            method.invoke(bluetoothAdapter,
                    BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE,
                    0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        startAdvResult = startAdvertisingAosp();

        DebugLog.debug(TAG, "advertiseStart -end");

        return startAdvResult;
    }

    /**
     * Starts LE advertising with connectable, high-power, low-latency settings and a timeout of 0.
     * A true result only means the request was accepted; the outcome comes back through
     * advertiseCallback, whose onStartFailure raises EVENT_ADVERTIS_FAIL.
     */
    private boolean startAdvertisingAosp() {
        boolean ret = false;

        DebugLog.debug(TAG, "startAdvertising_AOSP start");
        if ((null != this.advertiseClasses)
                && (null != this.advertiseHandle)) {
            DebugLog.debug(TAG, "startAdvertising_AOSP already starting");
            return ret;
        }

        try {
            createAdvertiseCallback();
            // stopAdvertisingAosp nulls the advertiser, so it is fetched again from the adapter
            // here.
            if (null == bluetoothLeAdvertiser) {
                bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            }
            DebugLog.debug(TAG, "mBluetoothLeAdvertiser = " + bluetoothLeAdvertiser);
            bluetoothLeAdvertiser.startAdvertising(createAdvertiseSettings(true, 0), createAdvertiseData(), advertiseCallback);
            ret = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // On failure, including an exception other than IllegalArgumentException passing
            // through, the half-started advertiser and callback are released.
            if (false == ret) {
                stopAdvertisingAosp();
                advertiseClasses = null;
                advertiseHandle = null;
            }
        }

        DebugLog.debug(TAG, "startAdvertising_AOSP end ret:" + ret);
        return ret;
    }

    /**
     * Stops advertising with the callback used to start it, then drops both references, so the
     * next start fetches a new advertiser and builds a new callback. Returns true only when
     * stopAdvertising ran without IllegalStateException. When either reference is already null, it
     * clears both and returns false.
     */
    private boolean stopAdvertisingAosp() {
        DebugLog.debug(TAG, "stopAdvertising_AOSP start");
        boolean ret = false;
        if (null == bluetoothLeAdvertiser || null == advertiseCallback) {
            DebugLog.debug(TAG, "stopAdvertising_AOSP(L) -end reason is any member null");
            if (null != advertiseCallback) {
                advertiseCallback = null;
            }
            if (null != bluetoothLeAdvertiser) {
                bluetoothLeAdvertiser = null;
            }
            return ret;
        }

        try {
            DebugLog.debug(TAG, "stopAdvertising_AOSP stop Exec");
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
            ret = true;
        } catch (IllegalStateException e) {
            DebugLog.debug(TAG, "stopAdvertising_AOSP(L) ERROR IllegalStateException");
        } finally {
            bluetoothLeAdvertiser = null;
            advertiseCallback = null;
        }
        DebugLog.debug(TAG, "stopAdvertising_AOSP end");
        return ret;
    }

    /**
     * Builds the primary service under D2DController.d2dUuid with three characteristics.
     * serviceUuid is write-only and receives the client's request. writeCharUuid is read and
     * notify, with a descriptor, and carries the reply notifications. notifyCharUuid is
     * write-only.
     */
    private BluetoothGattService createGattService() {
        BluetoothGattService mService = new BluetoothGattService(D2DController.d2dUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        BluetoothGattCharacteristic readChara = new BluetoothGattCharacteristic(serviceUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mService.addCharacteristic(readChara);

        BluetoothGattCharacteristic writeChara = new BluetoothGattCharacteristic(writeCharUuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The client writes this descriptor to enable notifications; onDescriptorWriteRequest
        // accepts that only from the connected device while in CONNECTING.
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(descriptorUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        writeChara.addDescriptor(descriptor);
        mService.addCharacteristic(writeChara);

        BluetoothGattCharacteristic notifyChara = new BluetoothGattCharacteristic(notifyCharUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mService.addCharacteristic(notifyChara);
        return mService;
    }

    /**
     * Checks a request and, when it is valid, builds and queues the reply. Returns true only for
     * the d2dUuid service, the serviceUuid characteristic, a value of at least 17 bytes and a
     * first byte equal to clientValue[0]; every other case returns false with no side effects.
     * Example: a 17-byte value starting with clientValue[0] passes, while 16 bytes fail.
     */
    private boolean checkCharacteristic(BluetoothGattCharacteristic characteristic) throws UnsupportedEncodingException {
        DebugLog.debug(TAG, "callbackCharacteristic -start");
        boolean result = false;

        UUID uuidServi = characteristic.getService().getUuid();
        // UUIDs are compared through their string forms.
        if (!uuidServi.toString().equals(D2DController.d2dUuid.toString())) {
            DebugLog.debug(TAG, "Undefined servic UUID : UUID = " + uuidServi);
            return result;
        }

        UUID characUuId = characteristic.getUuid();
        if (characUuId.toString().equals(serviceUuid.toString())) {
            DebugLog.debug(TAG, "callbackCharacteristic -UUID_CHARACTERISTIC_SEND");

            byte[] value = characteristic.getValue();
            // command id byte followed by the 16-byte random id
            if (null == value || value.length < 17) {
                DebugLog.warning(TAG, "Invalid length : length = " + (null == value ? 0 : value.length));
                return result;
            }
            byte cmdId = value[0];

            if (clientValue[0] == cmdId) {
                respondDeviceInfo(characteristic);
                result = true;
            } else {
                DebugLog.warning(TAG, "Invalid ID : ID = " + value.toString());
            }
        } else {
            DebugLog.warning(TAG, "Undefined characteristic UUID : UUID = " + characUuId);
        }
        DebugLog.debug(TAG, "callbackCharacteristic -end");
        return result;
    }

    /**
     * A new callback is built for each start, and stopAdvertisingAosp needs that same instance to
     * stop. A failure feeds EVENT_ADVERTIS_FAIL into the machine, which handles it only in
     * STATE_ADVERTISING. A success is only logged, because ADVERTIS_SUCCESS is raised when
     * advertiseStart returns.
     */
    private void createAdvertiseCallback() {
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                BLEServerController.this.state.sendEvent(BLEController.BLEEvent.EVENT_ADVERTIS_FAIL);
                DebugLog.debug(TAG, "@@@Advertise start failure. errcode = " + String.valueOf(errorCode));
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                DebugLog.debug(TAG, "@@@Advertise start success.");
            }
        };
    }

    /**
     * Advertises the d2dUuid service and, as manufacturer data, the first 6 bytes of the device
     * identifier. Dashes are removed and each pair of hex digits is parsed; an identifier starting
     * "1a2b3c4d-5e6f" gives 0x1a, 0x2b, 0x3c, 0x4d, 0x5e, 0x6f. Fewer than 12 hex digits make
     * substring or parseInt throw.
     */
    public static AdvertiseData createAdvertiseData() {
        AdvertiseData.Builder advertiseBuilder = new AdvertiseData.Builder();
        advertiseBuilder.addServiceUuid(new ParcelUuid(D2DController.d2dUuid));
        String uuid = D2DController.deviceIdentifier.replaceAll("-", "");
        // first 6 bytes of the device identifier go into the manufacturer data
        byte[] macByte = new byte[6];
        for (int i = 0; i < 6; i++) {
            macByte[i] = (byte) Integer.parseInt(uuid.substring(i * 2, (i + 1) * 2), 16);
        }
        advertiseBuilder.addManufacturerData(0x1234, macByte);
        return advertiseBuilder.build();
    }

    /**
     * Uses low-latency mode and high TX power. A timeout of 0, as startAdvertisingAosp passes,
     * advertises until stopped; the time limit is kept by TimerController instead.
     */
    public static AdvertiseSettings createAdvertiseSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(connectable);
        settingsBuilder.setTimeout(timeoutMillis);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return settingsBuilder.build();
    }

    /**
     * Builds the server callback that turns GATT requests and connection changes into responses
     * and state-machine events. Its methods run on Bluetooth callback threads and read gattServer,
     * connectedDevice and state directly.
     */
    private void createGattCallback() {
        gattServerCallback = new BluetoothGattServerCallback() {

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                                    int offset, BluetoothGattCharacteristic characteristic) {
                // Reads go through the same check as writes and use the characteristic's current
                // value. Only serviceUuid can pass, and a passing read also rebuilds and queues
                // the reply. Any other characteristic, the notify carrier included, gets
                // GATT_FAILURE.
                UUID uuidServi = characteristic.getService().getUuid();
                UUID uuidChara = characteristic.getUuid();
                DebugLog.debug(TAG, "onCharacteristicReadRequest serviceUuid = " + uuidServi.toString());
                DebugLog.debug(TAG, "onCharacteristicReadRequest characteristicUuid = " + uuidChara.toString());
                try {
                    boolean result = checkCharacteristic(characteristic);
                    if (true == result) {
                        gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                offset,
                                characteristic.getValue());
                    } else {
                        gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_FAILURE,
                                offset,
                                characteristic.getValue());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                     int requestId, BluetoothGattCharacteristic characteristic,
                                                     boolean preparedWrite, boolean responseNeeded, int offset,
                                                     byte[] value) {
                DebugLog.debug(TAG, "onCharacteristicWriteRequest -start");
                UUID uuidServi = characteristic.getService().getUuid();
                UUID uuidChara = characteristic.getUuid();
                DebugLog.debug(TAG, "onCharacteristicWriteRequest serviceUuid = " + uuidServi.toString());
                DebugLog.debug(TAG, "onCharacteristicWriteRequest characteristicUuid = " + uuidChara.toString());
                DebugLog.debug(TAG, "onCharacteristicWriteRequest preparedWrite = " + preparedWrite);
                DebugLog.debug(TAG, "onCharacteristicWriteRequest responseNeeded = " + responseNeeded);

                // The written bytes are stored first, because checkCharacteristic and
                // respondDeviceInfo read them from the characteristic.
                characteristic.setValue(value);
                try {
                    boolean result = checkCharacteristic(characteristic);
                    if (true == result) {
                        DebugLog.debug(TAG, "onCharacteristicWriteRequest D2D_SUCCESS return");
                        // The response echoes the written value at the same offset.
                        gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_SUCCESS,
                                offset,
                                value);
                    } else {
                        DebugLog.debug(TAG, "onCharacteristicWriteRequest FAILURE return");
                        gattServer.sendResponse(device,
                                requestId,
                                BluetoothGatt.GATT_FAILURE,
                                offset,
                                value);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DebugLog.debug(TAG, "onCharacteristicWriteRequest -end");
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status,
                                                int newState) {
                DebugLog.debug(TAG, "onConnectionStateChange -start");
                DebugLog.debug(TAG, "onConnectionStateChange status = " + status);
                DebugLog.debug(TAG, "onConnectionStateChange newState = " + newState);
                // Callbacks with a non-success status are ignored entirely, for connects and
                // disconnects alike.
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    if (BluetoothProfile.STATE_CONNECTED == newState) {
                        // Only the first client is taken; a second connection while one is held is
                        // logged and left alone.
                        if (null == connectedDevice) {
                            DebugLog.debug(TAG, "onConnectionStateChange mDevice is null");
                            connectedDevice = device;
                            connected = true;
                            listener3.onBLEConnecting(BLEController.BLEOperationMode.MODE_SERVER, connectedDevice);
                            // EVENT_CONNECT_SUCCESS is queued with arg01 = 200, which becomes a
                            // 200 ms Handler delay. Only STATE_ADVERTISING handles it, moving to
                            // STATE_CONNECTING.
                            BLEServerController.this.state.sendEventWithArg(BLEController.BLEEvent.EVENT_CONNECT_SUCCESS,
                                    200);
                        } else {
                            DebugLog.debug(TAG, "onConnectionStateChange mDevice is not null");
                            DebugLog.debug(TAG, "onConnectionStateChange cancelConnection2");
                        }
                    } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                        String disConnectedMacAdr = device.getAddress();
                        String connectedMacAddr = null;
                        if (null != connectedDevice) {
                            connectedMacAddr = connectedDevice.getAddress();
                        }
                        // a disconnect of a device other than the connected one is ignored
                        if (null != connectedMacAddr) {
                            if (disConnectedMacAdr.equals(connectedMacAddr)) {
                                DebugLog.debug(TAG, "@@@onConnectionStateChange MAC Address is SAME");
                            } else {
                                DebugLog.debug(TAG, "@@@onConnectionStateChange MAC Address is different");
                                return;
                            }
                        } else {
                            DebugLog.debug(TAG, "@@@onConnectionStateChange mDevice is NULL");
                        }

                        // From here on the disconnect is the held device's, or no device was held.
                        connected = false;
                        listener3.onBLEDisconnecting(BLEController.BLEOperationMode.MODE_SERVER);
                        if (null != connectedDevice) {
                            DebugLog.debug(TAG, "@@@onConnectionStateChange mDevice is not null");
                            connectedDevice = null;
                            // With restartAdvertise set, the machine goes straight back to
                            // STATE_ADVERTISING without an event, ready for the next client;
                            // otherwise the listener is told the session ended.
                            if (getReStartAdvertise()) {
                                DebugLog.debug(TAG, "@@@onConnectionStateChange RestartAdv");
                                BLEServerController.this.state.
                                        setState(BLEController.BLEState.STATE_ADVERTISING);
                            } else {
                                DebugLog.debug(TAG, "@@@onConnectionStateChange onBLEDisconnect CALL");
                                listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                            }
                        } else {
                            DebugLog.debug(TAG, "@@@onConnectionStateChange mDevice is null");
                        }
                    }
                    DebugLog.debug(TAG, "onConnectionStateChange -end");
                }
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                DebugLog.debug(TAG, "onDescriptorReadRequest descriptor = " + descriptor.getUuid().toString());
                // Descriptor reads always report notifications as enabled, whatever was written.
                gattServer.sendResponse(device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        offset,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                // connectedDevice is dereferenced here and in the failure logging below, so this
                // expects a client to have connected first.
                DebugLog.debug(TAG, "onDescriptorWriteRequest descriptor = " + descriptor.getUuid().toString());
                // only the connected device may enable notifications, and only while connecting
                if (connectedDevice.getAddress().equals(device.getAddress())
                        && state.getState() == BLEController.BLEState.STATE_CONNECTING) {
                    DebugLog.debug(TAG, "onDescriptorWriteRequest SUCCESS");
                    gattServer.sendResponse(device,
                            requestId,
                            BluetoothGatt.GATT_SUCCESS,
                            offset,
                            value);
                    return;
                }
                DebugLog.debug(TAG, "onDescriptorWriteRequest FAILURE");
                DebugLog.debug(TAG, "Connected : " + connectedDevice.getAddress());
                DebugLog.debug(TAG, "Connecting : " + device.getAddress());
                gattServer.sendResponse(device, requestId,
                        BluetoothGatt.GATT_FAILURE,
                        offset,
                        value);
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId,
                                       boolean execute) {
                DebugLog.debug(TAG, "onExecuteWrite");
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                DebugLog.debug(TAG, "onServiceAdded -start");
                DebugLog.debug(TAG, "onServiceAdded status = " + status);
                // The service-added result counts only while the machine waits in
                // STATE_SERVER_READY, where it decides between advertising and failure.
                if (state.getState() == BLEController.BLEState.STATE_SERVER_READY) {
                    if (BluetoothGatt.GATT_SUCCESS == status) {
                        state.sendEvent(BLEController.BLEEvent.EVENT_SERVERPREPARE_SUCCESS);
                    } else {
                        state.sendEvent(BLEController.BLEEvent.EVENT_SERVERPREPARE_FAIL);
                    }
                } else {
                    DebugLog.debug(TAG, "onServiceAdded State is not STATE_SERVER_READY");
                }
                DebugLog.debug(TAG, "onServiceAdded -end");
            }

        };
    }

    /**
     * Sends the next reply chunk as a notification; false asks for no confirmation. While data or
     * the end marker remains, it raises EVENT_SEND_MESSAGE again, so each chunk passes through the
     * state machine on its own worker thread. A 45-byte reply takes three rounds, and a 10-byte
     * reply takes two, the second sending the one-byte end marker.
     */
    private void notifyCharacteristic(BluetoothGattCharacteristic characteristic) {
        DebugLog.debug(TAG, "notifyCharacteristicChanged -start");
        if (null == gattServer) {
            return;
        }
        // nextChunk runs even when no device is held, so in that case a chunk is consumed without
        // being sent.
        byte[] data = nextChunk();
        if (null == data) {
            return;
        }
        characteristic.setValue(data);
        if (null != connectedDevice) {
            gattServer.notifyCharacteristicChanged(connectedDevice, characteristic, false);
            // more data (or the final disconnect chunk) is still to be sent
            if ((null != remainingData)
                    || (true == lastChunkSent)) {
                state.sendEvent(BLEController.BLEEvent.EVENT_SEND_MESSAGE);
            }
        }
        DebugLog.debug(TAG, "notifyCharacteristicChanged -end");
    }


    /**
     * Fired by TimerController when the advertise timeout started in ADVERTIS_SUCCESS elapses; it
     * stops advertising just as a caller would.
     */
    @Override
    public void onTimerTick() {
        DebugLog.debug(TAG, "onNotifyTimerProc -start");
        stopBLEAdvertise();
        DebugLog.debug(TAG, "onNotifyTimerProc -end");
    }

    /**
     * Always clears the connected flag, but disconnects and forgets the peer only when both the
     * server and a peer exist.
     */
    public void cancelConnection() {
        DebugLog.debug(TAG, "cancelConnection -start");
        connected = false;
        if (null != gattServer && null != connectedDevice) {
            gattServer.cancelConnection(connectedDevice);
            connectedDevice = null;
            DebugLog.debug(TAG, "cancelConnection -end");
        } else {
            DebugLog.debug(TAG, "cancelConnection -end" + " reason is any member is null");
        }
    }

    /**
     * Tears the session down, then starts over or finishes, depending on restartAdvertise. Order:
     * stop advertising and restore the scan mode if it started, drop the peer, remove the service,
     * close the server and reset the machine to STATE_IDLE. Then either call startBLEAdvertise,
     * which needs STATE_IDLE and a null gattServer to raise EVENT_ADVERTIS_START, or release
     * references, call onFinalComplete and report status 4.
     */
    public void doReset() {
        DebugLog.debug(TAG, "doReset -start");
        if (getIsStartAdvertise()) {
            try {
                stopAdvertising2();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                setIsStartAdvertise(false);
            }
        }

        try {
            cancelConnection();
            if (null != gattService) {
                if (null != gattServer) {
                    gattServer.removeService(gattService);
                    gattServer.clearServices();
                }
                gattService = null;
            }
            if (null != gattServer) {
                gattServer.close();
            }
            DebugLog.debug(TAG, "mBluetoothGattServer put null");
            gattServer = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // Removes queued phase-two messages so that a late handler from the old session cannot
            // run against the new one.
            state.reset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (getReStartAdvertise()) {
            DebugLog.debug(TAG, "doReset restart Advertise");
            startBLEAdvertise();
        } else {
            DebugLog.debug(TAG, "doReset stop Advertise");
            // Clearing gattServerCallback and the advertiser forces both to be rebuilt on the next
            // start.
            advertiseClasses = null;
            advertiseHandle = null;
            gattServerCallback = null;
            bluetoothLeAdvertiser = null;
            listener3.onFinalComplete(BLEController.BLEOperationMode.MODE_SERVER);
            notifyAdvertiseStatus(4, 0);
        }
        DebugLog.debug(TAG, "doReset -end");
    }

    /**
     * Undoes advertiseStart: clears the started flag, writes back the saved scan mode by
     * reflection (errors are printed and ignored), then stops LE advertising. When the advertiser
     * or callback was already gone, status 3 is reported with error -100.
     */
    private void stopAdvertising2() {
        DebugLog.debug(TAG, "advertisingStop -start");
        setIsStartAdvertise(false);
        try {
            // restore the scan mode saved in advertiseStart()
            Method method = bluetoothAdapter.getClass().getDeclaredMethod(
                    "setScanMode", int.class, int.class);
            method.setAccessible(true);
            method.invoke(bluetoothAdapter,
                    savedScanMode,
                    0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (false == stopAdvertisingAosp()) {
            notifyAdvertiseStatus(3, -100);
        }
        DebugLog.debug(TAG, "advertisingStop -end");
    }

    /**
     * Server state machine. Handlers are looked up by reflection as
     * stateAPI_&lt;state&gt;_&lt;event&gt;; phase 1 queues the event on the handler,
     * phase 2 runs it on a worker thread.
     */
    private class BLEServerState {

        /**
         * Phase codes passed as a handler's first argument: dispatchEvent passes phaseBefore, and
         * phaseAfter is the Message what code that brings the handler back.
         */
        protected final int phaseBefore = 1;
        protected final int phaseAfter = 2;

        /**
         * Queues phase-two work; each message carries what = phaseAfter, arg1 = state ordinal and
         * arg2 = event ordinal.
         */
        private Handler handler = null;
        /**
         * Current state, written by phase-two handlers, by reset, and directly through setState
         * from the disconnect callback.
         */
        private BLEController.BLEState state = BLEController.BLEState.STATE_IDLE;
        /**
         * Handler names are prefix + state name + separator + event name, for example
         * stateAPI_STATE_IDLE_EVENT_ADVERTIS_START.
         */
        private String apiPrefix = "stateAPI_";
        private String apiSeparator = "_";

        public BLEServerState() {
            super();
            // Each message spawns a new thread, so phase two does not run on the Handler's Looper.
            // The method name is rebuilt from the state saved at queue time, so phase two runs the
            // same handler even if the state has changed since.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    final int what = msg.what;
                    final int arg1 = msg.arg1;
                    final int arg2 = msg.arg2;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored ordinals index back into the enums, so values() order
                            // must match the order used when phase one queued them.
                            BLEController.BLEState stateLocal = BLEController.BLEState.values()[arg1];
                            BLEController.BLEEvent eventLocal = BLEController.BLEEvent.values()[arg2];
                            String funcApiName = apiPrefix + stateLocal.name().trim() +
                                    apiSeparator + eventLocal.name().trim();
                            DebugLog.debug(TAG, "Peripheral handleMessage State = " + stateLocal.name());
                            DebugLog.debug(TAG, "Peripheral handleMessage Event = " + eventLocal.name());
                            DebugLog.debug(TAG, "Peripheral handleMessage funcApiName = " + funcApiName);
                            try {
                                Method m = BLEServerController.this.state.getClass().getMethod(
                                        funcApiName,
                                        new Class[]{int.class, int.class});
                                // Invoked with what (phaseAfter, 2) and 0; exceptions from the
                                // handler are printed, not rethrown.
                                m.invoke(
                                        BLEServerController.this.state,
                                        new Object[]{what, 0});
                            } catch (NoSuchMethodException e) {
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

        public boolean isState(BLEController.BLEState state) {
            return (this.state == state);
        }

        /**
         * Dispatches with no delay before phase two.
         */
        public boolean sendEvent(BLEController.BLEEvent eventIn) {
            return dispatchEvent(eventIn, 0);
        }

        public BLEController.BLEState getState() {
            return this.state;
        }

        /**
         * arg01 becomes the delay, in milliseconds, of the queued phase-two message.
         */
        public boolean sendEventWithArg(BLEController.BLEEvent eventIn, int arg01) {
            return dispatchEvent(eventIn, arg01);
        }

        /**
         * Changes the state without running any handler or queuing work.
         */
        public void setState(BLEController.BLEState stateIn) {
            this.state = stateIn;
        }

        /**
         * Removes queued messages whose what code is below the EVENT_COUNT ordinal, then returns
         * to STATE_IDLE. Threads already started by handleMessage keep running.
         */
        public void reset() {
            for (int i = 0; i < BLEController.BLEEvent.EVENT_COUNT.ordinal(); i++) {
                if (null != handler) {
                    handler.removeMessages(i);
                }
            }
            state = BLEController.BLEState.STATE_IDLE;
        }

        /**
         * Runs phase one of the handler for the current state and this event, found by name
         * through reflection. Returns true when the handler ran. Returns false and logs
         * Unsupported Operation when no such public method exists or the handler threw. Example:
         * EVENT_SEND_MESSAGE in STATE_ADVERTISING finds no method and returns false.
         */
        public boolean dispatchEvent(BLEController.BLEEvent eventIn, int arg01) {
            String funcApiName = apiPrefix + state.name().trim() +
                    apiSeparator + eventIn.name().trim();
            DebugLog.debug(TAG, "Peripheral doEvent State = " + state.name());
            DebugLog.debug(TAG, "Peripheral doEvent Event = " + eventIn.name());
            DebugLog.debug(TAG, "Peripheral doEvent funcApiName = " + funcApiName);
            try {
                Method m = getClass().getMethod(
                        funcApiName,
                        new Class[]{int.class, int.class});
                m.invoke(
                        this,
                        new Object[]{phaseBefore, arg01});
                return true;
            } catch (NoSuchMethodException e) {
                DebugLog.error(TAG, "Unsupported Operation : " + "State = " + state.name() + " ： " + "Event = " + eventIn.name());
                return false;
            } catch (IllegalAccessException e) {
                DebugLog.error(TAG, "Unsupported Operation : " + "State = " + state.name() + " ： " + "Event = " + eventIn.name());
                return false;
            } catch (IllegalArgumentException e) {
                DebugLog.error(TAG, "Unsupported Operation : " + "State = " + state.name() + " ： " + "Event = " + eventIn.name());
                return false;
            } catch (InvocationTargetException e) {
                DebugLog.error(TAG, "Unsupported Operation : " + "State = " + state.name() + " ： " + "Event = " + eventIn.name());
                return false;
            } catch (SecurityException e) {
                DebugLog.error(TAG, "Unsupported Operation : " + "State = " + state.name() + " ： " + "Event = " + eventIn.name());
                return false;
            }
        }

        /**
         * Phase two moves to STATE_SERVER_READY before opening the server, so onServiceAdded finds
         * that state. The server is not opened while a client is still connected. If opening
         * fails, restartAdvertise is set and onBLEDisconnect is called.
         */
        public void stateAPI_STATE_IDLE_EVENT_ADVERTIS_START(int phase, int arg01) {
            DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_START -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_START before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_START.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_START after");
                    state = BLEController.BLEState.STATE_SERVER_READY;

                    if (!connected) {
                        if (!startBleServer()) {
                            setReStartAdvertise(true);
                            listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                        }
                    }
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_START -end");
        }

        /**
         * A stop while idle: phase two clears the connected flag and reports onFinalComplete,
         * leaving restartAdvertise as it is.
         */
        public void stateAPI_STATE_IDLE_EVENT_ADVERTIS_STOP(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_STOP -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_STOP before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_STOP.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_STOP after");
                    connected = false;
                    listener3.onFinalComplete(BLEController.BLEOperationMode.MODE_SERVER);
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_IDLE_EVENT_ADVERTIS_STOP -end");
        }

        /**
         * Phase two enters STATE_ADVERTISING before calling advertiseStart, because
         * advertiseCallback's failure event is handled only in that state.
         */
        public void stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_SUCCESS(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_SUCCESS -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_SUCCESS before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_SERVERPREPARE_SUCCESS.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_SUCCESS after");
                    state = BLEController.BLEState.STATE_ADVERTISING;

                    boolean started = advertiseStart();
                    // the state may have changed while advertising was being started
                    if (isState(BLEController.BLEState.STATE_ADVERTISING)) {
                        // A success chains into ADVERTIS_SUCCESS, which reports status 2 and
                        // starts the timeout; a rejected start becomes ADVERTIS_FAIL.
                        if (started) {
                            setIsStartAdvertise(true);
                            sendEvent(BLEController.BLEEvent.EVENT_ADVERTIS_SUCCESS);
                        } else {
                            sendEvent(BLEController.BLEEvent.EVENT_ADVERTIS_FAIL);
                        }
                    } else {
                        // The state has moved on, so the advertising just started is undone.
                        stopAdvertising2();
                    }
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_SUCCESS -end");
        }

        /**
         * The service failed to add: phase two asks for a restart and tells the listener the
         * server is down.
         */
        public void stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_FAIL(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_FAIL -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_FAIL before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_SERVERPREPARE_FAIL.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);

                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_FAIL after");
                    setReStartAdvertise(true);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_SERVERPREPARE_FAIL -end");
        }

        /**
         * Stops in this state do all their work in phase one, on the caller's thread:
         * restartAdvertise is cleared and onBLEDisconnect is called, and phase two only logs. The
         * state itself is not changed.
         */
        public void stateAPI_STATE_SERVER_READY_EVENT_ADVERTIS_STOP(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_ADVERTIS_STOP -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_ADVERTIS_STOP before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_STOP.ordinal();
                    setReStartAdvertise(false);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_ADVERTIS_STOP after");
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_SERVER_READY_EVENT_ADVERTIS_STOP -end");
        }

        /**
         * Same as the SERVER_READY stop: phase one clears restartAdvertise and calls
         * onBLEDisconnect, phase two only logs, and the state stays ADVERTISING.
         */
        public void stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_STOP(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_STOP -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_STOP before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_STOP.ordinal();
                    setReStartAdvertise(false);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_STOP after");
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_STOP -end");
        }

        /**
         * Phase two moves to STATE_CONNECTING, the only state that sends reply chunks and accepts
         * the descriptor write. With the 200 ms delay from the connect callback, this happens
         * about 200 ms after the connection.
         */
        public void stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_CONNECT_SUCCESS.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS after");
                    state = BLEController.BLEState.STATE_CONNECTING;
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS -end");
        }

        /**
         * Phase two asks for a restart and reports onBLEDisconnect; the state stays ADVERTISING.
         */
        public void stateAPI_STATE_ADVERTISING_EVENT_CONNECT_FAIL(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_CONNECT_FAIL.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS after");
                    setReStartAdvertise(true);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_CONNECT_SUCCESS -end");
        }

        /**
         * Phase two reports status 2, then starts the advertise timeout when expose_timeout is
         * non-zero; 30 s gives startTimer(30000).
         */
        public void stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_SUCCESS(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_SUCCESS -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_SUCCESS before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_SUCCESS.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_SUCCESS after");
                    notifyAdvertiseStatus(2, 0);
                    // start the advertise timeout timer if one is configured
                    long timeout = getAdvertiseTimeout();
                    if (0 != timeout) {
                        timerController.startTimer(timeout);
                    }
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_SUCCESS -end");
        }

        /**
         * Phase one queues phase two and at once reports status 1 with error -100; phase two asks
         * for a restart and reports onBLEDisconnect.
         */
        public void stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_FAIL(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_FAIL -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_FAIL before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_FAIL.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);

                    notifyAdvertiseStatus(1, -100);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_FAIL after");
                    setReStartAdvertise(true);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_ADVERTISING_EVENT_ADVERTIS_FAIL -end");
        }

        /**
         * Each event sends one chunk in phase two, and notifyCharacteristic raises the next event
         * itself, so chunks go out one per event until the end marker.
         */
        public void stateAPI_STATE_CONNECTING_EVENT_SEND_MESSAGE(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_SEND_MESSAGE -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_SEND_MESSAGE before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_SEND_MESSAGE.ordinal();
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_SEND_MESSAGE after");
                    // writeCharUuid is the read/notify characteristic built by createGattService;
                    // gattService must still be set when this runs.
                    notifyCharacteristic(gattService.getCharacteristic(writeCharUuid));
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_SEND_MESSAGE -end");
        }

        /**
         * Like the other non-idle stops: phase one clears restartAdvertise and calls
         * onBLEDisconnect, and the state stays CONNECTING.
         */
        public void stateAPI_STATE_CONNECTING_EVENT_ADVERTIS_STOP(int phase, int arg01) {

            DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_ADVERTIS_STOP -start");
            switch (phase) {
                case phaseBefore:
                    DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_ADVERTIS_STOP before");
                    int arg1 = state.ordinal();
                    int arg2 = BLEController.BLEEvent.EVENT_ADVERTIS_STOP.ordinal();
                    setReStartAdvertise(false);
                    listener3.onBLEDisconnect(BLEController.BLEOperationMode.MODE_SERVER);
                    handler.sendMessageDelayed(handler.obtainMessage(phaseAfter, arg1, arg2),
                            arg01);
                    break;
                case phaseAfter:
                    DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_ADVERTIS_STOP after");
                    break;
                default:
                    break;
            }
            DebugLog.debug(TAG, "stateAPI_STATE_CONNECTING_EVENT_ADVERTIS_STOP -end");
        }
    }
}
