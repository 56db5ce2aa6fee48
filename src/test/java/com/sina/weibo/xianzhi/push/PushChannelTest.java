/*
 * Drives the app's own push channel end to end against a local gateway. Steps.gateway points the
 * client at the gateway, Steps.main starts the main screen, and Steps.await runs the looper and
 * the started services until the client holds one session and a non-empty gdid. The test then
 * checks that the gdid reached both the gateway and the server's push_devices list. It pushes a
 * message carrying a detail link and checks the notification and the gateway's acknowledgement.
 * Finally it fires the notification's intent and checks that the detail page opens with the post's
 * text.
 */
package com.sina.weibo.xianzhi.push;

import android.app.Activity;
import android.app.Notification;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sina.push.gateway.PushGateway;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The push channel from the main screen's start: gdid registered, a push shown, its tap opening the post. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    @Test
    public void gdidRegisteredThenPushShownAndTapOpensPost() throws Exception {
        Host host = new Host();
        PushGateway gateway = Steps.gateway(host);
        Steps.main(host);
        assertTrue(Steps.await(host, () -> gateway.sessionCount() == 1 && !ManagerProvider.getPrimaryManager().gdid.value.isEmpty()));
        String gdid = ManagerProvider.getPrimaryManager().gdid.value;
        assertTrue(gateway.getGdids().containsValue(gdid));
        // The server keeps its data in a private store field, so the test reads push_devices by
        // reflection.
        JSONArray devices = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("push_devices");
        assertTrue(Steps.await(host, () -> devices.size() == 1));
        assertEquals(gdid, devices.getJSONObject(0).getString("device_key"));

        // The s field carries the link that the notification's tap opens; the returned id is what
        // the client must acknowledge.
        long msgId = gateway.push("{\"extra\":{\"title\":\"New post\",\"content\":\"Ten km tonight\","
                + "\"s\":\"xianzhi://detail?mid=3001&cardid=2001\"}}", true);
        assertTrue(Steps.await(host, () -> Steps.notifications(host).size() == 1));
        Notification shown = Steps.notifications(host).get(0);
        assertEquals("New post", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten km tonight", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Steps.await(host, () -> gateway.getAckedMsgIds().contains(String.valueOf(msgId))));

        // Sending the content intent acts as the user's tap, and host.nextStarted yields the
        // activity the app then asks to start.
        shown.contentIntent.send();
        Activity detail = host.start(host.nextStarted());
        assertEquals(WeiboDetailActivity.class, detail.getClass());
        // The detail page loads the post for mid 3001 and shows its own text, not the push's
        // content.
        assertTrue(Steps.await(host, () -> Host.texts(detail).toString().contains("今晚十公里")));
        gateway.stop();
    }
}
