package com.sina.weibo.xianzhi.profile;

import android.app.Activity;

import com.sina.weibo.xianzhi.profile.fragment.CommentNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.LikeNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.SubjectFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.TopicFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.UserLikeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each page stacked over the profile tab opens from its row, shows the server's list and back returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePagesTest {

    @Test
    public void everyRowOpensItsPageAndBackReturns() throws Exception {
        Host host = new Host();
        Activity main = Steps.mainSignedIn(host, "wx_code_1000001");
        Steps.tap(host, main, "Me");
        Steps.shows(host, main, "本地用户");
        String[][] pages = {
                {"Notices", "求书名", CommentNoticeFragment.class.getName()},
                {"My topics", "我的读书角", SubjectFollowFragment.class.getName()},
                {"Followed topics", "城市夜跑", TopicFollowFragment.class.getName()},
                {"Liked posts", "今晚十公里 [赞]", UserLikeFragment.class.getName()},
        };
        for (String[] page : pages) {
            Steps.tap(host, main, page[0]);
            Steps.shows(host, main, page[1]);
            assertEquals(page[2], Steps.current(main).getClass().getName());
            host.shot(main, "profile-page-" + page[0].replace(' ', '-'));
            main.onBackPressed();
            Steps.shows(host, main, "Share the app");
        }
        // like notices: from the comment notices' "Likes" header
        Steps.tap(host, main, "Notices");
        Steps.shows(host, main, "求书名");
        Steps.tap(host, main, "Likes");
        Steps.shows(host, main, "夜跑教练 赞了你的内容");
        assertEquals(LikeNoticeFragment.class.getName(), Steps.current(main).getClass().getName());
        host.shot(main, "profile-page-likes");
        main.onBackPressed();
        Steps.shows(host, main, "求书名");
        main.onBackPressed();
        Steps.shows(host, main, "Share the app");
        assertTrue(Steps.current(main) instanceof MyProfileFragment);
    }
}
