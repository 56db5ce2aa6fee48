package com.sina.weibo.xianzhi.media;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the way to the media of the home feed's cards. */
final class Steps {
    private Steps() {
    }

    /** Signed in as 1000001 (follows 城市夜跑, whose posts carry the pictures, video and GIFs): the follow page. */
    static MainFeedFragment followPage(Host host) {
        MainTabActivity main = (MainTabActivity) host.mainSignedIn("wx_code_1000001");
        MainFeedFragment[] page = new MainFeedFragment[1];
        assertTrue("follow page shows cards", host.await(() -> {
            for (Fragment f : ((MainFeedPagerFragment) main.currentFragment).getChildFragmentManager().getFragments()) {
                if (f instanceof MainFeedFragment && f.getArguments().getInt("position") == 0
                        && list(f).getChildCount() > 0) {
                    page[0] = (MainFeedFragment) f;
                }
            }
            return page[0] != null;
        }, Duration.ofSeconds(20)));
        return page[0];
    }

    /** The device is on mobile data, as the OS reports it (the auto-play setting's default plays there). */
    static void mobileData(Host host) {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        shadowOf((ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    /** A person's finger drags the list by dy (up for dy > 0), slowly, then lifts it. */
    static void drag(Host host, View list, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, from = dy > 0 ? list.getHeight() - 10 : 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from - dy * i / 10, 0));
            host.idle(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, from - dy, 0));
        host.idle(Duration.ofMillis(300));
    }

    /** Drags the list up until the card of post mid is wholly in view; returns it. */
    static BaseCardView<?> scrollToPost(Host host, MainFeedFragment page, String mid) {
        ViewGroup list = list(page);
        for (int i = 0; i < 30; i++) {
            BaseCardView<?> card = card(list, mid);
            if (card != null && card.getTop() >= 0 && card.getBottom() <= list.getHeight()) {
                return card;
            }
            drag(host, list, card != null && card.getTop() < 0 ? card.getTop() : Math.max(60, card == null ? list.getHeight() / 2 : card.getBottom() - list.getHeight()));
        }
        throw new AssertionError("no card of post " + mid);
    }

    /** The list of cards of a page. */
    static ViewGroup list(Fragment page) {
        return ReflectionHelpers.getField(page, "recyclerView");
    }

    /** The card of post mid among the list's shown rows, or null. */
    static BaseCardView<?> card(ViewGroup list, String mid) {
        for (int c = 0; c < list.getChildCount(); c++) {
            View v = list.getChildAt(c);
            Object info = v instanceof BaseCardView ? ReflectionHelpers.getField(v, "cardInfo") : null;
            if (info instanceof MBlogCardInfo && mid.equals(((MBlogCardInfo) info).mid)) {
                return (BaseCardView<?>) v;
            }
        }
        return null;
    }
}
