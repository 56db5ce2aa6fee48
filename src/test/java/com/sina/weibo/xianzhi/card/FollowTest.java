/*
 * Follows topics from the hot page of the home feed while a local server stores the results. It
 * checks that the server's store, the card's button, the discover page's model and the hot page's
 * model agree. Models are read from adapters' private item lists by reflection, and each change is
 * awaited with Steps.until because replies arrive later. The second test makes the server refuse
 * by removing the topic from the store, then uses the card's popup to follow, repost and unfollow.
 */
package com.sina.weibo.xianzhi.card;

import android.view.View;
import android.widget.PopupWindow;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.BottomBar;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Following a topic from its card in the home feed, and the card's popup. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private final Host host = new Host();

    /**
     * Finds the topic by card id in the page's adapter items, whose field name differs for
     * MainFeedFragment; if it is absent, the test fails at once.
     */
    static TopicCardInfo topic(android.support.v4.app.Fragment page, String cardId) {
        Object adapter = ReflectionHelpers.getField(page, page instanceof MainFeedFragment ? "feedAdapter" : "adapter");
        for (Object o : (List<?>) ReflectionHelpers.getField(adapter, "mItems")) {
            if (o instanceof TopicCardInfo && cardId.equals(((TopicCardInfo) o).cardId)) {
                return (TopicCardInfo) o;
            }
        }
        throw new AssertionError("no topic " + cardId + " on the page");
    }

    /** The topic as the discover page holds it (in its collection cards). */
    static TopicCardInfo discovered(android.support.v4.app.Fragment discover, String cardId) {
        // Unlike topic, this returns null when the topic is absent, so it can serve as a polled
        // condition while the discover page loads.
        Object adapter = ReflectionHelpers.getField(discover, "cardAdapter");
        for (Object o : (List<?>) ReflectionHelpers.getField(adapter, "mItems")) {
            if (o instanceof DiscoverCardInfo) {
                for (TopicCardInfo t : ((DiscoverCardInfo) o).topicList) {
                    if (t != null && cardId.equals(t.cardId)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void followTopicSyncsDiscoverAndOffersPush() {
        // (Both tests sign in as 1000003: the app's statics keep the session within this class.)
        MainTabActivity main = Steps.mainSignedIn(host, "wx_code_1000003");
        // The discover fragment is looked up after the bar's second child is tapped, and is kept
        // so its model can still be checked after returning to the first child.
        BottomBar bar = main.findViewById(R.id.a8);
        Steps.tap(host, bar.getChildAt(1));
        android.support.v4.app.Fragment discover = main.getSupportFragmentManager().findFragmentByTag("discovery");
        Steps.until(host, "discover shows 2204", () -> discovered(discover, "2204") != null);
        Steps.tap(host, bar.getChildAt(0));
        Steps.link(host, main, "xianzhi://home?page=hot&cardids=2204");
        MainFeedFragment hot = Steps.page(host, main, 1);
        Steps.until(host, "2204 on top", () -> Steps.find(Steps.list(hot), "羽毛球入门") != null);

        // After the tap this view is hidden at once, before the store confirms the follow.
        FollowButton button = Steps.card(Steps.list(hot), "羽毛球入门").findViewById(R.id.ag);
        Steps.tap(host, button);
        assertEquals(View.GONE, button.getVisibility());
        // The message is built before the wait starts, so a timeout reports the button's state
        // right after the tap.
        Steps.until(host, "follow stored (button followed " + button.isFollowed() + ")",
                () -> Steps.members("topics", "cardid", "2204", "followers").contains("1000003"));
        // The earlier wait proved 2204 is in the discover model, so this lookup does not return
        // null here.
        Steps.until(host, "discover in step", () -> discovered(discover, "2204").followed);

        // The topic asks for push after a follow: the bar's button turns it on for the lists too.
        Steps.tap(host, main.findViewById(R.id.sq));
        Steps.until(host, "push stored", () -> Steps.members("topics", "cardid", "2204", "push_users").contains("1000003"));
        Steps.until(host, "hot list in step", () -> topic(hot, "2204").pushNotice);
    }

    @Test
    public void refusedFollowRevertsAndPopupUnfollowsAndReposts() {
        MainTabActivity main = Steps.link(host, Steps.mainSignedIn(host, "wx_code_1000003"), "xianzhi://home?page=hot&cardids=2401");
        MainFeedFragment hot = Steps.page(host, main, 1);
        View card = Steps.card(Steps.list(hot), "读书会");
        FollowButton button = card.findViewById(R.id.ag);

        // The server refuses (the topic is gone meanwhile): the button goes back, nothing is kept.
        Object gone = Steps.find("topics", "cardid", "2401");
        Steps.store().getJSONArray("topics").remove(gone);
        Steps.tap(host, button);
        Steps.until(host, "follow reverted", () -> !button.isFollowed());
        assertEquals("关注", ((android.widget.TextView) button.getChildAt(0)).getText().toString());
        assertFalse(topic(hot, "2401").followed);
        Steps.store().getJSONArray("topics").add(gone);

        // The popup: follow, then repost into the topic, then unfollow.
        Steps.tap(host, card.findViewById(R.id.e2));
        // Each popup is read as the latest one the application has shown, so it is fetched again
        // after every tap that opens one.
        PopupWindow popup = org.robolectric.Shadows.shadowOf((android.app.Application) host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(Steps.find(popup.getContentView(), "关注") != null);
        Steps.tap(host, popup.getContentView().findViewById(R.id.kv));
        Steps.until(host, "follow stored", () -> Steps.members("topics", "cardid", "2401", "followers").contains("1000003"));

        // The repost is expected at the old size as index, that is, appended.
        int posts = Steps.store().getJSONArray("posts").size();
        Steps.tap(host, card.findViewById(R.id.e2));
        popup = org.robolectric.Shadows.shadowOf((android.app.Application) host.app).getLatestPopupWindow();
        Steps.tap(host, popup.getContentView().findViewById(R.id.ku));
        Steps.until(host, "repost stored", () -> Steps.store().getJSONArray("posts").size() == posts + 1);
        assertEquals("3401", Steps.store().getJSONArray("posts").getJSONObject(posts).getString("retweeted_mid"));
        // task_scores may be absent before any score, hence the null check before reading key
        // 1000003:1.
        Steps.until(host, "task scored", () -> Steps.store().getJSONObject("task_scores") != null
                && Steps.store().getJSONObject("task_scores").getIntValue("1000003:1") == 1);

        Steps.tap(host, card.findViewById(R.id.e2));
        popup = org.robolectric.Shadows.shadowOf((android.app.Application) host.app).getLatestPopupWindow();
        // Once the follow is stored the popup's label reads 取消关注, and the same view id now
        // unfollows.
        assertTrue(Steps.find(popup.getContentView(), "取消关注") != null);
        Steps.tap(host, popup.getContentView().findViewById(R.id.kv));
        Steps.until(host, "unfollow stored", () -> !Steps.members("topics", "cardid", "2401", "followers").contains("1000003"));
        Steps.until(host, "follow button back", () -> button.getVisibility() == View.VISIBLE);
    }
}
