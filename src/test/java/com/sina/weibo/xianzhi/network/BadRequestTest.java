/*
 * Sends a LocalActionUploader request with an empty parameter and checks that the server's refusal
 * reaches the error listener as a NetError carrying the server's description, status and error
 * code.
 */
package com.sina.weibo.xianzhi.network;

import com.sina.weibo.xianzhi.sdk.actionlog.LocalActionUploader;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BadRequestTest {

    /** A request missing its parameter gets status 0 back; the caller's error listener gets it as a NetError. */
    @Test
    public void missingParameterReachesErrorListener() {
        Host host = new Host();
        // Both listeners write the same slot, so the wait ends on either outcome, and the cast
        // below fails if the success listener fired instead.
        Object[] got = new Object[1];
        new LocalActionUploader("").execute(response -> got[0] = response, error -> got[0] = error);
        assertTrue(Net.await(host, () -> got[0] != null));
        NetError error = (NetError) got[0];
        assertEquals("missing parameter action_logs", error.getErrorDesc());
        assertEquals(0, error.mResult.status);
        assertEquals(10001, error.mResult.errorCode);
        assertNull(error.error);
    }
}
