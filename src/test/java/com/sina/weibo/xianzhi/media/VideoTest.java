/*
 * Exercises the app's video player against the local test server behind Host, inline in the follow
 * feed and full screen. Each test first sets what the media player's decoder reports, opens a
 * player, either through a tap on the card of post 3102 or through an intent to VideoActivity, and
 * then hands every TextureView its surface, since playback only starts once one is available. The
 * checks wait on the state behind VideoPlayManager.getInstance(), namely playInfo, videoDisplayer
 * and its MediaPlayer, before asserting what the screen shows.
 */
package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.detail.VideoCommentActivity;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Full-screen video, opened with the extra a video card's tap sends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the inline test first: no position saved yet by another test's play
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * The post that playsFullScreenSeeksAndReplays puts in the "mbloginfo" extra is parsed by
     * MBlogCardInfo.fromJson. Its mid, 3102, is the same post the feed tests scroll to.
     */
    static MBlogCardInfo videoPost() throws Exception {
        // Both media URLs go to the test server's file endpoint on Host.port without a "sign="
        // parameter, so the tests' "sign=" checks prove the app replaced this URL before playing.
        String base = "http://127.0.0.1:" + Host.port + "/xz/media/file?name=";
        // The "duration" of 2 matches the 2000 ms that decoder() makes the player report, and
        // img_width and img_height match the 320 by 180 surface that surfaces() hands out.
        return MBlogCardInfo.fromJson(new JSONObject().put("mid", "3102").put("text", "夜跑视频")
                .put("url", "http://127.0.0.1:" + Host.port + "/xz/mblog/show?mid=3102")
                .put("comments_count", 1).put("attitudes_count", 2)
                .put("user", new JSONObject().put("id", "1000002").put("screen_name", "话题作者"))
                .put("video", new JSONObject().put("video_url", base + "video.mp4").put("img_url", base + "video_cover.jpg")
                        .put("img_width", 320).put("img_height", 180).put("expires", 0).put("duration", "2")));
    }

    /** The decoder's answer for any source (the OS would read it from the file): a 2 s video. */
    static void decoder() {
        // MediaInfo takes a duration and a preparation delay in milliseconds, so every data source
        // looks like a 2000 ms clip that is ready 10 ms after prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 10));
    }

    /** The compositor hands each texture view its surface, as a hardware-drawn window would. */
    static void surfaces(View v) {
        // Only a TextureView whose listener is already set gets the callback, so this must run
        // after the player has attached its view, or nothing happens.
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 180);
        } else if (v instanceof ViewGroup) {
            // The walk goes depth first through every child, so a single call on a card or a decor
            // view reaches each texture view beneath it.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * On mobile data (where the auto-play setting's default plays) the video card scrolled into view
     * plays inline from a signed URL; scrolled away it stops, and back in view it goes on where it was.
     */
    @Test
    public void inlineVideoCardPlaysInViewAndKeepsItsPosition() throws Exception {
        // The decoder is set before the page loads, so the first prepare already sees the 2 s
        // clip.
        decoder();
        // Mobile data is set before the feed is opened, so the auto-play decision made when the
        // card comes into view already sees it.
        Steps.mobileData(host);
        MainFeedFragment follow = Steps.followPage(host);
        View card = Steps.scrollToPost(host, follow, "3102");
        VideoPlayManager manager = VideoPlayManager.getInstance();
        // The displayer's playItem being the manager's playInfo means the inline player is bound
        // to the item now chosen to play.
        assertTrue("inline player", host.await(() -> manager.videoDisplayer != null && manager.videoDisplayer.playItem == manager.playInfo, Duration.ofSeconds(10)));
        assertTrue(manager.playInfo.getVideoUrl().contains("sign="));
        // Surfaces are handed out only after the await above, when the texture view and its
        // listener exist.
        surfaces(card);
        assertTrue("playing", host.await(manager::isPlayerPlaying, Duration.ofSeconds(5)));
        // The card's R.id.br container must hold the displayer's view, which shows the player sits
        // inside this card.
        assertTrue(((ViewGroup) card.findViewById(R.id.br)).indexOfChild(manager.videoDisplayer.getView()) >= 0);
        // About 300 ms of playback moves the position forward before it is recorded as the
        // baseline.
        host.idle(Duration.ofMillis(300));
        long at = manager.videoDisplayer.getMediaPlayer().getCurrentPosition();
        // A drag up by a full list height takes the card out of view, and the player must then be
        // stopped.
        Steps.drag(host, Steps.list(follow), Steps.list(follow).getHeight());
        assertFalse(manager.isPlayerPlaying());
        // The drag down brings the card back near view, and scrollToPost then settles it fully in
        // view.
        Steps.drag(host, Steps.list(follow), -Steps.list(follow).getHeight());
        View again = Steps.scrollToPost(host, follow, "3102");
        assertTrue("inline player again", host.await(() -> manager.videoDisplayer != null, Duration.ofSeconds(10)));
        surfaces(again);
        assertTrue("playing again", host.await(manager::isPlayerPlaying, Duration.ofSeconds(5)));
        // A position at or past the earlier one means playback went on from where it was instead
        // of restarting at 0.
        assertTrue(manager.videoDisplayer.getMediaPlayer().getCurrentPosition() >= at);
        host.shot(follow.getActivity(), "media-video-inline");
    }

    /** Signed in, the video card of the follow page tapped: its full-screen player, playing. */
    private Activity fullScreenFromCard() {
        decoder();
        MainFeedFragment follow = Steps.followPage(host);
        // Clicking R.id.dh on the card starts the next activity; awaitStarted takes its intent
        // within 3 s and host.start launches it.
        Steps.scrollToPost(host, follow, "3102").findViewById(R.id.dh).performClick();
        Activity video = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        VideoPlayManager manager = VideoPlayManager.getInstance();
        assertTrue("player", host.await(() -> manager.playInfo != null && manager.videoDisplayer != null
                && manager.videoDisplayer.playItem == manager.playInfo, Duration.ofSeconds(10)));
        // The decor view covers the whole window, so the full-screen player's texture view gets
        // its surface wherever it sits.
        surfaces(video.getWindow().getDecorView());
        assertTrue("playing", host.await(manager::isPlayerPlaying, Duration.ofSeconds(5)));
        return video;
    }

    /**
     * Full screen, the volume keys step the media volume and show it on the screen's bar; the
     * controller's like button likes the post on the server; its share button opens the share
     * sheet, and at the end the buttons for the installed WeChat and Weibo appear (Weibo's opens
     * the repost screen with the post).
     */
    @Test
    public void playsFullScreenWithVolumeKeysLikeAndShareButtons() throws Exception {
        Activity video = fullScreenFromCard();
        // Both share-target packages are installed before the end screen appears, which is when
        // the buttons for installed apps are shown.
        for (String app : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).installPackage(info);
        }
        AudioManager audio = (AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The bar's expected progress is the volume as a percentage of max, cut to an int, for
        // example volume 7 and max 15 give (8 × 100/15) = 53.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC), max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        android.widget.ProgressBar bar = video.findViewById(ResourceIds.IdRes.pb_video_activity_voice);
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(bar.isShown());
        assertEquals((int) ((volume + 1) * (100f / max)), bar.getProgress());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After the down key, 2.1 s of idle lets the volume bar's hide delay pass.
        host.idle(Duration.ofMillis(2100));
        assertFalse(bar.isShown());

        LikeImageView like = video.findViewById(ResourceIds.IdRes.iv_mediacontroller_like);
        like.performClick();
        // The button has to be both enabled and liked, which is the state after the server's
        // answer.
        assertTrue("liked on the server", host.await(() -> like.isEnabled() && like.isLiked(), Duration.ofSeconds(5)));
        assertEquals("1", ((android.widget.TextView) video.findViewById(ResourceIds.IdRes.tv_mediacontroller_like_count)).getText().toString());

        video.findViewById(ResourceIds.IdRes.iv_mediacontroller_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // The share sheet is dismissed so the clip can run on to its end screen.
        ShadowDialog.getLatestDialog().dismiss();
        View replay = video.findViewById(ResourceIds.IdRes.iv_play_video);
        // The replay button is shown once the clip has ended, and with a 2 s clip played twice 10
        // s leaves room.
        assertTrue("ended", host.await(() -> replay.isShown(), Duration.ofSeconds(10)));
        assertTrue(video.findViewById(ResourceIds.IdRes.iv_share_to_wechat).isShown());
        video.findViewById(ResourceIds.IdRes.iv_share_to_weibo).performClick();
        // The Weibo button's intent is taken from Host, not started, so its target and extra can
        // be checked.
        Intent repost = host.nextStarted();
        assertEquals(ShareToWBActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("3102", ((MBlogCardInfo) repost.getSerializableExtra("weibo_cardinfo")).mid);
        host.shot(video, "media-video-share");
    }

    /**
     * Tapping the video card opens it full screen; the controller's comment button opens the sheet of
     * the post's comments (a page, then the next by since_id); a comment sent there comes on top,
     * takes a reply from its menu and is deleted from it.
     */
    @Test
    public void videoCommentSheetPagesTakesACommentItsReplyAndItsDeletion() throws Exception {
        Activity video = fullScreenFromCard();
        video.findViewById(ResourceIds.IdRes.ll_video_comment_layout).performClick();
        VideoCommentActivity sheet = (VideoCommentActivity) host.start(host.awaitStarted(Duration.ofSeconds(3)));
        // The adapter's live item list is read on each await, so it shows every page and change as
        // it lands.
        java.util.List<?> items = ((BaseListAdapter<?>) ReflectionHelpers.getField(sheet, "adapter")).mItems;
        CommentResponseBar bar = ReflectionHelpers.getField(sheet, "responseBar");
        // The first page holds 10 comments; the load-more click below must bring the total to 12.
        assertTrue("first page", host.await(() -> items.size() == 10, Duration.ofSeconds(10)));
        assertTrue(Host.texts(sheet).contains("夜跑视频评论 12"));
        ((BaseFeedList<?>) ReflectionHelpers.getField(sheet, "feedList")).getLoadMoreView().performClick();
        assertTrue("next page", host.await(() -> items.size() == 12, Duration.ofSeconds(10)));
        // The input needs focus and a shown keyboard before text is typed and Send is tapped.
        bar.inputText.requestFocus();
        host.keyboard(sheet, true);
        bar.inputText.append("看完想去夜跑");
        assertTrue(host.tap(sheet, "Send"));
        // A sent comment goes to index 0, so the count rises from 12 to 13.
        assertTrue("comment on top", host.await(() -> items.size() == 13
                && "看完想去夜跑".equals(((CommentInfo) items.get(0)).text), Duration.ofSeconds(10)));
        // sent, the app hides the keyboard
        host.keyboard(sheet, false);
        host.shot(sheet, "media-video-comments");
        // The sent comment's long-press menu is found by its text; its Reply item aims the next
        // send at it.
        host.menu(sheet, "看完想去夜跑", "Reply");
        host.keyboard(sheet, true);
        bar.inputText.append("一起");
        assertTrue(host.tap(sheet, "Send"));
        // The reply shows up in the nested comments of the top item, not as a new item in the
        // list.
        assertTrue("reply under it", host.await(() -> ((CommentInfo) items.get(0)).comments.stream()
                .anyMatch(r -> ((CommentInfo) r).text.contains("一起")), Duration.ofSeconds(10)));
        host.keyboard(sheet, false);
        host.shot(sheet, "media-video-comment-reply");
        // Deleting through the same menu brings the list back to the 12 loaded comments.
        host.menu(sheet, "看完想去夜跑", "删除");
        assertTrue("deleted", host.await(() -> items.size() == 12 && !"看完想去夜跑".equals(((CommentInfo) items.get(0)).text), Duration.ofSeconds(10)));
    }

    /**
     * The activity is opened by intent with videoPost(), so neither the feed nor sign-in is
     * involved.
     */
    @Test
    public void playsFullScreenSeeksAndReplays() throws Exception {
        decoder();
        Intent intent = new Intent(host.app, VideoActivity.class);
        intent.putExtra("mbloginfo", videoPost());
        Activity video = host.start(intent);
        VideoPlayManager manager = VideoPlayManager.getInstance();
        assertTrue("player of the signed URL", host.await(() -> manager.playInfo != null && manager.videoDisplayer != null
                && manager.videoDisplayer.playItem == manager.playInfo && manager.playInfo.getVideoUrl().contains("sign="), Duration.ofSeconds(5)));
        surfaces(video.getWindow().getDecorView());
        // After 500 ms of idle the 10 ms preparation is long over and playback should be running.
        host.idle(Duration.ofMillis(500));
        assertTrue(manager.isPlayerPlaying());
        host.shot(video, "media-video-playing");
        // The controller's pause button pauses (the button then shows play); tapped again, playback goes on.
        android.widget.ImageButton pause = video.findViewById(ResourceIds.IdRes.mediacontroller_play_pause);
        pause.performClick();
        // The position read right after the pause must stay the same through 400 ms of idle.
        long held = manager.videoDisplayer.getMediaPlayer().getCurrentPosition();
        host.idle(Duration.ofMillis(400));
        assertFalse(manager.videoDisplayer.getMediaPlayer().isPlaying());
        assertEquals(held, manager.videoDisplayer.getMediaPlayer().getCurrentPosition());
        // The button's drawable is checked through the resource it was created from, which should
        // now be the play icon.
        assertEquals(ResourceIds.DrawableRes.video_icon_play, org.robolectric.Shadows.shadowOf(pause.getDrawable()).getCreatedFromResId());
        host.shot(video, "media-video-paused");
        pause.performClick();
        assertTrue("playing on", host.await(() -> manager.videoDisplayer.getMediaPlayer().isPlaying()
                && manager.videoDisplayer.getMediaPlayer().getCurrentPosition() > held, Duration.ofSeconds(2)));
        assertEquals(ResourceIds.DrawableRes.video_icon_pause, org.robolectric.Shadows.shadowOf(pause.getDrawable()).getCreatedFromResId());
        // A finger puts the controller's seek bar at nine tenths: the player goes there.
        android.widget.SeekBar bar = video.findViewById(ResourceIds.IdRes.mediacontroller_seekbar);
        assertTrue(bar.isShown());
        // x is 90% of the track between the paddings, for example width 500 with 20 on each side
        // gives 20 + 460 × 0.9 = 434.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.9f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        long from = manager.videoDisplayer.getMediaPlayer().getCurrentPosition();
        // Nine tenths of 2000 ms is 1800, and 1700 leaves some slack; the 100 ms limit means the
        // seek has to land at once.
        assertTrue("seeked from " + from, host.await(() -> manager.videoDisplayer.getMediaPlayer().getCurrentPosition() >= 1700, Duration.ofMillis(100)));
        // A clip under 20 s plays once more inside this screen before the end is shown.
        View replay = video.findViewById(ResourceIds.IdRes.iv_play_video);
        // The loop waits up to 40 × 250 ms = 10 s, stopping early once the replay button is
        // visible.
        for (int i = 0; i < 40 && replay.getVisibility() != View.VISIBLE; i++) {
            host.idle(Duration.ofMillis(250));
        }
        // The screenshot comes before the assertion, so it records the screen even when the end
        // never shows.
        host.shot(video, "media-video-ended");
        assertEquals(View.VISIBLE, replay.getVisibility());
        // Replay must start playback again within 300 ms.
        replay.performClick();
        host.idle(Duration.ofMillis(300));
        assertTrue(manager.isPlayerPlaying());
    }
}
