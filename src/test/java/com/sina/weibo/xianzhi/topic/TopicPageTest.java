package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertTrue;

/** The topic page, opened as a topic card opens it (signed in as the author of topic 2101), (signed in as the author of topic 2101). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPageTest {
    private final Host host = new Host();

    @BeforeClass
    public static void signedIn() {
        CreateSteps.signedInAsAuthor();
    }

    /** A finger swiping up on the first list shown. */
    void swipeUp(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            ((RecyclerView) v).scrollBy(0, 600);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                swipeUp(((ViewGroup) v).getChildAt(i));
            }
        }
        host.idle(Duration.ofMillis(100));
    }

    static JSONObject store() {
        return ReflectionHelpers.getField(Host.server(), "store");
    }

    @Test
    public void topicPageShowsBlocksAndLoadsMore() throws Exception {
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "跑者周报");
        CreateSteps.shows(host, page, "周五十公里");
        host.shot(page, "topic-1");
        swipeUp(page.getWindow().getDecorView());
        CreateSteps.shows(host, page, "周二八公里");
        swipeUp(page.getWindow().getDecorView());
        CreateSteps.shows(host, page, "新跑鞋到了");
        host.shot(page, "topic-2");
    }

    @Test
    public void followFromTheTopicHeaderIsKept() {
        Activity page = CreateSteps.openTopic(host, "2102");
        CreateSteps.shows(host, page, "夜跑打卡");
        FollowButton follow = page.findViewById(R.id.ag);
        host.idle(Duration.ofMillis(600));
        follow.performClick();
        assertTrue(host.await(() -> store().getJSONArray("topics").stream().anyMatch(t -> "2102".equals(((JSONObject) t).getString("cardid"))
                && String.valueOf(((JSONObject) t).get("followers")).contains("1000001")), Duration.ofSeconds(10)));
        assertTrue(follow.isFollowed());
    }

    @Test
    public void topicAuthorDeletesAPostFromItsCardMenu() {
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "周四间歇跑");
        View card = Host.find(page.getWindow().getDecorView(), "周四间歇跑");
        while (card.findViewById(R.id.ds) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.ds).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rs).performClick();
        // The posts tab drops the card (the blocks tab keeps its own list, which a later "load more" shows again).
        Fragment topic = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.nm);
        Fragment posts = topic.getChildFragmentManager().getFragments().get(1);
        java.util.List<?> items = ReflectionHelpers.getField(ReflectionHelpers.getField(posts, "adapter"), "mItems");
        assertTrue(host.await(() -> items.stream().noneMatch(i -> i instanceof MBlogCardInfo && "3204".equals(((MBlogCardInfo) i).mid)), Duration.ofSeconds(10)));
        assertTrue(store().getJSONArray("posts").stream().noneMatch(p -> "3204".equals(((JSONObject) p).getString("mid"))));
    }
}
