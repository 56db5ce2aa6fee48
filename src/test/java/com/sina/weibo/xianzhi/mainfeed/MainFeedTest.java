package com.sina.weibo.xianzhi.mainfeed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.discover.activity.DiscoverFragment;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The main screen and its home feeds, signed out, from MainTabActivity's own Intent. */
@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * Callers wrap the boolean in assertTrue, so a condition that is still false when host.await
     * gives up after eight seconds fails the test.
     */
    static boolean waitFor(Host host, BooleanSupplier done) {
        return host.await(done, Duration.ofSeconds(8));
    }

    static MainTabActivity start(Host host, String link) {
        Intent intent = new Intent(host.app, MainTabActivity.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return (MainTabActivity) host.start(intent);
    }

    /**
     * Valid only while the home tab shows a MainFeedFragment page. Either cast throws
     * ClassCastException otherwise.
     */
    static MainFeedFragment page(MainTabActivity activity) {
        return (MainFeedFragment) ((MainFeedPagerFragment) activity.currentFragment).getCurrentFragment();
    }

    /**
     * Only MBlogCardInfo items are kept, in adapter order, and other card types are skipped. This
     * is why the hot feed counts six mids even though its first item is a card of another type.
     */
    static List<String> mids(MainFeedFragment page) {
        List<String> mids = new ArrayList<>();
        for (Object o : page.feedAdapter.mItems) {
            if (o instanceof MBlogCardInfo) {
                mids.add(((MBlogCardInfo) o).mid);
            }
        }
        return mids;
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the string.
     * contentEquals compares against the CharSequence, so styled text matches too. It returns null
     * when nothing matches, and the tests use that as an absence check.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the server's private "store" field by reflection and returns that same object. Puts
     * and adds made on it therefore change what later requests answer.
     */
    static JSONObject store() {
        return ReflectionHelpers.getField(Host.server(), "store");
    }

    @Test
    public void mainScreenSwitchesTabsFollowsLinksAndExitsOnDoubleBack() {
        // Set before the activity starts, so the settings answer given during the start already
        // carries the higher version.
        store().getJSONObject("settings").getJSONObject("app_version").put("version_code", 999);
        // Phone and storage permissions granted before, so the start goes straight to xz/setting.
        host.grantedEarlier();
        MainTabActivity activity = start(host, "xianzhi://home?page=track");
        assertTrue(((MainFeedPagerFragment) activity.currentFragment).getCurrentFragment() instanceof TrackFeedFragment);
        // The three top tabs show their titles whole (the strip cuts one of more than 7 characters).
        android.support.v4.view.PagerAdapter pages = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.ie)).getAdapter();
        for (int i = 0; i < 3; i++) {
            assertEquals(pages.getPageTitle(i).toString(), ((com.sina.weibo.xianzhi.view.slidingtab.SlidingTabLayout) activity.findViewById(R.id.id)).getTabTitleViewAt(i).getText().toString());
        }
        // xz/setting answered a newer version: the update dialog (layout cl) shows its text.
        assertTrue(waitFor(host, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.qu) != null));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.oc).performClick();

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag("mainfeed");
        BottomBar bar = activity.findViewById(R.id.a8);
        // Bottom-bar child 1 opens discovery and child 0 returns home. The home fragment is hidden
        // rather than replaced, which assertSame proves by finding the same instance again.
        bar.getChildAt(1).performClick();
        // The idle lets the fragment transaction and hide run before the fragments are looked up.
        host.idle(Duration.ofMillis(200));
        Fragment discover = fm.findFragmentByTag("discovery");
        assertTrue(discover instanceof DiscoverFragment);
        assertTrue(home.isHidden());
        bar.getChildAt(0).performClick();
        host.idle(Duration.ofMillis(200));
        assertSame(home, fm.findFragmentByTag("mainfeed"));
        assertFalse(home.isHidden());
        assertTrue(discover.isHidden());

        // The first back press must leave the activity running; only the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A separate start with the discovery link lands directly on DiscoverFragment, without
        // going through the home tab.
        MainTabActivity linked = start(host, "xianzhi://discovery");
        assertTrue(linked.currentFragment instanceof DiscoverFragment);
    }

    @Test
    public void followFeedLoadsPagesAndRefreshOnReselectPutsNewPostsOnTop() {
        MainTabActivity activity = start(host, "xianzhi://home?page=follow");
        MainFeedFragment follow = page(activity);
        // Checked at once: the follow page starts empty and fills only when the first request
        // answers.
        assertTrue(follow.isListEmpty());
        assertTrue(waitFor(host, () -> follow.feedAdapter.mItems.size() > 0));
        assertEquals(Arrays.asList("3412", "3411", "3410", "3409", "3408", "3407"), mids(follow));
        List<Integer> types = new ArrayList<>();
        for (Object o : follow.feedAdapter.mItems) {
            types.add(((BaseCardInfo) o).getCardType());
        }
        // Card types follow the posts newest first, so 3412 has type 11 and 3407 has type 6.
        assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6), types);
        assertTrue(Host.texts(activity).contains("城市书展今日开幕"));

        // A person drags the list up: near its end the next page (older than min_id) is appended.
        View list = follow.recyclerView;
        // All events share downTime t. Each MOVE's event time grows with the distance travelled: y
        // runs from 1150 to 200 in 50-pixel steps, giving 20 moves at t+50 through t+1000, and the
        // UP comes at t+1100. The 16 ms idle after each move lets the list scroll and reach its
        // load-more point.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1200, 0));
        for (int y = 1150; y >= 200; y -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (1200 - y), MotionEvent.ACTION_MOVE, 500, y, 0));
            host.idle(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 500, 200, 0));
        // A second page of six makes twelve items, and the oldest post, 3401, ends the list.
        assertTrue(waitFor(host, () -> follow.feedAdapter.mItems.size() == 12));
        assertEquals("3401", mids(follow).get(11));

        // A new post in a followed topic; reselecting the home tab refreshes: it comes on top.
        JSONObject post = new JSONObject();
        post.put("mid", "3499");
        post.put("cardid", "2401");
        post.put("user_id", "1000013");
        post.put("time", 1700200000);
        post.put("text", "新来的一条");
        // The post is added to the live store before the tap, so the refresh request finds it.
        store().getJSONArray("posts").add(post);
        ((BottomBar) activity.findViewById(R.id.a8)).getChildAt(0).performClick();
        // Tapping the already-selected home tab counts as a reselect, which refreshes the list and
        // puts 3499 first.
        assertTrue(waitFor(host, () -> "3499".equals(mids(follow).get(0))));
    }

    @Test
    public void hotFeedPagesBySinceIdAndLinksPickPages() {
        // the hot page by its link: a main screen paused in an earlier test kept its own page for the next start
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(host.app, MainTabActivity.class).setData(Uri.parse("xianzhi://home?page=hot"))).setup();
        // setup() runs the activity through create, start and resume. The controller is kept so
        // newIntent can later reach this same instance.
        MainTabActivity activity = controller.get();
        MainFeedFragment hot = page(activity);
        // Unlike the follow page in the previous test, the hot page is not empty right after
        // setup.
        assertFalse(hot.isListEmpty());
        assertTrue(waitFor(host, () -> mids(hot).size() == 6));
        assertEquals(14, ((BaseCardInfo) hot.feedAdapter.mItems.get(0)).getCardType());
        hot.feedList.getLoadMoreView().performClick();
        // The wait also requires STATUS_IDLE, so the newIntent below does not overlap a page load
        // that is still running.
        assertTrue(waitFor(host, () -> mids(hot).size() == 12 && hot.feedList.listStatus == BaseFeedList.STATUS_IDLE));

        // A link naming a topic refreshes the hot page: that topic's card comes on top.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xianzhi://home?page=hot&cardids=2402")));
        // If the topic card never arrives, the failure message shows the list status and the first
        // item.
        assertTrue(hot.feedList.listStatus + " " + hot.feedAdapter.mItems.get(0), waitFor(host, () -> hot.feedAdapter.mItems.get(0) instanceof TopicCardInfo
                && "2402".equals(((TopicCardInfo) hot.feedAdapter.mItems.get(0)).cardId)));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xianzhi://home?page=track")));
        TrackFeedFragment track = (TrackFeedFragment) ((MainFeedPagerFragment) activity.currentFragment).getCurrentFragment();
        // Signed out nothing is followed: the track page shows its empty hint.
        View hint = ReflectionHelpers.getField(track, "emptyScrollView");
        // The hint may become visible only after the track page's own request ends, so it is
        // polled rather than checked at once.
        assertTrue(waitFor(host, () -> hint.getVisibility() == View.VISIBLE));
    }

    @Test
    public void failedLoadShowsNoNetworkAndRetryLoadsAgain() throws Exception {
        // With no active network info and the server stopped, both the connectivity check and the
        // request fail.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Host.server().stop();
        try {
            MainTabActivity activity = start(host, "xianzhi://home?page=follow");
            MainFeedFragment follow = page(activity);
            assertTrue(waitFor(host, () -> find(follow.feedList, "Network unavailable") != null
                    && follow.feedList.getLoadingView().getVisibility() == View.VISIBLE));
            find(follow.feedList, "Retry").performClick();
            // Checked right after the click, before any idle, to show that the reload has started.
            assertTrue(follow.feedList.listStatus != BaseFeedList.STATUS_IDLE);
            // The reload fails too and ends (none is left running into the next test's start).
            assertTrue(waitFor(host, () -> follow.feedList.listStatus == BaseFeedList.STATUS_IDLE
                    && find(follow.feedList, "Network unavailable") != null));
        } finally {
            // Restarts the server on Host.port even when an assertion above fails, so later tests
            // find it running.
            Host.server().start(Host.port);
        }
    }
}
