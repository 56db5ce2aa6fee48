package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.login.activity.LoginActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void signedOutLikeAsksToSignInFirst() {
        assertTrue(host.tap(host.signInPage(), "Skip for now"));
        Activity main = host.start(Steps.awaitStarted(host, com.sina.weibo.xianzhi.base.MainTabActivity.class));
        Steps.waitFor(host, () -> main.findViewById(R.id.h6) != null && main.findViewById(R.id.h6).isShown());
        LikeImageView like = main.findViewById(R.id.dy);
        host.idle(java.time.Duration.ofMillis(600));
        main.findViewById(R.id.h6).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginChoiceDialog);

        // The dialog's sign-in: the maker's sign-in can't complete here, so the like is not replayed.
        assertTrue(host.tap(main, "Log in with account"));
        host.start(Steps.awaitStarted(host, ActivityLoginDelegate.class));
        Steps.waitFor(host, () -> Steps.toast().contains("登录失败"));
        assertFalse(like.isLiked());
        assertFalse(LoginChecker.isLoggedIn());
    }
}
