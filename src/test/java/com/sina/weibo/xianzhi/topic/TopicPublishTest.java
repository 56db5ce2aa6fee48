package com.sina.weibo.xianzhi.topic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.CardTwoPicView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post with pictures to a topic, from its page (in a JVM of its own: the app keeps its first picture folder). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPublishTest {
    private final Host host = new Host();

    @BeforeClass
    public static void signedIn() {
        CreateSteps.signedInAsAuthor();
    }

    /** Opens the picker from the publish page, takes a photo there and hands its answer back. */
    void addPhoto(Activity publish, View button) throws Exception {
        button.performClick();
        host.idle(Duration.ofMillis(100));
        Intent pick = host.nextStarted();
        Activity album = host.start(pick);
        host.takePhoto(album);
        assertTrue(album.isFinishing());
        shadowOf(publish).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        host.idle(Duration.ofMillis(100));
    }

    /** Publishes the text with the photos from the topic page, as its publish button does, and hands the answer back. */
    void publish(Activity page, String text, int photos) throws Exception {
        page.findViewById(R.id.fy).performClick();
        Intent publishIntent = host.nextStarted();
        Activity publish = host.start(publishIntent);
        host.tap(publish, "Got it");
        ((EditText) publish.findViewById(R.id.ck)).setText(text);
        for (int i = 0; i < photos; i++) {
            addPhoto(publish, publish.findViewById(R.id.fm));
        }
        host.shot(publish, "publish-1");
        assertTrue(host.tap(publish, "发布"));
        // the uploads run on a worker thread that waits for the main looper: wait for its messages
        assertTrue(host.await(publish::isFinishing, Duration.ofSeconds(30)));
        shadowOf(page).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
    }

    /** The stored mid of the post with the text. */
    static long mid(String text) {
        return TopicPageTest.store().getJSONArray("posts").stream().map(p -> (JSONObject) p)
                .filter(p -> text.equals(p.getString("text"))).findFirst().get().getLongValue("mid");
    }

    @Test
    public void publishesPostWithTwoPicturesToTheTopic() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "周五十公里");
        publish(page, "周日半马", 2);
        CreateSteps.shows(host, page, "周日半马");
        CardTwoPicView card = Host.find(page.getWindow().getDecorView(), CardTwoPicView.class);
        CreateSteps.until(host, "the post's two pictures", () -> Host.pictures(card) == 2);
        host.shot(page, "publish-2");
        // the newest post, deleted by the author of its topic (one without blocks), leaves its mid unused
        publish(CreateSteps.openTopic(host, "2501"), "读完第二本", 0);
        long deleted = mid("读完第二本");
        Activity reading = CreateSteps.openTopic(host, "2501");
        CreateSteps.shows(host, reading, "读完第二本");
        TopicPageTest.moreButton(reading, "读完第二本").performClick();
        CreateSteps.tap(host, TopicCreateTest.dialog(), "Delete");
        CreateSteps.until(host, "the post deleted", () -> !TopicPageTest.stored(String.valueOf(deleted)));
        publish(reading, "读完第三本", 0);
        assertTrue(mid("读完第三本") > deleted);
    }
}
