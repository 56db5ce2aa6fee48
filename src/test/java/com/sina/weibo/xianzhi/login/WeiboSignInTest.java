package com.sina.weibo.xianzhi.login;

import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signing in through the maker's app from the sign-in page of the first launch. */
@RunWith(RobolectricTestRunner.class)
public class WeiboSignInTest {

    @Test
    public void weiboAppAnswerSignsInAndOpensTheTopicGuide() {
        Host host = new Host();
        Steps.installWeiboApp(host);
        assertTrue(host.tap(host.signInPage(), "Log in with account"));
        Steps.weiboAppAnswers(host, "1000003", "token_1000003");
        Steps.awaitStarted(host, TopicGuideActivity.class);
        assertEquals("1000003", LoginChecker.uid);
        assertEquals("token_1000003", ManagerProvider.getSecondaryManager().accessToken.value);
        Steps.waitFor(host, () -> "gsid_1000003".equals(ManagerProvider.getSecondaryManager().gsid.value));
        // kept on the device, where the next start reads the session (see application.AppStartTest)
        assertEquals("gsid_1000003", host.app.getSharedPreferences("user", 0).getString("gsid", null));
        assertEquals("1000003", host.app.getSharedPreferences("user", 0).getString("uid", null));
    }
}
