/*
 * Marker interface with no methods; D2DService implements it so it can register itself as a
 * listener with D2DController.
 */
package com.lanretix.android.d2d;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanretix.android.d2d.debug.DebugLog;

public class D2DPermitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		DebugLog.log("D2DPermitActivity", "D2DPermitActivity : onCreate start");
	    super.onCreate(savedInstanceState);
	    // The answer comes back later in onRequestPermissionsResult, which only handles results
	    // tagged with request code 2000.
	    requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 2000);
	    DebugLog.log("D2DPermitActivity", "D2DPermitActivity : onCreate end");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	    if (requestCode == 2000)
	    {
	        // an interrupted request delivers empty results, treated as denied
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
				DebugLog.log("D2DPermitActivity", "onRequestPermissionsResult : permition granted");
	        	// The result is passed to D2DController through a static call, so no reference to
	        	// the controller is needed here.
	        	D2DController.onLocationDialogSelect(true);
	        }
	        else
	        {
				DebugLog.log("D2DPermitActivity", "onRequestPermissionsResult : permition denied");	        	
	        	D2DController.onLocationDialogSelect(false);
	        }
	
	        // The activity finishes only for request code 2000, so a result with any other code
	        // leaves it open.
	        finish();
	    }
	}
}
