package com.sina.weibo.xianzhi.ad;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first start keeps the splash ad of xz/setting; the next start's splash shows it for its duration. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void secondStartShowsSplashAdForItsDuration() {
        Host host = new Host();
        host.grantedEarlier();
        JSONObject ads = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store"))
                .getJSONObject("settings").getJSONObject("ads");
        ads.put("duration", 5000);
        ads.put("jump_url", "xianzhi://detail?mid=3001&cardid=2001");

        // First start: splash, intro, sign-in skipped, main screen.
        host.start(host.launcher());
        Activity intro = host.start(host.awaitStarted(Duration.ofSeconds(4)));
        ((ViewPager) intro.findViewById(R.id.uc)).setCurrentItem(2);
        host.tap(intro, "Skip");
        Activity signIn = host.start(host.nextStarted());
        host.tap(signIn, "Skip for now");
        host.start(host.nextStarted());
        host.await(() -> ManagerProvider.getPrimaryManager().isShowOpenScreenPage.value, Duration.ofSeconds(10));

        // Second start: the kept ad, its text link and skip, for its 5 s.
        Activity splash = host.start(host.launcher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.di).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.si).getVisibility());
        assertTrue(Host.texts(splash).contains("本地开屏"));
        host.idle(Duration.ofMillis(4500));
        assertNull(host.nextStarted());
        host.idle(Duration.ofMillis(600));
        assertEquals(MainTabActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // Third start: a tap on the ad's text opens the main screen and the ad's link.
        splash = host.start(host.launcher());
        assertTrue(host.tap(splash, "本地开屏"));
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (android.content.Intent next = host.nextStarted(); next != null; next = host.nextStarted()) {
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(MainTabActivity.class.getName(),
                "xianzhi://detail?mid=3001&cardid=2001")), opened);
    }
}
