package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.sdk.model.CardImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import host.Host;

import static org.junit.Assert.assertEquals;

/** The image viewer, opened with the extras a card's picture tap sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    private final Host host = new Host();

    static CardImage pic(String name, int w, int h, int type) throws Exception {
        String base = "http://127.0.0.1:" + Host.port + "/xz/media/file?name=";
        return CardImage.fromJson(new JSONObject().put("pic_id", name).put("type", type)
                .put("des_url", base + name + "_thumb.jpg").put("origin_url", base + name + ".jpg")
                .put("width", w / 4).put("height", h / 4).put("origin_width", w).put("origin_height", h));
    }

    /** Draws one frame of the screen, as the display would (the zoom views load on drawing). */
    static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void opensPictureThenSwipesToTheNext() throws Exception {
        ArrayList<CardImage> pics = new ArrayList<>();
        pics.add(pic("pic1", 600, 400, 1));
        pics.add(pic("pic2", 400, 600, 1));
        Intent intent = new Intent(host.app, ImageViewerActivity.class);
        intent.putExtra("pic_list", pics);
        intent.putExtra("default_pic_index", 0);
        intent.putExtra("touch_cancellable", true);
        Activity viewer = host.start(intent);
        TextView indicator = viewer.findViewById(R.id.ql);
        assertEquals("1/2", indicator.getText().toString());
        for (int i = 0; i < 80 && viewer.findViewById(R.id.ey).getVisibility() == View.VISIBLE; i++) {
            host.idle(Duration.ofMillis(100));
            frame(viewer);
        }
        host.shot(viewer, "media-viewer-1");
        assertEquals(View.GONE, viewer.findViewById(R.id.ey).getVisibility());
        ((ViewPager) viewer.findViewById(R.id.dc)).setCurrentItem(1);
        host.idle(Duration.ofMillis(500));
        assertEquals("2/2", indicator.getText().toString());
    }
}
