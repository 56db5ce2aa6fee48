/*
 * Delivers a Xiaomi pass-through message the way the Xiaomi service broadcasts it, then checks the
 * notification the app posts. The notification takes its title from the message itself and its
 * text from the "content" field of the URL-encoded JSON content. Tapping the notification resolves
 * to the detail activity.
 */
package com.sina.weibo.xianzhi.push;

import android.app.Notification;
import android.content.Intent;

import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pass-through message of the Xiaomi channel is shown as a push of the app's own channel. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTest {

    @Test
    public void passThroughMessageShownWithXiaomiTitle() throws Exception {
        Host host = new Host();
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-1");
        message.setTitle("From Xiaomi");
        // The inner title differs from the message title, so the title assertion shows which one
        // the notification uses.
        message.setContent(URLEncoder.encode("{\"title\":\"ignored\",\"content\":\"十公里\","
                + "\"s\":\"xianzhi://detail?mid=3001&cardid=2001\"}", "UTF-8"));
        // As the Xiaomi push service delivers it.
        host.app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(host.app.getPackageName()).putExtra("key_message", message));
        // A fixed 100 ms idle lets the broadcast be delivered, so there is no Steps.await and
        // exactly one notification is expected at once.
        host.idle(Duration.ofMillis(100));
        assertEquals(1, Steps.notifications(host).size());
        Notification shown = Steps.notifications(host).get(0);
        assertEquals("From Xiaomi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("十公里", shown.extras.getString(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        // The started intent is only resolved through the package manager, not started, so only
        // its target class is checked.
        assertEquals(WeiboDetailActivity.class.getName(),
                host.app.getPackageManager().resolveActivity(host.nextStarted(), 0).activityInfo.name);
    }
}
