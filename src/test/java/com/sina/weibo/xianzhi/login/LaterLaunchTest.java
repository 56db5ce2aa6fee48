/*
 * Launches the app three times through the launcher intent. After the intro has been seen once,
 * clearing ManagerProvider's cached primaryManager makes the next launch read stored settings as a
 * restart would and go to LoginActivity. Once that page has been started, a third launch goes
 * straight to MainTabActivity.
 */
package com.sina.weibo.xianzhi.login;

import android.content.Intent;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.activity.LoginActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    @Test
    public void laterLaunchesSkipTheIntroAndSignInOnceSeen() {
        Host host = new Host();
        host.start(host.launcher());
        // Four seconds covers the splash countdown before the next screen is started.
        host.start(host.awaitStarted(Duration.ofSeconds(4)));  // the intro, left without going on
        ReflectionHelpers.setStaticField(ManagerProvider.class, "primaryManager", null);  // the OS ends the app; settings are read anew
        host.start(host.launcher());
        Intent next = host.awaitStarted(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        host.start(next);  // the sign-in page has now been shown once
        host.start(host.launcher());
        assertEquals(MainTabActivity.class.getName(), host.awaitStarted(Duration.ofSeconds(4)).getComponent().getClassName());
    }
}
