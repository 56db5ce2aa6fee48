package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in with WeChat from the sign-in page of the first launch, then the first main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatSignInTest {

    @Test
    public void wechatAnswerSignsInAndOpensTheTopicGuide() throws Exception {
        Host host = new Host();
        Activity signIn = host.signInPage();
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        host.start(host.wechatAnswer(SendAuth.Resp.ErrCode.ERR_OK, "wx_code_1000003"));
        Steps.awaitStarted(host, TopicGuideActivity.class);
        assertEquals("1000003", LoginChecker.uid);
        assertEquals("gsid_1000003", ManagerProvider.getSecondaryManager().gsid.value);
        assertEquals("微信用户", ManagerProvider.getSecondaryManager().userName.value);

        // The first main screen refreshes the session at once; as on a slow network, the server
        // answers that refresh only after the home pages have asked for their feeds with the gsid
        // of the sign-in.
        host.start(host.launcher());
        Intent toMain = Steps.awaitStarted(host, MainTabActivity.class);
        Activity main;
        synchronized ((Object) ReflectionHelpers.getField(Host.server(), "store")) {
            main = host.start(toMain);
        }
        Steps.waitFor(host, () -> !"gsid_1000003".equals(LoginChecker.gsid));
        Steps.waitFor(host, () -> Host.texts(main).containsAll(java.util.Arrays.asList("还没有关注主题", "本周读完了一本小说 [赞]")));
        assertFalse(Host.texts(main).contains("Retry"));
        host.shot(main, "wechat-signed-in-main");
        Host.find(main.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1);
        host.idle(java.time.Duration.ofMillis(500));
        host.shot(main, "wechat-signed-in-main-hot");
    }
}
