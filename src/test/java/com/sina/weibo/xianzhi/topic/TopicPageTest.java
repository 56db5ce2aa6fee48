package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicPullFeedFragment;
import com.sina.weibo.xianzhi.pushview.view.PushAlertWithText;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.dialog.TopicCardEditDialog;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The topic page, opened as a topic card opens it (signed in as the author of topic 2101). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPageTest {
    private final Host host = new Host();

    @BeforeClass
    public static void signedIn() {
        CreateSteps.signedInAsAuthor();
    }

    /** A finger dragging the view's content up (or down, as a pull) over most of its height. */
    void drag(View v, boolean up) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float from = v.getHeight() * (up ? 0.8f : 0.2f);
        float to = v.getHeight() * (up ? 0.1f : 0.9f);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, to, 0));
        host.idle(Duration.ofMillis(500));
    }

    /** A finger dragging the page up, as often as it takes (at most four times) for done to hold. */
    void dragUntil(Activity page, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            drag(page.getWindow().getDecorView(), true);
        }
    }

    /** A post of the topic's tracked user, as another client publishes it. */
    static void posted(String mid, String text) {
        store().getJSONArray("posts").add(JSONObject.parseObject("{\"mid\": \"" + mid + "\", \"cardid\": \"2101\", \"user_id\": \"1000301\", "
                + "\"time\": 1700700000, \"text\": \"" + text + "\", \"likes\": []}"));
    }

    static JSONObject store() {
        return ReflectionHelpers.getField(Host.server(), "store");
    }

    @Test
    public void topicPageShowsBlocksAndLoadsMore() throws Exception {
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "跑者周报");
        CreateSteps.shows(host, page, "周五十公里");
        // the one-time bubble on the publish button says what it is for
        CreateSteps.until(host, "the publish bubble", () -> ShadowDialog.getLatestDialog() instanceof BubbleDialog);
        assertTrue(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tap here to post in this topic") != null);
        host.shot(page, "topic-1");
        // the header shows whole under the title bar
        assertTrue(Host.uncovered(Host.find(page.getWindow().getDecorView(), "跑者周报")) && Host.uncovered(page.findViewById(R.id.ag)));
        // the header goes first, then the posts scroll, down to the block's next page
        dragUntil(page, () -> Host.texts(page).contains("周一五公里"));
        CreateSteps.shows(host, page, "周一五公里");
        CreateSteps.shows(host, page, "新跑鞋到了");
        host.shot(page, "topic-2");
    }

    @Test
    public void topicPageRecreatedAsTheOsRecreatesItStillShowsItsPosts() {
        CreateSteps.shows(host, CreateSteps.openTopic(host, "2101"), "周五十公里");
        java.util.List<ActivityController<? extends Activity>> screens = ReflectionHelpers.getStaticField(Host.class, "screens");
        ActivityController<? extends Activity> page = screens.get(screens.size() - 1);
        page.recreate();  // as when the phone is turned
        CreateSteps.shows(host, page.get(), "周五十公里");
    }

    @Test
    public void topicLinkOpensItsPageListingThePostsOfItsTrackedUser() throws Exception {
        // a link from a push or a page, as the system resolves it
        Activity page = host.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("xianzhi://topic?cardid=2102")));
        assertEquals(TopicDetailActivity.class, page.getClass());
        CreateSteps.shows(host, page, "夜跑打卡");
        // topic 2102 tracks user 1000002, whose posts are stored under other topics: the newest first
        CreateSteps.shows(host, page, "动图");
        // the card's "more" menu is its topic author's alone
        assertFalse(moreButton(page, "动图").isShown());
        host.shot(page, "topic-link");
    }

    @Test
    public void followFromTheTopicHeaderIsKept() {
        Activity page = CreateSteps.openTopic(host, "2102");
        CreateSteps.shows(host, page, "夜跑打卡");
        FollowButton follow = page.findViewById(R.id.ag);
        host.idle(Duration.ofMillis(600));
        follow.performClick();
        assertTrue(host.await(() -> String.valueOf(topic("2102").get("followers")).contains("1000001"), Duration.ofSeconds(10)));
        assertTrue(follow.isFollowed());
        CreateSteps.shows(host, page, "2人关注");
    }

    @Test
    public void titleBarSharesAndOpensTheAuthorsEditMenu() {
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "跑者周报");
        ViewGroup right = ((GeneralTitleView) page.findViewById(R.id.no)).getRightContainer();
        right.performClick();
        host.idle(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        right.getChildAt(1).performClick();
        host.idle(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TopicCardEditDialog);
        CreateSteps.tap(host, TopicCreateTest.dialog(), "Edit card");
        Intent edit = host.awaitStarted(Duration.ofSeconds(5));
        assertEquals(TopicCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2101", edit.getStringExtra("edit_tracetype_cardid"));
    }

    @Test
    public void pushBellOfAFollowedTopicIsStored() {
        // followed on another device: the bell shows with the header
        JSONObject topic = topic("2101");
        topic.getJSONArray("followers").add("1000001");
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "跑者周报");
        PushAlertWithText bell = page.findViewById(R.id.k3);
        assertTrue(bell.isShown());
        bell.performClick();
        assertTrue(host.await(() -> String.valueOf(topic.get("push_users")).contains("1000001"), Duration.ofSeconds(10)));
        CreateSteps.until(host, "the bell answered", bell::isEnabled);
        assertTrue(bell.act);
        // the other tests of this JVM see the topic unfollowed
        topic.getJSONArray("followers").remove("1000001");
        topic.getJSONArray("push_users").remove("1000001");
    }

    @Test
    public void topicAuthorDeletesAPostFromItsCardMenu() throws Exception {
        Activity page = deletesFromCardMenu("2101", "周四间歇跑", "3204");
        // the block's next page follows the cards left: the deleted post shows no more, and none is skipped
        dragUntil(page, () -> mids(page).contains("3201"));
        CreateSteps.until(host, "the block's next page", () -> mids(page).contains("3201"));
        assertEquals(java.util.Arrays.asList("3205", "3203", "3202", "3201"), mids(page));
        // a topic without blocks
        deletesFromCardMenu("2501", "本周读完了一本小说 [赞]", "3301");
        assertFalse(stored("3204") || stored("3301"));
        // a topic that shows a post by tracking its user (its owner signed in) takes it out of its own list only
        JSONObject tracking = topic("2102");
        tracking.put("user_id", "1000001");
        deletesFromCardMenu("2102", "动图", "3000");
        assertTrue(stored("3000"));
        Activity again = CreateSteps.openTopic(host, "2102");
        CreateSteps.until(host, "the topic's posts", () -> !cards(again).isEmpty());
        assertTrue(cards(again).stream().noneMatch(i -> "3000".equals(((MBlogCardInfo) i).mid)));
        CreateSteps.shows(host, CreateSteps.openTopic(host, "2001"), "动图");
        // the other tests of this JVM see the topic as it was
        tracking.put("user_id", "1000301");
        tracking.remove("removed");
    }

    /** The local server's stored topic. */
    static JSONObject topic(String cardId) {
        return (JSONObject) store().getJSONArray("topics").stream().filter(t -> cardId.equals(((JSONObject) t).getString("cardid"))).findFirst().get();
    }

    static boolean stored(String mid) {
        return store().getJSONArray("posts").stream().anyMatch(p -> mid.equals(((JSONObject) p).getString("mid")));
    }

    Activity deletesFromCardMenu(String cardId, String text, String mid) throws Exception {
        Activity page = CreateSteps.openTopic(host, cardId);
        CreateSteps.shows(host, page, text);
        View more = moreButton(page, text);
        assertTrue(more.isShown());
        more.performClick();
        CreateSteps.tap(host, TopicCreateTest.dialog(), "Delete");
        // The blocks tab (or a topic's one list) drops the card.
        assertTrue(host.await(() -> !cards(page).stream().map(i -> ((MBlogCardInfo) i).mid).anyMatch(mid::equals), Duration.ofSeconds(10)));
        host.shot(page, "topic-deleted-" + mid);
        return page;
    }

    /** The "more" button of the card that shows the text. */
    static View moreButton(Activity page, String text) {
        View card = Host.find(page.getWindow().getDecorView(), text);
        while (card.findViewById(R.id.ds) == null) {
            card = (View) card.getParent();
        }
        return card.findViewById(R.id.ds);
    }

    /** The post cards of the blocks tab (or of a topic's one list). */
    static java.util.List<?> cards(Activity page) {
        Fragment topic = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.nm);
        Fragment posts = topic.getChildFragmentManager().getFragments().isEmpty() ? topic
                : topic.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof TopicFeedFragment).findFirst().get();
        java.util.List<?> items = ReflectionHelpers.getField(ReflectionHelpers.getField(posts, "adapter"), "mItems");
        return items.stream().filter(i -> i instanceof MBlogCardInfo).collect(java.util.stream.Collectors.toList());
    }

    /** The mids of the posts of block 1 in the blocks tab, in order. */
    static java.util.List<String> mids(Activity page) {
        return cards(page).stream().filter(i -> ((MBlogCardInfo) i).blockId == 1).map(i -> ((MBlogCardInfo) i).mid)
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void postsTabPagesBySinceIdAndReloadsOnPull() throws Exception {
        posted("3291", "周六恢复跑");
        posted("3292", "周日长距离");
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "周五十公里");
        CreateSteps.tap(host, page, "Hot");
        Fragment topic = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.nm);
        TopicPullFeedFragment posts = (TopicPullFeedFragment) topic.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopicPullFeedFragment).findFirst().get();
        CreateSteps.shows(host, page, "周日长距离");
        assertFalse(Host.texts(page).contains("周一五公里"));
        dragUntil(page, () -> Host.texts(page).contains("周一五公里"));
        CreateSteps.shows(host, page, "周一五公里");
        host.shot(page, "topic-posts");

        posted("3293", "雨中十公里");
        posts.feedList.getRecyclerView().scrollToPosition(0);
        host.idle(Duration.ofMillis(100));
        drag(posts.feedList, false);
        // Robolectric plays the spinner's animation but never calls the view's end callback; the view system would.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(posts.feedList.getmSwipeLayout(), "mCircleView"), "onAnimationEnd");
        CreateSteps.shows(host, page, "雨中十公里");
        // the other tests of this JVM see the topic's own posts only
        store().getJSONArray("posts").removeIf(p -> ((JSONObject) p).getString("mid").startsWith("329"));
    }
}
