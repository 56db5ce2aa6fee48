package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the way to making a tracked topic. */
final class CreateSteps {
    private static final String WECHAT = "com.tencent.mm";
    private static final int WECHAT_SDK_VERSION = 638058496;

    private CreateSteps() {
    }

    /** First start, signed in on the sign-in page with WeChat (answer carrying wxCode), then the launcher again. */
    static MainTabActivity mainSignedIn(Host host, String wxCode) {
        host.start(host.launcher());
        Activity intro = host.start(host.awaitStarted(Duration.ofSeconds(8)));
        assertTrue(host.tap(intro, "Skip"));
        Activity login = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(host.tap(login, "Log in with WeChat"));
        host.start(wechatAnswer(host, wxCode));
        host.awaitStarted(Duration.ofSeconds(5));
        host.start(host.launcher());
        Intent next = host.awaitStarted(Duration.ofSeconds(8));
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        return (MainTabActivity) host.start(next);
    }

    private static Intent wechatAnswer(Host host, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        return new Intent(host.app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", WECHAT_SDK_VERSION)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WECHAT_SDK_VERSION, WECHAT));
    }

    /** Taps the shown text as a finger would: the touch lands on the nearest clickable view holding it. */
    static void tap(Host host, View root, String label) {
        View v = find(root, label);
        assertTrue("no \"" + label + "\" on screen", v != null);
        while (v != null && !v.isClickable()) {
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        assertTrue("\"" + label + "\" does not react", v != null);
        v.performClick();
        host.idle(Duration.ofMillis(100));
    }

    static void tap(Host host, Activity a, String label) {
        tap(host, a.getWindow().getDecorView(), label);
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main thread run (replies arrive on Volley's threads) until the condition holds. */
    static void until(Host host, String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, host.await(condition, Duration.ofSeconds(10)));
    }

    /** Waits until the text is on the activity's screen. */
    static void shows(Host host, Activity a, String text) {
        until(host, "\"" + text + "\" on " + a.getClass().getSimpleName(), () -> Host.texts(a).contains(text));
    }

    /** The next activity the app starts, checked by class, started as the system would. */
    static Activity next(Host host, Class<? extends Activity> expected) {
        Intent intent = host.awaitStarted(Duration.ofSeconds(5));
        assertTrue("nothing started, expected " + expected.getSimpleName(), intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return host.start(intent);
    }

    /** Waits until the latest toast (the app's own toast view) shows the text. */
    static void toasted(Host host, String text) {
        until(host, "toast \"" + text + "\"", () -> {
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            return toast != null && toast.getView() != null && find(toast.getView(), text) != null;
        });
    }
}
