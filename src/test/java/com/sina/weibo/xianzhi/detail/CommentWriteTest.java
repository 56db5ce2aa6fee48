package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentCardView;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Writing a comment on the post detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
public class CommentWriteTest {
    private final Steps steps = new Steps();

    @Test
    public void writesCommentWithEmotion() throws Exception {
        steps.signIn();
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "羡慕"));
        CommentResponseBar bar = detail.findViewById(R.id.ul);
        bar.inputText.requestFocus();
        steps.keyboard(detail, true);
        bar.inputText.append("周末一起");
        View cell = Steps.emotionCell(detail.findViewById(R.id.cc));
        String emotion = ((Emotion) cell.getTag(R.id.mv)).chsName;
        cell.performClick();
        assertEquals("周末一起" + emotion, bar.inputText.getText().toString());
        assertTrue(steps.host.tap(detail, "Send"));
        assertTrue(steps.toasted("Comment posted"));
        steps.keyboard(detail, false);
        assertTrue(steps.shows(detail, "周末一起" + emotion));
        steps.host.shot(detail, "detail-commented");
        assertEquals("", bar.inputText.getText().toString());
        Activity again = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(again, "周末一起" + emotion));
    }
}
