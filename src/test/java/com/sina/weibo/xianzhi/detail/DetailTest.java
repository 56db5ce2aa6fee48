package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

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
