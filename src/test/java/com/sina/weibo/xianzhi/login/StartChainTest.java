/*
 * Walks a first launch from SplashActivity through the three-page intro and the skipped sign-in
 * page to MainTabActivity, and then through its startup permission prompt. Each step waits for or
 * reads the next started intent, checks its class with assertOpens and opens it with host.start.
 * The last step grants the requested permissions and waits for the primary manager's open-screen
 * flag.
 */
package com.sina.weibo.xianzhi.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.activity.LoginActivity;
import com.sina.weibo.xianzhi.login.activity.OpenScreenActivity;
import com.sina.weibo.xianzhi.login.activity.SplashActivity;
import com.sina.weibo.xianzhi.sdk.permission.PermissionActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Compares by class name, since a started intent carries only its component.
     */
    private static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchCountsDownToIntroThenSignInThenMain() {
        Host host = new Host();
        Activity splash = host.start(host.launcher());
        assertTrue(splash instanceof SplashActivity);
        host.idle(Duration.ofMillis(2500));
        assertNull("still counting down", host.nextStarted());
        // After 2.5 s the countdown must still be running, and within 2 s more the intro must
        // start, so the delay lies between 2.5 and 4.5 s.
        Intent next = host.awaitStarted(Duration.ofSeconds(2));
        assertOpens(OpenScreenActivity.class, next);

        Activity intro = host.start(next);
        ViewPager pages = (ViewPager) intro.findViewById(R.id.uc);
        assertEquals(3, pages.getAdapter().getCount());
        // Moves to the last of the three pages before Skip is tapped.
        pages.setCurrentItem(2);
        assertTrue(host.tap(intro, "Skip"));
        next = host.nextStarted();
        assertOpens(LoginActivity.class, next);

        Activity signIn = host.start(next);
        assertTrue(Host.texts(signIn).containsAll(Arrays.asList(
                "Log in with account", "Log in with WeChat", "Skip for now")));
        assertTrue(host.tap(signIn, "Skip for now"));
        next = host.nextStarted();
        assertOpens(MainTabActivity.class, next);

        // The startup permission prompt: its OK asks the system, whose answer lets the main screen
        // go on to its settings (the splash ad of xz/setting).
        Activity main = host.start(next);
        assertTrue(host.tap(main, "OK"));
        Activity ask = host.start(Steps.awaitStarted(host, PermissionActivity.class));
        // The list must name both permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                host.allowRequestedPermissions(ask));
        assertTrue(ask.isFinishing());
        Steps.waitFor(host, () -> ManagerProvider.getPrimaryManager().isShowOpenScreenPage.value);
    }
}
