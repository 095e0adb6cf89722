/*
 * Checks that Robolectric sees the build's output. The app_name resource must resolve to the
 * expected string, and a MAIN/LAUNCHER intent limited to this package must resolve to
 * MainActivity.
 */
package com.lanretix.datacharge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's manifest and aapt's resources reach Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void manifestAndResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("データチャージ", app.getString(R.string.app_name));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // With no flags, this returns the best match among this package's launcher activities.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.lanretix.dezilla.activity.MainActivity", info.activityInfo.name);
    }
}
