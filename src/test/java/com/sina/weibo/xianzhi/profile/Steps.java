package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the way to and on the profile screens. */
final class Steps {
    static final String WECHAT = "com.tencent.mm";
    static final int WECHAT_SDK_VERSION = 638058496;

    private Steps() {
    }

    /** The main screen of a first start, signed out: splash, intro ("Skip"), sign-in page ("Skip for now"). */
    static Activity mainSignedOut(Host host) {
        Activity login = signInPage(host);
        assertTrue(host.tap(login, "Skip for now"));
        return main(host, host.awaitStarted(Duration.ofSeconds(3)));
    }

    /**
     * Signs in as the user whose WeChat answer carries wxCode (first start: splash, intro, sign-in
     * page, "Log in with WeChat", WeChat's answer), then starts the app again from the launcher.
     */
    static Activity mainSignedIn(Host host, String wxCode) {
        Activity login = signInPage(host);
        assertTrue(host.tap(login, "Log in with WeChat"));
        host.start(wechatAnswer(host, wxCode));
        host.awaitStarted(Duration.ofSeconds(5));
        return relaunch(host);
    }

    /** The launcher icon again: splash, then the main screen. */
    static Activity relaunch(Host host) {
        host.start(host.launcher());
        return main(host, host.awaitStarted(Duration.ofSeconds(8)));
    }

    private static Activity main(Host host, Intent next) {
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        return host.start(next);
    }

    private static Activity signInPage(Host host) {
        host.start(host.launcher());
        Activity intro = host.start(host.awaitStarted(Duration.ofSeconds(8)));
        assertTrue(host.tap(intro, "Skip"));
        return host.start(host.nextStarted());
    }

    /** WeChat's answer to the app's SendAuth request, as the WeChat app hands it to WXEntryActivity. */
    static Intent wechatAnswer(Host host, String code) {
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
    static void tap(Host host, Activity activity, String label) {
        tap(host, activity.getWindow().getDecorView(), label);
    }

    static void tap(Host host, View root, String label) {
        View v = find(root, label);
        assertTrue("no \"" + label + "\" on screen: " + texts(root), v != null);
        while (v != null && !v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        assertTrue("\"" + label + "\" does not react", v != null);
        v.performClick();
        host.idle(Duration.ofMillis(200));
    }

    /** The page the main screen shows now (its visible fragment in the content frame). */
    static android.support.v4.app.Fragment current(Activity main) {
        for (android.support.v4.app.Fragment f : ((MainTabActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The dialog on top of the screen. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Lets the main thread run in small steps until the condition holds (a reply arrives on Volley's threads). */
    static void until(Host host, String what, BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            host.idle(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until the text is on screen. */
    static void shows(Host host, Activity activity, String text) {
        until(host, "\"" + text + "\" in " + Host.texts(activity), () -> Host.texts(activity).contains(text));
    }

    static List<String> texts(View root) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
