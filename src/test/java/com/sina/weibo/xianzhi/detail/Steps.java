package com.sina.weibo.xianzhi.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.contact.ContactActivity;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person does on the detail screens, and what the tests wait for. */
final class Steps {
    /** A phone screen; the soft keyboard takes the lower 40 % of it. */
    static final String PHONE = "w411dp-h891dp";
    final Host host = new Host();

    /** Waits until the screen shows the text. */
    boolean shows(Activity a, String text) {
        return host.await(() -> Host.texts(a).stream().anyMatch(t -> t.contains(text)), Duration.ofSeconds(20));
    }

    /** Waits until the latest toast shows the text. */
    boolean toasted(String text) {
        return host.await(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && toast.getView() != null && texts(toast.getView()).contains(text);
        }, Duration.ofSeconds(10));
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

    /** A link of the app (as its splash ad or another app opens it), started as the system resolves it. */
    Activity openLink(String link) {
        return host.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
    }

    /** Whether the view is shown with its top at or below the bottom of the upper one. */
    static boolean below(View upper, View v) {
        return v.isShown() && v.getHeight() > 0 && at(v)[1] >= at(upper)[1] + upper.getHeight();
    }

    /** The view's place in its window. */
    static int[] at(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return xy;
    }

    /** Signs in as WeChat user 1000003 on the first launch's sign-in page (unless signed in); returns the main screen. */
    Activity signIn() {
        Activity main = host.mainSignedIn("wx_code_1000003");
        assertTrue(LoginChecker.isLoggedIn());
        return main;
    }

    /** Signed in, the home screen swiped to its second ("Hot") page and scrolled down to the post's card; a tap on the card opens the post. */
    Activity openFromHome(String mid) {
        MainTabActivity main = (MainTabActivity) signIn();
        ((ViewPager) main.findViewById(R.id.ie)).setCurrentItem(1);
        host.idle(Duration.ofMillis(500));
        RecyclerView list = ReflectionHelpers.getField(((MainFeedPagerFragment) main.currentFragment).getCurrentFragment(), "recyclerView");
        View[] card = new View[1];
        assertTrue(host.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Object info = list.getChildAt(i) instanceof BaseCardView ? ReflectionHelpers.getField(list.getChildAt(i), "cardInfo") : null;
                if (info instanceof MBlogCardInfo && mid.equals(((MBlogCardInfo) info).mid)) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, 300);
            return false;
        }, Duration.ofSeconds(20)));
        card[0].performClick();
        Intent open = host.nextStarted();
        assertEquals(mid, ((MBlogCardInfo) open.getSerializableExtra("mblog")).mid);
        return host.start(open);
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

    /** The comment card showing this text. */
    static View card(Activity a, String text) {
        View v = Host.find(a.getWindow().getDecorView(), text.trim());
        while (!(v instanceof BaseCardView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a comment's text, then the option of the menu that opens. */
    void menu(Activity a, String comment, String option) {
        ShadowToast.reset();
        host.menu(a, comment, option);
    }

    /** Types "@" in the bar and taps the contact with this name in the list that opens; the pick comes back. Returns the list's texts. */
    List<String> mention(Activity a, CommentResponseBar bar, String name) {
        bar.inputText.append("@");
        Intent pick = host.nextStarted();
        assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
        Activity contacts = host.start(pick);
        assertTrue(shows(contacts, name));
        List<String> shown = Host.texts(contacts);
        card(contacts, name).performClick();
        assertTrue(contacts.isFinishing());
        Shadows.shadowOf(a).receiveResult(pick, Shadows.shadowOf(contacts).getResultCode(), Shadows.shadowOf(contacts).getResultIntent());
        host.idle(Duration.ofMillis(100));
        return shown;
    }

    /** Taps the bar's picture button (storage allowed earlier) and takes a photo in the picker (the camera writes it); the pick comes back. */
    void picture(Activity a) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.e6).performClick();
        Intent pick = host.nextStarted();
        Activity album = host.start(pick);
        host.takePhoto(album);
        Shadows.shadowOf(a).receiveResult(pick, Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
        host.idle(Duration.ofMillis(100));
    }

    /** Opens the keyboard, types the text and presses the keyboard's send key. */
    void send(Activity a, CommentResponseBar bar, String text) {
        host.keyboard(a, true);
        ShadowToast.reset();
        bar.inputText.append(text);
        bar.inputText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(toasted("Comment posted"));
        host.keyboard(a, false);
    }
}
