package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.sina.weibo.xianzhi.R;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic page, opened as a topic card opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPageTest {
    private final Host host = new Host();

    @BeforeClass
    public static void signedIn() {
        Host.storedBeforeStart("user", "uid", "1000001");
        Host.storedBeforeStart("user", "gsid", "gsid_1000001");
        Host.storedBeforeStart("user", "user_name", "本地用户");
    }

    boolean shows(Activity a, String text) {
        for (int i = 0; i < 100; i++) {
            if (Host.texts(a).toString().contains(text)) {
                return true;
            }
            host.idle(Duration.ofMillis(100));
        }
        return false;
    }

    /** The first shown view of a kind. */
    static <T extends View> T find(View v, Class<T> kind) {
        if (kind.isInstance(v) && v.isShown()) {
            return kind.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    Activity openTopic(String cardId) {
        Intent intent = new Intent(host.app, TopicDetailActivity.class);
        intent.putExtra("cardid", cardId);
        return host.start(intent);
    }

    @Test
    public void topicPageShowsBlocksAndLoadsMore() throws Exception {
        Activity page = openTopic("2101");
        assertTrue(shows(page, "跑者周报"));
        assertTrue(shows(page, "周五十公里"));
        host.shot(page, "topic-1");
        swipeUp(page.getWindow().getDecorView());
        assertTrue(shows(page, "周二八公里"));
        swipeUp(page.getWindow().getDecorView());
        assertTrue(shows(page, "新跑鞋到了"));
        host.shot(page, "topic-2");
    }

}
