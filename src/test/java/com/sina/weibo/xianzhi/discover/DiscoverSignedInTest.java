/*
 * Starts the main screen for a user whose session is stored before launch (uid 1000001, a gsid and
 * a name), then works the Discover tab. discoverTab taps the tab's clickable ancestor and waits
 * for the "城市夜跑" row. row climbs from a found text to its SlideSmallItemView. The first test
 * follows "羽毛球入门" from its row, taps the sq view that then appears, and reads the server's record
 * of the topic through topic(). The second test posts the event that log-out sends and waits for
 * the row's label to return to "关注".
 */
package com.sina.weibo.xianzhi.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.discover.view.SlideSmallItemView;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The discover tab of a user signed in on an earlier run: following from a row, signing out. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSignedInTest {
    /**
     * Runs once before any test of the class, storing uid, gsid and name under "user".
     */
    @BeforeClass
    public static void signedIn() {
        Host.storedBeforeStart("user", "uid", "1000001");
        Host.storedBeforeStart("user", "gsid", "gsid_1000001");
        Host.storedBeforeStart("user", "user_name", "本地用户");
    }

    private final Host host = new Host();

    private Activity discoverTab() {
        Activity main = host.start(new Intent(host.app, MainTabActivity.class));
        View tab = Host.find(main.getWindow().getDecorView(), "Discover");
        // The found label may not be clickable itself, so the loop climbs parents until one has a
        // click listener.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        boolean shown = until(() -> row(main, "城市夜跑") != null);
        assertTrue(shown);
        return main;
    }

    @Test
    public void followFromARowThenTakeThePushOffer() throws Exception {
        Activity main = discoverTab();
        // The follow label is the first child of the row's ag group; the click is sent to the
        // group.
        TextView follow = (TextView) ((ViewGroup) row(main, "羽毛球入门").findViewById(R.id.ag)).getChildAt(0);
        assertEquals("关注", follow.getText().toString());
        ((View) follow.getParent()).performClick();
        View[] bar = new View[1];
        // The sq view is captured when it first appears, because the test then clicks it and waits
        // for it to leave.
        assertTrue(until(() -> (bar[0] = main.findViewById(R.id.sq)) != null));
        assertEquals("已关注", follow.getText().toString());
        bar[0].performClick();
        assertTrue(until(() -> main.findViewById(R.id.sq) == null));
        // The topic as the store now has it for this user (the session's gsid): followed, push on.
        assertTrue(until(() -> topic().getBooleanValue("push_notice")));
        assertTrue(topic().getBooleanValue("followed"));
    }

    @Test
    public void signOutReloadsTheTabAsAGuest() {
        Activity main = discoverTab();
        // The server data must already show "城市夜跑" as followed for this stored user.
        assertEquals("已关注", followText(main, "城市夜跑"));
        EventBus.getDefault().post(new ContextInitializer(main)); // what the settings' log-out posts
        assertTrue(until(() -> "关注".equals(followText(main, "城市夜跑"))));
    }

    private static String followText(Activity a, String title) {
        View row = row(a, title);
        return ((TextView) ((ViewGroup) row.findViewById(R.id.ag)).getChildAt(0)).getText().toString();
    }

    /** The small topic item showing the title. */
    private static View row(Activity a, String title) {
        View v = Host.find(a.getWindow().getDecorView(), title);
        // Stops at a SlideSmallItemView, or returns null when the climb meets a non-View parent or
        // nothing is found. A null result lets until() keep polling while the row is not yet
        // shown.
        while (v != null && !(v instanceof SlideSmallItemView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Idles the main looper in small steps until the condition holds (replies come on other threads: at most 10 s). */
    private boolean until(java.util.function.BooleanSupplier condition) {
        return host.await(condition, Duration.ofSeconds(10));
    }

    private static JSONObject topic() {
        // Requests the local server's search endpoint on Host.port directly, with the keyword
        // URL-encoded as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + Host.port + "/xz/search/index?keyword="
                + java.net.URLEncoder.encode("羽毛球入门", "UTF-8") + "&gsid=" + LoginChecker.gsid).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token. The first
            // entry of data.cardlist is taken as the topic.
            return JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("cardlist").getJSONObject(0);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that callers inside BooleanSupplier lambdas need no catch.
            throw new IllegalStateException(e);
        }
    }
}
