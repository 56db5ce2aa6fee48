/*
 * Keeps one process-wide GifManager and, through it, one shared BaseVideoDisplayer. The manager
 * registers itself as every outward listener of that displayer and relays each event to whichever
 * PlayerEventListener is currently stored in listener. TextureVideoDisplayer sets listener to
 * itself when it opens a video and clears it at playback end, so events reach the most recently
 * opening view. While listener is null, the relayed events are dropped.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.content.Context;

import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 控制一个播放器 全局单例 监听了一系列的接口
 */
public class GifManager
        implements
        BaseVideoDisplayer.DisplayStateListener,
        BaseVideoDisplayer.VideoSizeListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnFrameInfoListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {
    private static String TAG = "WBGifManager";
    private static GifManager instance;
    /**
     * Created on the first getPlayer call and reused after that; TextureVideoDisplayer's
     * onPlaybackEnd releases its media player but keeps this object.
     */
    BaseVideoDisplayer player = null;
    /**
     * TextureVideoDisplayer replaces this with the media it opens when that media is not equal to
     * the stored one.
     */
    MediaDataObject currentMedia;
    PlayerEventListener listener;

    private GifManager() {
    }

    /**
     * Double-checked creation on the class lock. The context matters only on the first call, and
     * its application context is used rather than the caller's. Since infoListener is always set
     * here, BaseVideoDisplayer's own pause-and-resume-on-buffering branch does not run for this
     * player.
     */
    public final BaseVideoDisplayer getPlayer(Context context) {
        if (player == null) {
            synchronized (GifManager.class) {
                if (player == null) {
                    player = new BaseVideoDisplayer(context.getApplicationContext());
                    player.frameInfoListener = GifManager.this;
                    player.bufferingListener = GifManager.this;
                    player.infoListener = GifManager.this;
                    player.completionListener = GifManager.this;
                    player.bufferingListener = GifManager.this;
                    player.errorListener = GifManager.this;
                    player.preparedListener = GifManager.this;
                    player.frameInfoListener = GifManager.this;
                    player.sizeListener = GifManager.this;
                    player.stateListener = GifManager.this;
                }
            }
        }
        return player;
    }

    /**
     * Lazily creates the singleton, using the same double-checked class lock as getPlayer.
     */
    public static GifManager getInstance() {
        if (instance == null) {
            synchronized (GifManager.class) {
                if (instance == null) {
                    instance = new GifManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError2(mp, what, extra, "");
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int what) {
        if (listener != null) {
            listener.onBufferingUpdate2(mp, what);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer imp) {
        if (listener != null) {
            // The flag passed on is always false.
            listener.onCompletion2(imp, false);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer imp, int what, int arg1) {
        if (listener != null) {
            listener.onInfo2(imp, what, arg1);
        }
        // This return value is not used by BaseVideoDisplayer's infoHandler, which returns true
        // itself.
        return false;
    }

    @Override
    public void onFrameInfo(IMediaPlayer imp, int i) {
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared2(mp);
        }
    }


    /**
     * The methods ending in 2 receive relayed player events. onVideoSizeChanged receives what
     * onVideoSizeChanged3 relays.
     */
    public interface PlayerEventListener {


        void onPrepared2(IMediaPlayer mp);

        void onBufferingUpdate2(IMediaPlayer mp, int percent);

        void onInfo2(IMediaPlayer mp, int what, int extra);

        void onVideoSizeChanged(IMediaPlayer imp, int width, int height, int sarNum, int sarDen);

        void onError2(IMediaPlayer mp, int what, int extra, String errMsg);

        void onCompletion2(IMediaPlayer mp, boolean needScreenOnWhilePlaying);
    }


    @Override
    public final void onVideoSizeChanged3(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
        if (listener != null) {
            listener.onVideoSizeChanged(iMediaPlayer, i, i1, i2, i3);
        }
    }

}
