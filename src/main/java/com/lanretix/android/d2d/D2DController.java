/*
 * Coordinates Bluetooth device-to-device discovery and advertising as a lazily created singleton,
 * and reports results and status changes as broadcasts limited to the target package. start2 must
 * run before most other calls: it sets the context and builds a primary interface (only when
 * direct connect is supported), a secondary interface and a scan controller, all sharing the same
 * two device lists, and it loads the settings store. The target package and passphrase form one
 * key that derives d2dUuid on every start and also encrypts and decrypts the extra data in scan
 * results. Interfaces and the scan controller call back through the listener methods. Ten-second
 * daemon timers force the scan status to 2 or 4 unless the matching discovery callback cancels
 * them first, and exit tears everything down and clears the singleton.
 */
package com.lanretix.android.d2d;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.util.Base64;

import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;
import com.lanretix.android.d2d.util.D2DCipher;
import com.lanretix.android.d2d.util.D2DRssiSettings;
import com.lanretix.android.d2d.util.D2DSettings;
import com.lanretix.android.d2d.util.D2DUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * This Class handles doing all connection actions and publishing the result of the connection.
 */
public final class D2DController implements D2DInnerListener, TimerControllerListener {
    private static final String TAG = "D2DController";
    /**
     * Random UUID string that start2 stores under "device_identifier" the first time the settings
     * have none, then reads back on later starts.
     */
    public static String deviceIdentifier = "";              /* Device identifier */
    /**
     * Recomputed by deriveUuid on every startAdvertising and startScan call, so any controller
     * with the same target package and passphrase derives the same value.
     */
    public static UUID d2dUuid;                              /* D2DUUID */
    /**
     * Static; setPassphrase changes it only while neither advertising nor search is in state 1 or
     * 2.
     */
    public static String passphrase = "";                    /* Passphrase Value */
    /**
     * Created by getInstance and reset to null by exit, so the next getInstance builds a fresh
     * controller.
     */
    private static D2DController instance = null;            /* Singleton:D2DController */
    /**
     * Static and assigned only by the first start2 call; later start2 calls, including those after
     * exit, keep the first context.
     */
    private static Context context = null;                   /* Context */
    /**
     * Stays null until start2, and every settings getter and setter dereferences it, so those
     * setters and getters need start2 first.
     */
    private D2DSettings settings = null;                     /* Settings Operation Class */
    private HandlerThread handlerThread = null;              /* Handler Thread */
    /**
     * Static; every broadcast is limited to this package, and it is half of the key used for UUID
     * derivation and the extra-data cipher.
     */
    private static String targetPackage = "";                /* second Screen target package */
    private D2DListener listener = null;                     /* Upper layer interface */
    /* Primary network interface. */
    private BaseNetworkInterface primaryInterface = null;
    /* Secondary network interface. */
    private BaseNetworkInterface secondaryInterface = null;
    /**
     * start2 passes these same two list objects to both interfaces and the scan controller;
     * stopScan, onScanResult, exit and the Bluetooth-off handler clear them.
     */
    private DeviceList deviceList = null;                    /* Connect Device List */
    private DeviceList pendingDeviceList = null;             /* Pending Device List */
    /**
     * Fixed at construction; when false primaryInterface stays null, so each primary call in this
     * class checks this flag first.
     */
    private boolean primaryEnabled = false;                  /* Is primary enabled? */
    /**
     * A new random value for each controller, passed to D2DCipher by both encryptExtraData and
     * decryptExtraData.
     */
    private String instanceId = "";                          /* InstanceId */
    private static BroadcastReceiver btReceiver = null;      /* Bluetooth Receiver */
    /**
     * Static so that the static onLocationDialogSelect and the timer tasks can reach it.
     */
    private static D2DScanController scanController = null;  /* Scan Controller */
    /**
     * Public and static so that onLocationDialogSelect and startScan share one pending start
     * timeout.
     */
    public static Timer scanTimer = null;                    /* Scan Timeout Timer */
    /**
     * Pending stop timeout; startScan and onDiscoveryEnded cancel it.
     */
    public Timer stopTimer = null;                           /* Stop Timeout Timer */

    /**
     * Class Constructor.
     */
    private D2DController() {
        DebugLog.debug(TAG, "D2DController - start");
        primaryEnabled = D2DUtil.isDirectConnectSupported();
        deviceList = new DeviceList();
        pendingDeviceList = new DeviceList();
        // The thread is started here and quit only by exit.
        handlerThread = new HandlerThread("d2d_thread");
        handlerThread.start();
        instanceId = UUID.randomUUID().toString();
        DebugLog.debug(TAG, "D2DController - end");
    }

    /**
     * Derive UUID.
     */
    private void deriveUuid(final String deriveSource) {
        // Turns the 16-byte MD5 digest into UUID text: each byte becomes two hex digits, and a
        // dash follows bytes 3, 5, 7 and 9, giving 8-4-4-4-12 groups. For example, digest bytes 00
        // through 0f give "00010203-0405-0607-0809-0a0b0c0d0e0f".
        String uuidSource = "";
        try {
            // To reproduce by MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] targetArray = deriveSource.getBytes(Charset.forName("UTF-8"));
            byte[] outputArray = digest.digest(targetArray);
            int length = 0x10;
            for (int i = 0; i < length; i++) {
                // Formatter treats a negative byte as unsigned by adding 256, so every byte yields
                // exactly two digits; for example, -1 gives "ff".
                uuidSource = uuidSource + String.format("%02x", outputArray[i]);
                if (3 == i || 5 == i || 7 == i || 9 == i) {
                    uuidSource = uuidSource + "-";
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        d2dUuid = UUID.fromString(uuidSource);
    }

    /**
     * Unregister Bluetooth Receiver.
     */
    private void unregisterBroadcast() {
        DebugLog.debug(TAG, "unRegistBroadcast - start");
        // The null check makes a repeated call a no-op; context must already be set by start2.
        if (btReceiver != null) {
            DebugLog.debug(TAG, "unRegistBroadcast - exec");
            context.unregisterReceiver(btReceiver);
            btReceiver = null;
        }
        DebugLog.debug(TAG, "unRegistBroadcast - end");
    }

    /**
     * Encrypt Extra Data.
     */
    private String encryptExtraData(final String extraData) {
        // Uses the same key as deriveUuid and decryptExtraData, so decryption works only while
        // targetPackage and passphrase are unchanged.
        String d2dKey = D2DUtil.joinSortedIds(targetPackage, passphrase);
        byte[] sourceArray = extraData.getBytes(Charset.forName("UTF-8"));
        byte[] encryptArray = D2DCipher.encrypt(sourceArray, d2dKey, instanceId);
        // Flag 0 is Base64.DEFAULT, which may insert line breaks; decryptExtraData decodes with
        // the same flag.
        byte[] encodedArray = Base64.encode(encryptArray, 0);
        return new String(encodedArray, Charset.forName("UTF-8"));
    }

    /**
     * Get Singleton Instance.
     * @return Singleton instance.
     */
    public static D2DController getInstance() {
        DebugLog.debug(TAG, "getInstance - start");
        // Only creates the object; the caller must still call start2 before using settings, status
        // or scanning.
        if (instance == null) {
            instance = new D2DController();
        }
        DebugLog.debug(TAG, "getInstance - end");
        return instance;
    }

    /**
     * Notify Scan Result to the target package.
     * @param info scan result.
     */
    private void notifyScanResult(final ScanResult info) {
        // Sends one broadcast per accepted result. linkId is sent only in encrypted form as
        // "crypt_extra_data" and is left out when null, while sdkVersion is sent under
        // "device_id".
        DebugLog.debug(TAG, "notifyScanResult - start");
        Intent searchIntent = new Intent("com.lanretix.android.d2d.NOTIFY_SEARCH_RESULT");
        searchIntent.putExtra("name", info.productId);
        String extraData = info.linkId;
        if (extraData != null) {
            String encryptData = encryptExtraData(extraData);
            searchIntent.putExtra("crypt_extra_data", encryptData);
        }
        searchIntent.putExtra("rssi", info.rssi);
        searchIntent.putExtra("device_id", info.sdkVersion);
        searchIntent.setPackage(targetPackage);
        context.sendBroadcast(searchIntent);
        DebugLog.debug(TAG, "notifyScanResult - end");
    }

    /**
     * Location Dialog Select Callback Method.
     */
    public static void onLocationDialogSelect(final boolean isPositive) {
        DebugLog.debug(TAG, "onLocationDialogSelect - start");
        // Every failure path broadcasts NOTIFY_SEARCH_STATUS_CHANGE with status 4. The errno is
        // -100 when no scan controller exists, the restartScan code when restarting fails, or -6
        // when the answer was negative.
        if (isPositive) {
            if (scanController == null) {
                Intent intent = new Intent("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE");
                intent.putExtra("status", 4);
                intent.putExtra("errno", -100);
                intent.setPackage(targetPackage);
                context.sendBroadcast(intent);
                return;
            }
            int ret = scanController.restartScan();
            if (ret == 0) {
                // Cancels any earlier start timeout so only one is pending at a time.
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer = null;
                }
                // Daemon timer, so it cannot keep the process alive. If onDiscoveryStarted has not
                // cancelled it within 10 000 ms, the status is forced to 2 with error 0.
                scanTimer = new Timer(true);
                final int scanTimeoutCallback = 1000 * 10;
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (scanController != null) {
                            DebugLog.debug(TAG, "Start scan timer timeout."
                                    + "Change status to START.");
                            scanController.setScanStatus(2, 0);
                            scanController.setScanStatusInner(2);
                        }
                    }
                }, scanTimeoutCallback);
            } else {
                Intent intent = new Intent("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE");
                intent.putExtra("status", 4);
                intent.putExtra("errno", ret);
                intent.setPackage(targetPackage);
                context.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE");
            intent.putExtra("status", 4);
            intent.putExtra("errno", -6);
            intent.setPackage(targetPackage);
            context.sendBroadcast(intent);
        }
        DebugLog.debug(TAG, "onLocationDialogSelect - end");
    }

    /**
     * Register Bluetooth Receiver.
     */
    private void registerBroadcast() {
        DebugLog.debug(TAG, "registBroadcast - start");
        // The receiver is kept in the static field so that unregisterBroadcast can remove it
        // later.
        btReceiver = new BTBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Scan-mode changes are only watched when direct connect is unsupported;
        // BTBroadcastReceiver then starts or stops secondary advertising to follow the
        // discoverable mode.
        if (!D2DUtil.isDirectConnectSupported()) {
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        }
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(btReceiver, filter);
        DebugLog.debug(TAG, "registBroadcast - end");
    }

    /**
     * Init Settings Default Value(When Fist Start)
     */
    private void initDefaultSettings() {
        // Expose Default settings
        String name = getExposeSettings("expose_name", null);
        if (null == name) {
            setExposeSettings("expose_name", "");
        }
        String expTimeout = getExposeSettings("expose_timeout", null);
        if (null == expTimeout) {
            setExposeSettings("expose_timeout", String.valueOf(0));
        }
        String data = getExposeSettings("expose_extra_data", null);
        if (null == data) {
            setExposeSettings("expose_extra_data", D2DConstant.DEFAULT_EXPOSE_EXTRA_DATA);
        }
        // Search Default settings
        String searchDistance = getSearchSettings("search_distance", String.valueOf(2));
        setSearchSettings("search_distance", searchDistance);
        String refreshRate = getSearchSettings("search_refresh_rate", null);
        if (null == refreshRate) {
            final int defaultRefreshRate = 30;
            setSearchSettings("search_refresh_rate", String.valueOf(defaultRefreshRate));
        }
        String batterySave = getSearchSettings("search_battery_save", null);
        if (null == batterySave) {
            setSearchSettings("search_battery_save", String.valueOf(2));
        }
    }

    /**
     * Set Expose Settings value of key.
     */
    public int setExposeSettings(final String key, final String value) {
        // Returns 0 when the value was stored, -4 while advertise status is 1 or 2, and -1 for a
        // null key or value, an unknown key or a value out of range; nothing is stored unless the
        // result is 0.
        DebugLog.debug(TAG, "setExposeSettings - start: key=" + key + ", value=" + value);
        int ret = -1;
        int status = getAdvertiseStatus();
        if (1 == status || 2 == status) {
            DebugLog.warn(TAG, "Expose is already starting.");
            return -4;
        }

        if (key == null) {
            DebugLog.error(TAG, "Key is null.");
        } else if (value == null) {
            DebugLog.warn(TAG, "Value is null.");
        } else {
            if ("expose_name".equals(key)) {
                // Verify Value Range
                if (value.length() > 256) {
                    DebugLog.error(TAG, "Expose Name is over max length.Length = "
                    + String.valueOf(value.length()));
                } else {
                    ret = 0;
                }
            } else if ("expose_timeout".equals(key)) {
                // Verify Value Range
                try {
                    // Throwing here sends negative numbers to the same catch as unparseable text;
                    // for example, both "-5" and "abc" give -1.
                    if (0 > Integer.valueOf(value)) {
                        throw new NumberFormatException();
                    }
                    ret = 0;
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "Expose Timeout is invalid.Value = " + value);
                }
            } else if ("expose_extra_data".equals(key)) {
                // Verify Value Range
                if (value.length() > 256) {
                    DebugLog.error(TAG, "Expose Extra Data is over max length."
                            + "Length = " + String.valueOf(value.length()));
                } else {
                    ret = 0;
                }
            } else {
                DebugLog.error(TAG, "Key is invalid.Value = " + key);
            }
            if (ret == 0) {
                // set value of settings
                settings.putString(key, value);
            }
        }
        DebugLog.debug(TAG, "setExposeSettings - end");
        return ret;
    }

    /**
     * Set Upper Layer Interface.
     * @param listener Upper Layer Interface
     */
    public void setListener(final D2DListener listener) {
        DebugLog.debug(TAG, "setListener - start");
        this.listener = listener;
        DebugLog.debug(TAG, "setListener - end");
    }

    /**
     * Set Passphrase.
     * @param value passphrase.
     */
    public void setPassphrase(final String value) {
        // Both status getters dereference the interfaces and scan controller, so start2 must have
        // run first. A refused change is only logged, which keeps the key behind d2dUuid and the
        // cipher fixed while advertising or search is in state 1 or 2.
        int status = getAdvertiseStatus();
        if (1 == status || 2 == status) {
            DebugLog.error(TAG, "Expose is already starting.");
            return;
        }
        status = getSearchStatus();
        if (1 == status || 2 == status) {
            DebugLog.error(TAG, "Search is already starting.");
        } else {
            passphrase = value;
        }
    }

    /**
     * Set Search Settings value of key.
     */
    public int setSearchSettings(final String key, final String value) {
        // Same return convention as setExposeSettings, but the -4 check looks at the search
        // status. Accepted values are pushed to the scan controller before they are persisted.
        DebugLog.debug(TAG, "setSearchSettings - start: key=" + key + ", value=" + value);
        int ret = -1;
        int status = getSearchStatus();
        if (1 == status || 2 == status) {
            DebugLog.warn(TAG, "Search is already starting.");
            return -4;
        }

        if (key == null) {
            DebugLog.error(TAG, "Key is null.");
        } else if (value == null) {
            DebugLog.warn(TAG, "Value is null.");
        } else {
            if ("search_distance".equals(key)) {
                // Verify Value Range
                try {
                    // Only 1 to 3 is accepted; for example, "2" is passed to setRssiThreshold and
                    // "4" gives -1.
                    if (1 > Integer.valueOf(value) || 3 < Integer.valueOf(value)) {
                        DebugLog.error(TAG, "Distance is invalid.Value = " + value);
                    } else {
                        ret = 0;
                        if (scanController != null) {
                            scanController.setRssiThreshold(value);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "Expose Battery Save is invalid.Value = " + value);
                }
            } else if ("search_refresh_rate".equals(key)) {
                // Verify Value Range
                try {
                    // Any non-negative integer is accepted and forwarded to setCacheExpire as a
                    // number.
                    if (0 > Integer.valueOf(value)) {
                        throw new NumberFormatException();
                    }
                    ret = 0;
                    scanController.setCacheExpire(Integer.valueOf(value));
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "Refresh rate is invalid.Value = " + value);
                }
            } else if ("search_battery_save".equals(key)) {
                // Verify Value Range
                try {
                    // Out-of-range values are rethrown so they take the same -1 path as
                    // unparseable text.
                    if (1 > Integer.valueOf(value) || 3 < Integer.valueOf(value)) {
                        throw new NumberFormatException();
                    }
                    ret = 0;
                    if (scanController != null) {
                        scanController.setRestartInterval(value);
                    }
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "Search Battery Save is invalid.Value = " + value);
                }
            } else if ("search_rssi_near".equals(key) ||
                    "search_rssi_mid".equals(key) ||
                    "search_rssi_far".equals(key)) {
                // Verify Value Range
                try {
                    // RSSI thresholds must be zero or negative; for example, "-70" is accepted and
                    // "5" gives -1.
                    if (0 < Integer.valueOf(value)) {
                        throw new NumberFormatException();
                    }
                    ret = 0;
                    // The level numbers are 1 for near, 2 for mid and 3 for far, matching the
                    // calls in start2.
                    if ("search_rssi_near".equals(key)) {
                        scanController.setRssiLevel(1, value);
                    } else if ("search_rssi_mid".equals(key)) {
                        scanController.setRssiLevel(2, value);
                    } else {
                        scanController.setRssiLevel(3, value);
                    }
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "RSSI is invalid.Value = " + value);
                }
            } else if ("search_permission_dialog".equals(key)) {
                // Verify Value Range
                try {
                    // Only "0" or "1" is accepted; startScan reads this key to decide whether a
                    // missing location permission fails or opens D2DPermitActivity.
                    if (0 != Integer.valueOf(value) && 1 != Integer.valueOf(value)) {
                        throw new NumberFormatException();
                    }
                    ret = 0;
                } catch (NumberFormatException nfe) {
                    ret = -1;
                    DebugLog.error(TAG, "Permission dialog is invalid.Value = " + value);
                }
            } else {
                DebugLog.error(TAG, "Key is invalid.Value = " + key);
            }
            if (ret == 0) {
                // set value of settings
                settings.putString(key, value);
            }
        }
        DebugLog.debug(TAG, "setSearchSettings - end");
        return ret;
    }

    /**
     * Start device discovering on D2dController.
     * 1. Create Bluetooth Factory and init.
     * 2. Register broadcast.
     * 3. Init scan controller.
     * 4. Get settings from shared preference.
     * 5. Create settings.
     * @param inContext: Application context
     */
    public void start2(final Context inContext) {
        // Must run before the settings, status and scan methods. The factory ids are 0 for the
        // primary interface and 1 for the secondary one, and both interfaces and the scan
        // controller receive the same device lists and report back to this controller.
        DebugLog.debug(TAG, "start - start");
        // Get context
        if (context == null) {
            context = inContext;
        }
        // Initialize primary or secondary interface.
        if (primaryEnabled) {
            primaryInterface =
                    FactoryDeviceController.createFactory(0);
            primaryInterface.initialize(inContext, deviceList, pendingDeviceList);
            primaryInterface.setListener(this);
        }
        secondaryInterface =
                FactoryDeviceController.createFactory(1);
        secondaryInterface.initialize(inContext, deviceList, pendingDeviceList);
        secondaryInterface.setListener(this);
        // register bluetooth receiver
        registerBroadcast();
        // Initialize scan controller.
        scanController = new D2DScanController();
        scanController.setListener(this);
        scanController.initialize(inContext, deviceList, pendingDeviceList);
        // Get settings from shared preference
        settings = D2DSettings.getInstance(context);
        // A device identifier is generated only when none is stored, so it stays the same across
        // later starts.
        deviceIdentifier = settings.getString("device_identifier", null);
        if (null == deviceIdentifier) {
            deviceIdentifier = UUID.randomUUID().toString();
            settings.putString("device_identifier", deviceIdentifier);
        }
        // Apply RSSI settings if any.
        D2DRssiSettings.applyRssiSettings(context);
        // Create RSSI levels.
        scanController.setRssiLevel(3,
                settings.getString("search_rssi_far",
                        String.valueOf(-90)));
        scanController.setRssiLevel(2,
                settings.getString("search_rssi_mid",
                        String.valueOf(-80)));
        scanController.setRssiLevel(1,
                settings.getString("search_rssi_near",
                        String.valueOf(-65)));
        // Init Default Settings Values
        initDefaultSettings();
        DebugLog.debug(TAG, "start - end");
    }

    /**
     * Starts advertising.
     * @return Error Code
     */
    public int startAdvertising() {
        DebugLog.debug(TAG, "startAdvertising - start");
        // Returns -5 when the device lacks support. The UUID is derived before the Bluetooth
        // check, so it is refreshed even when the method then returns -3.
        if (!D2DUtil.isLegacyModeSupported() || D2DUtil.isBleUnsupportedModel()) {
            return -5;
        }
        String pathValue = D2DUtil.joinSortedIds(targetPackage, passphrase);
        deriveUuid(pathValue);
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // BT state is false
            DebugLog.error(TAG, "Bluetooth is not ON.");
            return -3;
        }
        // Check the device whether advertising already
        int status = getAdvertiseStatus();
        // States 1 and 2 count as already advertising and return 0, while state 3 returns -4.
        if (2 == status || 1 == status) {
            return 0;
        } else if (3 == status) {
            // return Another request is processing
            return -4;
        } else {
            // Start discoverable
            int errCode = 0;
            // Only the primary interface is started here, so without direct connect this returns 0
            // having started nothing; secondary advertising follows the scan-mode broadcasts
            // instead.
            if (primaryEnabled) { // Direct connection
                errCode = primaryInterface.startAdvertising();
            }
            DebugLog.debug(TAG, "startAdvertising - end");
            return errCode;
        }
    }

    /**
     * Start device discovering.
     * @return Error Code
     */
    public int startScan() {
        DebugLog.debug(TAG, "startScan - start");
        if (!D2DUtil.isDirectConnectSupported() || D2DUtil.isBleUnsupportedModel()) {
            return -5;
        }
        String pathValue = D2DUtil.joinSortedIds(targetPackage, passphrase);
        deriveUuid(pathValue);
        // Cancels a pending stop timeout; otherwise it could later force status 4 over the scan
        // started below.
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // BT state is false
            DebugLog.error(TAG, "Bluetooth is not ON.");
            return -3;
        }
        if (scanController == null) {
            return -100;
        }
        // Check the device whether scanning already
        int status = getSearchStatus();
        // A scan already in state 1 or 2 returns 0, state 3 returns -4, and only other states
        // start a new scan.
        if (2 == status || 1 == status) {
            return 0;
        } else if (3 == status) {
            return -4;
        } else {
            if (D2DUtil.isAdvertisingSupported() &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                // The getter ignores the "0" given here and defaults to "1", so the dialog is
                // shown unless the setting is stored as 0.
                String dialog = getSearchSettings("search_permission_dialog", String.valueOf(0));
                if (Integer.valueOf(dialog) == 0) {
                    return -6;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context. No scan starts on this path; onLocationDialogSelect runs the same
                // restart and timer steps for a positive answer.
                Intent intent = new Intent(context, D2DPermitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return 0;
            }
            // Start discovery
            int errCode = scanController.restartScan();
            if (errCode == 0) {
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer = null;
                }
                // If onDiscoveryStarted does not cancel this timer within 10 000 ms, the status is
                // forced to 2 with error 0.
                scanTimer = new Timer(true);
                final int scanTimeoutCallback = 1000 * 10;
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (scanController != null) {
                            DebugLog.debug(TAG, "Start scan timer timeout."
                                    + "Change status to START.");
                            scanController.setScanStatus(2, 0);
                            scanController.setScanStatusInner(2);
                        }
                    }
                }, scanTimeoutCallback);
            }
            DebugLog.debug(TAG, "startScan - end");
            return errCode;
        }
    }

    /**
     * Stop advertising. If this function is called while advertising, state is shift to Stopping,
     * and call listener.
     * @return Error Code
     */
    public int stopAdvertising() {
        DebugLog.debug(TAG, "stopAdvertising - start");

        // Returns -5 without legacy mode support and -3 when Bluetooth is off.
        if (!D2DUtil.isLegacyModeSupported()) {
            return -5;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // BT state is false
            DebugLog.error(TAG, "Bluetooth is not ON.");
            return -3;
        }

        // Check the device whether advertising already
        int status = getAdvertiseStatus();
        // States 3 and 4 return 0 as already stopping or stopped, state 1 returns -4, and all
        // other states stop advertising.
        if (4 == status || 3 == status) {
            // return Another request is processing or already stopped
            return 0;
        } else if (1 == status) {
            // connection is establishing
            return -4;
        } else {
            // Stop advertising on both interfaces
            int errorCode = 0;
            // Only the primary's result is returned; the secondary's result is not checked, and
            // the method returns 0 when primary is disabled.
            if (primaryEnabled) {
                errorCode = primaryInterface.stopAdvertising();
            }
            secondaryInterface.stopAdvertising();
            DebugLog.debug(TAG, "stopAdvertising - end");
            return errorCode;
        }
    }

    /**
     * Stop device discovering.
     * @return Error Code
     */
    public int stopScan() {
        DebugLog.debug(TAG, "stopScan - start");

        // Returns -3 when Bluetooth is off; states 3 and 4 return 0 and state 1 returns -4.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // BT state is false
            DebugLog.error(TAG, "Bluetooth is not ON.");
            return -3;
        }

        // Check device whether scanning already
        int status = getSearchStatus();
        DebugLog.debug(TAG, "status is " + String.valueOf(status));
        if (4 == status || 3 == status) {
            // return Another request is processing or already stopped
            return 0;
        } else if (1 == status) {
            // connection is establishing
            return -4;
        } else {
            // Stop discovery
            int errorCode = scanController.quitDiscovery();
            // The lists are cleared whatever quitDiscovery returned.
            if (deviceList != null) {
                deviceList.clearDevices();
            }
            if (pendingDeviceList != null) {
                pendingDeviceList.clearDevices();
            }
            if (errorCode == 0) {
                if (stopTimer != null) {
                    stopTimer.cancel();
                    stopTimer = null;
                }
                // If onDiscoveryEnded does not cancel this daemon timer within 10 000 ms, the
                // status is forced to 4 with error 0.
                stopTimer = new Timer(true);
                final int stopTimeoutCallback = 1000 * 10;
                stopTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (scanController != null) {
                            DebugLog.debug(TAG, "Stop scan timer timeout."
                                    + "Change status to STOPPED.");
                            scanController.setScanStatus(4, 0);
                            scanController.setScanStatusInner(4);
                        }
                    }
                }, stopTimeoutCallback);
            }
            DebugLog.debug(TAG, "stopScan - end");
            return errorCode;
        }
    }

    @Override
    /**
     * Notify expose status change.
     * @param status new status
     * @param error error code
     */
    public void onScanStatusChanged(final int status, final int error) {
        // Forwards the status and error code unchanged, using the expose status-change action and
        // only to targetPackage.
        DebugLog.debug(TAG, "onStatusChange - start");
        Intent intent = new Intent("com.lanretix.android.d2d.NOTIFY_EXPOSE_STATUS_CHANGE");
        intent.putExtra("status", status);
        intent.putExtra("errno", error);
        intent.setPackage(targetPackage);
        context.sendBroadcast(intent);
        DebugLog.debug(TAG, "onStatusChange - end");
    }

    @Override
    /**
     * Stop Device proc.
     */
    public void onSearchStopped() {
        // Only logs; a stopped search changes no state here.
        DebugLog.debug(TAG, "onStopDeviceProc - start");
        DebugLog.debug(TAG, "onStopDeviceProc - end");
    }

    @Override
    /**
     * Notify Timer Proc.
     */
    public void onTimerTick() {
        // Only logs on each tick.
        DebugLog.debug(TAG, "onNotifyTimerProc - start");
        DebugLog.debug(TAG, "onNotifyTimerProc - end");
    }

    @Override
    /**
     * Callback Discovery Started.
     */
    public void onDiscoveryStarted() {
        // A real discovery start cancels the timeout, so the forced change to status 2 does not
        // fire.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    @Override
    /**
     * Callback Discovery Ended.
     */
    public void onDiscoveryEnded() {
        // A real discovery end cancels the stop timeout, so the forced change to status 4 does not
        // fire.
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
    }

    @Override
    /**
     * Process of scan result.
     * @param info Scan result information
     */
    public void onScanResult(final ScanResult info) {
        DebugLog.debug(TAG, "onScanResult - start");
        // Results are ignored until start2 has created the scan controller.
        if (scanController == null) {
            return;
        }
        // A failed scan (status 1) is only logged, and only results with filterStatus 0 reach the
        // target package.
        if (info.status == 1) {
            // Check Scan fail
            DebugLog.debug(TAG, "Scan fail.");
        } else if (info.filterStatus == 0) {
            // Notify Scan Result.
            notifyScanResult(info);
        }
        int status = getSearchStatus();
        // In state 2 discovery restarts after each result, so searching keeps running. In state 3
        // the requested stop is completed here by setting status 4 and clearing both lists.
        if (2 == status) {
            // reception status is restart
            scanController.startDiscovery();
        } else if (3 == status) {
            // stop was requested while scanning: finish the stop here
            DebugLog.debug(TAG, "Scan stop received in connecting.");
            scanController.setScanStatus(4, 0);
            if (deviceList != null) {
                deviceList.clearDevices();
            }
            if (pendingDeviceList != null) {
                pendingDeviceList.clearDevices();
            }
        }
        DebugLog.debug(TAG, "onScanResult - end");
    }

    /**
     * Do find device.
     * @param device: Bluetooth device
     */
    @Override
    public void onDeviceFound(final int interfaceId, final BluetoothDevice device,
                              final int rssi) {
        // Interface id 1 routes to the secondary interface and 2 to the primary; this numbering
        // differs from the factory ids 0 and 1 used in start2. A null device calls handleNoDevice,
        // and other ids are ignored.
        DebugLog.debug(TAG, "doConnectStart - start");

        switch (interfaceId) {
            case 1:
                if (device != null) {
                    secondaryInterface.startConnect(device, rssi);
                } else {
                    secondaryInterface.handleNoDevice();
                }
                break;
            case 2:
                if (device != null) {
                    // Only a failed primary connection restarts discovery so the search goes on;
                    // the secondary interface has no such retry here.
                    boolean connectionResult = primaryInterface.startConnect(device, rssi);
                    if (!connectionResult) {
                        // If connection failed, continue scanning.
                        scanController.startDiscovery();
                    }
                } else {
                    primaryInterface.handleNoDevice();
                }
                break;
            default:
                // Do nothing.
                break;
        }
        DebugLog.debug(TAG, "doConnectStart - end");
    }

    /**
     * Decrypt Extra Data.
     * @param source encrypted extra data.
     * @return decrypted extra data.
     */
    public String decryptExtraData(final String source) {
        DebugLog.debug(TAG, "decryptExtraData - start");
        DebugLog.debug(TAG, "encrypt data:" + source);
        // Null input returns null. Otherwise this reverses encryptExtraData: Base64 decode, then
        // decrypt with the current package and passphrase key and this instance's instanceId.
        if (source == null) {
            return null;
        }
        byte[] sourceArray = source.getBytes(Charset.forName("UTF-8"));
        byte[] decodedArray = Base64.decode(sourceArray, 0);
        String d2dKey = D2DUtil.joinSortedIds(targetPackage, passphrase);
        byte[] decryptArray = D2DCipher.decrypt(decodedArray, d2dKey, instanceId);
        String decryptString = new String(decryptArray, Charset.forName("UTF-8"));
        DebugLog.debug(TAG, "decrypt data:" + decryptString);
        DebugLog.debug(TAG, "decryptExtraData - end");
        return decryptString;
    }

    /**
     * Exits direct connection controller.
     */
    public void exit() {
        // Advertising is stopped only when the status is not already 3 or 4, and each interface is
        // terminated either way. The lists, scan controller and receiver are cleaned up next, and
        // finally the singleton is dropped. The static context, targetPackage, passphrase and
        // scanController keep their values for a later getInstance.
        DebugLog.debug(TAG, "exit - start");
        // Stop handler thread
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        // terminate primary and secondary interfaces.
        if (primaryEnabled) {
            int status = primaryInterface.getAdvertiseStatus();
            if (3 != status && 4 != status) {
                primaryInterface.stopAdvertising();
            }
            primaryInterface.terminate();
        }
        int status = secondaryInterface.getAdvertiseStatus();
        if (3 != status && 4 != status) {
            secondaryInterface.stopAdvertising();
        }
        secondaryInterface.terminate();

        if (deviceList != null) {
            deviceList.clearDevices();
        }
        if (pendingDeviceList != null) {
            pendingDeviceList.clearDevices();
        }
        scanController.terminate();
        unregisterBroadcast();
        btReceiver = null;
        instance = null;
        DebugLog.debug(TAG, "exit - end");
    }


    /**
     * Get values of settings for Expose Feature
     * @param key key
     * @param value value
     * @return value
     */
    public String getExposeSettings(final String key, final String value) {
        // The second parameter is ignored: each known key returns its stored value or its own
        // default, while a null or unknown key returns null.
        String returnValue = null;
        if (key == null) {
            DebugLog.error(TAG, "Key is null.");
        } else {
            if ("expose_name".equals(key)) {
                returnValue = settings.getString(key, "");
            } else if ("expose_timeout".equals(key)) {
                returnValue = settings.getString(key, String.valueOf(0));
            } else if ("expose_extra_data".equals(key)) {
                returnValue = settings.getString(key, D2DConstant.DEFAULT_EXPOSE_EXTRA_DATA);
            } else {
                DebugLog.error(TAG, "Key is invalid.Value = " + key);
            }
        }
        return returnValue;
    }

    /**
     * Get expose status.
     * @return expose status
    */
    public int getAdvertiseStatus() {
        // When primary is enabled, only its status is reported and the secondary status is not
        // consulted.
        if (primaryEnabled) {
            return primaryInterface.getAdvertiseStatus();
        } else {
            return secondaryInterface.getAdvertiseStatus();
        }
    }

    /**
     * Get values of settings for Search Feature
     * @param key key
     * @param value value
     * @return value string value of key.
     */
    public String getSearchSettings(final String key, final String value) {
        // The second parameter is ignored, and a null or unknown key returns null. Reading the
        // refresh rate also pushes it to scanController.setCacheExpire.
        String returnValue = null;
        if (key == null) {
            DebugLog.error(TAG, "Key is null.");
        } else {
            if ("search_distance".equals(key)) {
                returnValue = settings.getString(key, String.valueOf(2));
            } else if ("search_refresh_rate".equals(key)) {
                returnValue = settings.getString(key, String.valueOf(30));
                scanController.setCacheExpire(Integer.valueOf(returnValue));
            } else if ("search_battery_save".equals(key)) {
                returnValue = settings.getString(key, String.valueOf(2));
            } else if ("search_rssi_near".equals(key) ||
                    "search_rssi_mid".equals(key) ||
                    "search_rssi_far".equals(key)) {
                if ("search_rssi_near".equals(key)) {
                    returnValue = settings.getString(key,
                            String.valueOf(-65));
                } else if ("search_rssi_mid".equals(key)) {
                    returnValue = settings.getString(key,
                            String.valueOf(-80));
                } else {
                    returnValue = settings.getString(key,
                            String.valueOf(-90));
                }
            } else if ("search_permission_dialog".equals(key)) {
                // Defaults to 1, so startScan opens the permission activity unless 0 has been
                // stored.
                returnValue = settings.getString(key,
                        String.valueOf(1));
            } else {
                DebugLog.error(TAG, "Key is invalid.Value = " + key);
            }
        }
        return returnValue;
    }

    /**
     * Get searching status.
     * @return Scanning status.
     */
    public int getSearchStatus() {
        DebugLog.debug(TAG, "getSearchStatus - start");
        DebugLog.debug(TAG, "getSearchStatus - end");
        // Delegates to the scan controller, so start2 must have run first.
        return scanController.getScanStatus();
    }

    /**
     * Set second screen target package name.
     * @param packageName: target package name.
     */
    public void setTargetPackage(final String packageName) {
        // Pushes the package to each interface and the scan controller before updating the static
        // field. The new value takes effect in the key at the next start or cipher call.
        if (primaryEnabled) {
            primaryInterface.setAppId(packageName);
        }
        secondaryInterface.setAppId(packageName);
        scanController.setTargetPackage(packageName);
        targetPackage = packageName;
    }

    /**
     * Bluetooth Broadcast Receiver.
     */
    private class BTBroadcastReceiver extends BroadcastReceiver {
        /* Boolean to handle scan mode enable. */
        private boolean handlingScanEnable = false;
        /* Boolean to handle scan mode disable. */
        private boolean handlingScanDisable = false;

        /**
         * Handles Bluetooth turning off in every mode, and the discoverable-mode changes that
         * registerBroadcast only subscribes to when direct connect is unsupported.
         */
        @Override
        public void onReceive(final Context constext, final Intent intent) {
            String action = intent.getAction();
            DebugLog.debug(TAG, "BTBroadcastReceiver onReceive action: " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // BT is ON/OFF
                int preBtState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                int newBtState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                // Reacts only to a change into STATE_OFF from another state. Primary advertising
                // is stopped and terminated, discovery is quit, status 4 is reported with error
                // -3, and both lists are cleared; the secondary interface is not touched.
                if (BluetoothAdapter.STATE_OFF != preBtState
                        && BluetoothAdapter.STATE_OFF == newBtState) {
                    if (primaryEnabled) {
                        primaryInterface.stopAdvertising();
                        primaryInterface.terminate();
                    }
                    scanController.quitDiscovery();
                    scanController.setScanStatusInner(4);
                    scanController.setScanStatus(4, -3);
                    if (deviceList != null) {
                        deviceList.clearDevices();
                    }
                    if (pendingDeviceList != null) {
                        pendingDeviceList.clearDevices();
                    }
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                        BluetoothAdapter.SCAN_MODE_NONE);
                int previousMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE,
                        BluetoothAdapter.SCAN_MODE_NONE);
                // Entering connectable-discoverable mode starts secondary advertising and leaving
                // it stops advertising. The flags are set only for the duration of each call, so
                // they block only re-entrant handling during that call.
                if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                        && previousMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    if (!handlingScanEnable) {
                        handlingScanEnable = true;
                        secondaryInterface.startAdvertising();
                        handlingScanEnable = false;
                    }
                } else if (scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                        && previousMode == BluetoothAdapter
                        .SCAN_MODE_CONNECTABLE_DISCOVERABLE && !handlingScanDisable) {
                    handlingScanDisable = true;
                    secondaryInterface.stopAdvertising();
                    handlingScanDisable = false;
                }
            }
        }
    }
}
