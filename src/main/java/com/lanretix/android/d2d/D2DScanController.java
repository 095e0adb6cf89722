/*
 * Runs repeated rounds of classic Bluetooth discovery on the default adapter and hands nearby
 * devices, one at a time, to a D2DInnerListener. startDiscovery starts a round and sets a stop
 * timer; the inner receiver then moves scanStatusInner through 1, 2, 3 and 4 as the discovery
 * started, device found and discovery finished broadcasts arrive. A device whose RSSI is above
 * rssiThreshold and that is in neither the cache list nor the black list is remembered and
 * discovery is cancelled. When the finished broadcast arrives, the device is passed to
 * onDeviceFound, and a new round may be scheduled on restartTimer. scanStatus is the state
 * reported outside, and setScanStatus broadcasts every change to targetPackage. initialize must
 * run before any scan because it sets the lists, the intent filter and the adapter.
 */
package com.lanretix.android.d2d;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanretix.android.d2d.debug.DebugLog;
import com.lanretix.android.d2d.model.DeviceList;
import com.lanretix.android.d2d.util.D2DUtil;

import java.util.Timer;
import java.util.TimerTask;

public class D2DScanController {
	
	private static D2DScanController instance = null;
	
	private Context context = null;
	private BroadcastReceiver receiver = null;
	
	private BluetoothAdapter bluetoothAdapter = null;
	
	// BT
	private boolean btScanPending = false;
	// BLE
	private boolean bleScanPending = false;
	
	// pending device
	private BluetoothDevice foundDevice = null;
	
	/**
	 * Read on the finished broadcast: true schedules another round, false keeps the found device
	 * and unregisters the receiver. startDiscovery and the stop timer tasks set it back to true.
	 */
	private boolean searchRestart = true;
	/**
	 * Set only when stopDiscovery cancels a discovery that is running, so that found broadcasts
	 * arriving late from that round are ignored; the next finished broadcast clears it.
	 */
	private boolean stopRequested = false;
	
	/**
	 * RSSI of the device held in foundDevice; it is passed along with that device to
	 * onDeviceFound.
	 */
	private int lastRssi = 0;
	
	/**
	 * stopTimer ends a round after discoveryTimeout, and restartTimer calls startDiscovery after
	 * restartInterval. Each is cancelled and set to null before it is replaced.
	 */
	private Timer stopTimer = null;
	private Timer restartTimer = null;
	
	private long discoveryTimeout = 3000;	// ms
	/**
	 * A value of 0 makes the finished handler call startDiscovery at once on the broadcast thread
	 * instead of using a timer.
	 */
	private long restartInterval = 4500;	// ms
	
	private D2DInnerListener listener = null;
	
	private IntentFilter intentFilter;
	
	/**
	 * Devices already handled, looked up by MAC address; entries older than cacheExpire are
	 * dropped at the start of every broadcast.
	 */
	private DeviceList cacheList = null;
	
	/**
	 * Devices that are skipped, looked up by MAC address; entries are expired with a fixed value
	 * of 5 on every broadcast.
	 */
	private DeviceList blackList = null;
	
	/**
	 * scanStatus is what clients see through notifyScanStatus, while scanStatusInner tracks the
	 * receiver's own progress. Both start at 4, the value they go back to when a search ends.
	 */
	private int scanStatus = 4;
	private int scanStatusInner = 4;
	
	/**
	 * Package that status broadcasts are limited to; it is set through setTargetPackage.
	 */
	private String targetPackage = null;
	
	// default rssi thresholds
	private static int rssiNear = -65;
	/**
	 * The levels and the threshold are static, so every instance shares them.
	 */
	private static int rssiMiddle = -80;
	private static int rssiFar = -90;
	/**
	 * The int value is copied here, so rssiThreshold starts at -80. Later changes to rssiMiddle
	 * through setRssiLevel do not reach rssiThreshold until setRssiThreshold is called again.
	 */
	private static int rssiThreshold = rssiMiddle;
	
	/**
	 * Passed to cacheList.removeExpiredDevices on every broadcast and changed through
	 * setCacheExpire.
	 */
	private int cacheExpire = 30;

	/**
	 * Receives all three discovery actions, reads and updates the controller's flags and timers,
	 * and calls the listener. A new instance is created on each registration.
	 */
	private class BTBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(final Context context, Intent intent) 
		{
			String action = intent.getAction();

			DebugLog.log("D2DScanController", "BTBroadcastReceiver onReceive action: " + action);
			
			// expire cacheList
			cacheList.removeExpiredDevices(cacheExpire);
			
			// expire blackList
			blackList.removeExpiredDevices(5);
			
			// Found devices are only handled while scanStatusInner is 2, which is set on discovery
			// started, and while no stop is pending from stopDiscovery.
			if (action.equals(BluetoothDevice.ACTION_FOUND)) 
			{
				if(!stopRequested && 2 == getScanStatusInner())
				{
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// If the RSSI extra is missing, Short.MIN_VALUE is used, which falls below any
					// threshold, so the device is treated as too weak.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE); 
					
					// DebugLog.show device radio wave intensity value
					DebugLog.log("D2DScanController", "!---DEVICE INFORMATION SHOW START---!");

					int deviceType;
					// When direct connect is not supported, every device is treated as classic and
					// so always takes the BT path below.
					if (D2DUtil.isDirectConnectSupported()) {
						deviceType = device.getType();
					} else {
						deviceType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
					}

					DebugLog.log("D2DScanController", "device Type: " + deviceType);
					DebugLog.log("D2DScanController", "device Address: " + device.getAddress());
					DebugLog.log("D2DScanController", "device Name: " + device.getName());
					DebugLog.log("D2DScanController", "device UUID: " + device.getUuids());
					
					if (device.getBluetoothClass() != null) {
						DebugLog.log("D2DScanController", "device Class: " + Integer.toHexString(device.getBluetoothClass().getDeviceClass()));						
					}
					
					DebugLog.log("D2DScanController", "device rssi: " + rssi);
					DebugLog.log("D2DScanController", "!---DEVICE INFORMATION SHOW END---!");
					
					// With the threshold at -80, an RSSI of -85 or -80 is rejected, -70 is
					// accepted, and 0 or anything higher is rejected as invalid. On rejection the
					// stop timer is re-armed, so the round ends discoveryTimeout after the last
					// weak result and then repeats every discoveryTimeout.
					if(rssi <= rssiThreshold || rssi >= 0) 
					{
						// if signal strength is low or invalid, Stop and restart search.
						
						// cancel timer
						if(stopTimer != null)
						{
							stopTimer.cancel();
							stopTimer = null;
						}
						
						// add timer					
						final Timer roundTimer = new Timer(true);
						// roundTimer is kept so the task can check that it is still the current
						// stopTimer.
						stopTimer = roundTimer;
						stopTimer.schedule(new TimerTask() {
					    	@Override
					    	public void run() {
					    		synchronized (D2DScanController.this) {
					    			// If stopTimer was replaced or cleared after this task was
					    			// queued, the task does nothing, so a stale timer cannot stop
					    			// a newer round. The lock is shared with quitDiscovery.
					    			if (stopTimer != roundTimer) {
					    				return;
					    			}
					    			stopDiscovery();
					    			searchRestart = true;
					    		}
					    	}
					    }, discoveryTimeout , discoveryTimeout);
						
						// A weak device is ignored and discovery keeps running.
						return;
					}
					
					// An accepted device cancels any pending stop, because the code below cancels
					// discovery itself or keeps it running.
					synchronized (D2DScanController.this) {
					if(stopTimer != null)
					{
						stopTimer.cancel();
						stopTimer = null;
					}
					}
					
					lastRssi = rssi;

					// Dual and LE devices are marked as BLE pending with searchRestart false, so
					// the finished broadcast ends the search. Classic and unknown devices are
					// marked as BT pending with searchRestart true, so a new round is scheduled
					// and the device is still delivered.
					if (deviceType == BluetoothDevice.DEVICE_TYPE_DUAL ||
						deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
						DebugLog.log("D2DScanController", "BLE StartScan");
						// BLE with also with both BT/BLE dual mode devices
						searchRestart = false;
						bleScanPending = true;
						foundDevice = device;
					} else {
						DebugLog.log("D2DScanController", "BT StartScan");
						// BT and unknown devices
						searchRestart = true;
						btScanPending = true;
						foundDevice = device;
					}
					
					// BT Start
					if(btScanPending){
						
						int id = -1;
						
						// exist check
						id = cacheList.findIdByMacAddress(2, foundDevice.getAddress());
						// A cached or blacklisted device clears both pending flags and leaves
						// discovery running; with searchRestart true, the next finished broadcast
						// starts a new round.
						if(-1 != id)
						{
							// item exist
							DebugLog.log("D2DScanController", "BT StartScan Stop. Reason is contains cache.");
							
							btScanPending = false;
							bleScanPending = false;
							searchRestart = true;
							
							return;
						}
						
						// ban black list check
						id = blackList.findIdByMacAddress(2, foundDevice.getAddress());
						if(-1 != id)
						{
							// item exist
							DebugLog.log("D2DScanController", "BT StartScan Stop. Reason is contains black list.");
							
							btScanPending = false;
							bleScanPending = false;
							searchRestart = true;
							
							return;
						}
						
						// Discovery is cancelled here, and the device is delivered when the
						// finished broadcast arrives.
						stopDiscovery();
						
						return;
					}
					
					// BLE Start
					if(bleScanPending){
						
						int id = -1;
						
						// exist check
						id = cacheList.findIdByMacAddress(1, foundDevice.getAddress());
						if(-1 != id)
						{
							// item exist
							DebugLog.log("D2DScanController", "BLE StartScan Stop. Reason is contains cache.");
							
							btScanPending = false;
							bleScanPending = false;
							searchRestart = true;
							
							return;
						}
						
						// ban black list check
						id = blackList.findIdByMacAddress(1, foundDevice.getAddress());
						if(-1 != id)
						{
							// item exist
							DebugLog.log("D2DScanController", "BLE StartScan Stop. Reason is contains black list.");
							
							btScanPending = false;
							bleScanPending = false;
							searchRestart = true;
							
							return;
						}
						
						stopDiscovery();
						
						return;
					}
				}
			} 
			else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) 
			{
				int status = getScanStatusInner();
				// A finished broadcast is accepted only in state 2 (running) or 3 (stop
				// requested); any other state, such as a discovery started by someone else, is
				// ignored.
				if(2 != status
						&& 3 != status){
					
					DebugLog.log("D2DScanController", "Invalid status. status = " + String.valueOf(status));
					return;
				}
				
				// Cleared here so that found broadcasts in the next round are handled again.
				stopRequested = false;
				
				if(searchRestart) {
					
					// searching again
					
					setScanStatusInner(4);
					
					// Before this log, scanStatusInner was set to 4, and quitDiscovery treats that
					// as waiting between rounds.
					DebugLog.log("D2DScanController", "Search end and restart.");
					
					if(null != stopTimer){
						stopTimer.cancel();
						stopTimer = null;
					}
					
					if(restartTimer != null)
					{
						restartTimer.cancel();
						restartTimer = null;
					}
					
					// The restart timer repeats, but startDiscovery cancels restartTimer once a
					// start succeeds, so the repeating only keeps retrying while starts fail.
					if (restartInterval != 0) {
						restartTimer = new Timer(true);
						restartTimer.schedule(new TimerTask() {
					    	@Override
					    	public void run() {
					    		startDiscovery();
					    	}
					    }, restartInterval, restartInterval);
					} else {
						startDiscovery();
					}
					
				} else {
					
					// With no restart, the receiver is removed; broadcasts are not received again
					// until startDiscovery registers a new one.
					unregisterReceiver();
					
					// With nothing found, state 2 means the round ended on its own, so it restarts
					// with the inner state set to 3. State 3 means quitDiscovery stopped it, so
					// the end is reported.
					if(!btScanPending && !bleScanPending) 
					{
						// not found
						if(3 != getScanStatusInner())
						{
							// auto restart
						    DebugLog.log("D2DScanController", "Search end and restart.");
						    
							setScanStatusInner(3);
						    
						    if(restartTimer != null)
							{
								restartTimer.cancel();
								restartTimer = null;
							}
						    
						    if (restartInterval != 0) {
						    	restartTimer = new Timer(true);
						    	restartTimer.schedule(new TimerTask() {
						    		@Override
						    		public void run() {
						    			startDiscovery();
						    		}
						    	}, restartInterval, restartInterval);
						    } else {
						    	startDiscovery();
						    }
						    
						} 
						else 
						{
							// manual stop
							DebugLog.log("D2DScanController", "Search end.");
							
							// stop scan
							listener.onDiscoveryEnded();
							
							// Status Change
							setScanStatus(4, 0);
							// Both statuses return to 4, and the reported change is broadcast
							// through setScanStatus.
							setScanStatusInner(4);
						}
					}
				}
				
				// Delivery happens after the restart handling, so a BT device is passed on even
				// though a new round is already scheduled. Each flag is cleared before the
				// callback.
				if(btScanPending){
					// Found
					btScanPending = false;
					listener.onDeviceFound(BluetoothDevice.DEVICE_TYPE_CLASSIC, foundDevice, lastRssi);
				} else 
				if (bleScanPending) {
					// Found
					bleScanPending = false;
					listener.onDeviceFound(BluetoothDevice.DEVICE_TYPE_LE, foundDevice, lastRssi);
				}
				
			}
			else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
			{
				int current_status = getScanStatusInner();
				
				// Only state 1, set by startDiscovery, accepts a discovery started broadcast, so
				// discoveries started outside this class are ignored.
				if(1 != current_status)
				{
					DebugLog.log("D2DScanController", "Invalid status. status = " + String.valueOf(getScanStatusInner()));
					return;
				}
				else
				{
					listener.onDiscoveryStarted();
					setScanStatus(2, 0);
					setScanStatusInner(2);
				}
			}
		}
	}
	
	private void registerReceiver() {
		DebugLog.log("D2DScanController", "registBroadcast - start");
		// The receiver field is set even when context is null, so startDiscovery will not try to
		// register again.
		receiver = new BTBroadcastReceiver();
		if( context != null )
		{
			context.registerReceiver(receiver, intentFilter);
		}
		DebugLog.log("D2DScanController", "registBroadcast - end");
	}
	
	private void unregisterReceiver() {
		DebugLog.log("D2DScanController", "unRegistBroadcast - start");
		// 現在登録されているオブジェクトがある場合に限って登録を解除する
	    if (receiver != null) {
	    	DebugLog.log("D2DScanController", "unRegistBroadcast - exec");
	    	if(context != null)
	    	{
	    		context.unregisterReceiver(receiver);
	    	}
	        // Cleared so that startDiscovery registers a fresh receiver on its next call.
	        receiver = null;
	    }
		DebugLog.log("D2DScanController", "unRegistBroadcast - end");
	}
	
	//-----------------------------------------------------------------------------------------------------
	//    interfaces
	//-----------------------------------------------------------------------------------------------------
	
	/**
	 * initialization of this class
	 * @param con the context of this application
	 * @param cache the device cache list with transfer protection
	 * @param black the device black list
	 */
	public void initialize(Context con, DeviceList cache, DeviceList black){
		
		DebugLog.log("D2DScanController", "initialize - start");
		
		// setups
		context = con;
		cacheList = cache;
		blackList = black;
		
		// Interest
        intentFilter = new IntentFilter();
        // These three actions are the only ones BTBroadcastReceiver handles.
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
		// start to receive broadcast
		registerReceiver();
		
		// Every method that uses the adapter depends on this assignment.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		DebugLog.log("D2DScanController", "initialize - end");
	}
	
	/**
	 * 
	 * @param status new status of this scan manager
	 * @param errorno error number - replaced by -3 while Bluetooth is off.
	 */
	public void notifyScanStatus(int status, int errorno) {
		DebugLog.log("D2DScanController", "notifyScanStatus - start");
		
		if(!bluetoothAdapter.isEnabled())
		{
			errorno = -3;
		}
		
		// The status and error number travel as the "status" and "errno" extras. setPackage limits
		// delivery to targetPackage, and a null package leaves delivery open to any receiver.
		Intent intent = new Intent("com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE");
		intent.putExtra("status", status);
		intent.putExtra("errno", errorno);
		intent.setPackage(targetPackage);
		if(context != null)
		{
			context.sendBroadcast(intent);
		}
		
		DebugLog.log("D2DScanController", "notifyScanStatus - end");
	}
	
	/**
	 * Stop scanning and etc...
	 */
	public int quitDiscovery() {
		
		DebugLog.log("D2DScanController", "quitDiscovery - start");
		
		// The restart timer is cancelled first so that no new round can start while stopping.
		if(restartTimer != null)
		{
			restartTimer.cancel();
			restartTimer = null;
		}
		
		int state = scanStatus;
		// If the reported status is already 3 or 4, there is nothing to stop and 0 is returned.
		if(3 == state
				|| 4 == state)
		{
			return 0;
		}
		else
		{
			state = scanStatusInner;
			
			// Inner state 4 is the wait between rounds, where discovery is not running, so only
			// the reported status changes.
			if(4 == state)
			{
				setScanStatus(4, 0);
				return 0;
			}
			else
			{
				int result = 0;
				
				setScanStatus(3, 0);
				// Holding the lock that the stop timer tasks take means a firing timer cannot
				// reset searchRestart between these steps. With searchRestart false and nothing
				// pending, the finished broadcast reaches the manual stop branch.
				synchronized (this) {
				setScanStatusInner(3);
				searchRestart = false;
				btScanPending = false;
				bleScanPending = false;
				
				DebugLog.log("D2DScanController", "quitDiscovery - end");
				
				result = stopDiscovery();
				}
			
				return result;
			}
		}
	}
	
	public void setTargetPackage(String value) 
	{
		targetPackage = value;
	}
	
	/**
	 * 再開間隔を設定する。
	 * @param newValue 1: 0ms, 2: 4500ms, 3: 27000ms
	 */
	public void setRestartInterval(String newValue) {
		// Integer.valueOf throws NumberFormatException for text that is not a number. Any number
		// other than 1, 2 or 3 leaves the interval unchanged.
		int restart = Integer.valueOf(newValue);
		switch (restart) {
		case 1:
			restartInterval = 0;
			break;
		case 2:
			restartInterval = 4500;
			break;
		case 3:
			restartInterval = 27000;
			break;
		}
		
	}

	/**
	 * RSSI閾値を設定する。
	 * @param newValue 1: near, 2: middle, 3: far
	 */
	public void setRssiThreshold(String newValue) {
		// The current level value is copied, so after changing a level with setRssiLevel, this
		// must be called again for the change to take effect. Numbers outside 1 to 3 are ignored.
		int newRssiThreshold = Integer.valueOf(newValue);
		switch (newRssiThreshold) {
		case 1:
			rssiThreshold = rssiNear;
			break;
		case 2:
			rssiThreshold = rssiMiddle;
			break;
		case 3:
			rssiThreshold = rssiFar;
			break;
		}
	}
	
	public void setListener(D2DInnerListener listener) {
		
		DebugLog.log("D2DScanController", "setListener - start");
		this.listener = listener;
		DebugLog.log("D2DScanController", "setListener - end");
	}
	
	/**
	 * キャッシュの有効時間を設定します
	 * @param value
	 */
	public void setCacheExpire(int value)
	{
		cacheExpire = value;
	}
	
	/**
	 * 各レベルのRSSI値を設定する。
	 * @param level 1: near, 2: middle, 3: far
	 * @param newRssiLevel 設定するRSSI値
	 */
	public void setRssiLevel(int level, String newRssiLevel) {
		// Text that is not a number throws NumberFormatException before the switch runs. Levels
		// other than 1 to 3 change nothing.
		int setRssi = Integer.valueOf(newRssiLevel);
		switch (level) {
		case 1:
			DebugLog.log("D2DScanController", "Set rssi near = " + newRssiLevel);
			rssiNear = setRssi;
			break;
		case 2:
			DebugLog.log("D2DScanController", "Set rssi mid = " + newRssiLevel);
			rssiMiddle = setRssi;
			break;
		case 3:
			DebugLog.log("D2DScanController", "Set rssi far = " + newRssiLevel);
			rssiFar = setRssi;
			break;
		}
	}

    /**
     * Every call sends the status broadcast, even when the value has not changed.
     */
    public void setScanStatus(int status, int error)
    {
    	DebugLog.log("D2DScanController", "setScanStatus - start: " + String.valueOf(this.scanStatus));
    	
    	this.scanStatus = status;
		notifyScanStatus(status, error);
    	
    	DebugLog.log("D2DScanController", "setScanStatus - end: " + String.valueOf(this.scanStatus));
    }
    
    /**
     * Unlike setScanStatus, this sends no broadcast.
     */
    public void setScanStatusInner(int status)
    {
    	DebugLog.log("D2DScanController", "setScanStatusInner - start: " + String.valueOf(this.scanStatusInner));
    	
    	this.scanStatusInner = status;
    	
    	DebugLog.log("D2DScanController", "setScanStatusInner - end: " + String.valueOf(this.scanStatusInner));
    }
    
	/**
	 * Sets state 1 before starting so the receiver accepts the discovery started broadcast, and
	 * registers the receiver again if a stop removed it. Returns 0 on success or -100 when the
	 * adapter refuses to start.
	 */
	public int startDiscovery() {
		
		DebugLog.log("D2DScanController", "startDiscovery - start");
		
		setScanStatusInner(1);
		
		if(receiver == null)
		{
			registerReceiver();
		}
		
		searchRestart = true;
		
		// Cancel a discovery already in progress
		if (bluetoothAdapter.isDiscovering()) {
            DebugLog.log("D2DScanController", "Already discovering.");
            bluetoothAdapter.cancelDiscovery();
        }
        
        // Start discovery
        boolean result = bluetoothAdapter.startDiscovery(); 
        
        // On failure, restartTimer is left running, so a repeating restart retries, and the inner
        // state stays 1.
        if(!result) 
        {
        	DebugLog.d("D2DScanController", "startDiscovery - fail");
        	
        	return -100;
        }
        
        if(restartTimer != null)
		{
			restartTimer.cancel();
			restartTimer = null;
		}
        
        if(null != stopTimer){
			stopTimer.cancel();
			stopTimer = null;
		}
		
		// add timer				
		final Timer roundTimer = new Timer(true);
		// A one-shot stop after discoveryTimeout (3000 ms by default). It sets searchRestart to
		// true, so the finished broadcast schedules the next round.
		stopTimer = roundTimer;
		stopTimer.schedule(new TimerTask() {
	    	@Override
	    	public void run() {
	    		synchronized (D2DScanController.this) {
	    			if (stopTimer != roundTimer) {
	    				return;
	    			}
	    			stopDiscovery();
	    			searchRestart = true;
	    		}
	    	}
	    }, discoveryTimeout);
		
		DebugLog.log("D2DScanController", "startDiscovery - end");
        
        return 0;
	}
	
	/**
	 * Reports status 1, then drops the current receiver so that startDiscovery registers a new
	 * one.
	 */
	public int restartScan()
	{
		setScanStatus(1, 0);
		
		unregisterReceiver();
		
		return startDiscovery();
	}
	
	/**
	 * Sets state 3 even when the adapter is not discovering. Returns -100 only when
	 * cancelDiscovery reports failure, and always cancels the stop timer.
	 */
	public int stopDiscovery() {
		
		DebugLog.log("D2DScanController", "stopDiscovery - start");
			
		setScanStatusInner(3);
		
		int result = 0;
        
        if( bluetoothAdapter != null &&
        	bluetoothAdapter.isDiscovering() )
        {
        	// Set before cancelling so that found broadcasts still queued from this round are
        	// ignored.
        	stopRequested = true;
        	if (!bluetoothAdapter.cancelDiscovery()) {
        		result = -100;
            }
        }
        
        if(null != stopTimer){
			stopTimer.cancel();
			stopTimer = null;
		}
        
        DebugLog.log("D2DScanController", "stopDiscovery - end");
	
        return result;
    }
	
	/**
	 * Terminate this class
	 */
	public void terminate(){
		
		DebugLog.log("D2DScanController", "terminate - start");
		
		// release of the context
		// and reset instance
		unregisterReceiver();
		
		// The receiver is removed first, so the finished broadcast caused by quitDiscovery is not
		// handled. Once context is cleared, registering and broadcasting do nothing.
		quitDiscovery();
		
		context = null;
		instance = null;
		
		DebugLog.log("D2DScanController", "terminate - end");
	}

	public int getScanStatus()
	{
		DebugLog.log("D2DScanController", "getScanStatus - start");
		
		DebugLog.log("D2DScanController", "getScanStatus - end");
		return scanStatus;
	}
	
	public int getScanStatusInner()
	{
		DebugLog.log("D2DScanController", "getScanStatusInner - start");
		
		DebugLog.log("D2DScanController", "getScanStatusInner - end");
		return scanStatusInner;
	}
}
