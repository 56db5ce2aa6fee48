/*
 * Drives the discover tab and the screens it opens on Robolectric with native graphics, against
 * the local server reached at Host.port. Each test starts from discoverTab and then acts through
 * the helpers. tap climbs from a shown text to the nearest view with click listeners. drag feeds
 * the root view a timed touch sequence. shows and until poll host.await for up to 10 s while
 * replies arrive on other threads. Started activities are read back as intents from
 * host.nextStarted and opened with host.start or a Robolectric controller. The test that edits the
 * server's store through reflection puts the value back once the screen has read it.
 */
package com.sina.weibo.xianzhi.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.discover.activity.ChannelListActivity;
import com.sina.weibo.xianzhi.discover.activity.TopicCollectionActivity;
import com.sina.weibo.xianzhi.discover.view.SlideSmallItemView;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.search.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The discover tab and the screens it leads to, reached as a person taps through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {
    /**
     * JUnit builds a new instance for each test method, so every test drives its own Host.
     */
    private final Host host = new Host();

    /**
     * The main screen as the sign-in page opens it (phone and storage granted on an earlier run, so it
     * asks the system nothing), then its bottom bar's Discover tab.
     */
    private Activity discoverTab() {
        host.grantedEarlier();
        Activity main = host.start(new Intent(host.app, MainTabActivity.class));
        // tap returns false when no shown text matches or no ancestor has a click listener, so a
        // missing tab fails here rather than later.
        assertTrue(tap(main, "Discover"));
        // Waiting for the tab's heading means callers receive a tab whose first page has loaded.
        assertTrue(shows(main, "热门话题"));
        return main;
    }

    @Test
    public void discoverTabShowsBigAndSmallRowsPagedBySinceId() throws Exception {
        Activity main = discoverTab();
        assertTrue(shows(main, "山野徒步"));
        assertTrue(shows(main, "羽毛球入门"));
        // This channel's row is on a later page, so it is absent until the list has been scrolled
        // to its end.
        assertFalse(Host.texts(main).contains("美食"));
        RecyclerView bigRow = (RecyclerView) main.findViewById(R.id.k7);
        // Swipes left by 0.3 of the row's width; on a 1000 px row the finger moves 30 px per step,
        // 300 px in all.
        drag(bigRow, -0.3f, 0);
        // the row snaps so that a topic starts 20 dp from the left
        java.util.List<Integer> starts = new java.util.ArrayList<>();
        for (int i = 0; i < bigRow.getChildCount(); i++) {
            starts.add(bigRow.getLayoutManager().getDecoratedLeft(bigRow.getChildAt(i)));
        }
        // The list of lefts is the failure message; excluding 0 rules out a row that stays at its
        // start or snaps flush to the edge.
        assertTrue(starts.toString(), starts.contains(ScreenUtils.dpToPx(20)) && !starts.contains(0));
        // Each drag moves up by 0.45 of the list's height; two of them reach the end, which
        // requests the next page.
        drag(main.findViewById(R.id.browser_feedlist), 0, -0.45f); // to the end of the list
        drag(main.findViewById(R.id.browser_feedlist), 0, -0.45f);
        assertTrue(shows(main, "烘焙日记"));
        assertTrue(Host.texts(main).contains("美食"));
        host.shot(main, "discover-tab");
    }

    @Test
    public void collectionRowOpensItsPageAndShares() throws Exception {
        Activity main = discoverTab();
        assertTrue(tap(main, "周末好去处"));
        // Robolectric records a started activity rather than opening it, so the test reads the
        // intent back and opens it with host.start.
        Intent next = host.nextStarted();
        assertEquals(TopicCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2201", next.getStringExtra("cardid"));
        // a collection that the server sends without a cover still shows its summary
        JSONObject collection = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("topics").stream()
                .map(JSONObject.class::cast).filter(t -> "2201".equals(t.getString("cardid"))).findFirst().get();
        // Removing the cover from the server's in-memory JSON before the page starts makes its
        // first reply lack one.
        Object cover = collection.remove("cover");
        Activity page = host.start(next);
        assertTrue(shows(page, "三个适合周末的去处"));
        // Put back once the summary shows, so later replies and other readers of the store see the
        // collection as before.
        collection.put("cover", cover);
        assertTrue(shows(page, "游泳技巧"));
        assertTrue(tap(page, "Loading more…")); // the next page of the collection
        assertTrue(shows(page, "烘焙日记"));
        // Exactly one copy of a title checks that the second page is appended without repeating
        // items of the first.
        assertEquals(1, java.util.Collections.frequency(Host.texts(page), "羽毛球入门"));
        host.shot(page, "discover-collection");
        ((GeneralTitleView) page.findViewById(R.id.nd)).getRightContainer().performClick();
        // Gives the title bar's click time to build and show the share dialog before the latest
        // dialog is read.
        host.idle(Duration.ofMillis(200));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
    }

    @Test
    public void moreOfARowOpensTheChannelListOnItsChannel() throws Exception {
        Activity main = discoverTab();
        assertTrue(shows(main, "更多"));
        assertTrue(tap(main, "更多"));
        Intent next = host.nextStarted();
        assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
        // The row's channel id rides on the intent, and the channel list uses it to choose its
        // starting page.
        assertEquals("sport", next.getStringExtra("channelid"));
        Activity channels = host.start(next);
        assertTrue(shows(channels, "美食")); // the channels of every page of discover cards
        assertTrue(Host.texts(channels).containsAll(java.util.Arrays.asList("热门话题", "运动")));
        ViewPager pager = Host.find(channels.getWindow().getDecorView(), ViewPager.class);
        // The current page's title confirms that the pager opened on the channel passed in.
        assertEquals("运动", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(shows(channels, "游泳技巧"));
        host.shot(channels, "discover-channels");
    }

    @Test
    public void searchFromTheHeaderFindsTopicsAfterTypingAndKeepsHistory() throws Exception {
        Activity main = discoverTab();
        assertTrue(tap(main, "Search"));
        Intent next = host.nextStarted();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Built through a controller rather than host.start so the test can later pause and stop
        // this very screen.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SearchActivity.class, next).setup();
        Activity search = screen.get();
        assertTrue(shows(search, "山野徒步")); // recommended
        EditText box = (EditText) search.findViewById(R.id.s4);

        box.setText("徒步");
        // Typing alone starts a search only after a delay, so after 300 ms the results must still
        // be missing.
        host.idle(Duration.ofMillis(300));
        assertFalse("searched before 500 ms", Host.texts(search).contains("城市徒步地图"));
        assertTrue(shows(search, "城市徒步地图"));
        host.shot(search, "discover-search");
        // A down and an up of Enter submit the typed word, which is what records it as a history
        // word.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        MainFeedList results = (MainFeedList) search.findViewById(R.id.lv);
        // Waiting until the list is idle keeps the next typed word from racing the search this key
        // began.
        until(() -> results.listStatus == BaseFeedList.STATUS_IDLE); // the search the key started

        box.setText("火星");
        assertTrue(shows(search, "还没有相关结果"));
        assertNull("no topic opens for no result", host.nextStarted());
        assertTrue(tap(search, "反馈给我们"));
        assertEquals("7555378382411777", host.nextStarted().getStringExtra("cardid")); // the feedback topic

        box.setText("");
        // 600 ms passes the typing delay, so any search for the empty box would have run by now.
        host.idle(Duration.ofMillis(600));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // no search, no history word
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(Host.texts(search).contains("徒步")); // the history word, back on the history page
        assertFalse(Host.texts(search).contains("还没有相关结果"));

        box.setText("徒步");
        assertTrue(shows(search, "城市徒步地图"));
        // Tapping a suggestion opens the topic's detail page, carrying its card id.
        assertTrue(tap(search, "山野徒步"));
        next = host.nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2202", next.getStringExtra("cardid"));

        screen.pause().stop(); // leaving the screen stores the words for the next start
        // The history may be written after stop returns, so the file is polled until it holds the
        // word.
        until(() -> JsonCacheStore.readJson("searchhistory.json").contains("徒步"));
        // Exactly one entry: the word was submitted once, and the empty Enter and the words typed
        // without Enter add nothing.
        assertEquals("[\"徒步\"]", JsonCacheStore.readJson("searchhistory.json"));
        Activity again = host.start(new Intent(host.app, SearchActivity.class));
        // The fresh screen reads the stored history on start; 500 ms lets it show before the
        // check.
        host.idle(Duration.ofMillis(500));
        assertTrue(Host.texts(again).contains("徒步"));
    }

    @Test
    public void signInEventReloadsTheTabAndOtherUserEventsDoNot() throws Exception {
        Activity main = discoverTab();
        assertTrue(shows(main, "游泳技巧"));
        get("xz/subject/follow?cardid=2205&gsid=gsid_1000002"); // another user follows it meanwhile
        // A user event that is not a sign-in must leave the tab as it was, so the count stays at
        // 0.
        EventBus.getDefault().post(new UserInfoEvent(null, false));
        // A full second gives any reload the event might trigger time to show.
        host.idle(Duration.ofSeconds(1));
        assertEquals("0人关注", count(main, "游泳技巧"));
        EventBus.getDefault().post(new UserInfoEvent(null, true)); // what a sign-in posts
        until(() -> "1人关注".equals(count(main, "游泳技巧")));
        assertEquals("1人关注", count(main, "游泳技巧"));
    }

    /** The follower line of the small row item showing the title. */
    private static String count(Activity a, String title) {
        // Climbs from the title's text view through its parents to the small row item that holds
        // it.
        View v = Host.find(a.getWindow().getDecorView(), title);
        while (!(v instanceof SlideSmallItemView)) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(R.id.os)).getText().toString();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Host.port + "/" + path).openStream()) {
            // The \A delimiter matches only at the input's start, so next() returns the whole body
            // as one token; an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Idles the main looper in small steps until the screen shows the text (at most 10 s). */
    private boolean shows(Activity a, String text) {
        if (until(() -> Host.texts(a).stream().anyMatch(t -> t.contains(text)))) {
            return true;
        }
        // On failure the screen's texts are printed, to show what was there instead.
        System.out.println("not shown: " + text + " in " + Host.texts(a));
        return false;
    }

    /** Idles the main looper in small steps until the condition holds (replies come on other threads: at most 10 s). */
    private boolean until(java.util.function.BooleanSupplier condition) {
        return host.await(condition, Duration.ofSeconds(10));
    }

    /** Drags a finger from the middle of the view by (dx, dy) of its size, as a person scrolls. */
    private void drag(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Starts at the view's centre in window coordinates, which is how the root view expects
        // them.
        float x = at[0] + v.getWidth() * 0.5f, y = at[1] + v.getHeight() * 0.5f;
        long t = SystemClock.uptimeMillis();
        // Events go to the root view so normal dispatch reaches the view and any parent that
        // intercepts the gesture.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth of the way: with dx -0.3 on a 1000 px view, each
        // step moves 30 px left.
        for (int i = 1; i <= 10; i++) {
            host.idle(Duration.ofMillis(16));
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE,
                    x + i * v.getWidth() * dx / 10, y + i * v.getHeight() * dy / 10, 0));
        }
        // Lifts at t + 176 ms, one frame after the last move, at the full offset.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + v.getWidth() * dx, y + v.getHeight() * dy, 0));
        // A second of idle lets a fling or snap finish before positions are read.
        host.idle(Duration.ofMillis(1000));
    }

    /** Taps the shown text as a finger would: the touch lands on the nearest clickable view holding it. */
    private boolean tap(Activity activity, String label) {
        View v = Host.find(activity.getWindow().getDecorView(), label);
        // Text views often lack listeners of their own, so the walk climbs to the first parent
        // that handles clicks and stops at the top of the tree.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            return false;
        }
        v.performClick();
        // 100 ms lets what the click posts, such as starting an activity, run before the caller
        // checks.
        host.idle(Duration.ofMillis(100));
        return true;
    }
}
