/*
 * Checks two things the application object does. On start it scales against a design width and
 * creates the notification channel, and it keeps a list of resumed activities that must cope with
 * cleared references. Both tests use the application Robolectric builds from the manifest, not one
 * made in the test.
 */
package com.lanretix.dezilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C1: the process start from the manifest, and the resumed-activity list the D2D timeout reads. */
@RunWith(RobolectricTestRunner.class)
public class DezillaApplicationTest {

    @Test
    public void startScalesFromTheDesignWidthAndCreatesTheChannel() {
        DezillaApplication app = (DezillaApplication) RuntimeEnvironment.getApplication();
        // scaleWidth(320) must equal the screen's shorter side, so a design width of 320 maps onto
        // the full short side whichever way the display is turned.
        int shortSide = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        assertEquals(shortSide, DezillaApplication.scaleWidth(320));
        // The channel must exist with default importance and with vibration on.
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("data_charge_channel_id_notification");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void pauseDropsClearedReferencesOnTheWay() {
        DezillaApplication app = (DezillaApplication) RuntimeEnvironment.getApplication();
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // a reference to null reads like one the collector has cleared
        app.resumeActivity(null);
        app.resumeActivity(first);
        app.resumeActivity(second);
        // Pausing in reverse order walks past the null entry; the test has no assertions and
        // passes as long as no call throws.
        app.pauseActivity(second);
        app.pauseActivity(first);
    }
}
