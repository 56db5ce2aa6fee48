package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.CardTwoPicView;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post with pictures to a topic, from its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPublishTest {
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

    Activity openTopic(String cardId) {
        Intent intent = new Intent(host.app, TopicDetailActivity.class);
        intent.putExtra("cardid", cardId);
        return host.start(intent);
    }


    /** The system camera: writes a picture to the file the app handed it and answers OK. */
    void camera(Activity album) throws Exception {
        Intent capture = host.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(capture.hashCode());
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        // the "external" root of the app's file_paths, where the shared file lies
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        host.idle(Duration.ofMillis(100));
    }

    /** Opens the picker from the publish page, takes a photo there and hands its answer back. */
    void addPhoto(Activity publish, View button) throws Exception {
        button.performClick();
        host.idle(Duration.ofMillis(100));
        Intent pick = host.nextStarted();
        Activity album = host.start(pick);
        // a tap on the grid's first cell, "拍照"
        android.widget.GridView grid = find(album.getWindow().getDecorView(), android.widget.GridView.class);
        assertEquals("拍照", ((android.widget.TextView) grid.getChildAt(0)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        camera(album);
        assertTrue(album.isFinishing());
        shadowOf(publish).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        host.idle(Duration.ofMillis(100));
    }

    @Test
    public void publishesPostWithTwoPicturesToTheTopic() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = openTopic("2101");
        assertTrue(shows(page, "周五十公里"));
        page.findViewById(R.id.fy).performClick();
        Intent publishIntent = host.nextStarted();
        Activity publish = host.start(publishIntent);
        host.tap(publish, "Got it");
        ((EditText) publish.findViewById(R.id.ck)).setText("周日半马");
        addPhoto(publish, publish.findViewById(R.id.fm));
        addPhoto(publish, publish.findViewById(R.id.fm));
        host.shot(publish, "publish-1");
        assertTrue(host.tap(publish, "发布"));
        // the uploads run on a worker thread that waits for the main looper: wait for its messages
        for (int i = 0; i < 300 && !publish.isFinishing(); i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            host.idle(Duration.ofMillis(10));
        }
        assertTrue(publish.isFinishing());
        shadowOf(page).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(shows(page, "周日半马"));
        assertTrue(find(page.getWindow().getDecorView(), CardTwoPicView.class) != null);
        host.shot(page, "publish-2");
    }
}
