/*
 * Drives Kpp2LibClient through provisioning, push validation and deprovisioning against the stub
 * servers, reading the client's shared preferences after each asynchronous step. One OPO-style
 * extras map is validated before provisioning (refused), after it (taken), and again (refused as a
 * repeat); a push whose extras carry pushId and type is refused as well. Provision and deProvision
 * answer through a callback, so the test waits by pumping the main looper.
 */
package com.lanretix.android.kpp2lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** B19: push provisioning against the stand-in at release.server.example:9133, then push validation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Kpp2LibClientTest {
    @BeforeClass
    public static void server() throws Exception {
        // The servers must be up before any test, because provision and deProvision call them.
        StubServers.start();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds of real time, and stops as soon as a result
     * is set. If no callback arrives in that time it returns null.
     */
    private static Kpp2LibClient.Result await(AtomicReference<Kpp2LibClient.Result> answer) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(50);
            // Runs whatever is posted to the main thread, so a callback the client posts there can
            // set the reference.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void provisioningReachesProvisionedAndOpoPushesAreTakenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the client's preferences file directly lets the test check the state it
        // persisted: key_state and key_p_dt, where -1 and null mean the key is absent.
        SharedPreferences shared = app.getSharedPreferences("com.lanretix.android.kpp2lib.shared", Context.MODE_PRIVATE);
        Kpp2LibClient client = Kpp2LibClient.factory.getInstance(app);
        java.util.Map<String, String> opoPush = Collections.singletonMap("extras", "{\"a\":\"OPO_7\",\"b\":\"hi\",\"c\":\"{}\"}");
        assertFalse("not provisioned yet", client.validatePush(opoPush));

        AtomicReference<Kpp2LibClient.Result> answer = new AtomicReference<>();
        // The code returned at once only says the request was taken; the outcome comes later
        // through answer::set.
        assertEquals(0, client.provision("id-token-1", "device-token-1", answer::set).getCode());
        assertEquals(0, await(answer).getCode());
        assertEquals(1, shared.getInt("key_state", -1));
        assertEquals("device-token-1", shared.getString("key_p_dt", null));

        assertTrue(client.validatePush(opoPush));
        assertFalse("a repeated OPO id is refused", client.validatePush(opoPush));
        assertFalse("a KPP push is no OPO push",
                client.validatePush(Collections.singletonMap("extras", "{\"pushId\":\"P1\",\"type\":\"M\"}")));

        // Clearing the reference makes await wait for the deProvision callback instead of
        // returning the earlier provision result at once.
        answer.set(null);
        client.deProvision(answer::set);
        assertEquals(0, await(answer).getCode());
        assertEquals(0, shared.getInt("key_state", -1));
    }
}
