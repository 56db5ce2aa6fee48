/*
 * Checks the action-log counters kept by ActLogUtils against the local server. Logging the same
 * action id twice keeps one counted entry. Starting the app from its launcher uploads the
 * counters, and the server's success empties the cache. An upload made while the server is stopped
 * leaves each entry as it was, and the server is started again in a finally block so later tests
 * find it up.
 */
package com.sina.weibo.xianzhi.network;

import com.android.volley.RequestQueue;
import com.sina.weibo.xianzhi.sdk.actionlog.LogReporter;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionLogUploadTest {

    /** Counted actions go up to xz/log/localaction when the app starts; the server's ok clears them. */
    @Test
    public void startUploadsCountedActionsAndClearsThem() {
        Host host = new Host();
        ActLogUtils.logAction(new CustomActionLog("2930"));
        ActLogUtils.logAction(new CustomActionLog("2930"));
        ActLogUtils.logAction(new CustomActionLog("2931"));
        // Three logs give two entries, because the two 2930 logs fold into one entry under their
        // id.
        assertEquals(2, ActLogUtils.getActLogCache().size());
        host.start(host.launcher());
        assertTrue(Net.await(host, () -> ActLogUtils.getActLogCache().isEmpty()));
    }

    /** With the server out of reach the upload fails and the counters stay for the next round. */
    @Test
    public void failedUploadKeepsCounters() throws Exception {
        Host host = new Host();
        ActLogUtils.logAction(new CustomActionLog("2932"));
        ActLogUtils.logAction(new CustomActionLog("2932"));
        Host.server().stop();
        try {
            LogReporter.getInstance().reportLocalActions();
            // The listener is put on Volley's queue, read from RequestManager's static field, so
            // the wait ends when the failing request finishes rather than after a fixed delay.
            RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "requestQueue");
            boolean[] finished = new boolean[1];
            queue.addRequestFinishedListener(request -> finished[0] = true);
            assertTrue(Net.await(host, () -> finished[0]));
        } finally {
            Host.server().start(Host.port);
        }
        // Both failed 2932 logs are still in the entry: cnt is 2 and data.time holds two items.
        JSONObject kept = new JSONObject((String) ActLogUtils.getActLogCache().get("2932"));
        assertEquals(2, kept.getInt("cnt"));
        assertEquals(2, kept.getJSONObject("data").getJSONArray("time").length());
    }
}
