/*
 * Opens the reply thread of the comment "周六约跑" on post 3001 from its card's qv view. In the thread
 * it replies, likes, deletes and drags the thread closed, then reopens the post to see the reply
 * count change. The click must fire an intent for CommentReplyActivity, which the test then starts
 * itself. Layout checks use window positions from Steps.below and Steps.at.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reply thread of a comment, opened from its card on the post detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplyThreadTest {
    private final Steps steps = new Steps();

    @Test
    public void repliesLikesDeletesAndClosesByDrag() throws Exception {
        steps.signIn();
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "共3条回复"));
        Steps.card(detail, "周六约跑").findViewById(R.id.qv).performClick();
        // Waits up to 1 s for the card's click to request an activity start. The returned intent
        // is checked and then started by the test.
        Intent open = steps.host.awaitStarted(Duration.ofSeconds(1));
        assertEquals(CommentReplyActivity.class.getName(), open.getComponent().getClassName());
        Activity thread = steps.host.start(open);
        assertTrue(steps.shows(thread, "回复@话题作者:七点吧"));
        assertTrue(Host.texts(thread).containsAll(Arrays.asList("共3条回复", "周六约跑", "几点")));
        View reply = Steps.card(thread, "几点");
        // Within the "几点" reply, p4 must start below p2, and the next line requires both to share
        // the same x position.
        assertTrue(Steps.below(reply.findViewById(R.id.p4), reply.findViewById(R.id.p2)));
        assertEquals(Steps.at(reply.findViewById(R.id.p4))[0], Steps.at(reply.findViewById(R.id.p2))[0]);
        View root = Steps.card(thread, "周六约跑");
        assertTrue(Steps.below(root.findViewById(R.id.p9), root.findViewById(R.id.p7)));
        steps.host.shot(thread, "reply-thread");
        CommentResponseBar bar = thread.findViewById(R.id.uo);

        steps.send(thread, bar, "我也去");
        assertTrue(steps.shows(thread, "我也去"));
        // Replying to "几点" targets its author, so the text sent next is shown with the "回复@话题作者:"
        // prefix.
        steps.menu(thread, "几点", "Reply");
        assertTrue(steps.shows(thread, "正在回复 话题作者"));
        steps.send(thread, bar, "六点半");
        assertTrue(steps.shows(thread, "回复@话题作者:六点半"));

        Steps.card(thread, "几点").findViewById(R.id.h0).performClick();
        // A fixed half-second idle, not a wait, comes before the p1 count is read.
        steps.host.idle(Duration.ofMillis(500));
        assertEquals("1", ((TextView) Steps.card(thread, "几点").findViewById(R.id.p1)).getText().toString());
        steps.menu(thread, "回复@话题作者:七点吧", "删除");
        assertTrue(steps.toasted("Deleted"));
        assertFalse(Host.texts(thread).contains("回复@话题作者:七点吧"));

        // Drags the bi view downward. The thread must be finishing once the finger lifts.
        steps.swipe(thread.findViewById(R.id.bi), false);
        assertTrue(thread.isFinishing());
        Activity again = steps.openByMid("3001", "2001");
        // Worked count: 3 replies at the start, plus 2 sent, minus 1 deleted, gives 4 on a freshly
        // opened screen.
        assertTrue(steps.shows(again, "共4条回复"));
    }
}
