/*
 * A bound Android service that lets another app control the shared D2DController through an
 * ID2DService binder. onCreate gets the controller, starts it with the application context and
 * registers this service as its listener, and onDestroy calls exit. onBind records the calling
 * app's package so that status broadcasts go only to it. Each binder method passes its call to one
 * controller method and returns -100, or null for string results, when there is no controller.
 */
package com.lanretix.android.d2d;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.lanretix.android.d2d.debug.DebugLog;

public final class D2DService extends Service implements D2DListener {
    
    /**
     * Set in onCreate and used by onBind and every binder method.
     */
    private D2DController controller = null;
    
	@Override
	public IBinder onBind(Intent intent) {
		
		DebugLog.log("D2DService", "onBind - start");
		
		final PackageManager pm = getApplicationContext().getPackageManager();
		// The first package reported for the calling UID is taken, and the result is the only
		// binder returned.
		String[] packages = pm.getPackagesForUid(Binder.getCallingUid());

	    if( packages.length > 0 ) {
			// Each bind overwrites the target package, so status broadcasts go to whichever app
			// bound last.
			controller.setTargetPackage(packages[0]);
		}
		
		DebugLog.log("D2DService", "onBind - end");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		DebugLog.log("D2DService", "onCreate - start");
		
		controller = D2DController.getInstance();
		// The application context is used rather than the service, so the controller is not tied
		// to this service object.
		controller.start2(getApplicationContext());
		controller.setListener(this);
		
		DebugLog.log("D2DService", "onCreate - end");
	}

	@Override
	public void onDestroy() {
		
		DebugLog.log("D2DService", "onDestroy - start");		
		
		super.onDestroy();
		// The controller is shut down after the platform's own teardown.
		controller.exit();
		
		DebugLog.log("D2DService", "onDestroy - end");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		DebugLog.log("D2DService", "onCreate - start");
		
		DebugLog.log("D2DService", "onCreate - end");
		// Does no work of its own and returns the default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	//-----------------------------------------------------------------------------------------------------
	//    interfaces of IBinder
	//-----------------------------------------------------------------------------------------------------

    /**
     * Binder object that implements the interfaces of the service. ID2DService's names stand for
     * these calls (transaction code first): 1 getSessionToken = get expose settings, 2 registerApp
     * = set expose settings, 3 getAdvertiseState = start expose, 4 getScanStatus = stop expose, 5
     * getConnectionCount = expose status, 6 getDeviceInfo = get search settings, 7
     * checkPermission = set search settings, 8 getStatus = start search, 9 getMode = stop search,
     * 10 getLinkStatus = search status, 11 releaseApp = set the app id (passphrase), 12 getAppInfo
     * = decrypt extra data.
     */
    private ID2DService.Stub binder = new ID2DService.Stub() 
    {
		@Override
		public int registerApp(String settings, String value) 
		{
			DebugLog.log("D2DService", "setExposeSettings - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				// Returns the controller's result, or -100 when there is no controller.
				result = controller.setExposeSettings(settings, value);
	        }

			DebugLog.log("D2DService", "setExposeSettings - end");

			return result;
		}

		@Override
		public int checkPermission(String settings, String value) 
		{
			DebugLog.log("D2DService", "setSearchSettings - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.setSearchSettings(settings, value);
	        }

			DebugLog.log("D2DService", "setSearchSettings - end");

			return result;
		}

		// Returns the controller's value directly, so the end log runs only when there is no
		// controller.
		@Override
		public String getSessionToken(String settings, String key) 
		{
			DebugLog.log("D2DService", "getExposeSettings - start");
			
			if(controller != null)
	        {
				return controller.getExposeSettings(settings, key);
	        }

			DebugLog.log("D2DService", "getExposeSettings - end");

			return null;
		}

		@Override
		public String getDeviceInfo(String settings, String key) 
		{
			DebugLog.log("D2DService", "getSearchSettings - start");
			
			String result = null;
			
			if(controller != null)
	        {
				result = controller.getSearchSettings(settings, key);
	        }

			DebugLog.log("D2DService", "getSearchSettings - end");

			return result;
		}

		@Override
		public int getAdvertiseState() 
		{
			DebugLog.log("D2DService", "startExpose - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.startAdvertising();
	        }

			DebugLog.log("D2DService", "startExpose - end");

			return result;
		}

		@Override
		public int getScanStatus() 
		{
			DebugLog.log("D2DService", "stopExpose - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.stopAdvertising();
	        }

			DebugLog.log("D2DService", "stopExpose - end");

			return result;
		}

		@Override
		public int getConnectionCount() 
		{
			DebugLog.log("D2DService", "getExposeStatus - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.getAdvertiseStatus();
	        }

			DebugLog.log("D2DService", "getExposeStatus - end");

			return result;
		}

		@Override
		public int getStatus() 
		{
			DebugLog.log("D2DService", "startSearch - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.startScan();
	        }

			DebugLog.log("D2DService", "startSearch - end");

			return result;
		}

		@Override
		public int getMode() 
		{
			DebugLog.log("D2DService", "stopSearch - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.stopScan();
	        }

			DebugLog.log("D2DService", "stopSearch - end");

			return result;
		}

		@Override
		public int getLinkStatus() 
		{
			DebugLog.log("D2DService", "getSearchStatus - start");
			
			int result = -100;
			
			if(controller != null)
	        {
				result = controller.getSearchStatus();
	        }

			DebugLog.log("D2DService", "getSearchStatus - end");

			return result;
		}

		@Override
		public String getAppInfo(String encryptedExtraData) 
		{
			DebugLog.log("D2DService", "decryptExtraData - start");
			
			String result = null;
			
			if(controller != null)
	        {
				// Passes the encrypted text to the controller and returns its decrypted result, or
				// null when there is no controller.
				result = controller.decryptExtraData(encryptedExtraData);
	        }

			DebugLog.log("D2DService", "decryptExtraData - end");

			return result;
		}

		// Returns nothing; the value is stored as the controller's passphrase.
		@Override
		public void releaseApp(String appId)
		{
			DebugLog.log("D2DService", "setAppIDForOtherOS - start");
			if(controller != null)
			{
				controller.setPassphrase(appId);
			}
			DebugLog.log("D2DService", "setAppIDForOtherOS - end");
		}
    };
}
