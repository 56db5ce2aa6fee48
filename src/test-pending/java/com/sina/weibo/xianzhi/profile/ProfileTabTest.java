package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile tab ("Me") signed in: user, counts, sign-in status opening the task centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTabTest {

    @Test
    public void signedInTabShowsUserCountsAndSignInStatus() throws Exception {
        Host host = new Host();
        Activity main = Steps.mainSignedIn(host, "wx_code_1000001");
        Steps.tap(host, main, "Me");
        Steps.shows(host, main, "本地用户");
        Steps.shows(host, main, "已连续签到3天");
        host.shot(main, "profile-tab");
        assertTrue(Host.texts(main).containsAll(java.util.Arrays.asList("Following ", "1", "Fans ", "2")));
        Steps.tap(host, main, "签到");
        Intent next = host.nextStarted();
        assertEquals(TaskCentreActivity.class.getName(), next.getComponent().getClassName());
    }
}
