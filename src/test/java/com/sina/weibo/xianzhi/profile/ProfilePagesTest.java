/*
 * Walks the pages reached from the Me tab as the local user. Each row opens its fragment, titled
 * as the row, and its back button returns. Topic menus delete or unfollow, and general settings
 * survive a rebuilt store. A notice's user card shows counts and handles follows, comment notices
 * are replied to and reported, and settings clear both caches and check for an update. Steps
 * drives taps and waits, and Steps.count reads the local server's store, so each action is checked
 * on the server as well as on screen.
 */
package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.login.activity.OpenScreenActivity;
import com.sina.weibo.xianzhi.profile.fragment.ProfileFragment;
import com.sina.weibo.xianzhi.profile.fragment.SettingsFragment;
import com.sina.weibo.xianzhi.profile.fragment.SettingsFragment2;
import com.sina.weibo.xianzhi.sdk.manager.CacheCleaner;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicOtherListActivity;

import com.sina.weibo.xianzhi.profile.fragment.CommentNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.LikeNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.SubjectFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.TopicFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.UserLikeFragment;

import android.os.Environment;

import com.bumptech.glide.Glide;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.video.cache.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import localserver.BrowserPaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pages stacked over the profile tab, each from its row; what they do; the user card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePagesTest {

    @Test
    public void everyRowOpensItsPageAndBackReturns() throws Exception {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.shows(host, main, "本地用户");
        String[][] pages = {
                {"Notices", "求书名", CommentNoticeFragment.class.getName()},
                {"My topics", "我的读书角", SubjectFollowFragment.class.getName()},
                {"Followed topics", "城市夜跑", TopicFollowFragment.class.getName()},
                {"Liked posts", "今晚十公里 [赞]", UserLikeFragment.class.getName()},
        };
        // After each page, back must bring up the profile list again, which shows Share the app.
        opensEachAndBack(host, main, pages, "Share the app");
        // like notices: from the comment notices' "Likes" header
        Steps.tap(host, main, "Notices");
        Steps.shows(host, main, "求书名");
        Steps.tap(host, main, "Likes");
        Steps.shows(host, main, "夜跑教练 赞了你的内容");
        // The likes page takes over from the comment notices as the visible fragment, so two backs
        // are needed to reach the profile.
        assertEquals(LikeNoticeFragment.class.getName(), Steps.current(main).getClass().getName());
        host.shot(main, "profile-page-likes");
        main.onBackPressed();
        Steps.shows(host, main, "求书名");
        main.onBackPressed();
        Steps.shows(host, main, "Share the app");
        assertTrue(Steps.current(main) instanceof MyProfileFragment);
        // settings: from the title bar's right side; general settings and push style from their rows
        openSettings(host, main);
        // The title bar's right side opens SettingsFragment2; its rows lead to the general page
        // and the push page.
        assertEquals(SettingsFragment2.class.getName(), Steps.current(main).getClass().getName());
        String[][] settings = {
                {"General settings", "Refresh sound", SettingsFragment.class.getName()},
                {"Push settings", "Push when I follow", ProfileFragment.class.getName()},
        };
        opensEachAndBack(host, main, settings, "Clear cache");
        // Drains every intent started so far, so the one read after tapping Intro pages belongs to
        // that row.
        while (host.nextStarted() != null) {
            // started before: not this row's
        }
        Steps.tap(host, main, "Intro pages");
        Intent intro = host.nextStarted();
        assertEquals(OpenScreenActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(1, intro.getIntExtra("intent_from_page_type", 0));
        // The intro is only recorded as a started intent, so main still shows settings, and one
        // back returns to the profile.
        main.onBackPressed();
        Steps.shows(host, main, "Share the app");
    }

    /**
     * Each row (label, a text its page shows, the page's class) opens its page, titled as the row;
     * its title bar's back button shows and shows backTo again.
     */
    private static void opensEachAndBack(Host host, Activity main, String[][] pages, String backTo) throws Exception {
        for (String[] page : pages) {
            Steps.tap(host, main, page[0]);
            Steps.shows(host, main, page[1]);
            // Matched by class name against Steps.current, which returns the first visible,
            // unhidden fragment.
            assertEquals(page[2], Steps.current(main).getClass().getName());
            host.shot(main, "profile-page-" + page[0].replace(' ', '-'));
            // The title bar is looked up inside the page's own view, so the title bar of the page
            // beneath cannot answer.
            GeneralTitleView bar = Host.find(Steps.current(main).getView(), GeneralTitleView.class);
            assertEquals(page[0], bar.getTvTitleText().getText().toString());
            assertTrue(bar.getIvBack().getDrawable() != null);
            bar.getIvBack().performClick();
            Steps.shows(host, main, backTo);
        }
    }

    @Test
    public void ownTopicIsDeletedFromItsMenu() {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.tap(host, main, "My topics");
        Steps.shows(host, main, "周末骑行");
        // tapMore opens the row's popup menu; deleting then also needs the confirm dialog.
        tapMore(host, main, "周末骑行");
        Steps.tap(host, popup(), "Delete topic");
        Steps.tap(host, Steps.dialog(), "Delete");
        // Allows up to 6 s for the delete reply to remove the row; card 2502 must also be gone
        // from the server's topics.
        assertTrue(host.await(() -> !Host.texts(main).contains("周末骑行"), Duration.ofSeconds(6)));
        assertEquals(0, Steps.count("topics", "cardid", "2502"));
        assertTrue(Host.texts(main).contains("我的读书角"));
    }

    @Test
    public void followedTopicIsUnfollowedFromItsMenu() {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.tap(host, main, "Followed topics");
        Steps.shows(host, main, "山野徒步");
        // the bell turns on pushes of a followed topic (xz/push/subject)
        int pushing = Steps.count("topics", "push_users", "1000001");
        // row climbs from the title text to its BaseCardView, so the id is looked up only inside
        // that card and not in other rows.
        row(main, "城市夜跑").findViewById(R.id.k2).performClick();
        assertTrue(host.await(() -> Steps.count("topics", "push_users", "1000001") == pushing + 1, Duration.ofSeconds(6)));
        int followed = Steps.count("topics", "followers", "1000001");
        tapMore(host, main, "山野徒步");
        Steps.tap(host, popup(), "取消关注");
        assertTrue(host.await(() -> !Host.texts(main).contains("山野徒步"), Duration.ofSeconds(6)));
        // Unfollowing removes the row and takes the user out of exactly one topic's followers on
        // the server.
        assertEquals(followed - 1, Steps.count("topics", "followers", "1000001"));
        assertTrue(Host.texts(main).contains("城市夜跑"));
    }

    @Test
    public void genericSettingsAreKeptAfterARestart() {
        Host host = new Host();
        // a device the app has not run on: stores read from this run's preferences, no session
        ReflectionHelpers.setStaticField(ManagerProvider.class, "primaryManager", null);
        ReflectionHelpers.setStaticField(ManagerProvider.class, "secondaryManager", null);
        CacheCleaner.clearSessionData(host.app);
        Activity main = Steps.profileTab(host);
        openSettings(host, main);
        Steps.tap(host, main, "General settings");
        Steps.tap(host, main, "Auto-play video");
        Steps.tap(host, Steps.dialog(), "Off");
        Steps.tap(host, main, "Refresh sound");
        Steps.tap(host, Steps.dialog(), "Off");
        // Both choices are read back from the general settings page as Off and Close; the same
        // pair is expected after the restart.
        assertEquals(Arrays.asList("Off", "Close"), settingValues(main));
        // a new process builds its preference stores again from what is stored on the device
        ReflectionHelpers.setStaticField(ManagerProvider.class, "primaryManager", null);
        // Only the primary store was dropped; relaunch goes through the splash to a new main
        // screen, which must read the saved values back.
        main = Steps.relaunch(host);
        Steps.tap(host, main, "Me");
        openSettings(host, main);
        Steps.tap(host, main, "General settings");
        assertEquals(Arrays.asList("Off", "Close"), settingValues(main));
    }

    @Test
    public void userCardFromANoticeShowsCountsFollowsAndTheirTopics() {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.tap(host, main, "Notices");
        Steps.shows(host, main, "求书名");
        Steps.tap(host, main, "夜跑教练");
        View card = Steps.dialog();
        // The card fills in after its reply arrives, so the wait is for the user's name inside the
        // dialog, not in the notice row.
        assertTrue(host.await(() -> Steps.find(card, "夜跑教练") != null, Duration.ofSeconds(6)));
        // Four server counts for user 1001003 (topics by user_id, topics by followers, friendships
        // by uid and friendships by ouid) are compared in order with four texts on the card. They
        // are compared as list strings so that numbers and texts compare alike.
        assertEquals(Arrays.asList(Steps.count("topics", "user_id", "1001003"), Steps.count("topics", "followers", "1001003"),
                Steps.count("friendships", "uid", "1001003"), Steps.count("friendships", "ouid", "1001003")).toString(),
                Arrays.asList(text(card, R.id.td), text(card, R.id.tf), text(card, R.id.th), text(card, R.id.tg)).toString());
        int fans = Steps.count("friendships", "ouid", "1001003");
        Steps.tap(host, card, "关注");
        View button = card.findViewById(R.id.ar);
        // Waits for the fan count to rise by one and for the button to be enabled again before it
        // is tapped to unfollow.
        assertTrue(host.await(() -> Steps.count("friendships", "ouid", "1001003") == fans + 1 && button.isEnabled(), Duration.ofSeconds(6)));
        host.idle(Duration.ofSeconds(1)); // the button ignores taps in quick succession
        Steps.tap(host, card, "已关注");
        // Tapping the same button, now reading 已关注, unfollows, and the fan count goes back to its
        // value before.
        assertTrue(host.await(() -> Steps.count("friendships", "ouid", "1001003") == fans, Duration.ofSeconds(6)));
        host.nextStarted(); // the page the card starts as it shows (QuickFinishActivity)
        Steps.tap(host, card, "Followed topics");
        Intent list = host.nextStarted();
        assertEquals(TopicOtherListActivity.class.getName(), list.getComponent().getClassName());
        // Starting the recorded intent shows the user's followed topic under the Followed topics
        // title.
        Activity topics = host.start(list);
        Steps.shows(host, topics, "我的读书角");
        Steps.shows(host, topics, "Followed topics");
        Steps.tap(host, card, "Topics");
        Steps.shows(host, host.start(host.nextStarted()), "Created topics");
    }

    @Test
    public void commentNoticeIsRepliedToItsPostViewedAndReported() {
        Host host = new Host();
        Activity main = Steps.profileTab(host);
        Steps.tap(host, main, "Notices");
        Steps.shows(host, main, "求书名");
        Steps.tap(host, main, "求书名");
        Steps.tap(host, popup(), "Reply");
        // Choosing Reply in the comment's popup opens the reply bar addressed to the commenter.
        Steps.shows(host, main, "正在回复 夜跑教练");
        CommentResponseBar bar = ((CommentNoticeFragment) Steps.current(main)).commentBar;
        bar.inputText.setText("一本推理小说");
        bar.findViewById(R.id.hc).performClick();
        // The prompt disappearing marks the reply as sent; the server then holds one comment with
        // that text and one under root 4301.
        assertTrue(host.await(() -> !Host.texts(main).contains("正在回复 夜跑教练"), Duration.ofSeconds(6)));
        assertEquals(1, Steps.count("comments", "text", "一本推理小说"));
        assertEquals(1, Steps.count("comments", "rootid", "4301"));
        // Drains earlier intents, so the next nextStarted is the one that View post starts.
        while (host.nextStarted() != null) {
            // started before: not this row's
        }
        Steps.tap(host, main, "我也在读");
        Steps.tap(host, popup(), "View post");
        assertEquals(WeiboDetailActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        Steps.tap(host, main, "我也在读");
        Steps.tap(host, popup(), "Report");
        Steps.dialog().findViewById(R.id.rt).performClick();
        assertTrue(Steps.toasted("举报成功"));
    }

    @Test
    public void settingsClearTheCachesAndCheckForAnUpdate() throws Exception {
        Host host = new Host();
        // shared storage mounted, with free space (4 KB blocks): the video cache has its place
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1<<20 blocks of 4 KB make 4 GiB in all, and 1<<19 free and available blocks give 2 GiB
        // free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Activity main = Steps.mainSignedIn(host, "wx_code_1000001");
        // pictures and a video the app cached on an earlier day
        File picture = cached(Glide.getPhotoCacheDir(main, "image_manager_disk_cache"));
        // Both cache files are in place before the clear and must be gone after it.
        File video = cached(new File(CacheUtils.getCacheDirectory()));
        Steps.tap(host, main, "Me");
        openSettings(host, main);
        Steps.tap(host, main, "Clear cache");
        Steps.tap(host, Steps.dialog(), "确定");
        // Confirming the clear starts an activity within 3 s; it is started and its requested
        // permissions are allowed before the success toast is awaited.
        host.allowRequestedPermissions(host.start(host.awaitStarted(Duration.ofSeconds(3))));
        assertTrue(host.await(() -> Steps.toasted("缓存清除成功"), Duration.ofSeconds(6)));
        assertFalse(picture.exists() || video.exists());
        BrowserPaths.release(Host.server(), 2);
        Steps.tap(host, main, "Check for updates");
        // The update check answers with a dialog; the wait is for the latest dialog to hold a qu
        // view, whose text must then contain the expected entry.
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qu) != null, Duration.ofSeconds(6)));
        assertTrue(((TextView) Steps.dialog().findViewById(R.id.qu)).getText().toString().contains("每日签到提醒"));
    }

    /**
     * Writes 64 zero bytes as cached.0 in dir, creating dir first, and backdates the file by 24 ×
     * 3600 × 1000 = 86,400,000 ms.
     */
    private static File cached(File dir) throws Exception {
        File file = new File(dir, "cached.0");
        dir.mkdirs();
        Files.write(file.toPath(), new byte[64]);
        file.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
        return file;
    }

    private static void openSettings(Host host, Activity main) {
        ((GeneralTitleView) main.findViewById(R.id.jw)).getRightContainer().performClick();
        Steps.shows(host, main, "General settings");
    }

    /** Taps the "more" mark of the list row titled so. */
    private static void tapMore(Host host, Activity main, String title) {
        row(main, title).findViewById(R.id.f7).performClick();
        // A short idle lets the popup show before popup() reads it.
        host.idle(Duration.ofMillis(200));
    }

    /** The list row titled so. */
    private static View row(Activity main, String title) {
        // Climbs from the title's text view up to its enclosing BaseCardView. The title must be
        // visible on screen, because Steps.find returns null otherwise and the loop cannot start.
        View row = Steps.find(main.getWindow().getDecorView(), title);
        while (!(row instanceof BaseCardView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View popup() {
        // Returns the last popup window Robolectric recorded for the application, which is the one
        // tapMore opened.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> settingValues(Activity main) {
        View page = Steps.current(main).getView();
        // Reads the two setting texts from the visible settings fragment, in this order.
        return Arrays.asList(text(page, R.id.o8), text(page, R.id.rp));
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
