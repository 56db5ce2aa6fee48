/*
 * Writes comments through the response bar of the detail screen and checks what is accepted, what
 * the server store keeps and what the bar offers. The first test reaches post 3001 from the home
 * feed and builds a text from typed words, an emotion and a mention, then adds a picture and sends
 * it. It then reopens the post by mid and edits the server's friendship table so the mention list
 * must follow. The second test turns pictures off for post 3002 and checks that an empty comment
 * and a 141-character comment are both refused without reaching the store. NAME_ASCENDING makes
 * the picture test, whose name sorts first, run first.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.emotion.Emotion;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Writing a comment on the post detail screen. The picture test runs first: the app keeps its
 * storage root from the first test of the JVM, and the picker's file must lie under this test's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
public class CommentWriteTest {
    private final Steps steps = new Steps();

    @Test
    public void commentsWithEmotionMentionAndPictureOnAPostOpenedFromHome() throws Exception {
        // Signs in, then opens the post by tapping its card on the home screen. The detail screen
        // therefore starts from the card's serialized data rather than from a mid.
        Activity detail = steps.openFromHome("3001");
        assertTrue(steps.shows(detail, "羡慕"));
        CommentResponseBar bar = detail.findViewById(R.id.ul);
        bar.inputText.requestFocus();
        steps.host.keyboard(detail, true);
        // The e6 view is checked once the keyboard is up. The second test expects the same view to
        // stay hidden on a post that takes no pictures.
        assertTrue(bar.findViewById(R.id.e6).isShown());
        bar.inputText.append("周末一起");
        View cell = Host.emotionCell(detail.findViewById(R.id.cc));
        // The emotion's name is read from the cell's tag rather than written out, so the assertion
        // holds for whichever cell Host.emotionCell returns.
        String emotion = ((Emotion) cell.getTag(R.id.mv)).chsName;
        cell.performClick();
        assertEquals("周末一起" + emotion, bar.inputText.getText().toString());
        // At this point the contact list includes "本地用户". The delta-sync check further down
        // expects that name to have gone.
        assertTrue(steps.mention(detail, bar, "话题作者").contains("本地用户"));
        String text = "周末一起" + emotion + "@话题作者 ";
        assertEquals(text, bar.inputText.getText().toString());
        steps.picture(detail);
        // Sent with the on-screen Send button here, whereas Steps.send uses the keyboard's send
        // action.
        assertTrue(steps.host.tap(detail, "Send"));
        assertTrue(steps.toasted("Comment posted"));
        // The keyboard covers the lower 40 % of the PHONE screen, so it is closed before the new
        // card is looked for.
        steps.host.keyboard(detail, false);
        assertTrue(steps.shows(detail, text));
        steps.host.shot(detail, "detail-commented");
        // The new card's kx view must be shown both here and on the reopened screen, where the
        // comment has been loaded from the server.
        assertTrue(Steps.card(detail, text).findViewById(R.id.kx).isShown());
        // A successful send leaves the input empty.
        assertEquals("", bar.inputText.getText().toString());
        Activity again = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(again, text));
        assertTrue(Steps.card(again, text).findViewById(R.id.kx).isShown());

        // Follows changed since: the next list comes by a delta sync on the kept one.
        JSONArray friends = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("friendships");
        // Removes the follow from 1000003 to 1000001 and adds one to 1001003, directly in the
        // running server's store. The next contact list must reflect both changes.
        friends.removeIf(f -> "1000003".equals(((JSONObject) f).getString("uid")) && "1000001".equals(((JSONObject) f).getString("ouid")));
        friends.add(JSON.parseObject("{\"uid\": \"1000003\", \"ouid\": \"1001003\"}"));
        CommentResponseBar againBar = again.findViewById(R.id.ul);
        List<String> contacts = steps.mention(again, againBar, "夜跑教练");
        assertTrue(contacts.contains("话题作者"));
        // In DiscoverSignedInTest, "本地用户" is stored as the name of uid 1000001. Its absence here
        // shows the removed follow was applied.
        assertFalse(contacts.contains("本地用户"));
        // The reopened screen's input starts empty, so after the pick it holds only the mention
        // and its trailing space.
        assertEquals("@夜跑教练 ", againBar.inputText.getText().toString());
    }

    @Test
    public void refusesEmptyAndOverlongCommentsAndHidesPicturesWhereThePostTakesNone() {
        steps.signIn();
        // The store is the server's live JSON, so edits made here apply to every request that
        // follows them.
        JSONObject store = ReflectionHelpers.getField(Host.server(), "store");
        for (Object post : store.getJSONArray("posts")) {
            if ("3002".equals(((JSONObject) post).getString("mid"))) {
                ((JSONObject) post).put("allow_comment_pic", 0);
            }
        }
        // The comment count is taken before any send attempt; the last line compares against it.
        int comments = store.getJSONArray("comments").size();
        Activity detail = steps.openByMid("3002", "2002");
        assertTrue(steps.shows(detail, "番茄炒蛋"));
        CommentResponseBar bar = detail.findViewById(R.id.ul);
        bar.inputText.requestFocus();
        steps.host.keyboard(detail, true);
        // Polled for up to 5 s until the e6 view is no longer shown.
        assertTrue(steps.host.await(() -> !bar.findViewById(R.id.e6).isShown(), Duration.ofSeconds(5)));
        // Clearing toasts first means an earlier toast cannot satisfy the next check.
        ShadowToast.reset();
        assertTrue(steps.host.tap(detail, "Send"));
        assertTrue(steps.toasted("A comment has 1 to 140 characters"));
        // new char[141] starts as 141 '\0' characters, and replace turns each into "跑". That makes
        // 141 characters, one past the 140 named in the toast.
        bar.inputText.append(new String(new char[141]).replace('\0', '跑'));
        ShadowToast.reset();
        assertTrue(steps.host.tap(detail, "Send"));
        assertTrue(steps.toasted("A comment has 1 to 140 characters"));
        // Idles for a second so that any request from the refused sends would reach the store
        // before the count is compared.
        steps.host.idle(Duration.ofSeconds(1));
        assertEquals(comments, store.getJSONArray("comments").size());
    }
}
