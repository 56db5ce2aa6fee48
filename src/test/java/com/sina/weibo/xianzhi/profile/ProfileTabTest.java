/*
 * Drives the Me tab as the local user over the local server. Unread notices polled after a minute
 * badge the third bottom-bar item, and the header shows name, check-in streak and follow counts
 * taken from the server's store. Logging out turns the device's push registration off and reloads
 * the home feed with the default topics. Assertions wait with host.await because replies arrive on
 * network threads.
 */
package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.profile.fragment.CommentNoticeFragment;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.BottomBar;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;

import org.junit.BeforeClass;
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
    @BeforeClass
    public static void pushKeyGivenOnAnEarlierRun() {
        // Saved before start; the logout test later finds this key as the push device's
        // device_key.
        Host.storedBeforeStart("setting", "gdid", "gdid_profile");
    }

    @Test
    public void withNoticeRemindersOnUnreadNoticesBadgeTheTabWhichOpensThem() throws Exception {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.shows(host, main, "本地用户");
        ((GeneralTitleView) main.findViewById(R.id.jw)).getRightContainer().performClick();
        host.idle(Duration.ofMillis(200));
        Steps.tap(host, main, "General settings");
        Steps.tap(host, main, "Notice reminders");
        // Turning reminders on here is what lets the minute-long wait below bring up the unread
        // badge.
        Steps.tap(host, Steps.dialog(), "On");
        Steps.tap(host, main, "Home");
        // a minute on, xz/user/unread is polled: every notice of the seed is new (3 comments, 2 likes)
        host.idle(Duration.ofSeconds(60));
        BottomBar bar = main.findViewById(R.id.a8);
        assertTrue(host.await(() -> bar.isItemInSpecial(2) && Host.texts(main).contains("5"), Duration.ofSeconds(6)));
        Steps.tap(host, main, "Me");
        Steps.shows(host, main, "求书名");
        // With unread notices, the Me tab opens straight on the comment notices rather than on the
        // profile.
        assertEquals(CommentNoticeFragment.class, Steps.current(main).getClass());
        // every notice read, then another person likes the user's post on their device: one new notice
        Steps.tap(host, main, "Likes");
        Steps.shows(host, main, "夜跑教练 赞了你的内容");
        main.onBackPressed();
        // Two backs leave the likes page and then the comment notices.
        main.onBackPressed();
        Steps.tap(host, main, "Home");
        // A like on post 3301 is sent straight to the server under another session, gsid_1000301,
        // as another person's device would send it.
        new java.net.URL("http://127.0.0.1:" + Host.port + "/xz/mblog/like?mid=3301&gsid=gsid_1000301").openStream().close();
        host.idle(Duration.ofSeconds(60));
        // After the next poll the badge shows exactly one new notice, because the earlier five
        // were read on the way through.
        assertTrue(host.await(() -> bar.isItemInSpecial(2) && Steps.find(bar.getChildAt(2), "1") != null, Duration.ofSeconds(6)));
        host.shot(main, "profile-new-like");
    }

    @Test
    public void signedInTabShowsUserCountsAndSignInStatus() throws Exception {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.shows(host, main, "本地用户");
        Steps.shows(host, main, "已连续签到3天");
        host.shot(main, "profile-tab");
        // the header shows whole under the title bar
        assertTrue(Host.uncovered(main.findViewById(R.id.rg)) && Host.uncovered(main.findViewById(R.id.re)));
        // Expected counts come from the server's store: friendships with the user as uid are the
        // users followed, and those with the user as ouid are fans.
        String following = String.valueOf(Steps.count("friendships", "uid", "1000001"));
        String fans = String.valueOf(Steps.count("friendships", "ouid", "1000001"));
        // Polls for up to 10 s until both numbers sit right after their labels.
        assertTrue(host.await(() -> following.equals(after(main, "Following ")) && fans.equals(after(main, "Fans ")), Duration.ofSeconds(10)));
        Steps.tap(host, main, "签到");
        Intent next = host.nextStarted();
        assertEquals(TaskCentreActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The text shown right after the label. */
    private static String after(Activity a, String label) {
        List<String> texts = Host.texts(a);
        int i = texts.indexOf(label);
        // Returns an empty string when the label is absent or last, so the wait above keeps
        // polling instead of throwing.
        return i < 0 || i + 1 >= texts.size() ? "" : texts.get(i + 1);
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
        // Checked right after the tap, without waiting for the server.
        assertFalse(LoginChecker.isLoggedIn());
        // this device's push registration is switched off (push_off 1)
        assertTrue(host.await(() -> Steps.count("push_devices", "push_off", "1") == 1 && Steps.count("push_devices", "device_key", "gdid_profile") == 1, Duration.ofSeconds(6)));
        Steps.shows(host, main, "Log in");
        main.onBackPressed();
        Steps.shows(host, main, "点击登录");
        Steps.tap(host, main, "Home");
        // the followed-topics feed now holds the topics followed by default, not the user's
        assertTrue(host.await(() -> followFeedShows(main, "也想去 //@旅行笔记"), Duration.ofSeconds(6)));
        host.shot(main, "profile-signed-out-home");
        // Checked only after the default feed has loaded, so the user's earlier post is gone and
        // not merely not drawn yet.
        assertFalse(followFeedShows(main, "签售现场"));
    }

    /** Whether the home screen's first page (the feed of followed topics) shows the text. */
    private static boolean followFeedShows(Activity main, String text) {
        // currentFragment holds the home pager; its child MainFeedFragment at position 0 is the
        // followed-topics page, and its recyclerView is read by reflection.
        Fragment pager = (Fragment) ((MainTabActivity) main).currentFragment;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof MainFeedFragment && f.getArguments().getInt("position") == 0) {
                return Steps.find((View) ReflectionHelpers.getField(f, "recyclerView"), text) != null;
            }
        }
        return false;
    }
}
