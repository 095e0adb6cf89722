/*
 * Lists what BTController calls on each client or server controller from the factory: setup with a
 * listener, then start, connect, send, data and mode settings, stop, release and status.
 */
package com.lanretix.android.d2d.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lanretix.android.d2d.model.DeviceList;

/**
 *
 * BTController I/F
 *
 */
public interface BTControllerIF
{
    void init(Context context, OnControllerListener listener, DeviceList deviceList);

    void start();
    void connect(BluetoothDevice caller);
    void sendRequest( int opNum, String reqstr);

    void setData( String strData);
    void setAdvertiseMode( int mode);
    void stop();
    void release();

    int getStatus();
}
