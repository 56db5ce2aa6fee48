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

/** Post detail opened as a push notification opens it: the post, its topic and the paged hot comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
public class DetailTest {
    private final Steps steps = new Steps();

    @Test
    public void showsPostTopicAndPagesHotComments() throws Exception {
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "今晚十公里"));
        assertTrue(steps.shows(detail, "城市夜跑"));
        assertTrue(steps.shows(detail, "羡慕"));
        steps.host.shot(detail, "detail-1");
        View list = ((MainFeedList) detail.findViewById(R.id.uk)).getRecyclerView();
        for (int i = 0; i < 5 && !Host.texts(detail).toString().contains("加油"); i++) {
            steps.swipe(list, true);
        }
        assertTrue(steps.shows(detail, "加油"));
    }
}
