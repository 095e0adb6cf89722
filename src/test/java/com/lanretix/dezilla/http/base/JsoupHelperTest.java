/*
 * Sends CPS requests through the JsoupHelper singleton to the test server and checks which
 * response subclass the callback receives. AppHost.prepare runs before each test, and send turns
 * the asynchronous callback into a return value by polling a one-slot array.
 */
package com.lanretix.dezilla.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanretix.datacharge.AppHost;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsRequest;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A CPS request through JsoupHelper to the stand-in server, answered in the CPS envelope. */
@RunWith(RobolectricTestRunner.class)
public class JsoupHelperTest {
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    private static CpsResponse send(CpsRequest request) {
        // A one-element array lets the lambda write the result back, since a captured local must
        // be effectively final.
        final CpsResponse[] result = new CpsResponse[1];
        JsoupHelper.getInstance().sendCpsRequest(RuntimeEnvironment.getApplication(), request,
            response -> result[0] = response);
        // Up to 100 rounds of AppHost.settle(100), stopping once the callback has filled the slot;
        // if it never does, send returns null.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            AppHost.settle(100);
        }
        return result[0];
    }

    @Test
    public void cpsRequestGetsItsParsedResponse() {
        // This number gets a coupon list with at least one coupon and a 32-character token.
        CpsResponse response = send(new GetCouponListRequest("090-1234-5678"));
        assertTrue(response instanceof GetCouponListResponse);
        GetCouponListResponse coupons = (GetCouponListResponse) response;
        assertFalse(coupons.auCoupons.isEmpty());
        assertEquals(32, coupons.token.length());
    }

    @Test
    public void errorResultGetsTheCpsErrorResponse() {
        // This number is answered with an error: the callback receives a CpsErrorResponse carrying
        // result code 501.
        CpsResponse response = send(new GetCouponListRequest("09000000000"));
        assertTrue(response instanceof CpsErrorResponse);
        assertEquals(501, response.resultCode);
    }
}
