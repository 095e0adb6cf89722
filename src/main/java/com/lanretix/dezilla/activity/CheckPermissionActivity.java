/*
 * Runs a one-permission check and returns the outcome to the caller through setResult. The
 * permission name arrives in the "check_permission" extra, and on the first resume it is requested
 * only if it is not already granted. An already-granted permission or a full grant gives
 * RESULT_OK, while a denial or a cancelled request gives result code 100 with denied lists. Each
 * result echoes the "check_permission" and "check_scheme" extras back, and finish suppresses the
 * closing animation.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;

public class CheckPermissionActivity extends Activity {

    /**
     * onResume also runs again after the system permission dialog closes, so this flag makes the
     * request happen only once.
     */
    private boolean permissionRequested = false;

    private Intent buildResultIntent() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("check_permission", getIntent().getStringExtra("check_permission"));
        resultIntent.putExtra("check_scheme", getIntent().getBooleanExtra("check_scheme", false));
        return resultIntent;
    }

    private void requestMissingPermissions() {
        String permission = getIntent().getStringExtra("check_permission");
        ArrayList<String> missingPermissions = new ArrayList<>();
        // The list holds at most this one permission; granting it ends the activity at once with
        // RESULT_OK.
        if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
            missingPermissions.add(permission);
        }
        if (missingPermissions.isEmpty()) {
            setResult(RESULT_OK, buildResultIntent());
            finish();
        } else {
            String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            // Request code 1 is the only code that onRequestPermissionsResult handles.
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (1 == requestCode) {
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> notShow = new ArrayList<>();
            for (int i = 0; i < permissions.length; ++i) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    denied.add(permissions[i]);
                    // A denial with no rationale to show usually means the user chose not to be
                    // asked again; those names are also collected in not_show.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        notShow.add(permissions[i]);
                    }
                }
            }
            Intent resultIntent = buildResultIntent();
            // If the result arrays come back empty, the request was cancelled and counts as not granted.
            if (denied.isEmpty() && grantResults.length > 0) {
                setResult(RESULT_OK, resultIntent);
            } else {
                resultIntent.putExtra("denied", denied);
                resultIntent.putExtra("not_show", notShow);
                // Result code 100 signals a denial; callers read the denied and not_show lists
                // from the extras.
                setResult(100, resultIntent);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("CheckPermissionActivity", "onResume");
        if (!permissionRequested) {
            permissionRequested = true;
            requestMissingPermissions();
        }
    }

}
