package com.sina.weibo.xianzhi.card;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertTrue;

/** What a person does on the way to the home feed and on its cards. */
final class Steps {
    private Steps() {
    }

    /** First start, signed out: splash, intro ("Skip"), sign-in page ("Skip for now"), main screen. */
    static MainTabActivity mainSignedOut(Host host) {
        assertTrue(host.tap(host.signInPage(), "Skip for now"));
        return (MainTabActivity) host.start(host.awaitStarted(Duration.ofSeconds(3)));
    }

    /** Signed in on the sign-in page with WeChat (answer carrying wxCode), then the launcher again. */
    static MainTabActivity mainSignedIn(Host host, String wxCode) {
        return (MainTabActivity) host.mainSignedIn(wxCode);
    }

    /** A link (e.g. xianzhi://home?page=hot&cardids=2402) handed to the running main screen (singleTask), as the system does. */
    static MainTabActivity link(Host host, MainTabActivity main, String link) {
        com.sina.weibo.xianzhi.base.BaseFeedList<?> hot = ReflectionHelpers.getField(page(host, main, 1), "feedList");
        until(host, "hot page idle", () -> hot.listStatus == com.sina.weibo.xianzhi.base.BaseFeedList.STATUS_IDLE);
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(main);
        i.callActivityOnNewIntent(main, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        i.callActivityOnResume(main);
        until(host, "hot page reloaded", () -> hot.listStatus == com.sina.weibo.xianzhi.base.BaseFeedList.STATUS_IDLE);
        return main;
    }

    /** The home page at pager position (0 follow, 1 hot), once it shows cards. */
    static MainFeedFragment page(Host host, MainTabActivity main, int position) {
        MainFeedPagerFragment pager = (MainFeedPagerFragment) main.currentFragment;
        for (android.support.v4.app.Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof MainFeedFragment && position == f.getArguments().getInt("position")) {
                until(host, "cards on page " + position + " of " + Host.texts(main), () -> list(f).getChildCount() > 0);
                return (MainFeedFragment) f;
            }
        }
        throw new AssertionError("no home page " + position);
    }

    /** The list of cards of a page. */
    static ViewGroup list(android.support.v4.app.Fragment page) {
        return ReflectionHelpers.getField(page, "recyclerView");
    }

    /** The post mid of a page's model (every row, shown or not). */
    static MBlogCardInfo post(android.support.v4.app.Fragment page, String mid) {
        Object adapter = ReflectionHelpers.getField(page, "feedAdapter");
        for (Object o : (java.util.List<?>) ReflectionHelpers.getField(adapter, "mItems")) {
            if (o instanceof MBlogCardInfo && mid.equals(((MBlogCardInfo) o).mid)) {
                return (MBlogCardInfo) o;
            }
        }
        throw new AssertionError("no post " + mid + " on the page");
    }

    /** Lets the main thread run in small steps until the condition holds. */
    static void until(Host host, String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, host.await(condition, Duration.ofSeconds(20)));
    }

    /** Swipes the list up, a bit at a time, until a card shows the text; returns that card. */
    static View scrollTo(Host host, ViewGroup list, String text) {
        for (int i = 0; i < 40 && find(list, text) == null; i++) {
            ((android.support.v7.widget.RecyclerView) list).scrollBy(0, 200);
            host.idle(Duration.ofMillis(50));
        }
        return card(list, text);
    }

    /** Swipes the list up until the card of the post mid is on screen; returns it. */
    static View scrollToPost(Host host, ViewGroup list, String mid) {
        for (int i = 0; i < 40; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                Object info = list.getChildAt(c) instanceof BaseCardView ? ((BaseCardView<?>) list.getChildAt(c)).cardInfo : null;
                if (info instanceof MBlogCardInfo && mid.equals(((MBlogCardInfo) info).mid) && list.getChildAt(c).getBottom() <= list.getHeight()) {
                    return list.getChildAt(c);
                }
            }
            ((android.support.v7.widget.RecyclerView) list).scrollBy(0, 200);
            host.idle(Duration.ofMillis(50));
        }
        throw new AssertionError("no card of post " + mid);
    }

    /** The card view (a child of the list) that shows the text. */
    static View card(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card shows \"" + text + "\"");
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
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

    /** The shown view with the id (a forward card also holds the hidden toolbar of the post it forwards). */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap after the app's double-tap guard has passed. */
    static void tap(Host host, View v) {
        host.idle(Duration.ofMillis(600));
        assertTrue(v + " not shown", v.isShown());
        v.performClick();
        host.idle(Duration.ofMillis(100));
    }

    static JSONObject store() {
        return ReflectionHelpers.getField(Host.server(), "store");
    }

    static JSONObject find(String list, String key, String value) {
        for (Object o : store().getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONArray members(String list, String key, String value, String field) {
        JSONArray a = find(list, key, value).getJSONArray(field);
        return a == null ? new JSONArray() : a;
    }
}
