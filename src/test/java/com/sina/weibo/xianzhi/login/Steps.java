package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sina.weibo.xianzhi.login.activity.LoginActivity;
import com.sina.weibo.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person and the system do on the way through sign-in, shared by the sign-in tests. */
final class Steps {
    static final String WECHAT = "com.tencent.mm";
    static final int WECHAT_SDK_VERSION = 638058496;

    private Steps() {
    }

    /** WeChat's answer to the app's SendAuth request, as the WeChat app hands it to WXEntryActivity. */
    static Intent wechatAnswer(Host host, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        Intent intent = new Intent(host.app, WXEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_sdkVersion", WECHAT_SDK_VERSION);
        intent.putExtra("_mmessage_appPackage", WECHAT);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WECHAT_SDK_VERSION, WECHAT));
        return intent;
    }

    /** From the launcher of a first start: splash, intro ("Skip"), the sign-in page. */
    static Activity signInPage(Host host) {
        host.start(host.launcher());
        Activity intro = host.start(awaitStarted(host, Activity.class));
        assertTrue(host.tap(intro, "Skip"));
        return host.start(awaitStarted(host, LoginActivity.class));
    }

    /**
     * Runs the main thread until the condition holds: each step waits (at most 100 ms) for a message
     * from another thread (a network reply), then lets 100 ms of app time pass. At most 100 steps.
     */
    static void waitFor(Host host, BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 100 && !met; i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            host.idle(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The texts of the toast shown last. */
    static java.util.List<String> toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (toast != null) {
            collect(toast.getView(), texts);
        }
        return texts;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(String.valueOf(((android.widget.TextView) v).getText()));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The next activity the app starts; it must be of the given class (Activity: any). */
    static Intent awaitStarted(Host host, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitFor(host, () -> (next[0] = host.nextStarted()) != null);
        if (expected != Activity.class) {
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }
}
