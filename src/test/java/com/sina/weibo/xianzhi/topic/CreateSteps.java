package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the way to making a tracked topic. */
final class CreateSteps {
    private CreateSteps() {
    }

    /** First start, signed in on the sign-in page with WeChat (answer carrying wxCode), then the launcher again. */
    static MainTabActivity mainSignedIn(Host host, String wxCode) {
        host.grantedEarlier();
        return (MainTabActivity) host.mainSignedIn(wxCode);
    }

    /** The author of topic 2101, signed in on this device before the app starts. */
    static void signedInAsAuthor() {
        Host.storedBeforeStart("user", "uid", "1000001");
        Host.storedBeforeStart("user", "gsid", "gsid_1000001");
        Host.storedBeforeStart("user", "user_name", "本地用户");
    }

    /** The topic page as a topic card opens it. */
    static Activity openTopic(Host host, String cardId) {
        return host.start(new Intent(host.app, TopicDetailActivity.class).putExtra("cardid", cardId));
    }

    /** Taps the shown text as a finger would: the touch lands on the nearest clickable view holding it. */
    static void tap(Host host, View root, String label) {
        View v = Host.find(root, label);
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
            return toast != null && toast.getView() != null && Host.find(toast.getView(), text) != null;
        });
    }
}
