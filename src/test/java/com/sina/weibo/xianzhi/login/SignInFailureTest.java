package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.xianzhi.login.activity.LoginActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-ins that don't succeed leave the person on the sign-in page, told why. */
@RunWith(RobolectricTestRunner.class)
public class SignInFailureTest {
    private final Host host = new Host();

    @Test
    public void cancelledRefusedAndUnavailableSignInsAreReported() {
        Activity signIn = host.start(new Intent(host.app, LoginActivity.class));

        // WeChat answers that the person cancelled.
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        host.start(host.wechatAnswer(SendAuth.Resp.ErrCode.ERR_USER_CANCEL, null));
        Steps.waitFor(host, () -> Steps.toast().contains("Login cancelled"));

        // A code the account server doesn't know.
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        host.start(host.wechatAnswer(SendAuth.Resp.ErrCode.ERR_OK, "wx_code_unknown"));
        Steps.waitFor(host, () -> Steps.toast().contains("登录失败"));
        assertNull(host.nextStarted());

        // The maker's sign-in: neither its app nor its web sign-in is here, so it reports failure.
        org.robolectric.shadows.ShadowToast.reset();
        assertTrue(host.tap(signIn, "Log in with account"));
        host.start(Steps.awaitStarted(host, ActivityLoginDelegate.class));
        Steps.waitFor(host, () -> Steps.toast().contains("登录失败"));
        assertNull(host.nextStarted());
        assertFalse(LoginChecker.isLoggedIn());
    }
}
