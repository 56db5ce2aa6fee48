/*
 * Keeps one shared BaseVideoDisplayer and relays its events. getInstance lazily creates the
 * manager, getPlayer lazily builds the player from the application context and installs the
 * manager as each of its listeners, and each callback then forwards to eventListener when one is
 * set. Both creations use double-checked locking on the class object. Frame info is ignored, and
 * mediaData is held for callers without being read here.
 */
package com.sina.weibo.xianzhi.video;

import android.content.Context;

import com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 持有全局唯一的播放器，并把播放器的回调转发给 eventListener。
 */

public class WeiboVideoManager implements BaseVideoDisplayer.VideoSizeListener, BaseVideoDisplayer.DisplayCallback,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnFrameInfoListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    private static WeiboVideoManager sInstance;
    private static String TAG = "WBVideoManager";
    /**
     * Created by getPlayer; VideoPlayManager also reads this field directly in onError, where it
     * may still be null.
     */
    public BaseVideoDisplayer player = null;
    public MediaDataObject mediaData;
    /**
     * Single forward target; while it is null every event is dropped, and onError and onInfo still
     * return their fixed results.
     */
    public PlayerEventListener eventListener;

    public interface PlayerEventListener {

        void onVideoSizeChanged(int width, int height, int sar);

        void onPlayerPrepared(IMediaPlayer iMediaPlayer);

        void onPlayerBuffering(IMediaPlayer iMediaPlayer, int arg1);

        void onPlayerInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2);

        void onPlayerError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err, String ext_msg);

        void onPlayerCompletion(IMediaPlayer iMediaPlayer, boolean is_loop_play);

    }

    private WeiboVideoManager() {

    }

    /**
     * The context is used only on the first call, and its application context is taken so the
     * player does not hold an Activity; later calls ignore the argument.
     */
    public final BaseVideoDisplayer getPlayer(Context context) {
        if (this.player == null) {
            synchronized (WeiboVideoManager.class) {
                if (this.player == null) {
                    BaseVideoDisplayer baseVideoDisplayer = new BaseVideoDisplayer(context.getApplicationContext());
                    this.player = baseVideoDisplayer;
                    // The manager becomes the info, buffering, frame-info, completion, error,
                    // prepared, size and display listener of the new player.
                    this.player.infoListener = this;
                    this.player.bufferingListener = this;
                    this.player.frameInfoListener = this;
                    this.player.completionListener = this;
                    this.player.bufferingListener = this;
                    this.player.errorListener = this;
                    this.player.preparedListener = this;
                    this.player.infoListener = this;
                    this.player.sizeListener = this;
                    this.player.displayCallback = this;
                }
            }
        }
        BaseVideoDisplayer baseVideoDisplayer2 = this.player;
        return baseVideoDisplayer2;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static WeiboVideoManager getInstance() {
        if (sInstance == null) {
            synchronized (WeiboVideoManager.class) {
                if (sInstance == null) {
                    sInstance = new WeiboVideoManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
        if (eventListener != null) {
            // This path has no extra message, so an empty string is passed; returning true reports
            // the error as handled.
            eventListener.onPlayerError(iMediaPlayer, framework_err, impl_err, "");
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (this.eventListener != null) {
            this.eventListener.onPlayerBuffering(iMediaPlayer, percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (this.eventListener != null) {
            // Completion is always reported with is_loop_play false.
            this.eventListener.onPlayerCompletion(iMediaPlayer, false);
        }
    }


    @Override
    public void onFrameInfo(IMediaPlayer iMediaPlayer, int frameInfo) {

    }

    @Override
    public final void onVideoSizeChanged2(int width, int height, int sar) {
        if (this.eventListener != null) {
            this.eventListener.onVideoSizeChanged(width, height, sar);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
        if (this.eventListener != null) {
            this.eventListener.onPlayerInfo(iMediaPlayer, arg1, arg2);
        }
        // false is returned whether or not a listener is set.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (this.eventListener != null) {
            this.eventListener.onPlayerPrepared(iMediaPlayer);
        }
    }
}
