package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Full-screen video, opened with the extra a video card's tap sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    private final Host host = new Host();

    static MBlogCardInfo videoPost() throws Exception {
        String base = "http://127.0.0.1:" + Host.port + "/xz/media/file?name=";
        return MBlogCardInfo.fromJson(new JSONObject().put("mid", "3102").put("text", "夜跑视频")
                .put("url", "http://127.0.0.1:" + Host.port + "/xz/mblog/show?mid=3102")
                .put("comments_count", 1).put("attitudes_count", 2)
                .put("user", new JSONObject().put("id", "1000002").put("screen_name", "话题作者"))
                .put("video", new JSONObject().put("video_url", base + "video.mp4").put("img_url", base + "video_cover.jpg")
                        .put("img_width", 320).put("img_height", 180).put("expires", 0).put("duration", "2")));
    }

    /** The decoder's answer for any source (the OS would read it from the file): a 2 s video. */
    static void decoder() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 10));
    }

    /** The compositor hands each texture view its surface, as a hardware-drawn window would. */
    static void surfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 180);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void playsFullScreenSeeksAndReplays() throws Exception {
        decoder();
        Intent intent = new Intent(host.app, VideoActivity.class);
        intent.putExtra("mbloginfo", videoPost());
        Activity video = host.start(intent);
        VideoPlayManager manager = VideoPlayManager.getInstance();
        for (int i = 0; i < 50 && manager.videoDisplayer == null; i++) {
            host.idle(Duration.ofMillis(100));
        }
        assertTrue(manager.playInfo.getVideoUrl().contains("sign="));
        surfaces(video.getWindow().getDecorView());
        host.idle(Duration.ofMillis(500));
        assertTrue(manager.isPlayerPlaying());
        host.shot(video, "media-video-playing");
        manager.videoDisplayer.getMediaPlayer().seekTo(1500);
        // A clip under 20 s plays once more inside this screen before the end is shown.
        View replay = video.findViewById(ResourceIds.IdRes.iv_play_video);
        for (int i = 0; i < 40 && replay.getVisibility() != View.VISIBLE; i++) {
            host.idle(Duration.ofMillis(250));
        }
        host.shot(video, "media-video-ended");
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        host.idle(Duration.ofMillis(300));
        assertTrue(manager.isPlayerPlaying());
    }
}
