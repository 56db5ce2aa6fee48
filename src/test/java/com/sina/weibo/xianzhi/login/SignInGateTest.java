package com.sina.weibo.xianzhi.login;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An action that needs a signed-in person asks to sign in first, and is done once signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInGateTest {
    private final Host host = new Host();

    @Test
    public void signedOutLikeAsksToSignInFirstAndIsReplayed() {
        Steps.installWeiboApp(host);
        assertTrue(host.tap(host.signInPage(), "Skip for now"));
        Activity main = host.start(Steps.awaitStarted(host, com.sina.weibo.xianzhi.base.MainTabActivity.class));
        Steps.waitFor(host, () -> main.findViewById(R.id.h6) != null && main.findViewById(R.id.h6).isShown());
        LikeImageView like = main.findViewById(R.id.dy);
        host.idle(java.time.Duration.ofMillis(600));
        main.findViewById(R.id.h6).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginChoiceDialog);
        assertFalse(like.isLiked());

        // The dialog's sign-in through the maker's app; the like is replayed once signed in.
        host.idle(java.time.Duration.ofSeconds(1)); // the like ignores taps in quick succession, its replay too
        assertTrue(host.tap(main, "Log in with account"));
        Steps.weiboAppAnswers(host, "1000003", "token_1000003");
        Steps.waitFor(host, like::isLiked);
        JSONArray posts = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("posts");
        Steps.waitFor(host, () -> posts.stream().anyMatch(p -> String.valueOf(((JSONObject) p).get("likes")).contains("1000003")));
    }
}
