/*
 * Drives device-to-device discovery through a bound ID2DService: it exposes this device under a
 * name, searches for nearby devices, and probes whether expose works on this hardware. The public
 * entry points first check BLE support and the adapter state. When the adapter is off, they enable
 * it and set a pending flag, and the broadcast receiver finishes the request once the adapter
 * reports STATE_ON. The same receiver turns service broadcasts into search results, search errors
 * and follow-up expose steps. onCreate registers the receiver and binds the service. Every service
 * call is skipped until the binding connects, and the method then returns its fallback code.
 */
package com.lanretix.dezilla.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanretix.android.d2d.D2DService;
import com.lanretix.android.d2d.ID2DService;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;

public abstract class D2DActivity extends BaseActivity {

    private static final String TAG = "D2DActivity";

    /**
     * Receives a single boolean from checkAdvertiseSupport, either at once when Bluetooth is
     * already on or later from the receiver after the adapter turns on.
     */
    interface D2DGetAdvertiseListner {
        void onResult(boolean isSupported);
    }

    /**
     * onResult is called on the main thread once per search-result broadcast; onError gets either
     * the nonzero errno of a search status broadcast or the nonzero return of startSearch.
     */
    interface D2DSearchListner {
        void onResult(ScanResult result);

        void onError(int error);
    }

    /**
     * Built off the main thread from one search-result intent; mExtraData holds the text returned
     * by the service for the encrypted extra and is null when the service is unbound or the call
     * fails.
     */
    public static class ScanResult {
        final String mName;
        final String mExtraData;
        final int mRssi;
        final String mDeviceId;

        ScanResult(String name, String extraData, int rssi, String deviceId) {
            mName = name;
            mExtraData = extraData;
            mRssi = rssi;
            mDeviceId = deviceId;
        }

        @Override
        public String toString() {
            return "ScanResult{" +
                "mName='" + mName + '\'' +
                ", mExtraData='" + mExtraData + '\'' +
                ", mRssi=" + mRssi +
                ", mDeviceId='" + mDeviceId + '\'' +
                '}';
        }
    }

    /**
     * Volatile because the connection callbacks set and clear it on the main thread while
     * decryptExtraData reads it on an AsyncTask worker thread.
     */
    private volatile ID2DService mService = null;

    /**
     * Cleared by stopSearch, so results and errors that arrive after that are dropped.
     */
    private D2DSearchListner mSearchListener;
    private String mExposeName;
    /**
     * Pending flags that record a request made while the adapter was off; the receiver acts on
     * them at STATE_ON, and the start/stop and advertise-check methods clear them.
     */
    private boolean mNeedStartExpose = false;
    private boolean mNeedStartSearch = false;
    private boolean mNeedGetSupportAdvertise = false;
    private D2DGetAdvertiseListner mAdvertiseListener;
    /**
     * Set by updateExposeLine when expose was not at status 4; a later status-4 broadcast applies
     * the stored name and restarts expose.
     */
    private boolean mExposeNamePending = false;
    /**
     * Set when a probe's stopExpose returned -4; a later status-2 broadcast then calls stopExpose
     * once more.
     */
    private boolean mExposeRetryPending = false;

    // -1: not checked yet, 1: supported, 0: not supported
    private int mIsAdvertiseSupport = -1;

    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG, "onReceive: intent=" + intent);
            String action = intent.getAction();
            if ("com.lanretix.android.d2d.NOTIFY_EXPOSE_STATUS_CHANGE".equals(action)) {
                int status = intent.getIntExtra("status", -1);
                int error = intent.getIntExtra("errno", 0);
                LogUtil.debug(TAG, "status=" + status +
                        ", error=" + error);
                // On status 4 a pending name change is applied before expose is restarted, so the
                // restarted expose carries the new name.
                if (status == 4) {
                    if (mExposeNamePending) {
                        setExposeName();
                        startExpose();
                        mExposeNamePending = false;
                    }
                    mExposeRetryPending = false;
                } else if (status == 2 && mExposeRetryPending) {
                    // Second stop attempt for a probe whose first stop returned -4.
                    stopExpose();
                    mExposeRetryPending = false;
                }
            } else if ("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE".equals(action)) {
                int status = intent.getIntExtra("status", -1);
                int error = intent.getIntExtra("errno", 0);
                LogUtil.debug(TAG, "status=" + status +
                        ", error=" + error);
                // Only a nonzero errno is reported; the status value itself is only logged.
                if (error != 0) {
                    if (mSearchListener != null) {
                        mSearchListener.onError(error);
                    }
                }
            } else if ("com.lanretix.android.d2d.NOTIFY_SEARCH_RESULT".equals(action)) {
                notifySearchResult(intent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                LogUtil.debug(TAG, "onReceive: state=" + state +
                        ", previousState=" + previousState);
                if (state == BluetoothAdapter.STATE_ON) {
                    LogUtil.debug(TAG, "mNeedStartExpose=" + mNeedStartExpose);
                    LogUtil.debug(TAG, "mNeedStartSearch=" + mNeedStartSearch);
                    LogUtil.debug(TAG, "mNeedGetSupportAdvertise=" + mNeedGetSupportAdvertise);
                    // Snapshots are needed because startExpose and startSearch clear
                    // mNeedStartExpose and mNeedStartSearch, and startExpose clears
                    // mNeedGetSupportAdvertise through isAdvertiseSupported, so the later checks
                    // must see the values from before those calls.
                    boolean tmpNeedExp = mNeedStartExpose;
                    boolean tmpNeedSch = mNeedStartSearch;
                    boolean tmpNeedGetSupponrt = mNeedGetSupportAdvertise;
                    if (tmpNeedExp) {
                        startExpose();
                    }
                    if (tmpNeedSch) {
                        startSearch();
                    }
                    // Deferred half of checkAdvertiseSupport: a start followed by a stop serves as
                    // the probe.
                    if (tmpNeedGetSupponrt && mAdvertiseListener != null) {
                        // Probe advertise support by starting and stopping expose
                        int ret = startExpose();
                        // Expose is stopped only when it was not also requested, so a pending
                        // expose request keeps running after the probe.
                        if (ret == 0 && !tmpNeedExp) {
                            int ret2 = stopExpose();
                            if (ret2 == -4) {
                                mExposeRetryPending = true;
                            }
                        }
                        // Any return other than -5 counts as supported; startExpose also returns
                        // -5 when the service is unbound, so an unbound service reports false.
                        mAdvertiseListener.onResult(ret != -5);
                        // The adapter was turned on only for this probe, so it is turned off again
                        // when no expose or search is waiting.
                        if (!tmpNeedExp && !tmpNeedSch) {
                            BluetoothAdapter.getDefaultAdapter().disable();
                        }
                    }
                    // Cleared on every STATE_ON broadcast, whether or not a probe ran.
                    mNeedGetSupportAdvertise = false;
                    mAdvertiseListener = null;
                }
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(TAG, "onServiceConnected: name=" + name);
            // A RemoteException from the setup calls is only logged, and the binding stays in use.
            mService = ID2DService.Stub.asInterface(service);
            try {
                mService.releaseApp("com.lanretix.datacharge");
                mService.checkPermission("search_battery_save", String.valueOf(1));
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected: name=" + name);
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanretix.android.d2d.NOTIFY_EXPOSE_STATUS_CHANGE");
        filter.addAction("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE");
        filter.addAction("com.lanretix.android.d2d.NOTIFY_SEARCH_RESULT");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps other apps from sending to this
        // receiver, while system broadcasts such as ACTION_STATE_CHANGED still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStatusReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStatusReceiver, filter);
        }
        // Binding is asynchronous, so mService stays null until onServiceConnected, and service
        // calls made right after onCreate take their fallback paths.
        boolean bindResult = bindService(new Intent(this, D2DService.class),
            mConnection, BIND_AUTO_CREATE);
        LogUtil.debug(TAG, "onCreate: bindService=" + bindResult);
        if (getApplication() instanceof DezillaApplication) {
            ((DezillaApplication) getApplication()).setD2DActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate; the receiver must have been registered there, or unregisterReceiver
        // throws.
        unregisterReceiver(mStatusReceiver);
        unbindService(mConnection);
    }

    /**
     * The listener is always answered: false at once when BLE is unsupported or there is no
     * adapter, at once with the probe result when Bluetooth is on, and otherwise after the adapter
     * reports STATE_ON.
     */
    public void checkAdvertiseSupport(D2DGetAdvertiseListner listner) {
        LogUtil.debug(TAG, "isAdvertiseSupport: listner=" + listner);
        // Drops any earlier deferred listener so it cannot receive the answer to this request.
        mAdvertiseListener = null;
        if (!isBluetoothLeSupported()) {
            listner.onResult(false);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listner.onResult(false);
            return;
        }
        // Both checks must pass: multiple-advertisement support first, then a live expose probe.
        if (adapter.isEnabled()) {
            boolean status = isAdvertiseSupported();
            if (status) {
                status = isExposeSupported();
            }
            listner.onResult(status);
        } else {
            // The result is delivered once Bluetooth has been turned on
            mAdvertiseListener = listner;
            mNeedGetSupportAdvertise = true;
            adapter.enable();
        }
    }

    /**
     * An expose status of 2 counts as supported without probing; otherwise expose is started and,
     * if that returned 0, stopped again, with -4 from the stop leaving a retry for the receiver.
     */
    private boolean isExposeSupported() {
        LogUtil.debug(TAG, "isExposeSupport");
        if (getExposeStatus() == 2) {
            return true;
        }
        int ret = startExpose();
        boolean status = (ret != -5);
        if (ret == 0) {
            int ret2 = stopExpose();
            if (ret2 == -4) {
                mExposeRetryPending = true;
            }
        }
        return status;
    }

    /**
     * Does nothing when BLE is unsupported or there is no adapter; with the adapter off, expose
     * starts from the receiver at STATE_ON.
     */
    public void startExposeIfPossible() {
        LogUtil.debug(TAG, "startExposeIfPossible");
        mExposeRetryPending = false;
        if (isBluetoothLeSupported()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                if (adapter.isEnabled()) {
                    startExpose();
                } else {
                    adapter.enable();
                    mNeedStartExpose = true;
                }
            }
        }
    }

    /**
     * Returns false on every path, so callers learn the outcome only through the listener, which
     * is never called when BLE is unsupported or there is no adapter.
     */
    public boolean searchDevices(D2DSearchListner listener) {
        if (isBluetoothLeSupported()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                mSearchListener = listener;
                if (adapter.isEnabled()) {
                    int ret = startSearch();
                    if (ret != 0) {
                        if (mSearchListener != null) {
                            mSearchListener.onError(ret);
                        }
                    }
                } else {
                    adapter.enable();
                    mNeedStartSearch = true;
                }
            }
        }
        return false;
    }

    /**
     * Example: if the expose status is 4, the name is sent to the service at once; if it is 2,
     * expose is stopped and the status-4 broadcast later applies the name and restarts expose.
     */
    public void updateExposeLine(String name) {
        mExposeName = name;
        mExposeNamePending = false;
        if (getExposeStatus() == 4) {
            setExposeName();
        } else {
            // The name is set and expose restarted once expose has stopped
            mExposeNamePending = true;
            stopExpose();
        }
    }

    /**
     * Clears the pending-start flag even when unbound, so a later STATE_ON will not restart
     * expose. Returns -5 when unbound, on RemoteException or when the status is 4; otherwise it
     * returns the service's code.
     */
    public int stopExpose() {
        mNeedStartExpose = false;
        int ret = -5;
        if (mService != null) {
            try {
                int status = mService.getConnectionCount();
                if (status != 4) {
                    ret = mService.getScanStatus();
                }
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
            }
        }
        LogUtil.debug(TAG, "stopExpose: ret=" + ret);
        return ret;
    }

    /**
     * Clearing the listener first means a search error reported after this call is not delivered;
     * returns 1 when unbound, on failure or when the status is 4.
     */
    public int stopSearch() {
        mNeedStartSearch = false;
        mSearchListener = null;
        int ret = 1;
        if (mService != null) {
            try {
                int status = mService.getLinkStatus();
                if (status != 4) {
                    ret = mService.getMode();
                }
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
            }
        }
        LogUtil.debug(TAG, "stopSearch: ret=" + ret);
        return ret;
    }

    /**
     * Returns 0 without calling the service when the status is already 2, and -5 when unbound or
     * on RemoteException; a nonzero result is passed to onError by searchDevices.
     */
    private int startSearch() {
        int ret = 0;
        mNeedStartSearch = false;
        if (mService != null) {
            try {
                int status = mService.getLinkStatus();
                if (status != 2) {
                    ret = mService.getStatus();
                }
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
                ret = -5;
            }
        } else {
            ret = -5;
        }
        LogUtil.debug(TAG, "startSearch: ret=" + ret);
        return ret;
    }

    /**
     * Returns -5 when multiple advertisement is unsupported, when unbound, on RemoteException, or
     * when the status is already 2; the receiver's probe treats only -5 as unsupported.
     */
    protected int startExpose() {
        int ret = -5;
        mNeedStartExpose = false;
        mExposeRetryPending = false;
        if (isAdvertiseSupported()) {
            if (mService != null) {
                try {
                    int status = mService.getConnectionCount();
                    LogUtil.debug(TAG, "startExpose: status=" + status);
                    if (status != 2) {
                        ret = mService.getAdvertiseState();
                    }
                } catch (RemoteException e) {
                    LogUtil.logException(TAG, e);
                }
            }
        }
        LogUtil.debug(TAG, "startExpose: ret=" + ret);
        return ret;
    }

    /**
     * True only below API 28 and with the BLE feature, so on Android P and later every entry point
     * returns early or reports false.
     */
    protected boolean isBluetoothLeSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P
            && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Caches the first adapter answer in mIsAdvertiseSupport; with no adapter it stays -1 and is
     * asked again next time. It also clears mNeedGetSupportAdvertise as a side effect.
     */
    private boolean isAdvertiseSupported() {
        LogUtil.debug(TAG, "isAdvertiseSupport: mIsAdvertiseSupport=" + mIsAdvertiseSupport);
        mNeedGetSupportAdvertise = false;
        if (mIsAdvertiseSupport != -1) {
            return mIsAdvertiseSupport == 1;
        }
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            mIsAdvertiseSupport = BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported() ? 1 : 0;
        }
        return mIsAdvertiseSupport == 1;
    }

    /**
     * Returns 0 when unbound or on failure, which matches neither 2 nor 4 in the callers' checks.
     */
    private int getExposeStatus() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getConnectionCount();
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
            }
        }
        LogUtil.debug(TAG, "getExposeStatus: ret=" + ret);
        return ret;
    }

    /**
     * Returns 1 without calling the service when unbound or when no name has been stored yet.
     */
    private int setExposeName() {
        int ret = 1;
        if (mService != null && mExposeName != null) {
            try {
                ret = mService.registerApp("expose_name", mExposeName);
            } catch (RemoteException e) {
                LogUtil.logException(TAG, e);
            }
        }
        LogUtil.debug(TAG, "setExposeName: name=" + mExposeName +
                ", ret=" + ret);
        return ret;
    }

    /**
     * The decoding is a blocking binder call, so it runs on a worker; onPostExecute delivers on
     * the main thread. THREAD_POOL_EXECUTOR runs tasks concurrently, so results can reach the
     * listener in a different order from the broadcasts.
     */
    private void notifySearchResult(Intent intent) {
        new AsyncTask<Intent, Void, ScanResult>() {
            @Override
            protected ScanResult doInBackground(Intent... params) {
                Intent intent = params[0];
                String name = intent.getStringExtra("name");
                String cryptExtraData =
                    intent.getStringExtra("crypt_extra_data");
                String extraData = decryptExtraData(cryptExtraData);
                int rssi = intent.getIntExtra("rssi", 0);
                String deviceId = intent.getStringExtra("device_id");
                LogUtil.debug(TAG, "notifySearchResult: name=" + name +
                        ", extra=" + extraData +
                        ", rssi=" + rssi +
                        ", deviceId=" + deviceId);
                return new ScanResult(name, extraData, rssi, deviceId);
            }

            @Override
            protected void onPostExecute(ScanResult scanResult) {
                if (mSearchListener != null) {
                    mSearchListener.onResult(scanResult);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
    }

    /**
     * Runs off the main thread; returns null when unbound or on RemoteException.
     */
    private String decryptExtraData(String extraData) {
        String decryptData = null;
        // Reads the volatile field once, so a disconnect between the null check and the call
        // cannot cause a NullPointerException.
        ID2DService service = mService;
        if (service == null) {
            return null;
        }
        try {
            decryptData = service.getAppInfo(extraData);
            LogUtil.debug(TAG, "decryptExtraData: data=" + decryptData);
        } catch (RemoteException e) {
            LogUtil.logException(TAG, e);
        }
        return decryptData;
    }
}
