package com.sina.weibo.xianzhi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.sina.weibo.xianzhi.base.MainTabActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the way to and on the profile screens. */
final class Steps {
    private Steps() {
    }

    /** The main screen of a first start, signed out: splash, intro ("Skip"), sign-in page ("Skip for now"). */
    static Activity mainSignedOut(Host host) {
        assertTrue(host.tap(host.signInPage(), "Skip for now"));
        return main(host, host.awaitStarted(Duration.ofSeconds(3)));
    }

    /** Signed in as the user whose WeChat answer carries wxCode: the main screen. */
    static Activity mainSignedIn(Host host, String wxCode) {
        Activity main = host.mainSignedIn(wxCode);
        assertEquals(MainTabActivity.class.getName(), main.getClass().getName());
        return main;
    }

    /** Signed in as the local user (WeChat code wx_code_1000001): the main screen on its "Me" tab. */
    static Activity profileTab(Host host) {
        Activity main = mainSignedIn(host, "wx_code_1000001");
        tap(host, main, "Me");
        return main;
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

    /** Taps the shown text as a finger would: the touch lands on the nearest clickable view holding it. */
    static void tap(Host host, Activity activity, String label) {
        tap(host, activity.getWindow().getDecorView(), label);
    }

    static void tap(Host host, View root, String label) {
        View v = find(root, label);
        assertTrue("no \"" + label + "\" on screen", v != null);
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

    /** Waits until the text is on screen (a reply arrives on Volley's threads). */
    static void shows(Host host, Activity activity, String text) {
        boolean shown = host.await(() -> Host.texts(activity).contains(text), Duration.ofSeconds(6));
        assertTrue("\"" + text + "\" not in " + Host.texts(activity), shown);
    }

    /** Whether the last toast shown says the text. */
    static boolean toasted(String text) {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast != null && find(toast.getView(), text) != null;
    }

    /** How many entries of the server's list hold value under key (as the value or in an array of them). */
    static int count(String list, String key, String value) {
        int n = 0;
        for (Object o : ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray(list)) {
            Object v = ((JSONObject) o).get(key);
            n += value.equals(String.valueOf(v)) || (v instanceof JSONArray && ((JSONArray) v).contains(value)) ? 1 : 0;
        }
        return n;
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
