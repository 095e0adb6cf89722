/*
 * Checks the side-menu flow of SidebarSdkManager against StubServers: load unread notifications,
 * launch a service, then reload until the server lists none unread. The listener set on the
 * singleton stores the JSON string it receives in a one-slot array. load clears that slot, calls
 * loadUnreadNotifications and polls until the listener fills it again.
 */
package com.lanretix.dezilla.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** C12: the side-menu services and their unread notifications from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SidebarSdkManagerTest {

    /**
     * Written by the listener and cleared by load; it is a one-slot array so the lambda can assign
     * it.
     */
    private final String[] json = new String[1];

    @BeforeClass
    public static void start() throws Exception {
        // Starts the test servers once for the whole class, before any test runs.
        StubServers.start();
    }

    /** Loads the unread count (and with it the list) and waits for the JSON handed to the page. */
    private JsonObject load(Context context) throws Exception {
        json[0] = null;
        SidebarSdkManager.getInstance().loadUnreadNotifications(context);
        // Up to 200 rounds of a 50 ms sleep plus a main looper idle, about 10 seconds in all,
        // before assertNotNull fails.
        for (int i = 0; i < 200 && json[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(json[0]);
        return JsonParser.parseString(json[0]).getAsJsonObject();
    }

    @Test
    public void servicesCarryTheirNotificationsUntilOpened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SidebarSdkManager.getInstance().setListener(items -> json[0] = items);

        JsonObject list = load(app);
        assertEquals(2, list.get("total").getAsInt());
        // Items are read by position: the first must be svc1, carrying two notifications.
        JsonObject wallet = list.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("svc1", wallet.get("id").getAsString());
        assertEquals("Stub wallet", wallet.get("app_name").getAsString());
        assertEquals(2, wallet.get("notification_count").getAsInt());
        assertEquals("Points expire soon", wallet.getAsJsonArray("notification").get(0).getAsString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SidebarSdkManager.getInstance().launchApp(activity, "svc1");
        // launchApp must start an activity whose data URI is the service's page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.carrier.example/wallet", opened.getDataString());

        // the click event reaches the server, which then lists no unread notification
        int total = -1;
        // Reloads up to 20 times, each with its own wait, since the click may reach the server
        // after an early reload. total starts at -1 so the loop runs at least once.
        for (int i = 0; i < 20 && total != 0; i++) {
            total = load(app).get("total").getAsInt();
        }
        assertEquals(0, total);
    }
}
