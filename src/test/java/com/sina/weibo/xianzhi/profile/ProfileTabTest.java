package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile tab ("Me") signed in: user, counts, sign-in status opening the task centre; signing out. */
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
        List<String> texts = Host.texts(main);
        assertEquals(String.valueOf(Steps.count("friendships", "uid", "1000001")), texts.get(texts.indexOf("Following ") + 1));
        assertEquals(String.valueOf(Steps.count("friendships", "ouid", "1000001")), texts.get(texts.indexOf("Fans ") + 1));
        Steps.tap(host, main, "签到");
        Intent next = host.nextStarted();
        assertEquals(TaskCentreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signingOutEndsTheSessionAndListsReloadSignedOut() throws Exception {
        Host host = new Host();
        Activity main = Steps.mainSignedIn(host, "wx_code_1000001");
        assertTrue(host.await(() -> followFeedShows(main, "签售现场"), Duration.ofSeconds(6)));
        Steps.tap(host, main, "Me");
        Steps.shows(host, main, "本地用户");
        ((GeneralTitleView) main.findViewById(R.id.jw)).getRightContainer().performClick();
        host.idle(Duration.ofMillis(200));
        Steps.tap(host, main, "Log out");
        Steps.tap(host, Steps.dialog(), "OK");
        assertFalse(LoginChecker.isLoggedIn());
        Steps.shows(host, main, "Log in");
        main.onBackPressed();
        Steps.shows(host, main, "点击登录");
        Steps.tap(host, main, "Home");
        // the followed-topics feed now holds the topics followed by default, not the user's
        assertTrue(host.await(() -> followFeedShows(main, "也想去 //@旅行笔记"), Duration.ofSeconds(6)));
        host.shot(main, "profile-signed-out-home");
        assertFalse(followFeedShows(main, "签售现场"));
    }

    /** Whether the home screen's first page (the feed of followed topics) shows the text. */
    private static boolean followFeedShows(Activity main, String text) {
        Fragment pager = (Fragment) ((MainTabActivity) main).currentFragment;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof MainFeedFragment && f.getArguments().getInt("position") == 0) {
                return Steps.find((View) ReflectionHelpers.getField(f, "recyclerView"), text) != null;
            }
        }
        return false;
    }
}
