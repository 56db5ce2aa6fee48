package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentCardView;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.IntroDialog;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
     * A comment's picture (post 3101's detail, from its card's comment button) opens in the viewer;
     * the swipe-down guide shows the first time only. Save puts the picture in the gallery; a drag
     * down closes the viewer.
     */
    @Test
    public void commentPictureOpensViewerToSaveAndDragDownToCloseGuideOnce() throws Exception {
        MainFeedFragment follow = Steps.followPage(host);
        Steps.scrollToPost(host, follow, "3101").findViewById(R.id.h4).performClick();
        Activity detail = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        View[] picture = new View[1];
        assertTrue("comment picture", host.await(() -> (picture[0] = Host.find(detail.getWindow().getDecorView(), CommentCardView.class)) != null, Duration.ofSeconds(10)));
        picture[0] = picture[0].findViewById(R.id.eh);
        picture[0].performClick();
        Activity viewer = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(viewer instanceof ImageViewerActivity);
        // the swipe-down guide, shown over the viewer the first time
        int shown = guides().size();
        Dialog guide = guides().get(shown - 1);
        assertEquals(viewer, ReflectionHelpers.getField(guide, "activity"));
        assertEquals("Swipe down to close the picture", ((TextView) guide.findViewById(AppResources.IdRes.tv_intro_dialog)).getText().toString());
        assertTrue("large image", host.await(() -> {
            frame(viewer);
            return viewer.findViewById(R.id.ey).getVisibility() == View.GONE;
        }, Duration.ofSeconds(8)));
        viewer.findViewById(R.id.ex).performClick();
        File gallery = new File(FileUtils.getImageDir());
        assertTrue("saved", host.await(() -> gallery.list() != null && gallery.list().length == 1, Duration.ofSeconds(8)));
        assertTrue(shadowOf((android.app.Application) host.app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && new File(gallery, gallery.list()[0]).getPath().equals(i.getData().getPath())));
        View pager = viewer.findViewById(R.id.dc);
        Steps.drag(host, pager, 20 - pager.getHeight());
        assertTrue(viewer.isFinishing());
        picture[0].performClick();
        host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertEquals(shown, guides().size());
    }

    /** The guides shown so far. */
    private static java.util.List<Dialog> guides() {
        java.util.List<Dialog> shown = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        shown.removeIf(d -> !(d instanceof IntroDialog));
        return shown;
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
