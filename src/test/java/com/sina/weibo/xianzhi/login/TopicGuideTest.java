/*
 * Opens TopicGuideActivity for a user stored before start and checks its gate: entering stays
 * unclickable until three topic cards are followed. The cards are gathered by walking the view
 * tree of the pager's first page. They are followed one by one, with a wait for each card's notice
 * icon. Then the first card's icon is tapped to turn on its push, and entering starts
 * MainTabActivity.
 */
package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.login.view.CardTopicGuideView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-login guide, as the sign-in page opens it for a user signed in a moment ago. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicGuideTest {
    private final Host host = new Host();

    /**
     * Runs once for the class, before any Host starts, so every test opens as the signed-in user
     * 1000003.
     */
    @BeforeClass
    public static void signedIn() {
        Host.storedBeforeStart("user", "uid", "1000003");
        Host.storedBeforeStart("user", "gsid", "gsid_1000003");
    }

    /**
     * Collects every CardTopicGuideView under v depth-first in child order, so cards.get(0) is the
     * first in layout order.
     */
    private static void cards(View v, List<CardTopicGuideView> out) {
        if (v instanceof CardTopicGuideView) {
            out.add((CardTopicGuideView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cards(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void threeFollowedTopicsOpenTheMainScreen() throws Exception {
        Activity guide = host.start(new Intent(host.app, TopicGuideActivity.class));
        Steps.waitFor(host, () -> Host.texts(guide).containsAll(java.util.Arrays.asList("摄影入门", "已为你选择3个主题", "今日要闻")));
        View enter = guide.findViewById(R.id.am);
        assertFalse(enter.isClickable());
        assertTrue(Host.texts(guide).contains("请至少选择3个主题"));

        List<CardTopicGuideView> cards = new ArrayList<>();
        // Only the pager's first child is searched, so at least three cards must sit on that page.
        cards(((android.support.v4.view.ViewPager) guide.findViewById(R.id.ug)).getChildAt(0), cards);
        for (int i = 0; i < 3; i++) {
            CardTopicGuideView card = cards.get(i);
            card.userGuideFollowButton.performClick();
            Steps.waitFor(host, () -> card.imNoticeIcon.getVisibility() == View.VISIBLE);
            host.idle(Duration.ofMillis(600));
        }
        assertTrue(enter.isClickable());
        assertTrue(Host.texts(guide).contains("进入鲜知"));

        CardTopicGuideView first = cards.get(0);
        first.imNoticeIcon.performClick();
        Steps.waitFor(host, () -> first.isPushed);
        // The icon's background, traced to the drawable it was made from, shows the pushed state.
        assertEquals(R.drawable.gi, shadowOf(first.imNoticeIcon.getBackground()).getCreatedFromResId());
        host.shot(guide, "topic-guide");

        enter.performClick();
        assertEquals(MainTabActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }
}
