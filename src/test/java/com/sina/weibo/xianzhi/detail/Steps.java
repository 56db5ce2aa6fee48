package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What a person does on the detail screens, and what the tests wait for. */
final class Steps {
    /** A phone screen; the soft keyboard takes the lower 40 % of it. */
    static final String PHONE = "w411dp-h891dp";
    final Host host = new Host();
    private final int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();

    /** Idles the main looper in small steps until the screen shows the text (at most 20 s). */
    boolean shows(Activity a, String text) {
        for (int i = 0; i < 200; i++) {
            for (String t : Host.texts(a)) {
                if (t.contains(text)) {
                    return true;
                }
            }
            host.idle(Duration.ofMillis(100));
        }
        return false;
    }

    /** Idles until the latest toast shows the text (at most 10 s). */
    boolean toasted(String text) {
        for (int i = 0; i < 100; i++) {
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast.getView() != null && texts(toast.getView()).contains(text)) {
                return true;
            }
            host.idle(Duration.ofMillis(100));
        }
        Toast toast = ShadowToast.getLatestToast();
        System.out.println("latest toast: " + (toast == null || toast.getView() == null ? null : texts(toast.getView())));
        return false;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The intent a push notification's click builds: mid and cardid of the post. */
    Activity openByMid(String mid, String cardId) {
        Intent intent = new Intent(host.app, WeiboDetailActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("cardid", cardId);
        return host.start(intent);
    }

    /** Signs in as WeChat user 1000003 from the first launch's sign-in page, as a person would. */
    void signIn() {
        host.start(host.launcher());
        Activity intro = host.start(host.awaitStarted(Duration.ofSeconds(15)));
        assertTrue(host.tap(intro, "Skip"));
        Activity signIn = host.start(host.nextStarted());
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = "wx_code_1000003";
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        int sdk = 638058496;
        Intent answer = new Intent(host.app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        host.start(answer);
        host.awaitStarted(Duration.ofSeconds(5));
        assertTrue(LoginChecker.isLoggedIn());
    }

    /** The soft keyboard opens (or closes) over the bottom third of the screen, as the IME does. */
    void keyboard(Activity a, boolean open) {
        ShadowDisplay display = Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(open ? screenHeight * 6 / 10 : screenHeight);
        a.getWindow().getDecorView().requestLayout();
        host.idle(Duration.ofMillis(200));
    }

    /** The first emotion cell of the bar's emotion panel that shows an emotion. */
    static View emotionCell(View v) {
        if (v.getTag(R.id.mv) instanceof Emotion && ((Emotion) v.getTag(R.id.mv)).chsName != null) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = emotionCell(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /** A finger drags the view's content up (or down) by most of its height. */
    void swipe(View v, boolean up) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float from = v.getHeight() * (up ? 0.9f : 0.1f);
        float to = up ? v.getHeight() * 0.1f : v.getHeight() * 1.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
        host.idle(Duration.ofMillis(500));
    }

    /** The shown view with exactly this text. */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The comment card showing this text. */
    static View card(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v instanceof BaseCardView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a comment's text, then the option of the menu that opens. */
    void menu(Activity a, String comment, String option) {
        ShadowToast.reset();
        find(a.getWindow().getDecorView(), comment).performClick();
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View v = find(menu, option);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.idle(Duration.ofMillis(100));
    }

    /** Opens the keyboard, types the text and presses the keyboard's send key. */
    void send(Activity a, CommentResponseBar bar, String text) {
        keyboard(a, true);
        ShadowToast.reset();
        bar.inputText.append(text);
        bar.inputText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(toasted("Comment posted"));
        keyboard(a, false);
    }
}
