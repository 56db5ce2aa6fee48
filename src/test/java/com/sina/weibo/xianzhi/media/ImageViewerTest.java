package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The image viewer, opened with the extras a card's picture tap sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    private final Host host = new Host();

    /** Draws one frame of the screen, as the display would (the zoom views load on drawing). */
    static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** A picture of a card in the home feed opens in the viewer, large image after the thumbnail; a swipe shows the next. */
    @Test
    public void opensFeedPictureThenSwipesToTheNext() throws Exception {
        MainFeedFragment follow = Steps.followPage(host);
        View card = Steps.scrollToPost(host, follow, "3101");
        ((java.util.List<View>) ReflectionHelpers.getField(card, "cardImageViews")).get(0).performClick();
        Activity viewer = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(viewer instanceof ImageViewerActivity);
        TextView indicator = viewer.findViewById(R.id.ql);
        assertEquals("1/2", indicator.getText().toString());
        assertTrue("large image", host.await(() -> {
            frame(viewer);
            return viewer.findViewById(R.id.ey).getVisibility() == View.GONE;
        }, Duration.ofSeconds(8)));
        ViewPager pager = viewer.findViewById(R.id.dc);
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
            host.idle(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        host.idle(Duration.ofMillis(500));
        assertEquals("2/2", indicator.getText().toString());
        host.shot(viewer, "media-viewer-2");
    }

    /**
     * On mobile data (where the auto-play setting's default plays) the animated pictures of a card in
     * view play one after another (a GIF, then an mp4 one); scrolled away, the card's player stops.
     */
    @Test
    public void gifCardPlaysInTurnWhileInViewAndStopsOffScreen() throws Exception {
        VideoTest.decoder();
        Steps.mobileData(host);
        MainFeedFragment follow = Steps.followPage(host);
        View card = Steps.scrollToPost(host, follow, "3000");
        ViewGroup pics = ReflectionHelpers.getField(card, "imagesContainer");
        GifPlayManager mp4 = GifPlayManager.getInstance();
        assertTrue("mp4 picture next", host.await(() -> mp4.player != null && mp4.getContainer() != null
                && mp4.getContainer().getParent() == pics, Duration.ofSeconds(8)));
        // The GIF (a Glide drawable in the card) has played its frames and left the card to the mp4 picture.
        for (int i = 0; i < pics.getChildCount(); i++) {
            assertFalse(pics.getChildAt(i) instanceof ImageView && ((ImageView) pics.getChildAt(i)).getDrawable() instanceof GifDrawable);
        }
        VideoTest.surfaces(card);
        assertTrue("mp4 playing", host.await(() -> mp4.player != null && mp4.player.getVideoPlayer().isPlaying(), Duration.ofSeconds(5)));
        Steps.drag(host, Steps.list(follow), -Steps.list(follow).getHeight());
        assertTrue(mp4.player == null || !mp4.player.getVideoPlayer().isPlaying());
    }
}
