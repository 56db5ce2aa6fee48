package com.sina.weibo.xianzhi.push;

import android.app.Notification;

import com.sina.push.gateway.PushGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A push without a link, or whose payload is no JSON, posts nothing; the channel goes on and shows the next. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void pushWithoutLinkOrUnreadablePostsNothing() throws Exception {
        Host host = new Host();
        PushGateway gateway = Steps.gateway(host);
        Steps.main(host);
        assertTrue(Steps.await(host, () -> gateway.sessionCount() == 1));
        long noLink = gateway.push("{\"extra\":{\"title\":\"No link\",\"content\":\"nothing to open\"}}", true);
        long broken = gateway.push("not json", true);
        gateway.push("{\"extra\":{\"title\":\"With link\",\"s\":\"xianzhi://detail?mid=3001&cardid=2001\"}}", false);
        assertTrue(Steps.await(host, () -> Steps.notifications(host).size() == 1));
        assertEquals("With link", Steps.notifications(host).get(0).extras.getString(Notification.EXTRA_TITLE));
        // Both were acknowledged all the same: the client took them.
        assertTrue(Steps.await(host, () -> gateway.getAckedMsgIds().containsAll(
                java.util.Arrays.asList(String.valueOf(noLink), String.valueOf(broken)))));
        gateway.stop();
    }
}
