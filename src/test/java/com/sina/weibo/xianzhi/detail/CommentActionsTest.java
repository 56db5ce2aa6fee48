package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The actions of a comment card on the post detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
public class CommentActionsTest {
    private final Steps steps = new Steps();

    @Test
    public void likesRepliesToAndDeletesComments() throws Exception {
        steps.signIn();
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "我的旧评论"));
        View liked = Steps.card(detail, "羡慕");
        liked.findViewById(R.id.gy).performClick();
        assertTrue(steps.shows(detail, "1") && ((TextView) liked.findViewById(R.id.oz)).getText().toString().equals("1"));

        steps.menu(detail, "羡慕", "Reply");
        CommentResponseBar bar = detail.findViewById(R.id.ul);
        assertTrue(steps.shows(detail, "正在回复 话题作者"));
        steps.send(detail, bar, "带上我");
        assertTrue(steps.shows(detail, "微信用户: 带上我"));

        steps.menu(detail, "我的旧评论", "删除");
        assertTrue(steps.toasted("Deleted"));
        assertFalse(Host.texts(detail).contains("我的旧评论"));

        Activity again = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(again, "微信用户: 带上我"));
        assertFalse(Host.texts(again).contains("我的旧评论"));
        assertEquals("1", ((TextView) Steps.card(again, "羡慕").findViewById(R.id.oz)).getText().toString());
    }
}
