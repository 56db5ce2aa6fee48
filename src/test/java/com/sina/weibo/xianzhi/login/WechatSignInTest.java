package com.sina.weibo.xianzhi.login;

import android.app.Activity;

import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signing in with WeChat from the sign-in page of the first launch. */
@RunWith(RobolectricTestRunner.class)
public class WechatSignInTest {

    @Test
    public void wechatAnswerSignsInAndOpensTheTopicGuide() {
        Host host = new Host();
        Activity signIn = host.signInPage();
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        host.start(host.wechatAnswer(SendAuth.Resp.ErrCode.ERR_OK, "wx_code_1000003"));
        Steps.awaitStarted(host, TopicGuideActivity.class);
        assertEquals("1000003", LoginChecker.uid);
        assertEquals("gsid_1000003", ManagerProvider.getSecondaryManager().gsid.value);
        assertEquals("微信用户", ManagerProvider.getSecondaryManager().userName.value);
    }
}
