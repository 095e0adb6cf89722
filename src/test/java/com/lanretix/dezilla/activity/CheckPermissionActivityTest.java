/*
 * Drives CheckPermissionActivity under Robolectric with an intent that names one permission and
 * sets the check_scheme flag, then reads the result code and result intent the activity finishes
 * with. Robolectric records a permission request but never answers it, so the denied and cancelled
 * cases call onRequestPermissionsResult by hand. The granted case grants the permission on the
 * shadow application before the build, so the activity finishes inside setup() without asking.
 */
package com.lanretix.dezilla.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C17: the permission check returns granted at once, or 100 with the denied lists. */
@RunWith(RobolectricTestRunner.class)
public class CheckPermissionActivityTest {

    /**
     * Both extras go on every launch; the denied case later expects check_scheme to come back true
     * in the result intent, so it has to be set here.
     */
    private static Intent check(String permission) {
        return new Intent(RuntimeEnvironment.getApplication(), CheckPermissionActivity.class)
                .putExtra("check_permission", permission).putExtra("check_scheme", true);
    }

    @Test
    public void deniedPermissionComesBackAsResult100() {
        CheckPermissionActivity activity = Robolectric.buildActivity(CheckPermissionActivity.class,
                check(Manifest.permission.READ_CONTACTS)).setup().get();
        // its layout is set (S5)
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // Nothing in the test asks for the permission, so this proves setup() alone made the
        // request.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Manifest.permission.READ_CONTACTS, result.getStringArrayListExtra("denied").get(0));
        assertTrue(result.getBooleanExtra("check_scheme", false));
    }

    @Test
    public void cancelledRequestIsNotReportedAsGranted() {
        CheckPermissionActivity activity = Robolectric.buildActivity(CheckPermissionActivity.class,
                check(Manifest.permission.READ_CONTACTS)).setup().get();

        // Empty arrays are what the platform delivers when the request is interrupted; the
        // activity must treat that as not granted and return the same 100 as a denial, not
        // RESULT_OK.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);

        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void grantedPermissionFinishesWithoutAsking() {
        // With the permission already held, the activity has nothing to ask, so it must finish
        // during setup() with RESULT_OK and no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CheckPermissionActivity activity = Robolectric.buildActivity(CheckPermissionActivity.class,
                check(Manifest.permission.CAMERA)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
