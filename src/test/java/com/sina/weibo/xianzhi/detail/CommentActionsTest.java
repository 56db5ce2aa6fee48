/*
 * Drives the post detail screen of post 3001 on card 2001 through the actions on a comment card,
 * for a user who signs in at the start of each test. The shared Steps helper opens the screens,
 * waits for text and toasts, opens a card's menu and sends through the response bar. The first
 * test likes, replies and deletes, then opens the same post on a second screen to check that the
 * server store kept each change. The second test copies and reports a comment and opens its
 * author's card in a dialog.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The actions of a comment card on the post detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
public class CommentActionsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Steps and its own
     * Host.
     */
    private final Steps steps = new Steps();

    @Test
    public void likesRepliesToAndDeletesComments() throws Exception {
        steps.signIn();
        // Opens the post the way a push notification does, by mid and card id, so the test does
        // not go through the home feed.
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "我的旧评论"));
        View liked = Steps.card(detail, "羡慕");
        liked.findViewById(R.id.gy).performClick();
        // The check passes only when some text on screen contains "1" and the oz view of this same
        // card reads exactly "1". A count shown elsewhere on the screen is not enough.
        assertTrue(steps.shows(detail, "1") && ((TextView) liked.findViewById(R.id.oz)).getText().toString().equals("1"));

        // A reply chosen from the menu names its target in the "正在回复" banner before anything is
        // sent.
        steps.menu(detail, "羡慕", "Reply");
        CommentResponseBar bar = detail.findViewById(R.id.ul);
        assertTrue(steps.shows(detail, "正在回复 话题作者"));
        steps.send(detail, bar, "带上我");
        assertTrue(steps.shows(detail, "微信用户: 带上我"));

        // A fresh comment is sent and then deleted, so a comment written in this session is
        // deleted as well as one that came with the post.
        steps.send(detail, bar, "这条待会删掉");
        assertTrue(steps.shows(detail, "这条待会删掉"));
        steps.menu(detail, "这条待会删掉", "删除");
        assertTrue(steps.toasted("Deleted"));
        // The texts are read once, right after the toast, so the card must already be gone when
        // "Deleted" shows.
        assertFalse(Host.texts(detail).contains("这条待会删掉"));

        steps.menu(detail, "我的旧评论", "删除");
        assertTrue(steps.toasted("Deleted"));
        assertFalse(Host.texts(detail).contains("我的旧评论"));

        // A second detail screen loads everything again from the server. These checks therefore
        // see what the server kept: the reply, the like count of "1" and both deletions.
        Activity again = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(again, "微信用户: 带上我"));
        assertFalse(Host.texts(again).contains("我的旧评论") || Host.texts(again).contains("这条待会删掉"));
        assertEquals("1", ((TextView) Steps.card(again, "羡慕").findViewById(R.id.oz)).getText().toString());
        // the same post opened again over the first screen: a comment written there is deleted there alone
        steps.send(again, again.findViewById(R.id.ul), "这条也删掉");
        steps.menu(again, "这条也删掉", "删除");
        assertTrue(steps.toasted("Deleted"));
        // Unlike the single reads on the first screen, this removal is polled for up to 5 s.
        assertTrue(steps.host.await(() -> !Host.texts(again).contains("这条也删掉"), Duration.ofSeconds(5)));
    }

    @Test
    public void copiesAndReportsACommentAndOpensItsAuthorsCard() {
        steps.signIn();
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "羡慕"));
        steps.menu(detail, "羡慕", "Copy");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the author's mention, then a space, then the comment text on the system
        // clipboard.
        assertEquals("@话题作者 羡慕", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(steps.host.await(() -> "已复制".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));

        steps.menu(detail, "羡慕", "Report");
        assertTrue(steps.host.tap(detail, "Spam"));
        // Tapping a reason must close the report dialog before the success toast is checked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(steps.toasted("举报成功"));

        // The ej click must open a dialog. The test waits up to 10 s for that dialog to be showing
        // and for its views to hold the author's name.
        Steps.card(detail, "羡慕").findViewById(R.id.ej).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(steps.host.await(() -> card.isShowing() && Steps.texts(card.getWindow().getDecorView()).contains("话题作者"), Duration.ofSeconds(10)));
    }
}
